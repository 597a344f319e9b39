package work.paybox.paybox_android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import work.paybox.paybox_android.api.Api;
import work.paybox.paybox_android.api.GetRawData;

/**
 * Shows a one-time QR code and passcode fetched from the server, with a per-second countdown that
 * triggers a new request when the code expires.
 */
public class OTPFragment extends Fragment implements GetRawData.OnDownloadComplete, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "OTPFragment";
    private String TEST_TOKEN = "TEST_TOKEN_PLACEHOLDER";

    private ImageView imageView;
    private TextView textCountDown, textPassCode;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Boolean isStoped = false;

    private long currentMilli, nextStepMilli; // for countdown
    private Long startRequestTime; // to measure how long the request takes

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The extra 1000 ms makes the countdown reach its end one second early, so the next
            // request starts before the server code expires.
            Long remainMilli = nextStepMilli - currentMilli - 1000; // remove some time to reload
            // if time is out, do request again
            if(remainMilli < 900)
                reload();
            else  {
                currentMilli += 1000;
                handler.postDelayed(runnable, 1000); // delay 1 second
            }
            // Whole seconds, truncated; e.g. 4999 ms left shows 4.
            Integer remainSec = Integer.parseInt(String.valueOf(remainMilli / 1000));
            textCountDown.setText(Integer.toString(remainSec));
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otp, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = view.findViewById(R.id.qrcode_image);
        textCountDown = view.findViewById(R.id.countDown);
        textPassCode = view.findViewById(R.id.passCode);
        mSwipeRefreshLayout = view.findViewById(R.id.otpSwipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this); // tell the swipe layout give you a callback when refresh
        reload();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a fragment that was stopped earlier refreshes here; the first start is already
        // covered by the reload in onViewCreated.
        if(isStoped) {
            isStoped = false;
            onRefresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(!isStoped) {
            isStoped = true;
            // The guard keeps a second onStop from doing anything until onStart has reset the
            // flag.
            handler.removeCallbacks(runnable); // stop the countdown while stopped
        }
    }

    @Override
    public void onRefresh() {
        // Removing the pending tick first means the refresh does not leave two countdown loops
        // running.
        handler.removeCallbacks(runnable); // stop count down when hit refresh
        reload();
    }

    /**
     * Sends an empty JSON POST to the OTP endpoint with the access token header; the result
     * arrives in onDownloadComplete.
     */
    private void reload() {
        GetRawData data = new GetRawData(this);
        data.setHeaderAndValue(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
        data.setRequestMethod("POST");
        try {
            data.setJsonContent(new JSONObject("{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Recorded just before sending so the response handler can subtract the round-trip time
        // from the server's remaining seconds.
        startRequestTime = System.currentTimeMillis();
        data.execute(Api.INSTANCE.getBaseMobileURL() + "/otp");
    }

    @Override
    public void onDownloadComplete(String data, GetRawData.DownloadStatus status) {
        // Runs before the stopped check so the spinner never stays on after a late response.
        mSwipeRefreshLayout.setRefreshing(false);  // stop the icon refreshing when load complete

        // A response arriving after onStop is dropped, and onStart will request again.
        if(isStoped ) return; // otherwise the text would change after the fragment was stopped
        if(status == GetRawData.DownloadStatus.OK) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String nextStepTime = jsonObject.getString("next_step_time");
                Integer remainSec = jsonObject.getInt("remain_sec");
                // server time is parsed as UTC
                SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                Calendar cal = Calendar.getInstance();
                // Parsed only to check the format; a malformed time throws ParseException and goes
                // to error(), but the value itself is never used.
                cal.setTime(utc.parse(nextStepTime)); // convert nextStepTime to Calendar formats
                currentMilli = System.currentTimeMillis();
                // Seconds left after the request time, plus one; e.g. remain_sec 30 and a 2500 ms
                // request give 30 - 2 + 1 = 29.
                long diff = remainSec - ((currentMilli - startRequestTime) / 1000) + 1;
                // Keeps at least one second so the countdown still ticks once before reloading.
                if(diff <= 0) diff = 1; // if remain secs is less or equal than 0, set to 1
                nextStepMilli = currentMilli + (diff * 1000); // just convert all wait request to Millis
                // Replaces any tick still pending, so answers to overlapping requests leave one
                // countdown running.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000); // delay 1seconds and do x
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getDefault()); // setTimeZone
                byte[] decodedString = Base64.decode(jsonObject.getString("qr_base64"),Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                imageView.setImageBitmap(bitmap);
                String passCode = jsonObject.getString("passcode");
                textPassCode.setText("Passcode: " + passCode);
                // count down that time by diff
                Integer countDownTime = Integer.parseInt(String.valueOf(diff));
                textCountDown.setText(Integer.toString(countDownTime));
            } catch(JSONException | ParseException e) {
                // Missing JSON fields or a bad next_step_time both count as a failed load.
                error();
            }
        }
        else {
            error();
        }
    }

    /**
     * Shows the error icon and message, then counts down five seconds and requests again, as the
     * countdown does when a code expires.
     */
    private void error() {
        imageView.setImageResource(R.drawable.ic_error_outline_black_24dp);
        textPassCode.setText("Error: ไม่สามารถ load QRCode ได้");
        currentMilli = System.currentTimeMillis();
        nextStepMilli = currentMilli + 5000;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it cannot run against views of a destroyed fragment.
        handler.removeCallbacks(runnable);
    }
}
