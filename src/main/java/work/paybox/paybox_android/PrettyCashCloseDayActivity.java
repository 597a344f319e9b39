/*
 * Runs the end-of-day cash count: the user enters how many of each note and coin they hold, and a
 * confirmation dialog compares that total in THB with the amount expected from the open-day,
 * cancel/return and unpaid-change values. Pressing Done on the last count field and tapping the
 * end-day button both call requireCounting, which lets only one dialog show at a time. Committing
 * finishes the activity. When the count differs from the expected amount, a Cancel button also
 * closes the dialog and leaves the user on the counting screen.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PrettyCashCloseDayActivity extends AppCompatActivity {

    /**
     * Set while a confirmation dialog is showing and cleared only by its buttons, so a second Done
     * press or button tap cannot open another dialog.
     */
    private Boolean waitingToConfirm = false;
    /**
     * Parallel to moneyValueList: the key at each index names the count field for the face value
     * at the same index, so both arrays must keep the same length and order.
     */
    private String[] moneyList = new String[]{"b1000", "b500", "b100", "b50", "b20", "c10", "c5", "c2", "c1", "c050", "c025"};
    /**
     * Every value is a whole number or a multiple of 0.25, which doubles hold exactly at these
     * sizes, so the sums and the exact != 0. tests below are not thrown off by rounding.
     */
    private Double[] moneyValueList = new Double[]{1000., 500., 100., 50., 20., 10., 5., 2., 1., 0.5, 0.25};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pretty_cash_close_day);
        Toolbar toolbar = findViewById(R.id.mainToolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setTitle("End day");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Pressing Done on the last count field, the 0.25 coin, confirms the same way as the
        // end-day button.
        EditText txt = findViewById(R.id.txtC025);
        txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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

        Button endDayBtn = findViewById(R.id.cancelAddBtn);
        endDayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireCounting();
            }
        });
    }

    public void requireCounting() {
        if (waitingToConfirm) {
            return;
        }

        waitingToConfirm = true;

        // TODO: find last open day value for this cashier account (fixed values for now)
        Double openDayValue = 10000.;
        Double cancelReturnValue = 2000.5;
        Double unchangePaidValue = 3200.25;

        Double totalCounting = 0.;

        for (int index = 0; index < this.moneyList.length; ++index) {
            // Sums count times face value for each denomination; an empty field counts as 0
            // through getCounterNumber.
            totalCounting += getCounterNumber(this.moneyList[index]) * this.moneyValueList[index];
        }

        // Expected cash is open day minus cancel/return minus unpaid change: 10000 - 2000.5 -
        // 3200.25 = 4799.25. Counting 4×1000, 1×500, 2×100, 1×50, 2×20, 1×5, 2×2 and 1×0.25 gives
        // 4799.25, so the difference is 0; with one more 1000 note it is -1000.
        Double differenceValue = (openDayValue - cancelReturnValue - unchangePaidValue) - totalCounting;

        // %,.2f adds grouping separators and two decimals following the default locale, so 4799.25
        // shows as 4,799.25 in an English locale.
        String totalCountingFormated = String.format("%,.2f", totalCounting);
        String openDayFormated = String.format("%,.2f", openDayValue);
        String cancelReturnFormated = String.format("%,.2f", cancelReturnValue);
        String unchangePaidFormated = String.format("%,.2f", unchangePaidValue);

        String differenceFormated = null;
        // The difference text is only built when the count does not match, so a matching count's
        // dialog has four lines.
        if (differenceValue != 0.) {
            differenceFormated = String.format("%,.2f", differenceValue);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Counting Confirmation");

        String dialogMessage = "";
        dialogMessage += "Open day : " + openDayFormated + " THB" + "\n";
        dialogMessage += "Cancel/Return : " + cancelReturnFormated + " THB" + "\n";
        dialogMessage += "Unpaid Change : " + unchangePaidFormated + " THB" + "\n";
        dialogMessage += "Close day : " + totalCountingFormated + " THB" + "\n";
        if (differenceValue != 0.) {
            dialogMessage += "Difference : " + differenceFormated + " THB" + "\n";
        }
        builder.setMessage(dialogMessage);
        // Not cancelable, so the dialog can only close through a button, which is where
        // waitingToConfirm is reset.
        builder.setCancelable(false);

        builder.setPositiveButton("Commit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                commitCounting();
                waitingToConfirm = false;
            }
        });

        // A matching count offers only Commit; a mismatch adds Cancel so the user can stay on the
        // screen and re-enter counts.
        if (differenceValue != 0.) {
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    modifyCounting();
                    waitingToConfirm = false;
                }
            });
        }

        builder.show();
    }

    private TextView getTextViewByName(String name) {
        TextView textView = null;
        switch (name) {
            case "b1000":
                textView = findViewById(R.id.txtvB1000);
                break;
            case "b500":
                textView = findViewById(R.id.txtvB500);
                break;
            case "b100":
                textView = findViewById(R.id.txtvB100);
                break;
            case "b50":
                textView = findViewById(R.id.txtvB50);
                break;
            case "b20":
                textView = findViewById(R.id.txtvB20);
                break;
            case "c10":
                textView = findViewById(R.id.txtvC10);
                break;
            case "c5":
                textView = findViewById(R.id.txtvC5);
                break;
            case "c2":
                textView = findViewById(R.id.txtvC2);
                break;
            case "c1":
                textView = findViewById(R.id.txtvC1);
                break;
            case "c050":
                textView = findViewById(R.id.txtvC050);
                break;
            case "c025":
                textView = findViewById(R.id.txtvC025);
                break;
        }
        return textView;
    }

    private EditText getEditTextByName(String name) {
        EditText editText = null;
        switch (name) {
            case "b1000":
                editText = findViewById(R.id.txtฺB1000);
                break;
            case "b500":
                editText = findViewById(R.id.txtฺB500);
                break;
            case "b100":
                editText = findViewById(R.id.txtฺB100);
                break;
            case "b50":
                editText = findViewById(R.id.txtฺB50);
                break;
            case "b20":
                editText = findViewById(R.id.txtฺB20);
                break;
            case "c10":
                editText = findViewById(R.id.txtฺC10);
                break;
            case "c5":
                editText = findViewById(R.id.txtฺC5);
                break;
            case "c2":
                editText = findViewById(R.id.txtฺC2);
                break;
            case "c1":
                editText = findViewById(R.id.txtฺC1);
                break;
            case "c050":
                editText = findViewById(R.id.txtC050);
                break;
            case "c025":
                editText = findViewById(R.id.txtC025);
                break;
        }
        return editText;
    }

    /**
     * Reads a denomination's count field; empty text yields 0, while text that is not an integer
     * makes Integer.valueOf throw NumberFormatException.
     */
    private int getCounterNumber(String name) {
        // Every key in moneyList has a case in getEditTextByName; a key without one would get null
        // here.
        EditText editText = getEditTextByName(name);
        String editTextText = editText.getText().toString();
        if (editTextText.equals("")) {
            return 0;
        } else {
            return Integer.valueOf(editTextText);
        }
    }

    private String getDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy");
        Date date = new Date();
        return dateFormat.format(date);
    }

    private void modifyCounting() {

    }

    /**
     * Committing closes the screen, returning to the activity that started it.
     */
    private void commitCounting() {
        finish();
    }
}
