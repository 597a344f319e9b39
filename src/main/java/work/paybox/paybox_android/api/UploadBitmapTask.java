/*
 * setHeaderAndValue and setBitmap fill the task before execute. doInBackground encodes the bitmap,
 * sends it raw with the stored headers, and reads the reply with GetRawData.readAnswer, so the
 * same 2xx rule applies. The outcome is kept in mUploadStatus and delivered with the body by
 * onPostExecute.
 */
package work.paybox.paybox_android.api;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a bitmap as PNG bytes to the upload endpoint; execute takes the upload type, and the
 * callback gets the response body ({"download_url": ...}), or "" on failure.
 */
public class UploadBitmapTask extends AsyncTask<String, Void, String> {
  private static final String TAG = "UploadBitmapTask";

  public enum UploadStatus {IDLE, PROCESSING, NOT_INITIALIZED, FAILED_OR_EMPTY, OK}

  private HashMap<String, String> header;
  private Bitmap bitmap;
  private UploadStatus mUploadStatus;
  private final OnUploadComplete mCallback;

  public UploadBitmapTask(OnUploadComplete callback) {
    header = new HashMap<String, String>();
    mUploadStatus = UploadStatus.IDLE;
    mCallback = callback;
  }

  public void setHeaderAndValue(String header, String value) {
    this.header.put(header, value);
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  @Override protected void onPostExecute(String data) {
    if (mCallback != null) {
      mCallback.OnUploadComplete(data, mUploadStatus);
    }
  }

  @Override protected String doInBackground(String... strings) {
    mUploadStatus = UploadStatus.PROCESSING;
    HttpURLConnection connection = null;
    try {
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      // PNG is lossless, so the quality argument of 100 is ignored.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

      // The type is appended as given, without URL encoding.
      URL url = new URL(Api.INSTANCE.getBaseMobileURL() + "/upload?type=" + strings[0]);
      connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod("POST");
      for (Map.Entry<String, String> entry : header.entrySet()) {
        connection.setRequestProperty(entry.getKey(), entry.getValue());
      }
      // Set after the custom headers, so it overrides a Content-Type passed through
      // setHeaderAndValue.
      connection.setRequestProperty("Content-Type", "application/octet-stream");
      connection.setDoOutput(true);
      OutputStream os = connection.getOutputStream();
      os.write(png.toByteArray());
      os.close();

      String body = GetRawData.readAnswer(connection);
      if (body != null) {
        mUploadStatus = UploadStatus.OK;
        return body;
      }
    } catch (IOException e) {
      Log.e(TAG, "doInBackground: " + e.getMessage());
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
    // Reached for a non-2xx reply or an IOException; the callback then gets "" with
    // FAILED_OR_EMPTY.
    mUploadStatus = UploadStatus.FAILED_OR_EMPTY;
    return "";
  }

  public interface OnUploadComplete {
    void OnUploadComplete(String data, UploadStatus status);
  }
}
