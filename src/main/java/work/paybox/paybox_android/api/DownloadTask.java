/*
 * Downloads a file from a URL into the public Downloads folder and reports the saved File through
 * a callback. The outer class holds the URL, the derived file name, headers and the callback.
 * execute starts an inner AsyncTask that performs the GET in the background and writes to
 * outputFile. Then, on the UI thread, it passes outputFile to the callback only when it is
 * non-null. outputFile is state shared by the two phases: it is set to the target before writing
 * and reset to null if anything throws.
 */
package work.paybox.paybox_android.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DownloadTask {

    private static final String TAG = "Download Task";
    private Context context;
    private ProgressDialog progressDialog;

    private String downloadUrl = "", downloadFileName = "";
    private File outputFile = null;
    private JSONObject jsonContent = null;
    private HashMap<String, String> header;

    private final OnDownloadFileComplete mCallback;

    public DownloadTask(Context context, String downloadUrl, OnDownloadFileComplete callback) {
        this.header = new HashMap<String, String>();
        this.mCallback = callback;
        this.context = context;
        this.downloadUrl = downloadUrl;
        // The name keeps the leading slash from lastIndexOf, so a URL ending in /a/report.pdf
        // gives /report.pdf, which File joins under the folder; a URL with no slash gives index -1
        // and substring throws StringIndexOutOfBoundsException.
        this.downloadFileName = downloadUrl.substring(downloadUrl.lastIndexOf('/'), downloadUrl.length());//Create file name by picking download file name from URL
    }

    public void setJsonContent(JSONObject json) {
        this.jsonContent = json;
    }

    /**
     * A repeated header name replaces the earlier value; all entries are applied to the connection
     * before it connects.
     */
    public void setHeaderAndValue(String header, String value) {
        this.header.put(header, value);
    }

    /**
     * AsyncTask instances run only once, so each call creates a fresh DownloadingTask.
     */
    public void execute() {
        Log.e(TAG, downloadFileName);
        {
            // Do the task in background
            new DownloadingTask().execute();
        }
    }

    private class DownloadingTask extends AsyncTask<Void, Void, Void> {
        File apkStorage = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // A null outputFile means doInBackground caught an exception. A non-OK status is
                // only logged and clears the file only if reading the response then throws.
                if (outputFile != null) {
                    if (mCallback != null) {
                        mCallback.OnDownloadFileComplete(outputFile);
                    }
                } else {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 3000);

                    Log.e(TAG, "Download Failed");

                }
            } catch (Exception e) {
                e.printStackTrace();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 3000);
                Log.e(TAG, "Download Failed with Exception - " + e.getLocalizedMessage());

            }
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                URL url = new URL(downloadUrl);//Create Download URl

                HttpURLConnection c = (HttpURLConnection) url.openConnection();//Open Url Connection
                if (header.size() > 0) {
                    for (Map.Entry<String, String> entry : header.entrySet()) {
                        c.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                c.setRequestMethod("GET");//Set Request Method
                c.connect();//connect the URL Connection

                //If Connection response is not OK then show Logs
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "Server returned HTTP " + c.getResponseCode()
                            + " " + c.getResponseMessage());

                }

                outputFile = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), downloadFileName);
                if (outputFile == null) {
                    outputFile = new File(
                            Environment.getExternalStorageDirectory(), downloadFileName);
                }
                // An existing file with the same name is reused, and FileOutputStream truncates
                // it, so a repeat download overwrites it.
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                    Log.e(TAG, "File Created");
                }

                //Both streams are closed after the task, also when it fails partway
                try (FileOutputStream fos = new FileOutputStream(outputFile);//Get OutputStream for NewFile Location
                     InputStream is = c.getInputStream()) {//Get InputStream for connection

                    byte[] buffer = new byte[1024];//Set buffer type
                    int len1 = 0;//init length
                    // Copies in 1024-byte chunks until end of stream.
                    while ((len1 = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len1);//Write new file
                    }
                } finally {
                    // Disconnect runs after both streams close, whether the copy finished or
                    // threw.
                    c.disconnect();
                }

            } catch (Exception e) {

                //Read exception if something went wrong
                e.printStackTrace();
                // Every exception lands here, and clearing the field tells onPostExecute the
                // download failed.
                outputFile = null;
                Log.e(TAG, "Download Error Exception " + e.getMessage());
            }

            return null;
        }
    }

    /**
     * Invoked on the UI thread with the saved file, only after a download that raised no
     * exception.
     */
    public interface OnDownloadFileComplete {

        void OnDownloadFileComplete(File file);
    }
}
