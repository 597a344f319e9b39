/*
 * Lists cancel/return items in a RecyclerView and offers a floating button that opens the QR
 * camera screen in add mode. The list is filled locally in init with 6000 generated items, not
 * loaded, and the progress bar is hidden straight away. The title given to init goes into the
 * toolbar and, through the camera intent, on to the next screen.
 */
package work.paybox.paybox_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import work.paybox.paybox_android.adapter.CancelListAdapter;
import work.paybox.paybox_android.model.CancelitemHolder;

public class PrettyCashCancelReturnActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private LinearLayoutManager mLayoutManager;
    private CancelListAdapter mCancelListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pretty_cash_cancel_return);
        init("Cancel/Return");
    }

    protected void init(String title) {
        Toolbar toolbar = findViewById(R.id.mainToolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setTitle(title);

        // Copied into a final local so the anonymous click listener below can capture it.
        final String finalTitle = title;

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRecyclerView = findViewById(R.id.cancelRecyclerView);
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter contents change.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        CancelitemHolder[] cancelitemHolders = new CancelitemHolder[6000];

        for (int i = 0; i < cancelitemHolders.length; ++i) {
            // Each item gets its index and a random amount from 0 to 2000; Math.random gives a
            // value in [0,1), so 0.61234 becomes Math.round(1224.68) = 1225.
            cancelitemHolders[i] = new CancelitemHolder(i, Math.round(Math.random() * 2000));
        }

        mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);

        mCancelListAdapter = new CancelListAdapter(cancelitemHolders, new CancelListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CancelitemHolder holder) {
            }
        });

        mRecyclerView.setAdapter(mCancelListAdapter);

        final Activity self = this;
        FloatingActionButton addCencelBtn = findViewById(R.id.addCencelBtn);

        addCencelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // camera mode = add new
                Intent intent = new Intent(self, CameraQRCodeActivity.class);

                intent.putExtra("title", finalTitle);
                // The cast picks the Bundle overload of putExtra, which a bare null would leave
                // ambiguous; the extra is present but holds null.
                intent.putExtra("data", (Bundle) null); // camera open in Add mode
                // Forwards the menu extra this activity was started with; it is null when the
                // starting intent has none, as when PrettyCashFragment opens this screen.
                String menu = self.getIntent().getStringExtra("menu");
                intent.putExtra("menu", menu);
                startActivity(intent);
            }
        });
    }
}
