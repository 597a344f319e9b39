/*
 * Binds DashboardData_Java entries to rows showing name, number, time, quantity and amount. Values
 * are shown exactly as the model returns them. reloadData swaps the list and redraws every row; a
 * null list shows none.
 */
package work.paybox.paybox_android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import work.paybox.paybox_android.R;
import work.paybox.paybox_android.model.DashboardData_Java;

public class DashboardRecyclerViewAdapter extends RecyclerView.Adapter<DashboardRecyclerViewAdapter.DashboardViewHolder> {

    private Context mContext;
    private List<DashboardData_Java> mList;

    public DashboardRecyclerViewAdapter(List<DashboardData_Java> list, Context context){
        this.mContext = context;
        this.mList = list;

    }

    /**
     * Replaces the list by reference, so later changes to the passed list show after the next
     * notify.
     */
    public void reloadData (List<DashboardData_Java> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public DashboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashbaord_pager_viewer,parent,false);
        return new DashboardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DashboardViewHolder holder, int position) {
        // No formatting is done here; each field goes straight to its TextView.
        DashboardData_Java data = mList.get (position);

        holder.name.setText(data.getName());
        holder.no.setText(data.getNo());
        holder.time.setText(data.getTime());
        holder.quantity.setText(data.getQuantity());
        holder.amount.setText(data.getAmount());

    }

    /**
     * Returns 0 for a null list, so no bind runs until reloadData supplies one.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (mList != null) {
            count = mList.size();
        }

        return count;
    }

    /**
     * Views are looked up once per inflated row and reused on every bind.
     */
    static class DashboardViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView no;
        TextView time;
        TextView quantity;
        TextView amount;

        public DashboardViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.username_db);
            no =   view.findViewById(R.id.no);
            time = view.findViewById(R.id.time);
            quantity =view.findViewById(R.id.quantity);
            amount =view.findViewById(R.id.amount);
        }
    }
}
