/*
 * Shows the difference for each denomination from a count, as received in the "diffs" string
 * extra, with one row per key in moneyList. Rows whose difference is nonzero are shown with the
 * value filled in, and the other rows are hidden. Recount goes back with the default canceled
 * result. Commit returns RESULT_OK with no data, which the counting screen takes as the signal to
 * confirm.
 */
package work.paybox.paybox_android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class CashUpCountingDiffActivity extends AppCompatActivity {

    /**
     * Keys in display order; each one must be handled by both lookup switches below.
     */
    private String[] moneyList;

    public CashUpCountingDiffActivity() {
        super();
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
        setContentView(R.layout.activity_cash_up_counting_diff);

        // The extra holds the "diff" object sent by the counting screen, keyed by the names in
        // moneyList.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(getIntent().getStringExtra("diffs"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int TOTAL_YOAN = moneyList.length;
        String key_money;
        TextView textView;
        View parentLayout;
        // Set anew for each key, so a key that fails to read counts as no difference.
        int n = 0;
        for (int x = 0; x < TOTAL_YOAN; x++) {
            key_money = moneyList[x];
            textView = getTextViewByName(key_money);
            // Visibility is set on the label's parent, so the row containing the label is shown or
            // hidden as a unit.
            parentLayout = (View) textView.getParent();
            n = 0;
            try {
                // getString returns text whether the value is stored as a number or a string, and
                // valueOf parses it including a sign, so "-2" gives -2. A missing key throws
                // JSONException, which is logged and leaves n at 0.
                n = Integer.valueOf(jsonObject.getString(key_money));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Example: b100 = -1 shows the b100 row with "-1", while c5 = 0 hides the c5 row.
            if (n != 0) {
                parentLayout.setVisibility(View.VISIBLE);
                getViewByName(key_money).setText(String.valueOf(n));
            }else {
                parentLayout.setVisibility(View.GONE);
            }
        }

        Button button_recount = findViewById(R.id.recount);
        button_recount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back finishes without a result, so the caller gets RESULT_CANCELED and only
                // highlights the rows.
                onBackPressed();
            }
        });

        Button button_commit = findViewById(R.id.confirm_counting__form);
        button_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No data intent is needed, because the caller checks only the result code.
                setResult(RESULT_OK, null);
                finish();
            }
        });
    }

    /**
     * Maps a key to the label in its row; any other key gives null.
     */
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

    /**
     * Maps a key to the value view in its row, typed as a TextView here.
     */
    private TextView getViewByName(String key_name) {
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

    /**
     * Reads the shown value for a key, treating blank text as 0.
     */
    private int getCounterNumber(String key) {
        String str = getViewByName(key).getText().toString();
        if (str.equals("")) return 0;
        return Integer.valueOf(str);
    }
}
