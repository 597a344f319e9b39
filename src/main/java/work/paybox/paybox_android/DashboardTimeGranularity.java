/*
 * Shows the time-granularity screen, where the group-by button opens a dialog listing Category,
 * Item and SKU.
 */
package work.paybox.paybox_android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

public class DashboardTimeGranularity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The activity is kept in ctx because inside the anonymous listener "this" refers to the
        // listener, not the activity.
        DashboardTimeGranularity ctx = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard_time_granularity);

        ImageButton groupByButton = findViewById(R.id.group_by);
        groupByButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CharSequence[] items = { "Category", "Item", "SKU" };
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

                builder.setTitle("Group By");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                    }
                });
                // Each tap builds and shows a new dialog.
                builder.show();
            }
        });
    }
}
