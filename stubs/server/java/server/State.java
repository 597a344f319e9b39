package server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * The stand-in server's in-memory state (see StubServer): loaded from seed.json, changed by the
 * calls, and every answer computed from it. Days and times are UTC.
 */
final class State {

  static final String[] CASH_KEYS = {"b1000", "b500", "b100", "b50", "b20", "c10", "c5", "c2", "c1", "c050", "c025"};
  /** Value of each note or coin in hundredths, in CASH_KEYS order. */
  static final int[] CASH_CENTS = {100000, 50000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 25};
  static final String[] LINE_KEYS = {"status", "shift_uuid", "client_name", "vending_name", "created", "sku_name",
      "item_name", "category_name", "txn_uuid", "client_id", "vending_id", "queue_no", "qty", "shift_open", "price",
      "total", "change", "un_change", "sell_amount"};
  static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
  static final int OTP_PERIOD = 30;
  private static final long[] NOTES = {20, 50, 100};
  static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

  /** An answer other than 200: its HTTP code and message. */
  static final class Fail extends RuntimeException {
    final int code;
    Fail(int code, String message) { super(message); this.code = code; }
  }

  // The seed's shapes (snake_case keys); the same objects hold the live state.
  static class Account { long accountId; String email, password, fullName, pictureUrl, status, mqttKey, mqttChannel; boolean isRegistered; }
  static class Client { long id; String name; }
  static class Node { long id; String name, pictureUrl; int arrange, status; }
  static class Category extends Node { List<Item> items = new ArrayList<>(); }
  static class Item extends Node { List<Sku> skus = new ArrayList<>(); }
  static class Sku extends Node { long price; String code; }
  static class Vending { long id; String place, pictureUrl; long[] skus; }
  static class Shift {
    long shiftId, vendingId, deposit; String open, close; boolean confirmed; Map<String, Integer> cash, counted;
    transient String uuid; transient LocalDateTime openAt, closeAt;
  }
  static class Notification { long id; String title, message, type; boolean isReaded; long agoMinutes; transient LocalDateTime created; }
  static class SalesPattern { int days, cancelEvery; int[] hours; }
  static class Seed {
    Account account; Client client; Map<String, String> files; List<Category> categories; List<Vending> vendings;
    SalesPattern sales; List<Shift> shifts; List<Notification> notifications; JsonObject config;
  }
  /** One sales record: a sale of one SKU (qty units) at a machine during a shift. */
  static class Sale {
    LocalDateTime time; Vending vending; Shift shift; int queueNo; String txnUuid, status, skuName, itemName, categoryName;
    long skuId, qty, price, change;
  }

  final Account account;
  final Client client;
  final List<Category> categories;
  final List<Vending> vendings;
  final List<Shift> shifts;
  final List<Notification> notifications;
  final List<Sale> sales = new ArrayList<>();
  final Map<String, byte[]> files = new HashMap<>();
  final Set<String> tokens = new HashSet<>();
  final String filesUrl;
  JsonObject config;
  JsonObject openCash;
  private long nextId = 1;
  private int uploads;
  private long otpStep = -1;
  private String otpCode;
  private final Random random = new Random();

