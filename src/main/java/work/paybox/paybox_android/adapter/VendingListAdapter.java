/*
 * Lists vending machines in a RecyclerView with place, an id shown with a leading "#", the pending
 * value and a picture loaded by Glide. An empty picture URL is replaced by a bundled default
 * image, and a URL that fails to load shows the same default. reloadData replaces the whole list,
 * and getVendingDataAt checks the position and returns null when it is out of range.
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
import work.paybox.paybox_android.model.VendingData;

public class VendingListAdapter extends RecyclerView.Adapter<VendingListAdapter.VendingHolder> {
    static class VendingHolder extends RecyclerView.ViewHolder {
        TextView placeTV, vendingIdTV;
        TextView penddingNumTV;
        TextView okNumTV, errorNumTV;
        ImageView imageView;
        public VendingHolder(View itemView) {
            super(itemView);
            placeTV = itemView.findViewById(R.id.vName);
            vendingIdTV = itemView.findViewById(R.id.vID);
            imageView = itemView.findViewById(R.id.vImg);
            penddingNumTV = itemView.findViewById(R.id.vNumPen);
        }
    }

    private static final String TAG = "VendingListAdapter";
    /**
     * May be null until data arrives; getItemCount then returns 0.
     */
    private List<VendingData> mVendingDataList;
    /**
     * Passed to Glide.with, which ties image requests to this context.
     */
    private Context mContext;
    public VendingListAdapter(List<VendingData> mVendingDataList, Context context) {
        this.mVendingDataList = mVendingDataList;
        this.mContext = context;
    }

    @Override
    public VendingHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new VendingHolder(
                LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.vending_item, parent, false)
        );
    }
    @Override
    public void onBindViewHolder(VendingHolder vendingHolder, int i) {
        // The list is read without a bounds check, as RecyclerView only asks for positions below
        // getItemCount.
        VendingData vendingData = mVendingDataList.get(i);
        vendingHolder.placeTV.setText(vendingData.getPlace());
        vendingHolder.vendingIdTV.setText("#"+vendingData.getId());
        vendingHolder.penddingNumTV.setText(convert2TagString(vendingData.getPenddingList()));

        // Typed as Object so it can hold either the URL string or a drawable resource id; Glide's
        // load accepts both.
        Object imageUrl = vendingData.getPicture_url();
        if (imageUrl == "")
            imageUrl = R.drawable.paybox_default; // local default vending image

        // Each bind starts a new request into the same ImageView, which replaces the request made
        // for the row's previous item.
        Glide .with(mContext)
                .load(imageUrl)
                .apply(RequestOptions
                        .errorOf(R.drawable.paybox_default))// default-image for error url or imageUrl
                .apply(RequestOptions.centerCropTransform())
                .into(vendingHolder.imageView);
    }
    
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if(mVendingDataList != null)
            return mVendingDataList.size();
        else
            return 0;
    }
    /**
     * Replaces the list reference and rebinds every row.
     */
    public void reloadData(List<VendingData> vendingDataList) {
        this.mVendingDataList = vendingDataList;
        this.notifyDataSetChanged();
    }

    /**
     * Bounds-checked: e.g. position 5 in a 5-item list, or -1, returns null rather than throwing.
     */
    public VendingData getVendingDataAt(int position) {
        if (position<mVendingDataList.size() && position>=0)
            return mVendingDataList.get(position);
        return null;
    }

    /**
     * Returns its input unchanged, null included, so the pending value is shown as given.
     */
    private String convert2TagString(String str) {
        return str;
    }
}
