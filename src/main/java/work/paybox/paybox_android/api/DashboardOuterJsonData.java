/*
 * Supplies a fixed set of three random outer dashboard rows, parsed into model objects off the UI
 * thread. The first constructor call builds the JSON text and keeps it in a static string, and
 * later instances reuse it, so every task sees identical rows. doInBackground passes that text to
 * onDownloadComplete, which fills mList and records the status. onPostExecute then delivers both
 * to the callback.
 */
package work.paybox.paybox_android.api;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import work.paybox.paybox_android.Utility.RandomMockupJson;
import work.paybox.paybox_android.model.DashboardOuterData_Java;

public class DashboardOuterJsonData extends AsyncTask<String, Void, List<DashboardOuterData_Java>>
    implements GetRawData.OnDownloadComplete {
  private List<DashboardOuterData_Java> mList;
  private GetRawData.DownloadStatus mDownloadStatus;
  private final OnOuterDataReady mCallback;
  private static final String TAG = "DashboardOuterJsonData";

  /**
   * An empty value marks that no payload has been generated yet; once set it is never cleared.
   */
  private static String jsonTest = "";

  public DashboardOuterJsonData(OnOuterDataReady callback) {
    mCallback = callback;

    // Generation happens in the constructor, so it runs on whichever thread creates the task,
    // before execute.
    if (jsonTest == "") {
      HashMap<String, String> schema = new HashMap<String, String>();
      schema.put("date", "date");
      schema.put("id", "count");
      schema.put("unit", "THB");
      schema.put("amount", "int:1000;100000");
      // Exactly three rows are requested.
      jsonTest = "{\"items\": " + RandomMockupJson.getJsonArrayMockup(schema, 3) + "}";
    }
  }

  /**
   * Parameters are ignored, and the result is the list filled by onDownloadComplete.
   */
  @Override protected List<DashboardOuterData_Java> doInBackground(String... params) {
    onDownloadComplete(jsonTest, GetRawData.DownloadStatus.OK);
    return mList;
  }

  private String createURI(String dashboardOuterUrl) {
    return Api.INSTANCE.getBaseMobileURL() + dashboardOuterUrl;
  }

  @Override protected void onPostExecute(List<DashboardOuterData_Java> dashboardOuterData_javas) {

    if (mCallback != null) {
      mCallback.onOuterDataReady(dashboardOuterData_javas, mDownloadStatus);
    }
  }

  /**
   * Each item must carry date, id, unit and amount. A missing key throws JSONException, which is
   * logged and stops parsing, leaving earlier rows in mList.
   */
  @Override public void onDownloadComplete(String data, GetRawData.DownloadStatus status) {
    mDownloadStatus = status;
    if (mDownloadStatus == GetRawData.DownloadStatus.OK) {
      mList = new ArrayList<>();
      try {
        JSONObject jsonData = new JSONObject(data);
        JSONArray items = jsonData.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
          JSONObject jsonOuterData = items.getJSONObject(i);
          String date = jsonOuterData.getString("date");
          String id = jsonOuterData.getString("id");
          String unit = jsonOuterData.getString("unit");
          String amount = jsonOuterData.getString("amount");
          DashboardOuterData_Java dashboardOuterData_java = new DashboardOuterData_Java();
          dashboardOuterData_java.setDate(date);
          dashboardOuterData_java.setId(id);
          dashboardOuterData_java.setUnit(unit);
          dashboardOuterData_java.setAmount(amount);
          mList.add(dashboardOuterData_java);
        }

      } catch (JSONException e) {
        Log.e(TAG, "onDownloadComplete: json exception"+e.getMessage() );
      }
    }
  }

  public interface OnOuterDataReady {
    void onOuterDataReady(List<DashboardOuterData_Java> data, GetRawData.DownloadStatus status);
  }
}
