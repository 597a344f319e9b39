/*
 * doInBackground runs a GetRawData synchronously, and its callback, onDownloadComplete, parses the
 * reply into mList on the same background thread. doInBackground then returns that list, and
 * onPostExecute hands it with the status to onVedingDataReady.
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
import work.paybox.paybox_android.model.VendingData;

/**
 * Loads the vending machines from the given mobile API path and reports them on the UI thread.
 */
public class GetVendingData extends AsyncTask<String, Void, List<VendingData>>
    implements GetRawData.OnDownloadComplete {
  private static final String TAG = "GetVendingData";

  private List<VendingData> mList;
  private final OnVendingDataReady mCallback;
  private GetRawData.DownloadStatus mDownloadStatus;

  public GetVendingData(OnVendingDataReady callback) {
    mCallback = callback;
  }

  @Override protected List<VendingData> doInBackground(String... params) {
    GetRawData getRawData = new GetRawData(this);
    // Sent as a GET, since no JSON content or method is set on the GetRawData.
    getRawData.setHeaderAndValue(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
    // Synchronous, so mList is set before it is returned.
    getRawData.runInSameThread(UtilityMethod.createMobileURI(params[0]));
    // Null unless the download status was OK.
    return mList;
  }

  @Override protected void onPostExecute(List<VendingData> vendingData) {
    if (mCallback != null) {
      mCallback.onVedingDataReady(vendingData, mDownloadStatus);
    }
  }

  @Override public void onDownloadComplete(String data, GetRawData.DownloadStatus status) {
    mDownloadStatus = status;
    if (mDownloadStatus == GetRawData.DownloadStatus.OK) {
      mList = new ArrayList<>();
      try {
        // Expects {"vendings": [...]}; a missing key in any entry ends the loop at that entry.
        JSONArray vendings = new JSONObject(data).getJSONArray("vendings");
        for (int i = 0; i < vendings.length(); i++) {
          JSONObject jsonVending = vendings.getJSONObject(i);

          VendingData vendingData = new VendingData();
          vendingData.setId(String.valueOf(jsonVending.getLong("id")));
          vendingData.setPlace(jsonVending.getString("place"));
          vendingData.setPicture_url(jsonVending.getString("picture_url"));
          // The pending count is read as an int and stored as its decimal string, so 3 becomes
          // "3".
          vendingData.setPenddingList(String.valueOf(jsonVending.getInt("pending")));
          mList.add(vendingData);
        }
      } catch (JSONException e) {
        Log.e(TAG, "onDownloadComplete: json exception" + e.getMessage());
      }
    }
  }

  public interface OnVendingDataReady {
    void onVedingDataReady(List<VendingData> vendingData, GetRawData.DownloadStatus status);
  }
}
