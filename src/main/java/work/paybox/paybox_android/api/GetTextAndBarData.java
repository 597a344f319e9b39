package work.paybox.paybox_android.api;

import android.graphics.Color;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import work.paybox.paybox_android.model.CubeStructure;
import work.paybox.paybox_android.model.TextAndBar;

/**
 * Loads the sales per category between start and end, through the request GetDashboardDetailData
 * sends with option "category", and returns one TextAndBar per category, each measured against
 * the largest sale.
 */
public class GetTextAndBarData extends AsyncTask<String, Void, List<TextAndBar>> {
  static final int bgColor = Color.parseColor("#F7F7F7");
  static final int progressColor = Color.parseColor("#3498db");

  private final OnDataReady mCallback;
  private GetRawData.DownloadStatus mDownloadStatus;

  public GetTextAndBarData(OnDataReady callback) {
    mCallback = callback;
  }

  /**
   * params: start, end.
   */
  @Override protected List<TextAndBar> doInBackground(String... params) {
    // Synchronous, so the cube is there when it returns; null when the request failed.
    CubeStructure cube = new GetDashboardDetailData(null).doInBackground("category", params[0], params[1]);
    if (cube == null) {
      mDownloadStatus = GetRawData.DownloadStatus.FAILED_OR_EMPTY;
      return null;
    }
    mDownloadStatus = GetRawData.DownloadStatus.OK;
    List<TextAndBar> list = new ArrayList<>();
    if (cube.getDataCount() == 0) {
      return list;
    }
    List<String> names = (List<String>) cube.getDimension(cube.getDimPos("name"));
    List<Float> values = (List<Float>) cube.getDimension(cube.getDimPos("value"));
    float max = 0;
    for (Float value : values) {
      max = Math.max(max, value);
    }
    for (int i = 0; i < names.size(); i++) {
      list.add(new TextAndBar(names.get(i), max, values.get(i), bgColor, progressColor));
    }
    return list;
  }

  @Override protected void onPostExecute(List<TextAndBar> data) {
    if (mCallback != null) {
      mCallback.onDataReady(data, mDownloadStatus);
    }
  }

  public interface OnDataReady {
    void onDataReady(List<TextAndBar> data, GetRawData.DownloadStatus status);
  }
}
