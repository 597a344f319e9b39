/*
 * Configure with setHeaderAndValue, setJsonContent and setRequestMethod before execute or
 * runInSameThread, since doInBackground reads them when it builds the connection. The URL is the
 * first parameter. doInBackground records its outcome in mDownloadStatus, and onPostExecute hands
 * the body and that status to the callback together. UploadBitmapTask reads its replies through
 * the same readAnswer.
 */
package work.paybox.paybox_android.api;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends one HTTP request and returns the response body as a String. A JSON content makes the
 * request a POST with that body unless setRequestMethod says otherwise; with none it is a GET.
 */
public class GetRawData extends AsyncTask<String, Void, String> {
  private static final String TAG = "GetRawData";

  public enum DownloadStatus {IDLE, PROCESSING, NOT_INITIALIZED, FAILED_OR_EMPTY, OK}

  private HashMap<String, String> header;
  private JSONObject jsonContent = null;
  private String requestMethod = null;
  private DownloadStatus mDownloadStatus;
  private final OnDownloadComplete mCallback;

  public GetRawData(OnDownloadComplete callback) {
    header = new HashMap<String, String>();
    mDownloadStatus = DownloadStatus.IDLE;
    mCallback = callback;
  }

  public void setHeaderAndValue(String header, String value) {
    // Keyed by header name, so setting the same name twice keeps the last value.
    this.header.put(header, value);
  }

  public void setJsonContent(JSONObject json) {
    this.jsonContent = json;
  }

  public void setRequestMethod(String method) {
    this.requestMethod = method;
  }

  @Override protected void onPostExecute(String data) {
    if (mCallback != null) {
      mCallback.onDownloadComplete(data, mDownloadStatus);
    }
  }

  @Override protected String doInBackground(String... strings) {
    mDownloadStatus = DownloadStatus.PROCESSING;
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(strings[0]).openConnection();
      // An explicit method wins: JSON content with setRequestMethod("PUT") is sent as PUT.
      String method = requestMethod != null ? requestMethod : (jsonContent != null ? "POST" : "GET");
      connection.setRequestMethod(method);
      for (Map.Entry<String, String> entry : header.entrySet()) {
        connection.setRequestProperty(entry.getKey(), entry.getValue());
      }
      if (jsonContent != null) {
        byte[] body = jsonContent.toString().getBytes("UTF-8");
        // Set after the custom headers, so it replaces any Content-Type given through
        // setHeaderAndValue.
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        OutputStream os = connection.getOutputStream();
        os.write(body);
        os.close();
      }

      String body = readAnswer(connection);
      // A 2xx answer with an empty body still counts as OK and returns "".
      if (body != null) {
        mDownloadStatus = DownloadStatus.OK;
        return body;
      }
    } catch (IOException e) {
      Log.e(TAG, "doInBackground: " + e.getMessage());
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
    // Reached on a non-2xx status or an IOException; callers get "" rather than null in both
    // cases.
    mDownloadStatus = DownloadStatus.FAILED_OR_EMPTY;
    return "";
  }

  /**
   * Returns the body of a 2xx answer, or null for any other status.
   */
  static String readAnswer(HttpURLConnection connection) throws IOException {
    int code = connection.getResponseCode();
    // For example, 204 passes, while 304 or 404 returns null without reading the body.
    if (code < 200 || code >= 300) {
      Log.e(TAG, "Server returned HTTP " + code + " for " + connection.getURL());
      return null;
    }
    InputStream is = connection.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int len;
    while ((len = is.read(buffer)) != -1) {
      out.write(buffer, 0, len);
    }
    is.close();
    // The bytes are collected first and decoded once, so a multi-byte UTF-8 character split across
    // two reads is not broken.
    return out.toString("UTF-8");
  }

  /**
   * Runs the request and the callback on the caller's thread before returning.
   */
  public void runInSameThread(String s) {
    // Callers already inside their own doInBackground use this to make the request without
    // starting another task.
    onPostExecute(doInBackground(s));
  }

  public interface OnDownloadComplete {
    void onDownloadComplete(String data, DownloadStatus status);
  }
}
