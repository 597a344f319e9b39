package work.paybox.paybox_android.api;

import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import work.paybox.paybox_android.Utility.UtilityMethod;
import work.paybox.paybox_android.model.TextAndBar;

/**
 * Loads the sales per category between start and end and returns one TextAndBar per category,
 * each measured against the largest sale.
 */
public class GetTextAndBarData extends AsyncTask<String, Void, List<TextAndBar>>
    implements GetRawData.OnDownloadComplete {
  private static final String TAG = "GetTextAndBarData";
  static final int bgColor = Color.parseColor("#F7F7F7");
  static final int progressColor = Color.parseColor("#3498db");

  private List<TextAndBar> mList;
  private final OnDataReady mCallback;
  private GetRawData.DownloadStatus mDownloadStatus;

  public GetTextAndBarData(OnDataReady callback) {
    mCallback = callback;
  }

  /**
   * params: start, end.
   */
  @Override protected List<TextAndBar> doInBackground(String... params) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("option", "category");
      jsonObject.put("start", params[0]);
      jsonObject.put("end", params[1]);
      jsonObject.put("agg", "count,sum");
      JSONObject nameMap = new JSONObject();
      nameMap.put("sum", "value");
      nameMap.put("count", "count");
      jsonObject.put("nameMap", nameMap);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    GetRawData getRawData = new GetRawData(this);
    getRawData.setHeaderAndValue(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
    getRawData.setJsonContent(jsonObject);
    getRawData.setRequestMethod("POST");
    // Synchronous, so mList is set before it is returned.
    getRawData.runInSameThread(UtilityMethod.createMobileURI("/dashboard/getcategorydetaildata"));
    return mList;
  }

  @Override protected void onPostExecute(List<TextAndBar> data) {
    if (mCallback != null) {
      mCallback.onDataReady(data, mDownloadStatus);
    }
  }

  @Override public void onDownloadComplete(String data, GetRawData.DownloadStatus status) {
    mDownloadStatus = status;
    if (mDownloadStatus == GetRawData.DownloadStatus.OK) {
      mList = new ArrayList<>();
      try {
        JSONArray rows = new JSONObject(data).getJSONArray("rows");
        float max = 0;
        for (int i = 0; i < rows.length(); i++) {
          max = Math.max(max, (float) rows.getJSONObject(i).getDouble("value"));
        }
        for (int i = 0; i < rows.length(); i++) {
          JSONObject row = rows.getJSONObject(i);
          mList.add(new TextAndBar(row.getString("name"), max, (float) row.getDouble("value"),
              bgColor, progressColor));
        }
      } catch (JSONException e) {
        Log.e(TAG, "onDownloadComplete: json exception" + e.getMessage());
      }
    }
  }

  public interface OnDataReady {
    void onDataReady(List<TextAndBar> data, GetRawData.DownloadStatus status);
  }
}
