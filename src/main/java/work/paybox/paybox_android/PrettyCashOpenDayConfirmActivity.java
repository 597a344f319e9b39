/*
 * Shows a read-only summary for opening the day: today's date in dd-MMM-yyyy form, taken from the
 * device clock and locale, and the amount passed in the "total" extra with " THB" appended, shown
 * on a button. The close icon just finishes the screen.
 */
package work.paybox.paybox_android;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PrettyCashOpenDayConfirmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pretty_cash_open_day_confirm);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Confirm open day");

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        String today = sdf.format(cal.getTime());

        // Shown as given, so the caller is expected to pass it already formatted; if the extra is
        // absent, getStringExtra returns null and string concatenation shows "null THB".
        String total = getIntent().getStringExtra("total");

        Button totalBtn = findViewById(R.id.totalBtn);
        totalBtn.setText(total + " THB");

        TextView dayTxt = findViewById(R.id.dayTxt);
        dayTxt.setText(today);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
