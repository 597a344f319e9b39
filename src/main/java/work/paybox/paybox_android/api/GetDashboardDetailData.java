/*
 * Requests category detail figures for a period and converts the response into a CubeStructure,
 * typing the value column as float and count as integer. doInBackground posts a JSON query through
 * GetRawData on its own background thread, or uses random mock data when enableSendRequest is
 * false. Either way, onDownloadComplete stores the parsed cube, and onPostExecute passes it with
 * the status to the callback.
 */
package work.paybox.paybox_android.api;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import work.paybox.paybox_android.Utility.RandomMockupJson;
import work.paybox.paybox_android.Utility.UtilityMethod;
import work.paybox.paybox_android.model.CubeStructure;

public class GetDashboardDetailData extends AsyncTask<String, Void, CubeStructure>
    implements GetRawData.OnDownloadComplete {
  private Boolean enableSendRequest = true;

  private OnDataReady mCallback;

  private String apiServer = "http://203.0.113.10:8081";

  private GetRawData.DownloadStatus mDownloadStatus;
  private CubeStructure cubeStructure;

  public GetDashboardDetailData(OnDataReady callback) {
    mCallback = callback;
  }

  /**
   * The request path reads option, start and end from indexes 0 to 2, and the mock path reads no
   * parameters.
   */
  @Override protected CubeStructure doInBackground(String... params) {
    if (!enableSendRequest) {
      String jsonData = RandomMockupJson.getMockupCategoryDetail();
      onDownloadComplete(jsonData, GetRawData.DownloadStatus.OK);
    } else {

      JSONObject jsonObject = new JSONObject();
      try {
        String option = params[0];
        String start = params[1];
        String end = params[2];
        jsonObject.put("option", option);
        jsonObject.put("start", start);
        jsonObject.put("end", end);
        jsonObject.put("agg", "count,sum");
        // Renames sum to value and keeps count; these are the two column names that
        // onDownloadComplete types.
        JSONObject nameMap = new JSONObject();
        nameMap.put("sum", "value");
        nameMap.put("count", "count");

        jsonObject.put("nameMap", nameMap);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      String destinationUri = UtilityMethod.createMobileURI("/dashboard/getcategorydetaildata");

      GetRawData getRawData = new GetRawData(this);
      getRawData.setHeaderAndValue(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
      getRawData.setJsonContent(jsonObject);
      getRawData.setRequestMethod("POST");
      // Synchronous, so cubeStructure is set before the return below reads it.
      getRawData.runInSameThread(destinationUri);
    }
    return cubeStructure;
  }

  @Override protected void onPostExecute(CubeStructure data) {
    if (mCallback != null) {
      mCallback.onDataReady(data, mDownloadStatus);
    }
  }

  /**
   * On failure cubeStructure keeps its earlier value, null for a new task, while the callback
   * still receives the failing status.
   */
  @Override public void onDownloadComplete(String data, GetRawData.DownloadStatus status) {
    mDownloadStatus = status;
    if (mDownloadStatus != GetRawData.DownloadStatus.OK) {
      return;
    }

    Map<String, CubeStructure.DataType> dataType = new HashMap<String, CubeStructure.DataType>();
    dataType.put("value", CubeStructure.DataType.TYPE_FLOAT);
    dataType.put("count", CubeStructure.DataType.TYPE_INTEGER);

    cubeStructure = CubeStructure.newInstance(data, dataType);
  }

  public interface OnDataReady {
    void onDataReady(CubeStructure data, GetRawData.DownloadStatus status);
  }
}