  static State load(String seedPath, String filesUrl) {
    try {
      String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
      return new State(GSON.fromJson(text, Seed.class), filesUrl);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private State(Seed seed, String filesUrl) {
    this.filesUrl = filesUrl;
    LocalDate today = LocalDate.now(ZoneOffset.UTC);
    account = seed.account;
    client = seed.client;
    categories = seed.categories;
    vendings = seed.vendings;
    shifts = seed.shifts;
    notifications = seed.notifications;
    config = seed.config;
    for (Map.Entry<String, String> f : seed.files.entrySet()) {
      files.put(f.getKey(), Base64.getDecoder().decode(f.getValue()));
    }
    account.pictureUrl = url(account.pictureUrl);
    Map<Long, Sku> skus = new HashMap<>();
    Map<Long, String[]> names = new HashMap<>();
    for (Category c : categories) {
      c.pictureUrl = url(c.pictureUrl);
      nextId = Math.max(nextId, c.id + 1);
      for (Item i : c.items) {
        i.pictureUrl = url(i.pictureUrl);
        nextId = Math.max(nextId, i.id + 1);
        for (Sku s : i.skus) {
          s.pictureUrl = url(s.pictureUrl);
          nextId = Math.max(nextId, s.id + 1);
          skus.put(s.id, s);
          names.put(s.id, new String[] {s.name, i.name, c.name});
        }
      }
    }
    for (Vending v : vendings) {
      v.pictureUrl = url(v.pictureUrl);
    }
    for (Shift s : shifts) {
      s.uuid = UUID.nameUUIDFromBytes(("shift-" + s.shiftId).getBytes(StandardCharsets.UTF_8)).toString();
      s.openAt = dayTime(today, s.open);
      s.closeAt = s.close == null ? null : dayTime(today, s.close);
    }
    LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
    for (Notification n : notifications) {
      n.created = now.minusMinutes(n.agoMinutes);
    }

    // Sales records from the pattern: each machine sells at the pattern's hours every day (a few
    // hours empty, none today), cycling through its SKUs; every cancelEvery-th sale is cancelled.
    SalesPattern p = seed.sales;
    int n = 0;
    for (int k = 0; k < p.days; k++) {
      int day = k - p.days + 1;
      for (int v = 0; v < vendings.size(); v++) {
        Vending m = vendings.get(v);
        for (int h = 0; h < p.hours.length; h++) {
          if (day != 0 && (k * 7 + h * 3 + v) % 5 == 0) {
            continue;
          }
          Sale s = new Sale();
          s.time = today.plusDays(day).atTime(p.hours[h], (k * 17 + h * 23 + v * 11) % 60);
          s.vending = m;
          s.skuId = m.skus[(k * 3 + h + v) % m.skus.length];
          String[] name = names.get(s.skuId);
          s.skuName = name[0];
          s.itemName = name[1];
          s.categoryName = name[2];
          s.qty = (k + h) % 6 == 0 ? 2 : 1;
          s.price = skus.get(s.skuId).price;
          long amount = s.price * s.qty;
          long note = NOTES[n % NOTES.length];
          s.change = (amount + note - 1) / note * note - amount;
          n++;
          s.status = n % p.cancelEvery == 0 ? "cancel" : "success";
          s.txnUuid = UUID.nameUUIDFromBytes(("txn-" + n).getBytes(StandardCharsets.UTF_8)).toString();
          s.shift = shiftAt(m.id, s.time);
          sales.add(s);
        }
      }
    }
    sales.sort(Comparator.comparing((Sale s) -> s.time));
    Map<Shift, Integer> queue = new HashMap<>();
    for (Sale s : sales) {
      s.queueNo = queue.merge(s.shift, 1, Integer::sum);
    }
  }

  private String url(String name) {
    return name.isEmpty() || name.startsWith("http") ? name : filesUrl + name;
  }

  private static LocalDateTime dayTime(LocalDate today, String dayAndTime) {
    String[] p = dayAndTime.split(" ");
    return today.plusDays(Integer.parseInt(p[0])).atTime(LocalTime.parse(p[1]));
  }

  private Shift shiftAt(long vendingId, LocalDateTime t) {
    for (Shift s : shifts) {
      if (s.vendingId == vendingId && !t.isBefore(s.openAt) && (s.closeAt == null || t.isBefore(s.closeAt))) {
        return s;
      }
    }
    throw new IllegalStateException("seed: no shift of machine " + vendingId + " at " + t);
  }

  // ---- JSON helpers

  /** A JSON object from key, value pairs. */
  static JsonObject obj(Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < kv.length; i += 2) {
      o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
    }
    return o;
  }

  static long num(JsonObject o, String key) {
    if (!o.has(key) || o.get(key).isJsonNull()) {
      throw new Fail(400, "missing " + key);
    }
    return o.get(key).getAsLong();
  }

  static String str(JsonObject o, String key) {
    return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
  }

  static String time(LocalDateTime t) {
    return t.format(TIME);
  }

  /** A time sent by the app: "yyyy-MM-dd'T'HH:mm:ss", or "yyyy-MM-dd" for the whole day. */
  static LocalDateTime parseTime(JsonObject o, String key, boolean end) {
    String s = str(o, key);
    if (s.length() == 10) {
      LocalDate d = LocalDate.parse(s);
      return end ? d.atTime(23, 59, 59) : d.atStartOfDay();
    }
    if (s.length() < 19) {
      throw new Fail(400, "bad time in " + key + ": " + s);
    }
    return LocalDateTime.parse(s.substring(0, 19), TIME);
  }

  /** An amount in hundredths as a JSON number, whole when it is. */
  static Number money(long cents) {
    return cents % 100 == 0 ? (Number) (cents / 100) : (Number) (cents / 100.0);
  }

  // ---- account

  JsonObject signIn(JsonObject req) {
    if (!account.email.equals(str(req, "email")) || !account.password.equals(str(req, "password"))) {
      throw new Fail(401, "wrong email or password");
    }
    String token = UUID.randomUUID().toString();
    tokens.add(token);
    return obj("token", token, "account_id", account.accountId, "full_name", account.fullName, "email", account.email,
        "is_registered", account.isRegistered, "mqtt_key", account.mqttKey, "mqtt_channel", account.mqttChannel);
  }

  JsonObject profile() {
    return obj("account_id", account.accountId, "full_name", account.fullName, "email", account.email,
        "picture_url", account.pictureUrl, "status", account.status);
  }

  JsonObject upload(String type, byte[] bytes) {
    String name = (type == null ? "file" : type) + "-" + ++uploads;
    files.put(name, bytes);
    return obj("download_url", filesUrl + name);
  }

  // ---- catalogue

  static <T extends Node> List<T> sorted(List<T> list) {
    List<T> copy = new ArrayList<>(list);
    copy.sort(Comparator.comparingInt((T n) -> n.arrange).thenComparingLong(n -> n.id));
    return copy;
  }

  Category category(long id) {
    for (Category c : categories) {
      if (c.id == id) {
        return c;
      }
    }
    throw new Fail(404, "no category " + id);
  }

  Category categoryOf(long itemId) {
    for (Category c : categories) {
      for (Item i : c.items) {
        if (i.id == itemId) {
          return c;
        }
      }
    }
    throw new Fail(404, "no item " + itemId);
  }

  Item item(long id) {
    for (Item i : categoryOf(id).items) {
      if (i.id == id) {
        return i;
      }
    }
    throw new Fail(404, "no item " + id);
  }

  Item itemOf(long skuId) {
    for (Category c : categories) {
      for (Item i : c.items) {
        for (Sku s : i.skus) {
          if (s.id == skuId) {
            return i;
          }
        }
      }
    }
    throw new Fail(404, "no sku " + skuId);
  }

  Sku sku(long id) {
    for (Sku s : itemOf(id).skus) {
      if (s.id == id) {
        return s;
      }
    }
    throw new Fail(404, "no sku " + id);
  }

  /** The category, item or SKU of that id; kind is "category", "item" or "sku". */
  Node node(String kind, long id) {
    return kind.equals("category") ? category(id) : kind.equals("item") ? item(id) : sku(id);
  }

  void delete(String kind, long id) {
    if (kind.equals("category")) {
      categories.remove(category(id));
    } else if (kind.equals("item")) {
      categoryOf(id).items.remove(item(id));
    } else {
      itemOf(id).skus.remove(sku(id));
    }
  }

  /** Sets name, picture_url and arrange (and for a SKU price and code) from the request. */
  static <T extends Node> T fill(T n, JsonObject req) {
    n.name = str(req, "name");
    n.pictureUrl = str(req, "picture_url");
    n.arrange = (int) num(req, "arrange");
    if (n instanceof Sku) {
      ((Sku) n).price = num(req, "price");
      ((Sku) n).code = str(req, "code");
    }
    return n;
  }

  <T extends Node> JsonObject create(List<T> into, T n, JsonObject req) {
    fill(n, req).id = nextId++;
    into.add(n);
    return obj("id", n.id);
  }

  /** arrange = position in the request's order, for the listed members of the list. */
  static void arrange(List<? extends Node> list, JsonObject req) {
    JsonArray order = req.getAsJsonArray("order");
    for (int i = 0; i < order.size(); i++) {
      for (Node n : list) {
        if (n.id == order.get(i).getAsLong()) {
          n.arrange = i;
        }
      }
    }
  }

  JsonObject categoryList() {
    JsonArray list = new JsonArray();
    for (Category c : sorted(categories)) {
      list.add(obj("id", c.id, "name", c.name, "picture_url", c.pictureUrl, "arrange", c.arrange, "status", c.status));
    }
    return obj("categories", list);
  }

  JsonObject categoryGet(long id) {
    Category c = category(id);
    JsonArray items = new JsonArray();
    for (Item i : sorted(c.items)) {
      items.add(obj("id", i.id, "name", i.name, "status", i.status, "picture_url", i.pictureUrl, "arrange", i.arrange));
    }
    return obj("id", c.id, "name", c.name, "picture_url", c.pictureUrl, "arrange", c.arrange, "status", c.status,
        "items", items);
  }

  JsonObject itemGet(long id) {
    Item i = item(id);
    JsonArray skus = new JsonArray();
    for (Sku s : sorted(i.skus)) {
      skus.add(obj("id", s.id, "name", s.name, "picture_url", s.pictureUrl, "price", s.price, "code", s.code,
          "status", s.status, "arrange", s.arrange));
    }
    return obj("id", i.id, "name", i.name, "status", i.status, "picture_url", i.pictureUrl, "skus", skus);
  }

  void moveItem(long id, long categoryId) {
    Item i = item(id);
    Category to = category(categoryId);
    categoryOf(id).items.remove(i);
    i.arrange = to.items.size();
    to.items.add(i);
  }

  void moveSku(long id, long itemId) {
    Sku s = sku(id);
    Item to = item(itemId);
    itemOf(id).skus.remove(s);
    s.arrange = to.skus.size();
    to.skus.add(s);
  }

  // ---- vending machines, shifts and cash

  Vending vending(long id) {
    for (Vending v : vendings) {
      if (v.id == id) {
        return v;
      }
    }
    throw new Fail(404, "no vending " + id);
  }

  JsonObject vendingList() {
    JsonArray list = new JsonArray();
    for (Vending v : vendings) {
      int pending = 0;
      for (Shift s : shifts) {
        if (s.vendingId == v.id && s.closeAt != null && !s.confirmed) {
          pending++;
        }
      }
      list.add(obj("id", v.id, "place", v.place, "picture_url", v.pictureUrl, "pending", pending));
    }
    return obj("vendings", list);
  }

  /** Closed shifts of the machine: confirmed null = all, else those confirmed or not. */
  JsonObject closedShifts(JsonObject req, Boolean confirmed) {
    long vendingId = num(req, "vending_id");
    JsonArray list = new JsonArray();
    for (Shift s : shifts) {
      if (s.vendingId == vendingId && s.closeAt != null && (confirmed == null || s.confirmed == confirmed)) {
        long cents = 0;
        for (int k = 0; k < CASH_KEYS.length; k++) {
          cents += (long) CASH_CENTS[k] * s.cash.get(CASH_KEYS[k]);
        }
        list.add(obj("vending_id", s.vendingId, "shift_id", s.shiftId, "place", vending(s.vendingId).place,
            "open_at", time(s.openAt), "close_at", time(s.closeAt), "withdraw", money(cents), "deposit", s.deposit,
            "error", differs(s)));
      }
    }
    return obj("shifts", list);
  }

  private static boolean differs(Shift s) {
    return s.counted != null && !s.counted.equals(s.cash);
  }

  /** Stores the counted notes and coins of a closed shift; answers counted minus expected. */
  JsonObject count(JsonObject req, boolean confirm) {
    long vendingId = num(req, "vending_id");
    long shiftId = num(req, "shift_id");
    JsonObject counter = req.getAsJsonObject("counter");
    for (Shift s : shifts) {
      if (s.vendingId == vendingId && s.shiftId == shiftId && s.closeAt != null) {
        Map<String, Integer> counted = new LinkedHashMap<>();
        JsonObject diff = new JsonObject();
        for (String k : CASH_KEYS) {
          counted.put(k, (int) num(counter, k));
          diff.addProperty(k, counted.get(k) - s.cash.get(k));
        }
        s.counted = counted;
        s.confirmed |= confirm;
        return confirm ? new JsonObject() : obj("diff", diff);
      }
    }
    throw new Fail(404, "no closed shift " + shiftId + " of vending " + vendingId);
  }

  // ---- OTP and notifications

  JsonObject otp() throws IOException, WriterException {
    long now = System.currentTimeMillis() / 1000;
    long step = now / OTP_PERIOD;
    if (step != otpStep) {
      otpStep = step;
      otpCode = String.format("%06d", random.nextInt(1000000));
    }
    long end = (step + 1) * OTP_PERIOD;
    BitMatrix m = new QRCodeWriter().encode(otpCode, BarcodeFormat.QR_CODE, 240, 240);
    BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < m.getWidth(); x++) {
      for (int y = 0; y < m.getHeight(); y++) {
        img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
      }
    }
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(img, "png", png);
    return obj("next_step_time", time(LocalDateTime.ofEpochSecond(end, 0, ZoneOffset.UTC)), "remain_sec", end - now,
        "qr_base64", Base64.getEncoder().encodeToString(png.toByteArray()), "passcode", otpCode);
  }

