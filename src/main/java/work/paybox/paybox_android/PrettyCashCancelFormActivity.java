/*
 * Shows a form screen whose toolbar title and add button depend on two intent extras: a serialized
 * CancelitemHolder under "data" and a String under "title". When an item is passed, the title is
 * prefixed with "Add " and the add button is hidden. Without an item, the button shows and the
 * title is used as passed. The close icon finishes the activity.
 */
package work.paybox.paybox_android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import work.paybox.paybox_android.model.CancelitemHolder;

public class PrettyCashCancelFormActivity extends AppCompatActivity {

    private CancelitemHolder data = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pretty_cash_cancel_form);
        Intent intent = getIntent();
        // A missing extra, or one put as null, leaves data null, which selects the branch that
        // shows the add button.
        data = (CancelitemHolder)intent.getSerializableExtra("data");
        Toolbar toolbar = findViewById(R.id.mainToolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        String title = (String) intent.getSerializableExtra("title");
        Button addCancelBtn = findViewById(R.id.cancelAddBtn);
        if (data != null) {
            title = "Add " + title;
            addCancelBtn.setVisibility(View.INVISIBLE);
        } else {
            addCancelBtn.setVisibility(View.VISIBLE);

        }
        actionbar.setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
