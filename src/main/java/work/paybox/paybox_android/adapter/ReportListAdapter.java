/*
 * Shows a fixed array of report rows in a RecyclerView, each with a queue number, a formatted
 * date, a shortened shift id and a payment amount, on alternating backgrounds. Each row's click
 * handler is set once, when its view is created, and passes the item last bound to that holder to
 * the OnItemClickListener.
 */
package work.paybox.paybox_android.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.NumberFormat;

import work.paybox.paybox_android.R;
import work.paybox.paybox_android.Utility.UtilityMethod;
import work.paybox.paybox_android.model.ReportItemHolder;

public class ReportListAdapter extends RecyclerView.Adapter<ReportListAdapter.ViewHolder> {

    /**
     * An array, so the adapter cannot add or remove items; its length is the item count.
     */
    private ReportItemHolder[] mDataset;
    private final OnItemClickListener mListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Updated on each bind, so the click handler reports the row's current item.
         */
        public ReportItemHolder data;

        public View mView;

        public ViewHolder(View mView) {
            super(mView);
            this.mView = mView;
        }
    }

    public ReportListAdapter(ReportItemHolder[] dataset, OnItemClickListener listener) {
        this.mDataset = dataset;
        mListener = listener;
    }

    @Override
    public ReportListAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_report, parent, false);
        final ViewHolder vh = new ViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(vh.data);
            }
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.data = mDataset[position];

        TextView queueView = holder.mView.findViewById(R.id.queue);
        TextView dateView = holder.mView.findViewById(R.id.date);
        TextView shiftView = holder.mView.findViewById(R.id.shift);
        TextView paymentView = holder.mView.findViewById(R.id.payment);

        // Even positions get one background and odd positions another; both branches set it, so a
        // recycled row takes the stripe of its new position.
        if (position % 2 == 0) {
            holder.mView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.mView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        }

        String shiftId = holder.data.id;
        // Keeps only the last 12 characters; e.g. a 36-character id shows its characters 24 to 35.
        // Null ids and ids of 12 characters or fewer are shown unchanged.
        if (shiftId != null && shiftId.length() > 12) {
            shiftId = shiftId.substring(shiftId.length() - 12);
        }

        queueView.setText(String.valueOf(holder.data.queue));
        // The date goes through the shared UtilityMethod helper for zone conversion and
        // formatting.
        dateView.setText(UtilityMethod.getDateTimeZoneAndFormat(holder.data.date));
        shiftView.setText(shiftId);
        // A null payment shows nothing, so a recycled row does not keep the previous item's amount.
        if (holder.data.payment != null) {
            // Formatted with the default locale's number format, which adds grouping separators,
            // e.g. 1234567 may show as 1,234,567.
            paymentView.setText(String.valueOf(NumberFormat.getInstance().format(holder.data.payment)));
        } else {
            paymentView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.length;
    }

    /**
     * Reads the array directly, so a position outside it throws.
     */
    public ReportItemHolder getDataAt(int position) {
        return mDataset[position];
    }

    public interface OnItemClickListener {
        void onItemClick(ReportItemHolder item);
    }
}
