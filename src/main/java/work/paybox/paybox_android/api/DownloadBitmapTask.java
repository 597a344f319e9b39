/*
 * Fetches an image from a URL and decodes it into a Bitmap, reporting the result through a
 * callback with a status that moves from IDLE to PROCESSING and then to OK or FAILED_OR_EMPTY. It
 * can run as an AsyncTask or synchronously through runInSameThread, which calls the same two steps
 * in order on the caller's thread.
 */
package work.paybox.paybox_android.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class DownloadBitmapTask extends AsyncTask<String, Void, Bitmap> {
  private static final String TAG = "DownloadBitmapTask";

  public enum DownloadStatus {IDLE, PROCESSING, NOT_INITIALIZED, FAILED_OR_EMPTY, OK}

  private HashMap<String, String> header;
  public DownloadStatus mDownloadStatus;
  private final OnDownloadComplete mCallback;

  public DownloadBitmapTask(OnDownloadComplete callback) {
    header = new HashMap<String, String>();
    mDownloadStatus = DownloadStatus.IDLE;
    mCallback = callback;
  }

  @Override protected void onPostExecute(Bitmap bitmap) {
    if (mCallback != null) {
      mCallback.OnDownloadComplete(bitmap, mDownloadStatus);
    }
  }

  public void setHeaderAndValue(String header, String value) {
    this.header.put(header, value);
  }

  /**
   * Only strings[0] is used. A decode failure and a URL or I/O error both end at FAILED_OR_EMPTY
   * with a null result.
   */
  @Override protected Bitmap doInBackground(String... strings) {
    mDownloadStatus = DownloadStatus.PROCESSING;
    try {
      String requestUri = strings[0];

      // The stream is closed once read. decodeStream returns null for data it cannot decode, which
      // counts as a failure.
      try (InputStream is = new URL(requestUri).openConnection().getInputStream()) {
        Bitmap bmp = BitmapFactory.decodeStream(is);

        if (bmp != null) {
          mDownloadStatus = DownloadStatus.OK;
          return bmp;
        }
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    mDownloadStatus = DownloadStatus.FAILED_OR_EMPTY;
    return null;
  }

  /**
   * The callback runs on the calling thread here, so a caller on a worker thread must not touch
   * views in it.
   */
  void runInSameThread(String s) {
    onPostExecute(doInBackground(s));
  }

  public interface OnDownloadComplete {
    void OnDownloadComplete(Bitmap bitmap, DownloadStatus status);
  }
}
