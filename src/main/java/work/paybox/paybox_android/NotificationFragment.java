/*
 * Shows the user's notifications in a pull-to-refresh list. After the view is created, and on each
 * swipe, it requests the notifications endpoint with the session token headers. The reply comes
 * back in onDownloadComplete, which turns the JSON array into NotificationItemHolder rows and
 * installs a fresh NotificationAdapter. Tapping or deleting a row forwards the notification id to
 * Api.INSTANCE.
 */
package work.paybox.paybox_android;

import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import work.paybox.paybox_android.adapter.NotificationAdapter;
import work.paybox.paybox_android.api.Api;
import work.paybox.paybox_android.api.GetRawData;
import work.paybox.paybox_android.model.NotificationItemHolder;

public class NotificationFragment extends Fragment implements GetRawData.OnDownloadComplete {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout swipeContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up after super, through getView, which is set by now.
        swipeContainer = getView().findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNotificationList();
            }
        });
        mRecyclerView = getView().findViewById(R.id.notification_list);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The first load happens here; onResume does not reload.
        loadNotificationList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadNotificationList() {

        // Replaces this thread's StrictMode policy with one that permits everything, which the
        // read and delete calls of the rows below rely on. The check passes on every API level
        // above 9.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The answer turns the refresh spinner off, whatever its status.
        swipeContainer.setRefreshing(true);

        GetRawData mGetRawData = new GetRawData(this);
        mGetRawData.setHeaderAndValue(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
        String url = Api.INSTANCE.getBaseMobileURL() + "/notifications";
        mGetRawData.execute(url);
    }

    /**
     * Stops the spinner and builds a new adapter each time, replacing the previous one rather than
     * updating it.
     */
    private void setData(ArrayList<NotificationItemHolder> pItemsList) {

        swipeContainer.setRefreshing(false);

        mRecyclerView = getView().findViewById(R.id.notification_list);
        NotificationAdapter adapter = new NotificationAdapter(pItemsList, new NotificationAdapter.ItemActionListener() {
            @Override
            public void onItemClick(NotificationItemHolder itemHolder) {
                // A click marks the notification read by id, and a delete removes it by id.
                Api.INSTANCE.setNotificationRead(itemHolder.id);
            }

            @Override
            public void onItemDelete(NotificationItemHolder itemHolder) {
                Api.INSTANCE.deleteNotificationRead(itemHolder.id);
            }

            @Override
            public void onItemRead(NotificationItemHolder itemHolder) {
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onDownloadComplete(String data, GetRawData.DownloadStatus status) {
        // An answer that arrives after the user left this screen has no list to fill.
        if (getView() == null) {
            return;
        }
        if (status == GetRawData.DownloadStatus.OK) {
            try {
                // The reply must be a top-level JSON array. Each element needs id, title, message,
                // type, is_readed and created, or a JSONException is thrown.
                JSONArray notificationSummary = new JSONArray(data);

                int n = notificationSummary.length();
                ArrayList<NotificationItemHolder> notificationItemList = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    JSONObject object = (JSONObject) notificationSummary.get(i);

                    // The list position i comes first, and type is passed twice, with an empty
                    // string between the two.
                    NotificationItemHolder itemHolder = new NotificationItemHolder(
                            i,
                            object.getInt("id"),
                            object.getString("title"),
                            object.getString("message"),
                            object.getString("type"),
                            "",
                            object.getString("type"),
                            object.getBoolean("is_readed"),
                            object.getString("created")
                    );
                    notificationItemList.add(itemHolder);
                }

                setData(notificationItemList);
            } catch (JSONException e) {
                // On malformed JSON, an empty list replaces the current one, which also stops the
                // spinner, and the error is logged under the tag "Noti".
                setData(new ArrayList<NotificationItemHolder>());
                Log.e("Noti", "onDownloadComplete: " + "json exception" + e.getMessage());
            }
        } else {
            swipeContainer.setRefreshing(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
