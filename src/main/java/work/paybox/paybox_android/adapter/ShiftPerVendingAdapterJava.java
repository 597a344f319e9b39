/*
 * Shows one card per vending machine shift: the machine name, the shift id, open and close times
 * converted from UTC server timestamps to the device's zone, the weekday and day of month of the
 * close, and the withdrawn amount. The card colour depends on a mode string that the owner sets
 * with setMode, checked against constants in CashUpFragment_Java. setMode does not refresh rows,
 * so cards already on screen change colour only when rebound, for example after reloadData.
 * getVendingAt returns null instead of throwing when no item is at the position.
 */
package work.paybox.paybox_android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import work.paybox.paybox_android.CashUpFragment_Java;
import work.paybox.paybox_android.R;
import work.paybox.paybox_android.model.ShiftPerVending;

public class ShiftPerVendingAdapterJava extends RecyclerView.Adapter<ShiftPerVendingAdapterJava.ShiftHolder> {
    static class ShiftHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per inflated row, so binding only sets their values.
         */
        TextView vendingName, shiftID, shiftCloseDate, shiftOpenDate;
        TextView dayTxt, dateTxt;
        TextView totalAmountTxt;
        CardView cardView;
        ImageView vendingImage;
        public ShiftHolder(View itemView) {
            super(itemView);
            vendingName = itemView.findViewById(R.id.cashupVendingName);
            shiftID = itemView.findViewById(R.id.cashupShiftID);
            shiftCloseDate = itemView.findViewById(R.id.cashupCloseDate);
            shiftOpenDate = itemView.findViewById(R.id.cashupOpenDate);

            dateTxt = itemView.findViewById(R.id.dateTxt);
            dayTxt = itemView.findViewById(R.id.dayTxt);
            totalAmountTxt = itemView.findViewById(R.id.totalAmountTxt);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }

    private static final String TAG = "ShiftPerVendingJava";
    private List<ShiftPerVending> mVendingList;
    /**
     * Starts at the default mode until setMode is called, and is read on every bind to choose the
     * card colour.
     */
    private String mode = CashUpFragment_Java.SHIFT_DEFAULT_MODE;
    private Context mContext;
    public ShiftPerVendingAdapterJava(List<ShiftPerVending> mVendingList, Context context) {
        mContext = context;
        this.mVendingList = mVendingList;
    }

    @Override
    public ShiftHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new ShiftHolder(
                LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.cashup_vending_java, parent, false)
        );
    }
    /**
     * Only stores the mode; cards on screen keep their colour until they are rebound.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }
    @Override
    public void onBindViewHolder(ShiftHolder shiftHolder, int i) {
        ShiftPerVending shifVending = mVendingList.get(i);
        shiftHolder.vendingName.setText(shifVending.getVendingName());
        // The shift id is shown with a leading "#".
        shiftHolder.shiftID.setText("#"+shifVending.getShiftID());
        // server dates are ISO-like timestamps in UTC
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Display format is hour and minute, then day, full month name and year, in the device's
        // default zone.
        SimpleDateFormat showDateFormat = new SimpleDateFormat("HH:mm  dd-MMMM-yyyy");
        showDateFormat.setTimeZone(TimeZone.getDefault());
        // Cleared first, so no field keeps the value of a previously bound item.
        shiftHolder.shiftOpenDate.setText("");
        shiftHolder.shiftCloseDate.setText("");
        shiftHolder.dayTxt.setText("");
        shiftHolder.dateTxt.setText("");
        shiftHolder.totalAmountTxt.setText("");
        try {
            // Open is parsed before close, so a bad open timestamp also leaves the close time,
            // weekday, day and amount empty.
            Date openDate = df.parse(shifVending.getDate_open());
            shiftHolder.shiftOpenDate.setText(showDateFormat.format(openDate));

            Date closeDate = df.parse(shifVending.getDate_close());
            shiftHolder.shiftCloseDate.setText(showDateFormat.format(closeDate));

            // set date, day of week and total amount for close shift
            SimpleDateFormat sdf = new SimpleDateFormat("EE", Locale.ENGLISH);
            // The weekday and day of month are taken in the device's zone, like the times above.
            sdf.setTimeZone(TimeZone.getDefault());

            // "EE" with an English locale gives the short weekday name of the close date, e.g. a
            // close on a Monday shows "Mon".
            shiftHolder.dayTxt.setText(sdf.format(closeDate));
            shiftHolder.totalAmountTxt.setText(shifVending.getWithdraw());

            SimpleDateFormat sdf2 = new SimpleDateFormat("dd");
            sdf2.setTimeZone(TimeZone.getDefault());
            // "dd" gives a two-digit day of month of the close date, e.g. the 5th shows "05".
            shiftHolder.dateTxt.setText(sdf2.format(closeDate));

            // Chooses one of three card colours: one for the default mode, one for the invalid
            // mode and the last for any other mode.
            if (mode == CashUpFragment_Java.SHIFT_DEFAULT_MODE)
                shiftHolder.cardView.setCardBackgroundColor(Color.parseColor("#337ab7"));
            else if (mode == CashUpFragment_Java.SHIFT_INVALIDE_MODE)
                shiftHolder.cardView.setCardBackgroundColor(Color.parseColor("#d9534f"));
            else
                shiftHolder.cardView.setCardBackgroundColor(Color.parseColor("#5cb85c"));

        } catch (ParseException e) {
            // On a parse failure, the fields after the failing date stay empty.
            Log.e(TAG, "onBindViewHolder: error "+e.getMessage() );
        }
    }

    /**
     * Replaces the list and rebinds every row; this also applies a mode set earlier through
     * setMode.
     */
    public void reloadData(List<ShiftPerVending> vendingList) {
        this.mVendingList = vendingList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter works before any data is loaded.
        if(mVendingList != null && mVendingList.size() != 0)
            return mVendingList.size();
        else
            return 0;
    }

    public ShiftPerVending getVendingAt(int position) {
        // Returns null when the list is null or empty, or when position is at or past its end,
        // e.g. position 3 in a 3-item list.
        if(mVendingList != null && mVendingList.size()!= 0)
            if (mVendingList.size()>position)
                return mVendingList.get(position);
        return null;
    }
}
