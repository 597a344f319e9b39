/*
 * Shows the line items of one shift from the sale report, passed in as a Serializable
 * SaleReportItemHolder. The toolbar title is the shift uuid sent as "title", and the list is drawn
 * from the holder's list field. The bottom total is the sum of those items' sell amounts.
 */
package work.paybox.paybox_android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.text.NumberFormat;

import work.paybox.paybox_android.adapter.SaleReportLv2ListAdapter;
import work.paybox.paybox_android.model.SaleReportItemHolder;

public class SaleReportLv2Activity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_report_lv2);

        //config toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // The close icon on the toolbar only finishes this activity, returning to the report.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        //setup data
        Intent intent = getIntent();
        // The report fragment puts the shift uuid under "title".
        String shift_title = (String)intent.getSerializableExtra("title");
        actionBar.setTitle(shift_title);

        mRecyclerView = findViewById(R.id.sale_list);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The header holder's list carries every kept row of the shift, numbered from 1 by the
        // fragment.
        SaleReportItemHolder item = (SaleReportItemHolder)intent.getSerializableExtra("item");
        mRecyclerView.setAdapter(new SaleReportLv2ListAdapter(item.list, new SaleReportLv2ListAdapter.OnItemClickListener() {
            @Override public void onItemClick(SaleReportItemHolder item) {
            }
        }));

        //calculate
        Double sellTotal = 0.0;
        Double changeTotal = 0.0;
        int recordCt = item.list.size();

        // Adds the sell amount of each line item, as each row shows, so two lines selling 20 and
        // 30 give a total of 50.
        for(int i = 0; i < recordCt; i++){
            SaleReportItemHolder holder = item.list.get(i);
            sellTotal += holder.sellAmount ;
            changeTotal += holder.change  ;
        }

        // Formatted with the default locale's number format.
        NumberFormat format = NumberFormat.getInstance();
        TextView sale = findViewById(R.id.total_sale_text) ;
        sale.setText(format.format(sellTotal));

    }
}
