/*
 * Fetches time-bucketed count and sum figures for a chart and turns them into a ChartStructure.
 * doInBackground either builds cached random rows or posts a JSON query through GetRawData on the
 * same background thread. Both paths hand the text to onDownloadComplete, which parses rows into
 * items with local times and stores the result in chartStructure. onPostExecute then passes that
 * field and the status to the callback. enableSendRequest starts true, selecting the request path.
 */
package work.paybox.paybox_android.api;

import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import work.paybox.paybox_android.Utility.RandomMockupJson;
import work.paybox.paybox_android.Utility.UtilityMethod;
import work.paybox.paybox_android.model.ChartStructure;
import work.paybox.paybox_android.model.ChartStructureInnerItem;

public class GetChartData extends AsyncTask<String, Void, ChartStructure>
    implements GetRawData.OnDownloadComplete {

  /**
   * Static cache of mock payloads keyed by params[7], used only on the mock path and never
   * cleared.
   */
  private static HashMap<String, String> jsonTest = new HashMap<String, String>();

  private Boolean enableSendRequest = true;

  private OnChartDataReady mCallback;

  private GetRawData.DownloadStatus mDownloadStatus;

  private ChartStructure chartStructure;

  private JSONObject jsonContent;

  private String apiServer = "http://203.0.113.10:8081";
  private String requestMethod = "GET";

  private String mode = ChartStructure.LAST_7_DAYS_MODE;

  public GetChartData(OnChartDataReady callback) {
    mCallback = callback;
  }

  /**
   * Setting a body switches the method to POST, and nothing on this instance switches it back to
   * GET.
   */
  public void setJsonContent(JSONObject json) {
    requestMethod = "POST";
    this.jsonContent = json;
  }

  /**
   * Delivers the field rather than the parameter; both hold the same object because doInBackground
   * returns that field.
   */
  @Override protected void onPostExecute(ChartStructure data) {
    if (mCallback != null) {
      mCallback.onChartDataReady(chartStructure, mDownloadStatus);
    }
  }

  private String createURI(String categoryUrl) {
    return Api.INSTANCE.getBaseMobileURL() + categoryUrl;
  }

  /**
   * Expects mode, start, end and granularity at indexes 0 to 3. The mock path also needs row
   * count, start time, end time and cache key at indexes 4 to 7, and a non-numeric row count
   * throws NumberFormatException.
   */
  @Override protected ChartStructure doInBackground(String... params) {
    mode = params[0];
    String start = params[1];
    String end = params[2];
    String gran = params[3];

    if (!enableSendRequest) {
      int mockupRows = Integer.parseInt(params[4]);
      String startTime = params[5];
      String endTime = params[6];
      String cacheKey = params[7];

      if (!jsonTest.containsKey(cacheKey)) {
        HashMap<String, String> schema = new HashMap<String, String>();
        schema.put("sum", "int:20;600");
        schema.put("count", "int:2;100");
        // Parts are joined with semicolons, and the end part is dropped when endTime is empty:
        // gran hour, start 08:00 and empty end give datetime:order;hour;08:00.
        schema.put("time", "datetime:order;"+gran+";"+startTime+(endTime.equals("") ? "" : ";"+endTime));

        String mockupJson = "{\"status\":\"success\", \"rows\": " + RandomMockupJson.getJsonArrayMockup(schema, mockupRows)
            + "}";

        jsonTest.put(cacheKey, mockupJson);
      }
      onDownloadComplete(jsonTest.get(cacheKey), GetRawData.DownloadStatus.OK);
    } else {

      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("agg", "count,sum");
        jsonObject.put("gran", gran);
        jsonObject.put("start", start);
        jsonObject.put("end", end);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // Goes through setJsonContent so that requestMethod is POST before it is given to
      // GetRawData.
      this.setJsonContent(jsonObject);

      String uri = createURI("/dashboard/getdata");
      GetRawData getRawData = new GetRawData(this);
      getRawData.setHeaderAndValue(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
      getRawData.setJsonContent(jsonContent);
      getRawData.setRequestMethod(requestMethod);
      // Runs synchronously, so onDownloadComplete has already set chartStructure when the return
      // below reads it.
      getRawData.runInSameThread(uri);
    }
    return chartStructure;
  }

  /**
   * A non-OK status leaves chartStructure unchanged, which is null on a fresh task. A status field
   * other than success gives a structure with raw data and mode but no items, and a JSONException
   * mid-array keeps the items added so far.
   */
  @Override public void onDownloadComplete(String data, GetRawData.DownloadStatus status) {
    this.mDownloadStatus = status;
    if (mDownloadStatus == GetRawData.DownloadStatus.OK) {
      ChartStructure chartData = new ChartStructure();
      chartData.setRawData(data);
      chartData.setMode(mode);

      try {
        JSONObject jObj = new JSONObject(data);

        if (jObj.getString("status").equals("success")) {
          JSONArray rows = jObj.getJSONArray("rows");
          for (int i = 0; i < rows.length(); i++) {
            JSONObject currentRow = rows.getJSONObject(i);

            ChartStructureInnerItem item = new ChartStructureInnerItem();
            item.setTime(UtilityMethod.utfTimeToLocalTime(currentRow.getString("time")));
            item.setCount(currentRow.getString("count"));
            item.setSum(currentRow.getString("sum"));

            chartData.addNewItem(item);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      chartStructure = chartData;
    }
  }

  public interface OnChartDataReady {
    void onChartDataReady(ChartStructure chartData, GetRawData.DownloadStatus status);
  }
}
