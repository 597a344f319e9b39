/*
 * Shows a list of notifications that can change, one row each with title, description, date, a
 * background that marks unread items and a tag coloured by status. Taps and long presses are wired
 * once per row in onCreateViewHolder and act on whatever item the holder was last bound to through
 * ViewHolder.data. A tap reports the item to the ItemActionListener, then marks it read in the
 * shared list; a confirmed delete reports the item, then removes it. The listener also hears of
 * each unread item while its row is bound, before the user acts on it.
 */
package work.paybox.paybox_android.adapter;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import work.paybox.paybox_android.R;
import work.paybox.paybox_android.model.NotificationItemHolder;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * Held by reference, so read and remove change the caller's list as well.
     */
    private List<NotificationItemHolder> mDataset;
    private final ItemActionListener mListener;

    /**
     * Maps an item's status string to its tag colour; onBindViewHolder looks each item's status up
     * here.
     */
    private static final Map<String, String> colorMap = new HashMap<String, String>() {{
        put("error", "#D33233");
        put("alert", "#DF7D47");
        put("warning", "#F7CE1C");
        put("info", "#3B8FEB");
        put("event", "#3B8FEB");
        put("status", "#00B526");
    }};

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Reassigned on every bind; the click handlers read it at click time, so they act on the
         * row's current item and not the one the view was created for.
         */
        public NotificationItemHolder data;
        public View mView;

        public ViewHolder(View mView) {
            super(mView);
            this.mView = mView;
        }
    }

    public NotificationAdapter(List<NotificationItemHolder> dataset, ItemActionListener listener) {
        this.mDataset = dataset;
        mListener = listener;
    }

    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);
        final ViewHolder vh = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(vh.data);
                // The position is looked up by value on each click, since the holder keeps no
                // position and rows shift after deletions; indexOf matches with the item's equals.
                int position = mDataset.indexOf(vh.data);
                read(position);
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
                builder.setMessage("Would you like to delete this message")
                        .setTitle("Delete message");
                // Add the buttons
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button 'Delete'
                        mListener.onItemDelete(vh.data);
                        // Looked up again after the dialog is confirmed, because the list may have
                        // changed while it was open.
                        int position = mDataset.indexOf(vh.data);
                        remove(position);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
                // Create and show the AlertDialog
                builder.show();

                // Returning true consumes the long press, so a plain click is not fired as well.
                return true;
            }
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.data = mDataset.get(position);

        TextView titleView = holder.mView.findViewById(R.id.textTitle);
        TextView descriptionView = holder.mView.findViewById(R.id.textDescription);
        TextView dateView = holder.mView.findViewById(R.id.textDate);

        titleView.setText(String.valueOf(holder.data.title));
        descriptionView.setText(String.valueOf(holder.data.description));
        dateView.setText(String.valueOf(holder.data.date));

        Boolean read = holder.data.read;
        View mainLayout = holder.mView.findViewById(R.id.layoutMain);
        // Both branches set the background, so a recycled row never keeps the read or unread look
        // of its earlier item.
        if (!read) {
            mainLayout.setBackgroundColor(Color.parseColor("#F0F0F0"));
        }
        else {
            mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        String status = holder.data.status;

        View tagStatus = holder.mView.findViewById(R.id.tagStatus);
        tagStatus.setBackgroundColor(Color.parseColor(colorMap.get(status).toString()));

        // Called on every bind of an unread item, which can happen again as rows scroll back into
        // view; the read flag itself is changed only by read.
        if (!read) {
            mListener.onItemRead(holder.data);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * The list is changed first, then the RecyclerView is told; the range change rebinds the rows
     * that moved up. E.g. removing position 2 of 5 leaves 4 items and asks for 4 items from
     * position 2 to rebind.
     */
    public void remove(int position) {
        mDataset.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mDataset.size());
    }

    /**
     * Sets the flag in place and rebinds from this position on, so the row's background switches
     * to the read colour.
     */
    public void read(int position) {
        mDataset.get(position).read = true;
        notifyItemRangeChanged(position, mDataset.size());
    }

    public NotificationItemHolder getDataAt(int position) {
        return mDataset.get(position);
    }

    /**
     * Callbacks for the owner: onItemClick and onItemDelete run before the adapter changes the
     * list, and onItemRead runs during binding.
     */
    public interface ItemActionListener {
        void onItemClick(NotificationItemHolder item);

        void onItemDelete(NotificationItemHolder item);

        void onItemRead(NotificationItemHolder item);
    }
}
