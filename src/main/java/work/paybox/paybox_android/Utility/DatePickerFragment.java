/*
 * Dialog fragment that shows a date picker starting at a preset Calendar or at today. Selection is
 * limited to 1 January through 31 December of that date's year. The chosen year, month and day go
 * to the OnDateSelected listener, and a cancel goes to the OnDateCancel listener; both listeners
 * are optional. setDate must be called before the dialog is created, because onCreateDialog reads
 * the date only once.
 */
package work.paybox.paybox_android.Utility;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private OnDateSelected mCallback;
    private OnDateCancel cCallback;

    private String _mode = DATE_MODE;
    public static String DATE_MODE = "date_mode";
    public static String WEEK_MODE = "week_mode";
    public static String MONTH_MODE = "month_mode";

    private Calendar currentDate = null;

    public void setMode(String mode) {
        _mode = mode;
    }

    public interface OnDateSelected {
        public void onDateSelected(int year, int month, int dayofMonth);
    }

    public interface OnDateCancel {
        public void onDateCancel(DialogInterface dialog);
    }

    public void setOnSelectedListener(OnDateSelected listener){
        mCallback = listener;
    }

    public void setOnCancelListener(OnDateCancel listener){
        cCallback = listener;
    }

    public void setDate(Calendar cal) {
        currentDate = cal;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the set date, or else the current date, as the default date in the picker
        Calendar c = Calendar.getInstance();
        // A preset Calendar is copied, so the range setup below leaves the caller's object alone.
        if (currentDate != null) {
            c = (Calendar) currentDate.clone();
        }
        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based (January is 0), which is the form DatePickerDialog
        // expects, so no conversion is needed.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dp = new DatePickerDialog(getActivity(), this, year, month, day);
        // Setting day of year to 1 moves c to 1 January of the same year, keeping the time of day,
        // and this becomes the earliest selectable date.
        c.set(Calendar.DAY_OF_YEAR, 1);
        dp.getDatePicker().setMinDate(c.getTimeInMillis());
        // Month and day are then moved to 31 December of the same year for the upper bound; a
        // preset date in mid-March allows picks from 1 January to 31 December of that year.
        c.set(Calendar.MONTH, Calendar.DECEMBER);
        c.set(Calendar.DAY_OF_MONTH, 31); // new years eve
        dp.getDatePicker().setMaxDate(c.getTimeInMillis());
        return dp;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        if(mCallback != null) {
            // The month arrives zero-based from the picker and is passed on unchanged.
            mCallback.onDateSelected(year,month,dayOfMonth);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel fires on back press or a touch outside the dialog, not when a date is set.
        super.onCancel(dialog);

        if(cCallback != null) {
            cCallback.onDateCancel(dialog);
        }
    }
}
