/*
 * Lists dashboard detail rows. Each row shows an item name followed by a grey " X count" suffix,
 * and a currency value. setNewList replaces the list, and a null list shows no rows. Whether a row
 * shows its separator depends on its position against the current count, so this is decided again
 * on every bind.
 */
package work.paybox.paybox_android.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import work.paybox.paybox_android.R;
import work.paybox.paybox_android.Utility.UtilityMethod;
import work.paybox.paybox_android.model.DashboardDetailRow;

public class DashboardDetailRowAdapter extends RecyclerView.Adapter<DashboardDetailRowAdapter.MyViewHolder> {
    private List<DashboardDetailRow> dashboardDetailList;
    /**
     * Grey used only for the count suffix.
     */
    static final int countColor = Color.parseColor ("#ABABAB");

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvItemName, tvItemValue;
        public View vSeparateLine;

        public MyViewHolder(View view) {
            super(view);
            tvItemName = view.findViewById(R.id.tvItemName);
            tvItemValue = view.findViewById(R.id.tvItemValue);
            vSeparateLine = view.findViewById(R.id.vSeparateLine);
        }
    }

    public DashboardDetailRowAdapter(List<DashboardDetailRow> dashboardDetailList) {
        this.dashboardDetailList = dashboardDetailList;
    }

    /**
     * Swaps the list by reference and redraws every row, which can also change which row is last.
     */
    public void setNewList (List<DashboardDetailRow> _dashboardDetailList) {
        this.dashboardDetailList = _dashboardDetailList;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboard_detail_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        DashboardDetailRow detailRow = dashboardDetailList.get(position);
        holder.tvItemName.setText(detailRow.getItemName());

        // e.g. a count of 1200 gives " X 1,200". The span covers only this suffix, and it is
        // appended after setText, so the name keeps its own colour.
        Spannable countStr = new SpannableString(" X " + UtilityMethod.toIntStr(detailRow.getCount()));
        countStr.setSpan (new ForegroundColorSpan (countColor), 0, countStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        holder.tvItemName.append (countStr);

        // Unit text followed by the value with two decimals, e.g. the unit then "1,234.50".
        String valueFormat = holder.tvItemValue.getContext().getString (R.string.cash_unit) + UtilityMethod.toFloatStr (detailRow.getValue());
        holder.tvItemValue.setText (valueFormat);

        // The last row hides its line; the others show it again, as a recycled holder may have
        // been last before.
        if (position == (getItemCount() -1)) {
            holder.vSeparateLine.setVisibility(View.GONE);
        } else {
            holder.vSeparateLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dashboardDetailList == null ? 0 : dashboardDetailList.size();
    }
}
