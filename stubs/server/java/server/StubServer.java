/*
 * Stand-in for the app's REST server, which can't be had here. It listens on 127.0.0.1 and answers
 * every call the app makes (under /v1, plus the uploaded and exported files under /files/) from
 * in-memory state (State) loaded from a seed file: system property stub.seed, else
 * stubs/server/seed.json. Built on the JDK's com.sun.net.httpserver, Gson, and ZXing core for the
 * OTP QR code.
 * Start alone: java -cp <classes, gson, zxing core> server.StubServer [port]  (default 8080)
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class StubServer {

  private final HttpServer http;
  private State state;

  private StubServer(HttpServer http) {
    this.http = http;
  }

  /** Binds 127.0.0.1 (port 0: a free one), loads the seed and starts serving. */
  public static StubServer start(int port) throws IOException {
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    StubServer server = new StubServer(http);
    server.reset();
    http.createContext("/", server::handle);
    http.start();
    return server;
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/v1";
  }

  /** Drops all state (tokens, uploads, changes) and reloads the seed. */
  public synchronized void reset() {
    state = State.load(System.getProperty("stub.seed", "stubs/server/seed.json"),
        "http://127.0.0.1:" + http.getAddress().getPort() + "/files/");
  }

  public void stop() {
    http.stop(0);
  }

  public static void main(String[] args) throws Exception {
    StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println(server.baseUrl());
  }

  private void handle(HttpExchange ex) throws IOException {
    int code = 200;
    String type = "application/json; charset=utf-8";
    byte[] out;
    try {
      String method = ex.getRequestMethod();
      String path = ex.getRequestURI().getPath();
      byte[] body = readAll(ex.getRequestBody());
      if (method.equals("GET") && path.startsWith("/files/")) {
        String name = path.substring("/files/".length());
        synchronized (this) {
          out = state.files.get(name);
        }
        if (out == null) {
          throw new State.Fail(404, "no file " + name);
        }
        type = name.endsWith(".csv") ? "text/csv; charset=utf-8" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
      } else if (path.startsWith("/v1/")) {
        String token = ex.getRequestHeaders().getFirst("X-Access-Token");
        out = call(method, path.substring(3), ex.getRequestURI().getRawQuery(), body, token).toString()
            .getBytes(StandardCharsets.UTF_8);
      } else {
        throw new State.Fail(404, "no such path");
      }
    } catch (State.Fail f) {
      code = f.code;
      out = State.obj("message", f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
    } catch (Exception e) {
      code = 400;
      out = State.obj("message", e.toString()).toString().getBytes(StandardCharsets.UTF_8);
    }
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(out);
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  /** Answers one call; path is the part after /v1. */
  private synchronized JsonElement call(String method, String path, String query, byte[] body, String token)
      throws Exception {
    State s = state;
    if (!path.equals("/auth/signin") && (token == null || !s.tokens.contains(token))) {
      throw new State.Fail(401, "sign in first");
    }
    if (method.equals("POST") && path.equals("/mobile/upload")) {
      String type = query != null && query.startsWith("type=") ? URLDecoder.decode(query.substring(5), "UTF-8") : null;
      return s.upload(type, body);
    }
    if (method.equals("GET") && path.startsWith("/vending/summary/")) {
      return s.summary(path.substring("/vending/summary/".length()));
    }
    String text = new String(body, StandardCharsets.UTF_8).trim();
    JsonObject req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    // "category", "item" or "sku" for /mobile/<kind>/...
    String kind = path.split("/").length > 2 ? path.split("/")[2] : "";
    JsonObject ok = new JsonObject();
    switch (method + " " + path) {
      case "POST /auth/signin": return s.signIn(req);
      case "POST /auth/signout": s.tokens.remove(token); return ok;
      case "POST /account/profile": return s.profile();

      case "GET /mobile/category/list":
      case "POST /mobile/category/list": return s.categoryList();
      case "POST /mobile/category/get": return s.categoryGet(State.num(req, "id"));
      case "POST /mobile/category/create": return s.create(s.categories, new State.Category(), req);
      case "POST /mobile/item/get": return s.itemGet(State.num(req, "id"));
      case "POST /mobile/item/create": return s.create(s.category(State.num(req, "category_id")).items, new State.Item(), req);
      case "POST /mobile/sku/create": return s.create(s.item(State.num(req, "item_id")).skus, new State.Sku(), req);
      case "POST /mobile/category/update":
      case "POST /mobile/item/update":
      case "POST /mobile/sku/update": State.fill(s.node(kind, State.num(req, "id")), req); return ok;
      case "POST /mobile/category/delete":
      case "POST /mobile/item/delete":
      case "POST /mobile/sku/delete": s.delete(kind, State.num(req, "id")); return ok;
      case "POST /mobile/category/active":
      case "POST /mobile/item/active":
      case "POST /mobile/sku/active": s.node(kind, State.num(req, "id")).status = 0; return ok;
      case "POST /mobile/category/inactive":
      case "POST /mobile/item/inactive":
      case "POST /mobile/sku/inactive": s.node(kind, State.num(req, "id")).status = 1; return ok;
      case "POST /mobile/category/arrange": State.arrange(s.categories, req); return ok;
      case "POST /mobile/item/arrange": State.arrange(s.category(State.num(req, "category_id")).items, req); return ok;
      case "POST /mobile/sku/arrange": State.arrange(s.item(State.num(req, "item_id")).skus, req); return ok;
      case "POST /mobile/item/move": s.moveItem(State.num(req, "id"), State.num(req, "new_parent_id")); return ok;
      case "POST /mobile/sku/move": s.moveSku(State.num(req, "id"), State.num(req, "new_parent_id")); return ok;

      case "GET /mobile/vending/list":
      case "POST /mobile/vending/list": return s.vendingList();
      case "POST /mobile/shift/closed/list": return s.closedShifts(req, false);
      case "POST /mobile/shift/closed/confirm": return s.closedShifts(req, true);
      case "POST /mobile/shift/closed/all": return s.closedShifts(req, null);
      case "POST /mobile/shift/count": return s.count(req, false);
      case "POST /mobile/shift/count/confirm": return s.count(req, true);
      case "POST /mobile/pettycash/deposit": s.openCash = req.getAsJsonObject("open_cash").deepCopy(); return ok;

      case "POST /mobile/otp": return s.otp();
      case "GET /mobile/notifications":
      case "POST /mobile/notifications": return s.notificationList();
      case "POST /mobile/notification/count": return s.unread();
      case "POST /mobile/notification/read": s.notification(State.num(req, "id")).isReaded = true; return ok;
      case "POST /mobile/notification/delete": s.notifications.remove(s.notification(State.num(req, "id"))); return ok;
      case "POST /mobile/client/config/get": return s.config.deepCopy();
      case "POST /mobile/client/config/update": s.config = req.deepCopy(); return State.obj("status", "success");

      case "POST /mobile/dashboard/getdata": return s.dashboard(req);
      case "POST /mobile/dashboard/getcategorydetaildata": return s.categoryDetail(req);
      case "POST /mobile/dashboard/sale/day": return s.salePerDay(req);
      case "POST /mobile/report/sale/detail": return s.saleLines(req);
      case "POST /mobile/report/sale/detail/csv": return s.saleCsv(req);
      default: throw new State.Fail(404, "no such call: " + method + " " + path);
    }
  }
}
