/*
 * Lists sale report items per shift in a RecyclerView: an index, the shift id cut to its first 20
 * characters, the shift open time and the sale amount, on alternating backgrounds. The list is
 * held by reference. Each row's click handler is set once in onCreateViewHolder and reports the
 * item last bound to that holder through OnItemClickListener.
 */
package work.paybox.paybox_android.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;

import work.paybox.paybox_android.R;
import work.paybox.paybox_android.Utility.UtilityMethod;
import work.paybox.paybox_android.model.SaleReportItemHolder;

public class SaleReportListAdapter extends RecyclerView.Adapter<SaleReportListAdapter.ViewHolder> {
    private List<SaleReportItemHolder> mDataset;
    private final SaleReportListAdapter.OnItemClickListener mListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Reassigned on each bind; the click handler reads it when tapped, not when the view is
         * created.
         */
        public SaleReportItemHolder data;

        public View mView;

        public ViewHolder(View mView) {
            super(mView);
            this.mView = mView;
        }
    }

    public SaleReportListAdapter(List<SaleReportItemHolder> dataset, SaleReportListAdapter.OnItemClickListener listener) {
        this.mDataset = dataset;
        mListener = listener;
    }

    @Override
    public SaleReportListAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sale_report, parent, false);
        final SaleReportListAdapter.ViewHolder vh = new SaleReportListAdapter.ViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(vh.data);
            }
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(final SaleReportListAdapter.ViewHolder holder, int position) {
        holder.data = mDataset.get(position);

        TextView indexView = holder.mView.findViewById(R.id.index_text);
        TextView shiftView = holder.mView.findViewById(R.id.shift_text);
        TextView openView = holder.mView.findViewById(R.id.open_text);
        TextView priceView = holder.mView.findViewById(R.id.price_text);

        // Even and odd positions get different backgrounds, and both are set so a recycled row
        // matches its new position.
        if (position % 2 == 0) {
            holder.mView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.mView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        }

        String shiftId = holder.data.shiftUuid;
        // Keeps the first 20 characters, e.g. a 36-character id shows characters 0 to 19; null ids
        // and ids of 20 characters or fewer pass through unchanged.
        if (shiftId != null && shiftId.length() > 20) {
            shiftId = shiftId.substring(0, 20);
        }

        // String.valueOf shows the number as text; setText given an int would treat it as a string
        // resource id.
        indexView.setText(String.valueOf(holder.data.index));
        shiftView.setText(shiftId);
        // The open time is converted and formatted by the shared UtilityMethod helper.
        openView.setText(UtilityMethod.getDateTimeZoneAndFormat(holder.data.shiftOpen));

        // A new formatter is made on each bind and uses the device's default locale for grouping
        // and decimals.
        NumberFormat f = NumberFormat.getInstance();

        // A null amount shows nothing, so a recycled row does not keep the amount of an earlier item.
        if (holder.data.sellAmount != null) {
            priceView.setText(String.valueOf(f.format(holder.data.sellAmount)));
        } else {
            priceView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Goes straight to the list, so a position out of range throws.
     */
    public SaleReportItemHolder getDataAt(int position) {
        return mDataset.get(position);
    }

    public interface OnItemClickListener {
        void onItemClick(SaleReportItemHolder item);
    }
}
