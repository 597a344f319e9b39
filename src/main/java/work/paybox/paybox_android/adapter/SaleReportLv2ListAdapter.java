/*
 * Lists single sale entries in a RecyclerView, using the same SaleReportItemHolder model as
 * SaleReportListAdapter but other fields: queue number, a five-character transaction id, product
 * name, quantity and amount, on alternating backgrounds. The list is held by reference, and each
 * row's click handler, set once in onCreateViewHolder, reports the item last bound to that holder
 * through OnItemClickListener.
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
import work.paybox.paybox_android.model.SaleReportItemHolder;

public class SaleReportLv2ListAdapter extends RecyclerView.Adapter<SaleReportLv2ListAdapter.ViewHolder> {
    /**
     * Held by reference; changes to the caller's list appear only after the RecyclerView is
     * notified of them.
     */
    private List<SaleReportItemHolder> mDataset;
    private final SaleReportLv2ListAdapter.OnItemClickListener mListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Reassigned on each bind, so a tap reports the item the row shows now.
         */
        public SaleReportItemHolder data;

        public View mView;

        public ViewHolder(View mView) {
            super(mView);
            this.mView = mView;
        }
    }

    public SaleReportLv2ListAdapter(List<SaleReportItemHolder> dataset, SaleReportLv2ListAdapter.OnItemClickListener listener) {
        this.mDataset = dataset;
        mListener = listener;
    }

    @Override
    public SaleReportLv2ListAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sale_report_lv2, parent, false);
        final SaleReportLv2ListAdapter.ViewHolder vh = new SaleReportLv2ListAdapter.ViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(vh.data);
            }
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(final SaleReportLv2ListAdapter.ViewHolder holder, int position) {
        holder.data = mDataset.get(position);

        TextView queueView = holder.mView.findViewById(R.id.q_text);
        TextView idView = holder.mView.findViewById(R.id.id_text);
        TextView productView = holder.mView.findViewById(R.id.product_text);
        TextView qtyView = holder.mView.findViewById(R.id.qty_text);
        TextView priceView = holder.mView.findViewById(R.id.price_text);

        // Both stripe colours are set explicitly, so a recycled row takes the colour of its new
        // position.
        if (position % 2 == 0) {
            holder.mView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.mView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        }

        String txnUuid = holder.data.txnUuid;
        // Only the first 5 characters of the transaction id are shown, e.g. a 36-character id
        // becomes its characters 0 to 4; null and shorter ids are left unchanged.
        if (txnUuid != null && txnUuid.length() > 5) {
            txnUuid = txnUuid.substring(0, 5);
        }

        // String.valueOf is needed for numbers, because setText given an int treats it as a string
        // resource id.
        queueView.setText(String.valueOf(holder.data.queueNo));
        idView.setText(txnUuid);
        // The product name is set as is; a null name shows as empty text.
        productView.setText(holder.data.skuName);
        qtyView.setText(String.valueOf(holder.data.qty));

        // A new formatter is made per bind, using the device's default locale.
        NumberFormat f = NumberFormat.getInstance();

        // A null amount shows nothing, so a recycled row does not keep the previous item's text.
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

    public SaleReportItemHolder getDataAt(int position) {
        // No bounds check, so an out-of-range position throws.
        return mDataset.get(position);
    }

    public interface OnItemClickListener {
        void onItemClick(SaleReportItemHolder item);
    }
}
