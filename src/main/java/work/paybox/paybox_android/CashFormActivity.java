/*
 * Shows one input field per banknote and coin so the user can type a count for each, prefilled
 * from the launching intent. Counts arrive as string extras keyed by the names in moneyList. They
 * leave as int extras under the same keys, written back into the launching intent along with the
 * title. On confirm the result goes first to CONFIG_FRAGMENT, when one is set, and then to the
 * caller through setResult. The close icon finishes without setting a result.
 */
package work.paybox.paybox_android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * activity แสงเงิน พิมพ์ได้เลย
 * payload: key = ชื่อธนบัตร/เหรียญ, value = จำนวน
 * title: เอาไว้ให้หัวข้อสำหรับหน้านี้
 * return: RESULT_OK
 *
 */
public class CashFormActivity extends AppCompatActivity {
    /**
     * Face values in the same order as moneyList, so index 0 is 1000.0 for "b1000" and index 10 is
     * 0.25 for "c025".
     */
    private Double[] moneyValueList = new Double[]{1000.0, 500.0, 100.0, 50.0, 20.0, 10.0, 5.0, 2.0, 1.0, 0.5, 0.25};
    /**
     * When set, this fragment receives the confirmed counts directly through onActivityResult. It
     * is cleared after one delivery so a later confirm does not reach it again.
     */
    public static Fragment CONFIG_FRAGMENT;
    public static final int RESULT_CASH_ACCEPTED_VALUE = 3;
    public static final int RESULT_CHANGE_REFILL_VALUE = 4;
    /**
     * Keys shared by the intent extras, the lookup switches below and the confirmed result. Their
     * order sets the order in which fields are filled and read.
     */
    public static String[] moneyList = new String[]{"b1000", "b500", "b100", "b50", "b20", "c10"
            , "c5", "c2", "c1", "c050", "c025"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_form);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getIntent().getStringExtra("title"));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent i = getIntent();
        for (int x = 0; x < moneyList.length; x++) {
            String key_money = moneyList[x];
            TextView textViewByName = getEditTextByName(key_money);
            // A view that is not found gives null, so that key is skipped.
            if (null != textViewByName) {
                String str = i.getStringExtra(key_money);
                // A missing extra gives null and non-numeric text fails to parse, and both throw
                // NumberFormatException, which leaves the field blank. A count of 0 also leaves
                // the field blank instead of showing 0.
                try {
                    Integer n = Integer.parseInt(str);
                    if (n != 0) {
                        textViewByName.setText(Integer.toString(n));
                    }
                } catch (NumberFormatException e) {
                    continue;
                }
            }
        }

        Button button_confirm = findViewById(R.id.confirm_counting__form);
        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int TOTAL_YOAN = moneyList.length;
                // Reuses the launching intent, so any extras it carried that are not overwritten
                // here go back to the caller too.
                Intent i = getIntent();
                i.putExtra("title",getIntent().getStringExtra("title"));
                for (int x = 0; x < TOTAL_YOAN; x++) {
                    // Counts are stored as int extras while onCreate reads them as strings, so a
                    // reader of this result must use the int getter.
                    i.putExtra(moneyList[x], getCounterNumber(moneyList[x]));
                }
                if (CONFIG_FRAGMENT != null) {
                    // Delivered with request code 999 and RESULT_OK, using the same intent that
                    // setResult returns.
                    CONFIG_FRAGMENT.onActivityResult(999,RESULT_OK,i);
                    CONFIG_FRAGMENT = null;
                }
                setResult(RESULT_OK,i);
                finish();
            }
        });
    }

    /**
     * Maps a key to the label view of its row; any other key returns null.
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
     * Maps a key to the input field of its row; any other key returns null.
     */
    private EditText getEditTextByName(String key_name) {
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
     * Reads the typed count for a key from moneyList. An empty field counts as 0, and text that is
     * not an integer throws NumberFormatException.
     */
    private int getCounterNumber(String key) {
        String str = getEditTextByName(key).getText().toString();
        if (str.equals("")) return 0;
        return Integer.valueOf(str);
    }

}
