/*
 * doInBackground builds a body with the vending id and sends it through a GetRawData run on the
 * same background thread. That task's callback, onDownloadComplete, parses the reply into mList
 * before doInBackground returns it. onPostExecute then passes the list and the download status to
 * the caller on the UI thread. pictureUrl and mode are kept in fields because the parsing happens
 * in the callback, not in doInBackground.
 */
package work.paybox.paybox_android.api;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import work.paybox.paybox_android.Utility.UtilityMethod;
import work.paybox.paybox_android.model.ShiftPerVending;

/**
 * Loads the closed shifts of one vending machine. Params: api path, picture url, vending id and
 * mode; the picture url and mode are put on every shift as given.
 */
public class GetShiftJsonData extends AsyncTask<String, Void, List<ShiftPerVending>>
    implements GetRawData.OnDownloadComplete {
  private static final String TAG = "GetShiftJsonData";

  private List<ShiftPerVending> mList;
  private final OnVendingDataAvailable mCallback;
  private GetRawData.DownloadStatus mDownloadStatus;
  private String pictureUrl;
  private String mode;

  public GetShiftJsonData(OnVendingDataAvailable callback) {
    mCallback = callback;
  }

  @Override protected List<ShiftPerVending> doInBackground(String... params) {
    String apiPath = params[0];
    pictureUrl = params[1];
    String vendingId = params[2];
    mode = params[3];

    JSONObject jsonObject = new JSONObject();
    try {
      // An id that is not a number is logged, and the body goes out without vending_id.
      jsonObject.put("vending_id", Long.parseLong(vendingId));
    } catch (JSONException | NumberFormatException e) {
      Log.e(TAG, "doInBackground: no vending id " + vendingId);
    }

    GetRawData getRawData = new GetRawData(this);
    getRawData.setHeaderAndValue(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
    getRawData.setJsonContent(jsonObject);
    // Synchronous, so mList is set before it is returned.
    getRawData.runInSameThread(UtilityMethod.createMobileURI(apiPath));
    // Null when the download did not succeed, since mList is only assigned for an OK status.
    return mList;
  }

  @Override protected void onPostExecute(List<ShiftPerVending> shifts) {
    if (mCallback != null) {
      mCallback.onVendingDataAvailable(shifts, mDownloadStatus);
    }
  }

  @Override public void onDownloadComplete(String data, GetRawData.DownloadStatus status) {
    mDownloadStatus = status;
    if (mDownloadStatus == GetRawData.DownloadStatus.OK) {
      mList = new ArrayList<>();
      try {
        // Expects {"shifts": [...]}; a missing key in any shift ends the loop at that shift, and
        // the shifts already added are kept.
        JSONArray shifts = new JSONObject(data).getJSONArray("shifts");
        for (int i = 0; i < shifts.length(); i++) {
          JSONObject jsonShift = shifts.getJSONObject(i);

          ShiftPerVending shift = new ShiftPerVending();
          // Numeric ids become decimal strings for the String setters; 42 becomes "42".
          shift.setVendingID(String.valueOf(jsonShift.getLong("vending_id")));
          shift.setShiftID(String.valueOf(jsonShift.getLong("shift_id")));
          shift.setVendingName(jsonShift.getString("place"));
          shift.setDate_open(jsonShift.getString("open_at"));
          shift.setDate_close(jsonShift.getString("close_at"));
          shift.setWithdraw(jsonShift.getString("withdraw"));
          shift.setDeposit(jsonShift.getString("deposit"));
          shift.setError(jsonShift.getBoolean("error"));
          shift.setImgURL(pictureUrl);
          shift.setMode(mode);
          mList.add(shift);
        }
      } catch (JSONException e) {
        Log.e(TAG, "onDownloadComplete: json exception" + e.getMessage());
      }
    }
  }

  public interface OnVendingDataAvailable {
    void onVendingDataAvailable(List<ShiftPerVending> vendings, GetRawData.DownloadStatus status);
  }
}
