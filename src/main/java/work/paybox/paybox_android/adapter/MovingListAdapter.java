/*
 * Shows moving-list entries as rows, each with a name and a picture loaded by Glide. The picture
 * is center-cropped, and a default drawable is used when the URL is empty or loading fails.
 * reloadData swaps the list. getMovingData returns the entry at a position, or null when the
 * position is out of range.
 */
package work.paybox.paybox_android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import work.paybox.paybox_android.R;
import work.paybox.paybox_android.model.MovingListData;

public class MovingListAdapter extends RecyclerView.Adapter<MovingListAdapter.MovingItemHolder>  {
    private static final String TAG = "MovingListAdapter";

    private List<MovingListData> mMovingDataList;
    private Context mContext;

    public MovingListAdapter(List<MovingListData> list, Context context) {
        mContext = context;
        mMovingDataList = list;
    }

    static class MovingItemHolder extends RecyclerView.ViewHolder {
        TextView nameTV;
        ImageView imageView;
        public MovingItemHolder(View itemView) {

            super(itemView);
            nameTV = itemView.findViewById(R.id.movingName);
            imageView = itemView.findViewById(R.id.movingPhoto);
        }

    }

    @Override
    public MovingItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.moving_item, parent,false);
        return new MovingItemHolder(view);
    }

    @Override
    public void onBindViewHolder(MovingItemHolder holder, int position) {
        // getItemCount reports one row for a null list; this guard lets that row bind with nothing
        // and keep its inflated or previous content.
        if (mMovingDataList == null || position < 0 || position >= mMovingDataList.size()) {
            return;
        }

        MovingListData data = mMovingDataList.get (position);

        holder.nameTV.setText(data.getName());
        // Glide's load accepts an Object, so this variable can hold either a URL string or a
        // drawable resource id.
        Object imageUrl = data.getPictureUrl();
        if (imageUrl == "") {
            imageUrl = R.drawable.paybox_default;
        }

        // errorOf shows the default drawable when loading fails. Glide.with ties the request to
        // the given context.
        Glide.with(mContext).load(imageUrl).apply(RequestOptions.errorOf(R.drawable.paybox_default)).apply (RequestOptions.centerCropTransform())
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // Starts at 1, so a null list still reports one row, which the early return in
        // onBindViewHolder handles.
        int count = 1;

        if (mMovingDataList != null) {
            count = mMovingDataList.size();
        }

        return count;
    }

    /**
     * The list is read without a null check, so a list must be set before this is called.
     */
    public MovingListData getMovingData (int index) {
        if (index < 0 || index >= mMovingDataList.size()) {
            return null;
        }

        return mMovingDataList.get(index);
    }

    /**
     * Swaps the list by reference and redraws; passing null leaves one empty row.
     */
    public void reloadData (List<MovingListData> list) {
        mMovingDataList = list;
        notifyDataSetChanged();
    }
}