  JsonArray notificationList() {
    List<Notification> list = new ArrayList<>(notifications);
    list.sort(Comparator.comparing((Notification n) -> n.created).reversed());
    JsonArray out = new JsonArray();
    for (Notification n : list) {
      out.add(obj("id", n.id, "title", n.title, "message", n.message, "type", n.type, "is_readed", n.isReaded,
          "created", time(n.created)));
    }
    return out;
  }

  Notification notification(long id) {
    for (Notification n : notifications) {
      if (n.id == id) {
        return n;
      }
    }
    throw new Fail(404, "no notification " + id);
  }

  JsonObject unread() {
    int unread = 0;
    for (Notification n : notifications) {
      unread += n.isReaded ? 0 : 1;
    }
    return obj("unread", unread);
  }

  // ---- sales figures, from the records (cancelled sales count only in the sale report lines)

  List<Sale> sold(LocalDateTime from, LocalDateTime to) {
    List<Sale> out = new ArrayList<>();
    for (Sale s : sales) {
      if (!s.status.equals("cancel") && !s.time.isBefore(from) && !s.time.isAfter(to)) {
        out.add(s);
      }
    }
    return out;
  }

  /** The start of t's bucket; weeks start on Sunday. */
  static LocalDateTime bucket(LocalDateTime t, String gran) {
    switch (gran) {
      case "hour": return t.truncatedTo(ChronoUnit.HOURS);
      case "day": return t.truncatedTo(ChronoUnit.DAYS);
      case "week": return t.truncatedTo(ChronoUnit.DAYS).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
      case "month": return t.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1);
      default: throw new Fail(400, "bad gran " + gran);
    }
  }

  static LocalDateTime nextBucket(LocalDateTime t, String gran) {
    switch (gran) {
      case "hour": return t.plusHours(1);
      case "day": return t.plusDays(1);
      case "week": return t.plusWeeks(1);
      default: return t.plusMonths(1);
    }
  }

  JsonObject dashboard(JsonObject req) {
    String gran = str(req, "gran");
    LocalDateTime start = parseTime(req, "start", false);
    LocalDateTime end = parseTime(req, "end", true);
    Map<LocalDateTime, long[]> rows = new LinkedHashMap<>();
    for (LocalDateTime t = bucket(start, gran); !t.isAfter(end); t = nextBucket(t, gran)) {
      rows.put(t, new long[2]);
    }
    for (Sale s : sold(start, end)) {
      long[] row = rows.get(bucket(s.time, gran));
      row[0]++;
      row[1] += s.price * s.qty;
    }
    JsonArray out = new JsonArray();
    for (Map.Entry<LocalDateTime, long[]> r : rows.entrySet()) {
      out.add(obj("time", time(r.getKey()), "count", r.getValue()[0], "sum", r.getValue()[1]));
    }
    return obj("status", "success", "rows", out);
  }

  JsonObject categoryDetail(JsonObject req) {
    String option = str(req, "option");
    JsonObject nameMap = req.has("nameMap") ? req.getAsJsonObject("nameMap") : new JsonObject();
    String sumName = nameMap.has("sum") ? str(nameMap, "sum") : "sum";
    String countName = nameMap.has("count") ? str(nameMap, "count") : "count";
    Map<String, long[]> groups = new TreeMap<>();
    for (Sale s : sold(parseTime(req, "start", false), parseTime(req, "end", true))) {
      String name = option.equals("category") ? s.categoryName : option.equals("item") ? s.itemName
          : option.equals("sku") ? s.skuName : null;
      if (name == null) {
        throw new Fail(400, "bad option " + option);
      }
      long[] g = groups.computeIfAbsent(name, k -> new long[2]);
      g[0]++;
      g[1] += s.price * s.qty;
    }
    JsonArray out = new JsonArray();
    for (Map.Entry<String, long[]> g : groups.entrySet()) {
      out.add(obj("name", g.getKey(), sumName, g.getValue()[1], countName, g.getValue()[0]));
    }
    return obj("status", "success", "rows", out);
  }

  /** Takings per day and shift, in time order. */
  JsonObject salePerDay(JsonObject req) {
    Map<String, JsonObject> rows = new LinkedHashMap<>();
    for (Sale s : sold(parseTime(req, "start_date", false), parseTime(req, "end_date", true))) {
      String day = time(s.time.truncatedTo(ChronoUnit.DAYS));
      JsonObject row = rows.computeIfAbsent(day + s.shift.uuid, k -> obj("date", day, "shift_uuid", s.shift.uuid, "payment", 0));
      row.addProperty("payment", row.get("payment").getAsLong() + s.price * s.qty);
    }
    JsonArray out = new JsonArray();
    rows.values().forEach(out::add);
    return obj("Data", out);
  }

  /** The machine's sale lines in the date range, cancelled ones included, by shift then time. */
  JsonArray saleLines(JsonObject req) {
    Vending v = vending(num(req, "vending_id"));
    LocalDateTime from = parseTime(req, "start_date", false);
    LocalDateTime to = parseTime(req, "end_date", true);
    List<Sale> list = new ArrayList<>();
    for (Sale s : sales) {
      if (s.vending == v && !s.time.isBefore(from) && !s.time.isAfter(to)) {
        list.add(s);
      }
    }
    list.sort(Comparator.comparing((Sale s) -> s.shift.openAt).thenComparing(s -> s.time));
    JsonArray out = new JsonArray();
    for (Sale s : list) {
      long amount = s.price * s.qty;
      // total = cash put in; change = change given back; un_change = change owed and not given
      // (the seed's machines never ran out of change).
      out.add(obj("status", s.status, "shift_uuid", s.shift.uuid, "client_name", client.name, "vending_name", v.place,
          "created", time(s.time), "sku_name", s.skuName, "item_name", s.itemName, "category_name", s.categoryName,
          "txn_uuid", s.txnUuid, "client_id", client.id, "vending_id", v.id, "queue_no", s.queueNo, "qty", s.qty,
          "shift_open", time(s.shift.openAt), "price", s.price, "total", amount + s.change, "change", s.change,
          "un_change", 0, "sell_amount", amount));
    }
    return out;
  }

  JsonObject saleCsv(JsonObject req) {
    StringBuilder csv = new StringBuilder(String.join(",", LINE_KEYS)).append("\r\n");
    for (JsonElement line : saleLines(req)) {
      for (int k = 0; k < LINE_KEYS.length; k++) {
        JsonElement v = line.getAsJsonObject().get(LINE_KEYS[k]);
        csv.append(k == 0 ? "" : ",");
        csv.append(v.getAsJsonPrimitive().isString() ? "\"" + v.getAsString().replace("\"", "\"\"") + "\"" : v.getAsString());
      }
      csv.append("\r\n");
    }
    String name = "sale-report-" + num(req, "vending_id") + "-" + str(req, "start_date") + "-" + str(req, "end_date") + ".csv";
    files.put(name, csv.toString().getBytes(StandardCharsets.UTF_8));
    return obj("download_url", filesUrl + name);
  }

  /** The day's takings of all machines per SKU (item_name holds the SKU's name). */
  JsonObject summary(String day) {
    LocalDate d = LocalDate.parse(day);
    Map<Long, JsonObject> items = new TreeMap<>();
    long total = 0;
    for (Sale s : sold(d.atStartOfDay(), d.atTime(23, 59, 59))) {
      JsonObject row = items.computeIfAbsent(s.skuId, k -> obj("sku_id", s.skuId, "item_name", s.skuName, "quantity", 0, "total", 0));
      row.addProperty("quantity", row.get("quantity").getAsLong() + s.qty);
      row.addProperty("total", row.get("total").getAsLong() + s.price * s.qty);
      total += s.price * s.qty;
    }
    return obj("day", day, "total", total, "items", GSON.toJsonTree(items.values()));
  }
}
