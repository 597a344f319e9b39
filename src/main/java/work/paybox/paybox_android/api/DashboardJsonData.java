/*
 * Builds a list of dashboard rows on a background thread without any network call. For each key
 * passed as the second parameter, it generates random JSON once, caches it in a static map and
 * parses it into model objects. doInBackground feeds the cached JSON straight into
 * onDownloadComplete, which fills mDashboardDataList and records the status. onPostExecute then
 * hands both to the callback on the UI thread. The cache is shared by all instances, so the same
 * key yields the same rows while the class stays loaded.
 */
package work.paybox.paybox_android.api;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import work.paybox.paybox_android.Utility.RandomMockupJson;
import work.paybox.paybox_android.model.DashboardData_Java;

public class DashboardJsonData extends AsyncTask<String, Void, List<DashboardData_Java>>
    implements GetRawData.OnDownloadComplete {
  private static final String TAG = "DashboardJsonData";

  private List<DashboardData_Java> mDashboardDataList;
  private final OnDashboadDataAvailable mCallback;
  private GetRawData.DownloadStatus mDownloadStatus;

  /**
   * Entries are never removed, so each key gets one random payload that later tasks with that key
   * reuse.
   */
  private static HashMap<String, String> jsonTest = new HashMap<String, String>();

  public DashboardJsonData(OnDashboadDataAvailable callback) {
    mCallback = callback;
  }

  /**
   * params[1] is the cache key and must be present, or indexing throws
   * ArrayIndexOutOfBoundsException; params[0] is not read.
   */
  @Override protected List<DashboardData_Java> doInBackground(String... params) {
    if (!jsonTest.containsKey(params[1])) {
      Random r = new Random();
      HashMap<String, String> schema = new HashMap<String, String>();
      schema.put("name", "string:10");
      schema.put("no", "count");
      schema.put("quantity", "int:10;1000");
      schema.put("amount", "int:500;10000");
      schema.put("time", "time");

      // Row count is r.nextInt(20) + 5, so 5 to 24 rows; nextInt returning 0 gives 5 rows,
      // returning 19 gives 24.
      String mockupJson = "{\"items\": "
          + RandomMockupJson.getJsonArrayMockup(schema, r.nextInt(20) + 5)
          + "}";

      jsonTest.put(params[1], mockupJson);
    }
    // Parsing runs here on the background thread, and the returned list is the field that
    // onDownloadComplete fills.
    onDownloadComplete(jsonTest.get(params[1]), GetRawData.DownloadStatus.OK);
    return mDashboardDataList;
  }

  @Override protected void onPostExecute(List<DashboardData_Java> dashboardData_javas) {
    if(mCallback != null){
      mCallback.onDashboadDataAvailable(dashboardData_javas, mDownloadStatus);
    }
  }

  private String createURI(String dashboardUrl) {
    return Api.INSTANCE.getBaseMobileURL()+ dashboardUrl;
  }

  /**
   * Every field is read as a string, so numbers arrive as text; a missing key throws
   * JSONException, which is logged and leaves the rows parsed so far in the list with status OK.
   */
  @Override public void onDownloadComplete(String data, GetRawData.DownloadStatus status) {
    mDownloadStatus = status;
    if (mDownloadStatus == GetRawData.DownloadStatus.OK) {
      mDashboardDataList = new ArrayList<>();
      try {
        JSONObject jsonObject = new JSONObject(data);
        JSONArray items = jsonObject.getJSONArray("items");
        for(int i=0;i<items.length();i++){
          JSONObject jsonData = items.getJSONObject(i);

          String name = jsonData.getString("name");
          String no = jsonData.getString("no");
          String quantity = jsonData.getString("quantity");
          String amount = jsonData.getString("amount");
          String time = jsonData.getString("time");

          DashboardData_Java dashboardData_java = new DashboardData_Java();
          dashboardData_java.setName(name);
          dashboardData_java.setNo(no);
          dashboardData_java.setQuantity(quantity);
          dashboardData_java.setAmount(amount);
          dashboardData_java.setTime(time);

          mDashboardDataList.add(dashboardData_java);
        }

      } catch (JSONException e) {
        Log.e(TAG, "onDownloadComplete: json exception"+e.getMessage() );
      }
    }
  }

  /**
   * Called on the UI thread with the parsed list and the status recorded by onDownloadComplete.
   */
  public interface OnDashboadDataAvailable{

    void onDashboadDataAvailable(List<DashboardData_Java> datas, GetRawData.DownloadStatus status);
  }
}
