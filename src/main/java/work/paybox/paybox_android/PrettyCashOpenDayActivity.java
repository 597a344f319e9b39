/*
 * Collects counts of each banknote and coin from eleven input fields, shows their total value in a
 * confirmation dialog, and on commit posts the raw counts to the petty cash deposit endpoint. The
 * sum button, or the Done key on the last field, starts requireCounting. It reads every field
 * through getCounterNumber and getEditTextByName, using the keys in moneyList. Two flags, loading
 * and waitingToConfirm, stop a second dialog from opening while one is shown or while the request
 * runs. onDownloadComplete clears loading, then closes the screen on success or keeps the counts
 * for a retry.
 */
package work.paybox.paybox_android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import work.paybox.paybox_android.api.Api;
import work.paybox.paybox_android.api.GetRawData;

public class PrettyCashOpenDayActivity extends AppCompatActivity implements GetRawData.OnDownloadComplete {

    /**
     * True while the deposit request is running, so a second sum and commit cannot send it again.
     */
    private Boolean loading = false;
    /**
     * Set from the moment the dialog is built until either of its buttons is pressed; together
     * with loading, it makes requireCounting return early, so repeated taps cannot stack dialogs.
     */
    private Boolean waitingToConfirm = false;

    /**
     * These keys are used both as JSON field names in the request body and as the cases in
     * getEditTextByName and getTextViewByName; a key missing from those switches yields a null
     * view, and getCounterNumber then throws.
     */
    private String[] moneyList = {"b1000", "b500", "b100", "b50", "b20", "c10", "c5", "c2", "c1", "c050", "c025"};
    /**
     * Face value for the key at the same index of moneyList, so both arrays must keep the same
     * length and order; for example, index 9 pairs "c050" with 0.5.
     */
    private Double[] moneyValueList = {1000.0, 500.0, 100.0, 50.0, 20.0, 10.0, 5.0, 2.0, 1.0, 0.5, 0.25};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pretty_cash_open_day);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Open Day");

        // Closing discards the entered counts without sending anything.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        EditText txtC025 = findViewById(R.id.txtC025);

        // Done on the last count field sums just as the button does; other editor actions return
        // false, so the keyboard keeps its default handling.
        txtC025.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    requireCounting();
                }
                return handled;
            }
        });

        Button sumBtn = findViewById(R.id.sumBtn);
        sumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireCounting();
            }
        });

    }

    public void requireCounting() {

        // Returns without a dialog while one is already open or a deposit is still in flight.
        if (loading || waitingToConfirm) {
            return;
        }

        waitingToConfirm = true;

        // Each count is multiplied by its face value; for example, 2 in b1000 and 3 in c025 with
        // all other fields empty gives 2 * 1000.0 + 3 * 0.25 = 2000.75.
        double total = 0.0;
        for (int k = 0; k < moneyList.length; k++) {
            total += getCounterNumber(moneyList[k]) * moneyValueList[k];
        }

        // Two decimals with grouping from the default locale, so 2000.75 shows as "2,000.75" in an
        // English locale.
        String results = String.format("%,.2f", total);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Counting Confirmation");
        builder.setMessage("Cash amount: " + results + " THB");
        // Not cancelable, so back or an outside tap cannot close the dialog without a button press
        // and leave waitingToConfirm stuck at true.
        builder.setCancelable(false);

        builder.setPositiveButton(
                "Commit",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is only started here; waitingToConfirm is cleared right
                        // after, while loading stays set until the response arrives.
                        commitCounting();
                        waitingToConfirm = false;
                    }
                });

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; the entered counts stay so they can be
                        // edited and summed again.
                        modifyCounting();
                        waitingToConfirm = false;
                    }
                });

        builder.show();

    }

    private void modifyCounting() {
        //do nothing
    }

    /**
     * Sends counts, not money values: the body is {"open_cash": {"b1000": 2, ..., "c025": 3}},
     * with one entry per key, each read from its field at commit time.
     */
    private void commitCounting() {
        JSONObject data = new JSONObject();
        JSONObject pettyCash = new JSONObject();
        try {
            for (int k = 0; k < moneyList.length; k++) {
                pettyCash.put(moneyList[k], getCounterNumber(moneyList[k]));
            }
            data.put("open_cash", pettyCash);
        } catch (JSONException jsonException) {

        }

        GetRawData getRawData = new GetRawData(this);
        // Authenticates with the token held by Api.INSTANCE, under the header name it supplies.
        getRawData.setHeaderAndValue(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
        getRawData.setJsonContent(data);

        // Set before execute, so a tap that arrives before the response finds the guard in
        // requireCounting already closed.
        loading = true;
        getRawData.execute(Api.INSTANCE.getBaseMobileURL() + "/pettycash/deposit");

    }

    /**
     * Closes the screen once the deposit is stored; a failed deposit is reported and the screen
     * stays with its counts, so the user can commit again.
     */
    @Override
    public void onDownloadComplete(String data, GetRawData.DownloadStatus status) {
        // Cleared first on both outcomes, so after a failure the sum button works again.
        loading = false;
        if (status != GetRawData.DownloadStatus.OK) {
            new AlertDialog.Builder(this).setTitle("Deposit Failed")
                    .setMessage("The cash amount was not saved. Please commit again.")
                    .setPositiveButton("OK", null).show();
            return;
        }
        finish();
    }


    /**
     * Maps a key from moneyList to its label view in the layout; an unknown key returns null.
     */
    private TextView getTextViewByName(String name) {
        int namedTextViewId;
        switch (name) {
            case "b1000":
                namedTextViewId = R.id.txtvB1000;
                break;
            case "b500":
                namedTextViewId = R.id.txtvB500;
                break;
            case "b100":
                namedTextViewId = R.id.txtvB100;
                break;
            case "b50":
                namedTextViewId = R.id.txtvB50;
                break;
            case "b20":
                namedTextViewId = R.id.txtvB20;
                break;
            case "c10":
                namedTextViewId = R.id.txtvC10;
                break;
            case "c5":
                namedTextViewId = R.id.txtvC5;
                break;
            case "c2":
                namedTextViewId = R.id.txtvC2;
                break;
            case "c1":
                namedTextViewId = R.id.txtvC1;
                break;
            case "c050":
                namedTextViewId = R.id.txtvC050;
                break;
            case "c025":
                namedTextViewId = R.id.txtvC025;
                break;
            default:
                return null;
        }

        return findViewById(namedTextViewId);

    }

    /**
     * Maps a key from moneyList to the input field holding its count, returning null for an
     * unknown key; the view ids are used exactly as named in the layout.
     */
    private EditText getEditTextByName(String name) {
        int namedTextViewId;
        switch (name) {
            case "b1000":
                namedTextViewId = R.id.txtฺB1000;
                break;
            case "b500":
                namedTextViewId = R.id.txtฺB500;
                break;
            case "b100":
                namedTextViewId = R.id.txtฺB100;
                break;
            case "b50":
                namedTextViewId = R.id.txtฺB50;
                break;
            case "b20":
                namedTextViewId = R.id.txtฺB20;
                break;
            case "c10":
                namedTextViewId = R.id.txtฺC10;
                break;
            case "c5":
                namedTextViewId = R.id.txtฺC5;
                break;
            case "c2":
                namedTextViewId = R.id.txtฺC2;
                break;
            case "c1":
                namedTextViewId = R.id.txtฺC1;
                break;
            case "c050":
                namedTextViewId = R.id.txtC050;
                break;
            case "c025":
                namedTextViewId = R.id.txtC025;
                break;
            default:
                return null;
        }

        return findViewById(namedTextViewId);

    }

    /**
     * An empty field counts as 0; any other text goes through Integer.valueOf, which throws
     * NumberFormatException for anything that is not a whole number, such as "1.5".
     */
    private int getCounterNumber(String name) {
        String counter = getEditTextByName(name).getText().toString();
        if (counter.equals("")) {
            return 0;
        } else {
            return Integer.valueOf(counter);
        }

    }

    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy");
        Date date = new Date();
        return dateFormat.format(date);
    }

}
