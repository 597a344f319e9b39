/*
 * Shows one row per TextAndBar item: a label, a rounded progress bar and the bar's value shown as
 * a cash amount. The bar's maximum, progress, background and progress colours all come from the
 * item. setNewList swaps the whole list and redraws every row.
 */
package work.paybox.paybox_android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.util.List;

import work.paybox.paybox_android.R;
import work.paybox.paybox_android.Utility.UtilityMethod;
import work.paybox.paybox_android.model.TextAndBar;

/**
 * To show Text, a progress bar and a number
 */
public class TextAndBarAdapter
        extends RecyclerView.Adapter<TextAndBarAdapter.MyViewHolder> {

    /**
     * May be null; getItemCount then reports no rows, so onBindViewHolder never reads it.
     */
    private List<TextAndBar> textAndBarList;
    public TextAndBarAdapter(List<TextAndBar> textAndBarList) {
        this.textAndBarList = textAndBarList;
    }
    /**
     * Replaces the list reference and rebinds all rows at once, with no per-item change animation.
     */
    public void setNewList(List<TextAndBar> textAndBarList) {
        this.textAndBarList = textAndBarList;
        this.notifyDataSetChanged();
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvProgressText;
        public RoundCornerProgressBar pbProgressBar;
        public TextView tvProgressValue;
        /**
         * The three views are found once here, so each bind only sets values.
         */
        public MyViewHolder(View view) {
            super(view);
            tvProgressText = view.findViewById(R.id.tvProgressText);
            tvProgressValue = view.findViewById(R.id.tvProgressValue);
            pbProgressBar = view.findViewById(R.id.pbProgressBar);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.text_and_bar_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TextAndBar textAndBar = textAndBarList.get(position);
        holder.tvProgressText.setText(textAndBar.getText());

        // The cash unit string from resources is put in front of the value as
        // UtilityMethod.toFloatStr formats it.
        String prefix = holder.tvProgressValue.getContext().getString(R.string.cash_unit);
        holder.tvProgressValue.setText(prefix + UtilityMethod.toFloatStr(textAndBar.getValue()));
        // Max and progress both come from the item, so a recycled row's bar takes on the new
        // item's scale instead of the previous one.
        holder.pbProgressBar.setMax(textAndBar.getMax());
        holder.pbProgressBar.setProgress(textAndBar.getValue());
        // Both colours are set on every bind, so no row keeps the colours of the item it showed
        // before.
        holder.pbProgressBar.setBackgroundColor(textAndBar.getBgColor());
        holder.pbProgressBar.setProgressColor(textAndBar.getProgressColor());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (textAndBarList != null)
            return textAndBarList.size();
        else
            return 0;
    }
}
