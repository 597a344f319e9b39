/*
 * Runs a two-step cash count for one vending machine shift. requireCounting posts the typed counts
 * to the shift count endpoint, and onDownloadComplete passes the reply to afterGetCountDiff, which
 * reads a difference for each denomination. With no difference the user confirms in a dialog.
 * Otherwise CashUpCountingDiffActivity shows the differences, and on return onActivityResult
 * highlights mismatched rows and commits when the result is RESULT_OK. The requiring and
 * waitingToConfirm flags stop a second request while one is in flight or the difference screen is
 * open.
 */
package work.paybox.paybox_android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import work.paybox.paybox_android.api.Api;
import work.paybox.paybox_android.api.GetRawData;
import work.paybox.paybox_android.model.ShiftPerVending;

public class CashUpCountingActivity extends AppCompatActivity implements GetRawData.OnDownloadComplete {

    private String TEST_TOKEN = "YOUR_TEST_TOKEN";
    private String shift_id;
    private String vending_id;
    private String[] moneyList;
    /**
     * Differences by denomination key from the latest count reply. The map is rebuilt by each
     * request and read by modifyCounting to choose row styles.
     */
    private Map<String,Integer> diffMapping;
    /**
     * True while the difference screen is open. It blocks new requests and makes afterGetCountDiff
     * ignore further replies.
     */
    private Boolean waitingToConfirm;
    /**
     * True from sending a count request until its reply is handled, so repeated taps send only one
     * request.
     */
    private Boolean requiring = false;
    /**
     * Label color captured from the layout before any highlighting, and used to undo the red
     * color.
     */
    private int defaultTextColor;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears the confirm-wait flag whenever state is saved, which Android may do when another
        // activity covers this one.
        waitingToConfirm = false;
    }

    public CashUpCountingActivity() {
        super();
        this.vending_id = "";
        this.shift_id = "";
        this.waitingToConfirm = false;
        this.moneyList = new String[]{
                "b1000",
                "b500",
                "b100",
                "b50",
                "b20",
                "c10",
                "c5",
                "c2",
                "c1",
                "c050",
                "c025",
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_up_counting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        ShiftPerVending shiftPerVending = (ShiftPerVending) intent.getSerializableExtra(CashUpFragment_Java.VENDOR_TRANSFER);
        // Without a ShiftPerVending extra both ids stay empty, and requireCounting then does
        // nothing.
        if (null != shiftPerVending) {
            this.vending_id = shiftPerVending.getVendingID();
            this.shift_id = shiftPerVending.getShiftID();
        }else {
            this.vending_id = "";
            this.shift_id = "";
        }
        defaultTextColor = ((TextView) findViewById(R.id.txtvC025)).getCurrentTextColor();
        TextView txtC025 = findViewById(R.id.txtC025);
        // The last field's Done key submits the count like the confirm button. Only that action is
        // consumed; other actions return false so their default handling runs.
        txtC025.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
                boolean status = false;
                switch (actionID) {
                    case EditorInfo.IME_ACTION_DONE:
                        status = true;
                        try {
                            requireCounting();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    default:
                        break;
                }
                return status;
            }
        });

        Button commitCountingNow = findViewById(R.id.confirm_counting__form);
        commitCountingNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    requireCounting();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private TextView getTextViewByName(String key_name) {
        switch (key_name) {
            case "b1000":
                return findViewById(R.id.txtvB1000);
            case "b500":
                return findViewById(R.id.txtvB500);
            case "b100":
                return findViewById(R.id.txtvB100);
            case "b50":
                return findViewById(R.id.txtvB50);
            case "b20":
                return findViewById(R.id.txtvB20);
            case "c10":
                return findViewById(R.id.txtvC10);
            case "c5":
                return findViewById(R.id.txtvC5);
            case "c2":
                return findViewById(R.id.txtvC2);
            case "c1":
                return findViewById(R.id.txtvC1);
            case "c050":
                return findViewById(R.id.txtvC050);
            case "c025":
                return findViewById(R.id.txtvC025);
        }
        return null;
    }

    private EditText getViewByName(String key_name) {
        switch (key_name) {
            case "b1000":
                return findViewById(R.id.txtฺB1000);
            case "b500":
                return findViewById(R.id.txtฺB500);
            case "b100":
                return findViewById(R.id.txtฺB100);
            case "b50":
                return findViewById(R.id.txtฺB50);
            case "b20":
                return findViewById(R.id.txtฺB20);
            case "c10":
                return findViewById(R.id.txtฺC10);
            case "c5":
                return findViewById(R.id.txtฺC5);
            case "c2":
                return findViewById(R.id.txtฺC2);
            case "c1":
                return findViewById(R.id.txtฺC1);
            case "c050":
                return findViewById(R.id.txtC050);
            case "c025":
                return findViewById(R.id.txtC025);
        }
        return null;
    }

    private int getCounterNumber(String key) {
        String str = getViewByName(key).getText().toString();
        if (str.equals("")) return 0;
        return Integer.valueOf(str);
    }

    public void requireCounting() throws JSONException {
        // Both ids must be set. They are sent as numbers, so ids that are not numeric throw
        // NumberFormatException from parseInt.
        if (!"".equals(vending_id) && !"".equals(shift_id)) {
            if (waitingToConfirm) {
                return;
            }
            if (requiring) {
                return;
            }
            // Set before sending and cleared in onDownloadComplete once the reply is handled.
            requiring = true;
            // A fresh map for each request, so differences from an earlier count do not carry
            // over.
            diffMapping = new HashMap<>();
            int TOTAL_YOAN = moneyList.length;
            // Body shape: {"vending_id": n, "shift_id": n, "counter": {"b1000": count, ...,
            // "c025": count}}, with empty fields sent as 0.
            JSONObject jsonObject = new JSONObject();
            JSONObject counter = new JSONObject();
            jsonObject.put("vending_id", Integer.parseInt(vending_id));
            jsonObject.put("shift_id", Integer.parseInt(shift_id));
            for (int x = 0; x < TOTAL_YOAN; x++) {
                counter.put(moneyList[x], getCounterNumber(moneyList[x]));
            }
            jsonObject.put("counter", counter);

            GetRawData getRawData = new GetRawData(this);
            // Sends the token under the header name that Api provides. This activity is the
            // listener, so the reply comes back through onDownloadComplete.
            getRawData.setHeaderAndValue(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
            getRawData.setJsonContent(jsonObject);
            getRawData.execute(Api.INSTANCE.getBaseMobileURL() + "/shift/count");
        }
    }

    /**
     * Requires diffMapping to have been created by requireCounting. The "diff" object must hold
     * every key of moneyList; a missing key throws JSONException and stops the method before any
     * dialog or screen is shown.
     */
    private void afterGetCountDiff(JSONObject jsonObject) throws JSONException {
        if (waitingToConfirm) {
            return;
        }
        jsonObject = jsonObject.getJSONObject("diff");
        if (null == jsonObject) {
            return;
        }
        int TOTAL_YOAN = moneyList.length;
        // Example: differences of b100 = -1 and c5 = 1 give a total of 2, not 0, so the difference
        // screen opens.
        int total_diff_money = 0;
        String key_money;
        for (int x = 0; x < TOTAL_YOAN; x++) {
            key_money = moneyList[x];
            Integer n = Integer.valueOf(jsonObject.getString(key_money));
            diffMapping.put(key_money,n);
            // Sums the sizes of the differences, so the total is 0 only when every difference is 0.
            total_diff_money += Math.abs(n);
        }
        // When every difference is 0, confirmation is asked in a dialog that cannot be
        // dismissed by tapping outside.
        if (0 == total_diff_money) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(CashUpCountingActivity.this);
            builder.setTitle("Counting Confirmation");
            builder.setMessage("Counting Success");
            builder.setCancelable(false);
            builder.setPositiveButton("Commit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Sends the confirm request and finishes the activity.
                    commitCounting();
                    waitingToConfirm = false;
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    waitingToConfirm = false;
                }
            });
            builder.show();
        }else {
            // Set before starting the difference screen so that replies and new requests are
            // ignored until it returns.
            waitingToConfirm = true;
            Intent i = new Intent(this, CashUpCountingDiffActivity.class);
            // Passes only the "diff" object, as a string, for the difference screen to parse.
            i.putExtra("diffs",jsonObject.toString());
            // Request code 0 is the value onActivityResult checks for.
            startActivityForResult(i, 0);
        }
    }

    /**
     * Parses the reply text. A reply that is not valid JSON, or that lacks the expected fields, is
     * logged and dropped. requiring is reset in every case, so the user can send the count again.
     */
    @Override
    public void onDownloadComplete(String data, GetRawData.DownloadStatus status) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
            afterGetCountDiff(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requiring = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Highlighting runs on every return, so after Recount the mismatched rows stay marked
        // while the user corrects them. Only RESULT_OK commits.
        if (0 == requestCode) {
            modifyCounting();
            if (resultCode == RESULT_OK) {
                commitCounting();
            }
        }
    }

    /**
     * Marks each denomination with a nonzero difference in bold red, and resets the others to the
     * saved color and normal weight. A key absent from diffMapping counts as no difference.
     */
    public void modifyCounting() {
        int TOTAL_YOAN = moneyList.length;
        String key_money;
        TextView textView;
        for (int x = 0; x < TOTAL_YOAN; x++) {
            key_money = moneyList[x];
            textView = getTextViewByName(key_money);
            if (diffMapping.get(key_money) != null && diffMapping.get(key_money) != 0) {
                textView.setTextColor(Color.RED);
                textView.setTypeface(textView.getTypeface() ,Typeface.BOLD);

            }else {
                textView.setTextColor(defaultTextColor);
                textView.setTypeface(textView.getTypeface() ,Typeface.NORMAL);
            }
        }
    }

    /**
     * Posts the counts as they currently stand in the fields, not the values sent by the earlier
     * request. null is passed where requireCounting passes this activity as the listener. The
     * activity finishes right after starting the request, without waiting for it.
     */
    public void commitCounting() {
        int TOTAL_YOAN = moneyList.length;
        JSONObject jsonObject = new JSONObject();
        JSONObject counter = new JSONObject();
        try {
            jsonObject.put("vending_id", Integer.parseInt(vending_id));
            jsonObject.put("shift_id", Integer.parseInt(shift_id));
            for (int x = 0; x < TOTAL_YOAN; x++) {
                counter.put(moneyList[x], getCounterNumber(moneyList[x]));
            }
            jsonObject.put("counter", counter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GetRawData getRawData = new GetRawData(null);
        getRawData.setHeaderAndValue(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
        getRawData.setJsonContent(jsonObject);
        getRawData.execute(Api.INSTANCE.getBaseMobileURL() + "/shift/count/confirm");

        waitingToConfirm = false;
        requiring = false;
        finish();
    }

    /**
     * Every menu item, including the toolbar's close icon, acts like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

}
