/*
 * Lists orders of one status for the stored striker id and city, reading rows from the local store
 * and refilling it page by page from the server. A pull, or an "onResume" broadcast on the
 * activity, restarts at page 0, and load-more asks for the next page. Each request runs on its own
 * thread, saves what it gets and posts 20000 or 40000 to the handler. The handler refreshes the
 * cursor and load-more state, or shows an error toast and undoes a failed page step.
 */
package com.dralenia.qwb.fragment.orderly;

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
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.R;
import com.dralenia.qwb.adapter.DeliveryAdapter;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;
import com.dralenia.qwb.utils.xlistview.XListView;

/**
 * 已接订单列表
 * 
 */
public class DeliveryFragment extends Fragment
{

	private XListView delivery_list;
	private DataBaseDataManager dataBaseDataManager;
	private DeliveryAdapter deliveryAdapter;
	private View view;
	private MyBroadcastReciver broadcastReciver;
	private MyPreference myPreference;

	/** 列表的加载页数 */
	private int page = 0;
	/** 查询类型是否是刷新， true 刷新 ，false 加载更多 */
	private boolean isFlash = true;
	/** 是否还有更多数据 */
	private boolean hasMore = true;
	/**
	 * Holds the server's error_msg or a fixed network text; the worker thread writes it before
	 * posting 40000 so the handler can read it.
	 */
	private String errorMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_delivery, container, false);
		delivery_list = (XListView) view.findViewById(R.id.delivery_list);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		dataBaseDataManager = DataBaseDataManager.getInstance(getActivity());
		myPreference = MyPreference.getInstance(getActivity());

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("onResume");
		// The receiver is created once and kept in a field so that onDestroy can unregister this
		// same object from the activity.
		if (broadcastReciver == null)
		{
			broadcastReciver = new MyBroadcastReciver();
		}
		getActivity().registerReceiver(broadcastReciver, intentFilter);

		delivery_list.setPullRefreshEnable(true);
		// Off at first; the success branch of the handler turns it on only when the last page held
		// at least 10 rows.
		delivery_list.setPullLoadEnable(false);
		delivery_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		delivery_list.setXListViewListener(new XListView.IXListViewListener()
		{

			@Override
			public void onRefresh()
			{
				isFlash = true;
				hasMore = true;
				page = 0;
				getData();
			}

			@Override
			public void onLoadMore()
			{
				// Example: after page 0 and page 1 have loaded, this asks for page 2, and a failed
				// reply makes the handler return page to 1.
				page = page + 1;
				isFlash = false;
				getData();
			}
		});
		// Opened on the stored rows of this status so the list is filled at once, before the
		// network request below finishes.
		deliveryAdapter = new DeliveryAdapter(
				getActivity(),
				dataBaseDataManager.getOrder(HttpDataManager.ORDER_STATUS_DISTRIBUTION));
		delivery_list.setAdapter(deliveryAdapter);

		setData();
		getData();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (null != broadcastReciver)
		{
			getActivity().unregisterReceiver(broadcastReciver);
		}
	}

	/**
	 * Snapshots page and isFlash, then fetches and stores one page off the UI thread; every
	 * outcome ends in exactly one handler message.
	 */
	private void getData()
	{
		// Read on the UI thread when the request starts, so a later pull or load-more
		// changes neither the page it asks for nor how its rows are saved.
		final int requestPage = page;
		final boolean requestFlash = isFlash;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Unlike the other lists, the second argument carries the striker id from
				// preferences, next to the page string and city id.
				String result = HttpDataManager.getInstance(getActivity()).getOrderList("",
						myPreference.getStrikerId(), "" + requestPage, HttpDataManager.ORDER_STATUS_DISTRIBUTION, myPreference.getCityID());
				JSONObject mjsonObject = JSONObject.parseObject(result);
				if (null != mjsonObject)
				{
					if ("success".equals(mjsonObject.getString("starts")))
					{
						JSONArray jsonArray = mjsonObject.getJSONArray("respond");
						// 10 rows is the full-page mark: 10 or more keeps load-more available, and
						// 3 rows turns it off.
						if (jsonArray.size() < 10)
						{
							hasMore = false;
						} else
						{
							hasMore = true;
						}
						// Saving happens before the message is sent, so the handler's requery
						// reflects the new page.
						dataBaseDataManager.saveOrder(jsonArray,
								HttpDataManager.ORDER_STATUS_DISTRIBUTION, requestFlash);
						handler.sendEmptyMessage(20000);
					} else
					{
						errorMsg = mjsonObject.getString("error_msg");
						handler.obtainMessage(40000, requestPage, 0).sendToTarget();
					}
				} else
				{
					errorMsg = "网络异常";
					handler.obtainMessage(40000, requestPage, 0).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Requeries the stored orders of this status and hands the new cursor to the adapter.
	 */
	private void setData()
	{
		deliveryAdapter.changeCursor(dataBaseDataManager
				.getOrder(HttpDataManager.ORDER_STATUS_DISTRIBUTION));
	}

	private class MyBroadcastReciver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Any "onResume" broadcast refetches from the first page, as a refresh does.
			if (intent.getAction().equals("onResume"))
			{
				isFlash = true;
				page = 0;
				getData();
			}
		}

	}

	/**
	 * Runs on the looper it was created with, so view updates from finished requests happen off
	 * the worker thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		@SuppressLint("InlinedApi")
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 20000:
				delivery_list.setPullLoadEnable(hasMore);
				setData();
				delivery_list.stopRefresh();
				delivery_list.stopLoadMore();

				break;
			case 40000:
				// A failed load-more gives its page back, unless a pull has restarted paging since.
				if (msg.arg1 > 0 && page == msg.arg1)
				{
					page--;
				}
				// A reply that comes after the fragment has left its activity has no screen to show on.
				if (getActivity() == null)
				{
					break;
				}
				// An empty or missing server message falls back to a fixed text, so a failure
				// always shows a toast while the fragment is attached.
				if (null != errorMsg && !"".equals(errorMsg))
				{
					Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
				} else
				{
					Toast.makeText(getActivity(), "未知错误", Toast.LENGTH_SHORT).show();
				}
				// Both spinners are stopped, since either a pull or a load-more may have started
				// this request.
				delivery_list.stopRefresh();
				delivery_list.stopLoadMore();
				break;
			}
		}
	};
}
