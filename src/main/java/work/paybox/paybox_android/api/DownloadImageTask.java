/*
 * Sends a POST with the access-token header from Api and a short body naming a PNG file, then
 * reads the whole response into a string on the background thread. The ImageView handed to the
 * constructor is stored with the task.
 */
package work.paybox.paybox_android.api;

import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, String> {
    ImageView bmImage;

    public DownloadImageTask(ImageView bmImage) {
        this.bmImage = bmImage;
    }

    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        String result = null;
        ByteArrayOutputStream out = null;
        try {
            // The boundary is the current time in milliseconds between "===" markers, so it
            // differs between calls.
            final String boundary = "===" + System.currentTimeMillis() + "===";
            out = new ByteArrayOutputStream();

            URL url = new URL(urls[0]);
            connection = (HttpURLConnection) url.openConnection();
            InputStream in = null;

            // Both the header name and its value come from Api.
            connection.setRequestProperty(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Output is enabled before connect, so writing to the output stream sends a POST.
            connection.setDoOutput(true);
            connection.connect();

            String file = "name=" + "qrcode.png";

            // The body is written after connect and before getInputStream, which is when the
            // response is read.
            connection.getOutputStream().write(file.getBytes());

            in = connection.getInputStream();
            // Reads in 1024-byte chunks until read returns -1 at end of stream, copying only the
            // bytesRead bytes each time.
            int bytesRead = -1;
            byte[] buffer = new byte[1024];
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }

            connection.disconnect();

            // Converted with the platform default charset; any exception above leaves result null.
            result = out.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also runs after success, where disconnect was already called, and covers the
            // exception paths.
            if (connection != null) {
                connection.disconnect();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
