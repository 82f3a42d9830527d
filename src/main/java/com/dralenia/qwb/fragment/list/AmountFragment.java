/*
 * Shows nearby strikers read from the t_striker cache under tfrom "3", and keeps that cache filled
 * from the server ten rows per page. The first load and each pull ask for page 0 and replace the
 * cached rows, while each load-more asks for the next page and appends. A new worker thread makes
 * the request and writes the rows through DataBaseDataManager. It then posts 20000 or 40000 to a
 * main-thread handler, which either requeries the cache into the adapter or shows the error. page,
 * isFlash, hasMore and errorMsg are shared between these threads.
 */
package com.dralenia.qwb.fragment.list;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.R;
import com.dralenia.qwb.adapter.OrderlyListAdapter;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.DetailPersonDialog;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;
import com.dralenia.qwb.utils.xlistview.XListView;

/**
 * 描述:附近打手钱最多的列表
 * Nearby strikers, paged from the server and cached in t_striker under tfrom "3".
 */
public class AmountFragment extends Fragment {
    private View view;

    /**
     * Zero-based page sent to the server; raised before each load-more and lowered again if that
     * load fails.
     */
    private int page = 0;
    /**
     * When true, the next save deletes the cached tfrom "3" rows before inserting.
     */
    private boolean isFlash = true;
    /**
     * Written on the worker thread and read by the handler to turn load-more on or off.
     */
    private boolean hasMore = true;

    private XListView fragment_amount_list;

    private DataBaseDataManager dataBaseDataManager;
    private OrderlyListAdapter orderlyListAdapter;
    private HttpDataManager httpDataManager;
    private MyPreference myPreference;
    /**
     * Set by the worker thread just before it posts 40000.
     */
    private String errorMsg;
    private IntentFilter intentFilter;
    private MyBroadcastReciver broadcastReciver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_amount, container, false);
        fragment_amount_list = (XListView) view.findViewById(R.id.fragment_amount_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dataBaseDataManager = DataBaseDataManager.getInstance(getActivity());
        httpDataManager = HttpDataManager.getInstance(getActivity());
        myPreference = MyPreference.getInstance(getActivity());
        intentFilter = new IntentFilter();
        intentFilter.addAction("onResume");
        if (null == broadcastReciver) {
            broadcastReciver = new MyBroadcastReciver();
        }
        // Registered on the activity, so onDestroy unregisters it there.
        getActivity().registerReceiver(broadcastReciver, intentFilter);
        fragment_amount_list.setPullRefreshEnable(true);
        // Load-more stays off until a reply shows a full page of ten.
        fragment_amount_list.setPullLoadEnable(false);
        fragment_amount_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        fragment_amount_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                isFlash = true;
                hasMore = true;
                page = 0;
                getData();
            }

            @Override
            public void onLoadMore() {
                page++;
                isFlash = false;
                getData();
            }
        });
        // Starts from whatever the cache holds, so rows saved earlier show before the network
        // replies.
        orderlyListAdapter = new OrderlyListAdapter(getActivity(), dataBaseDataManager.getStriker("3"));
        fragment_amount_list.setAdapter(orderlyListAdapter);
        fragment_amount_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog's values are read back from the clicked row's text views, so the item
                // layout must keep all nine of these ids filled.
                String striker_id = ((TextView) view.findViewById(R.id.item_orderlylist_striker_id_tv)).getText().toString();
                String name = ((TextView) view.findViewById(R.id.item_orderlylist_username_tv)).getText().toString();
                String collected_number = ((TextView) view.findViewById(R.id.item_orderlylist_collected_number_tv)).getText().toString();
                String comment_number = ((TextView) view.findViewById(R.id.item_orderlylist_comment_number_tv)).getText().toString();
                String num = ((TextView) view.findViewById(R.id.item_orderlylist_num_tv)).getText().toString();
                String note = ((TextView) view.findViewById(R.id.item_orderlylist_note_tv)).getText().toString();
                String hxid = ((TextView) view.findViewById(R.id.item_orderlylist_hxid_tv)).getText().toString();
                String url = ((TextView) view.findViewById(R.id.item_orderlylist_url_tv)).getText().toString();
                String type = ((TextView) view.findViewById(R.id.item_orderlylist_striker_type_tv)).getText().toString();
                new DetailPersonDialog(getActivity())
                        .builder(striker_id, name, num, note, collected_number, comment_number, hxid, url, type)
                        .show();
            }
        });
        // Cached rows are shown first, then a page-0 request refreshes them.
        setData();
        getData();
    }

    private void getData() {
        // Read on the UI thread when the request starts, so a later pull or load-more
        // changes neither the page it asks for nor how its rows are saved.
        final int requestPage = page;
        final boolean requestFlash = isFlash;
        // Each call starts its own thread, so overlapping requests can run and finish in any
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Asks for requestPage with ten rows per page.
                String result = httpDataManager.getNearbyStrikersList(
                        myPreference.getStrikerId(),
                        myPreference.getLng(),
                        myPreference.getLat(),
                        "" + requestPage,
                        "10",
                        "2",
                        myPreference.getCityID());
                JSONObject mJsonObject = JSONObject.parseObject(result);
                // A null parse result is reported as a network error.
                if (null != mJsonObject) {
                    if ("success".equals(mJsonObject.getString("starts"))) {
                        JSONArray jsonArray = mJsonObject.getJSONArray("respond");
                        // A short page ends paging: 7 rows sets hasMore false and the handler
                        // hides load-more, while exactly 10 keeps it on.
                        if (jsonArray.size() < 10) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        // Saved before the message is posted, so the handler's requery sees the
                        // new rows.
                        dataBaseDataManager.saveStriker(jsonArray, "3", requestFlash);
                        handler.sendEmptyMessage(20000);
                    } else {
                        errorMsg = mJsonObject.getString("error_msg");
                        // arg1 carries the page that failed so the handler can decide whether to
                        // give it back.
                        handler.obtainMessage(40000, requestPage, 0).sendToTarget();
                    }
                } else {
                    errorMsg = "网络异常";
                    handler.obtainMessage(40000, requestPage, 0).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment, and views are touched only there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("InlinedApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20000:
                    // Stops both indicators, since either a pull or a load-more may be running.
                    fragment_amount_list.setPullLoadEnable(hasMore);
                    setData();
                    fragment_amount_list.stopRefresh();
                    fragment_amount_list.stopLoadMore();
                    break;
                case 40000:
                    // A failed load-more gives its page back, unless a pull has restarted paging since.
                    if (msg.arg1 > 0 && page == msg.arg1) {
                        // For example, load-more raised page to 2 and failed: page drops to 1, so
                        // the next load-more asks for 2 again. A failed page 0 has arg1 0 and is
                        // left alone.
                        page--;
                    }
                    // A reply that comes after the fragment has left its activity has no screen to show on.
                    if (getActivity() == null) {
                        break;
                    }
                    // A missing or empty server message falls back to a generic one.
                    if (null != errorMsg && !"".equals(errorMsg)) {
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "未知错误", Toast.LENGTH_SHORT).show();
                    }
                    fragment_amount_list.stopRefresh();
                    fragment_amount_list.stopLoadMore();
                    break;
            }
        }
    };

    /**
     * Requeries the cache and hands the fresh cursor to the adapter, so the list shows what the
     * last save wrote.
     */
    private void setData() {
        orderlyListAdapter.changeCursor(dataBaseDataManager.getStriker("3"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != broadcastReciver) {
            getActivity().unregisterReceiver(broadcastReciver);
        }
    }

    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("onResume")) {
            }
        }
    }
}
