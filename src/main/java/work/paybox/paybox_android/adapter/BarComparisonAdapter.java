/*
 * Fills a list of labelled rounded progress bars, one row per TextAndBar item. Each row shows the
 * label, the value with two decimals (optionally after the currency unit text), and a bar whose
 * max, progress and colours come from the item. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package work.paybox.paybox_android.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.util.List;

import work.paybox.paybox_android.R;
import work.paybox.paybox_android.Utility.UtilityMethod;
import work.paybox.paybox_android.model.TextAndBar;

public class BarComparisonAdapter  extends ArrayAdapter {
    List<TextAndBar> mTextAndBarList;
    private final LayoutInflater layoutInflater;
    private final int layoutResource;
    private Boolean includeUnit = true;

    /**
     * super gets no items, so the held list and the getCount override decide the rows. includeUnit
     * must not be null, because getView unboxes it.
     */
    public BarComparisonAdapter(@NonNull Context context, int layoutResource, List<TextAndBar> _textAndBarList, Boolean includeUnit) {
        super(context, layoutResource);
        this.mTextAndBarList = _textAndBarList;
        this.layoutResource = layoutResource;
        layoutInflater = LayoutInflater.from(context);
        this.includeUnit = includeUnit;
    }

    /**
     * Swaps the list by reference and redraws; null shows no rows.
     */
    public void setNewData (List<TextAndBar> _textAndBarList) {
        this.mTextAndBarList = _textAndBarList;
        notifyDataSetChanged();
    }

    /**
     * Counts the held list, or 0 when it is null, instead of the base class's empty storage.
     */
    public int getCount () {
        int count = 0;
        if (mTextAndBarList != null) {
            count = mTextAndBarList.size();
        }

        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BarComparisonAdapter.ViewHolder viewHolder;

        // A row is inflated only when no recycled view is offered. Its holder goes into the tag so
        // later binds skip the view lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutResource, parent, false);
            viewHolder = new BarComparisonAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BarComparisonAdapter.ViewHolder) convertView.getTag();
        }

        TextAndBar textAndBar = mTextAndBarList.get(position);
        viewHolder.tvText.setText(textAndBar.getText());

        String prefix = "";
        if (includeUnit) {
            // The unit text is placed straight before the number with no space added.
            prefix = viewHolder.tvProgress.getContext().getString(R.string.cash_unit);
        }

        viewHolder.tvValue.setText(prefix + UtilityMethod.toFloatStr(textAndBar.getValue()));

        // Every bar property is set on each bind, so nothing carries over from a recycled row.
        viewHolder.tvProgress.setMax(textAndBar.getMax());
        viewHolder.tvProgress.setProgress(textAndBar.getValue());
        viewHolder.tvProgress.setBackgroundColor(textAndBar.getBgColor());
        viewHolder.tvProgress.setProgressColor(textAndBar.getProgressColor());


        return convertView;
    }

    private class ViewHolder {
        final TextView tvText;
        final TextView tvValue;
        final RoundCornerProgressBar tvProgress;

        public ViewHolder(View view) {
            tvText = view.findViewById(R.id.tvProgressText);
            tvValue = view.findViewById(R.id.tvProgressValue);
            tvProgress = view.findViewById(R.id.pbProgressBar);
        }
    }
}
