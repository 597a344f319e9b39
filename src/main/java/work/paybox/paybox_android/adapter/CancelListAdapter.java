/*
 * Shows cancel items as card rows with their id and a price in THB, and passes taps to a listener.
 * The click handler is attached once, when the card is created. It reads the item the holder was
 * most recently bound to, so after recycling a tap reports the row currently shown.
 */
package work.paybox.paybox_android.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import work.paybox.paybox_android.R;
import work.paybox.paybox_android.model.CancelitemHolder;

public class CancelListAdapter extends RecyclerView.Adapter<CancelListAdapter.ViewHolder> {

    private final OnItemClickListener mListener;
    /**
     * Held as given and never replaced; its length is the row count.
     */
    private CancelitemHolder[] mDataset;
    public CancelListAdapter(CancelitemHolder[] data, OnItemClickListener listener) {
        mDataset = data;
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(CancelitemHolder item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView mView;
        /**
         * Set on every bind and read by the card's click listener.
         */
        public CancelitemHolder data;
        public ViewHolder(CardView v) {
            super(v);
            mView = v;
        }

    }

    @Override
    public CancelListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        CardView itemView = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cancel_item_renderer, parent, false);

        final ViewHolder vh = new ViewHolder(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // vh is captured once, and its data changes whenever the holder is rebound to
                // another position.
                mListener.onItemClick(vh.data);
            }
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.data = mDataset[position];

        CardView itemView = holder.mView;
        TextView idText = itemView.findViewById(R.id.textPayslipId);
        TextView priceText = itemView.findViewById(R.id.textPrice);

        idText.setText(String.valueOf(mDataset[position].id));
        // The price is joined as is with a fixed " THB" suffix, with no number formatting.
        priceText.setText(mDataset[position].price + " THB");
    }

    @Override
    public int getItemCount() {
        return mDataset.length;
    }

    /**
     * An index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public CancelitemHolder getDataAt(int i) {
        return mDataset[i];
    }
}
