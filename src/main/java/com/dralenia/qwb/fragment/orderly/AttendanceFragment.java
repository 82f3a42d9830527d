/*
 * Keeps a pull-to-refresh, paged list of orders of one status in step with the server, showing
 * them from the local store. getData asks for one page on a new thread, saves the returned rows
 * through DataBaseDataManager and posts a message to the handler. The handler then requeries the
 * store, enables or disables load-more, and stops the list's spinners. page, isFlash and hasMore
 * are shared by the list listener, the "onResume" receiver, the worker thread and the handler.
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
import com.dralenia.qwb.adapter.AttendanceAdapter;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;
import com.dralenia.qwb.utils.xlistview.XListView;

/**
 * 考核订单列表
 * 
 */
public class AttendanceFragment extends Fragment
{

	private XListView attendance_list;
	private DataBaseDataManager dataBaseDataManager;
	private AttendanceAdapter attendanceAdapter;
	private View view;
	private MyBroadcastReciver broadcastReciver;
	private IntentFilter intentFilter;
	private MyPreference myPreference;
	/** 列表的加载页数 */
	private int page = 0;
	/** 查询类型是否是刷新， true 刷新 ，false 加载更多 */
	private boolean isFlash = true;
	/** 是否还有更多数据 */
	private boolean hasMore = true;
	/**
	 * Set by the worker thread just before it posts a failure message, and read by the handler to
	 * choose the toast text; a success leaves the last value in place.
	 */
	private String errorMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_attendance, container, false);
		attendance_list = (XListView) view.findViewById(R.id.attendance_list);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		dataBaseDataManager = DataBaseDataManager.getInstance(getActivity());
		myPreference = MyPreference.getInstance(getActivity());

		intentFilter = new IntentFilter();
		intentFilter.addAction("onResume");
		// Built only while still null, and kept in a field so onDestroy unregisters the same
		// instance that is registered here.
		if (broadcastReciver == null)
		{
			broadcastReciver = new MyBroadcastReciver();
		}
		getActivity().registerReceiver(broadcastReciver, intentFilter);

		attendance_list.setPullRefreshEnable(true);
		// Load-more stays off until a successful reply sets hasMore and the handler applies it.
		attendance_list.setPullLoadEnable(false);
		attendance_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		attendance_list.setXListViewListener(new XListView.IXListViewListener()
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
				// page moves forward before the request, so after the first screen (page 0) a
				// load-more asks for page 1; if that request fails, the handler steps page back.
				page = page + 1;
				isFlash = false;
				getData();
			}
		});
		// The adapter starts on a cursor over rows already stored for this status, so saved orders
		// show before any reply arrives.
		attendanceAdapter = new AttendanceAdapter(
				getActivity(),
				dataBaseDataManager.getOrder(HttpDataManager.ORDER_STATUS_NO_ORDER));
		attendance_list.setAdapter(attendanceAdapter);

		setData();
		getData();
	}

	private class MyBroadcastReciver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The broadcast reloads from the first page, as a refresh does.
			if (intent.getAction().equals("onResume"))
			{
				isFlash = true;
				page = 0;
				getData();
			}
		}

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
	 * Sends one request on a new thread and reports back only through handler messages: 20000
	 * after rows are saved, and 40000 with the requested page in arg1 on failure.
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
				// The page goes out as a decimal string made by concatenation, and the city comes
				// from the stored preferences.
				String result = HttpDataManager.getInstance(getActivity()).getOrderList("", "", ""
						+ requestPage, HttpDataManager.ORDER_STATUS_NO_ORDER, myPreference.getCityID());
				JSONObject mjsonObject = JSONObject.parseObject(result);
				if (null != mjsonObject)
				{
					if ("success".equals(mjsonObject.getString("starts")))
					{
						JSONArray jsonArray = mjsonObject.getJSONArray("respond");
						// A page with fewer than 10 rows is treated as the last one: 7 rows sets
						// hasMore false, and 10 rows sets it true.
						if (jsonArray.size() < 10)
						{
							hasMore = false;
						} else
						{
							hasMore = true;
						}
						// Rows are saved before the success message is sent, so the requery in
						// setData already sees them.
						dataBaseDataManager.saveOrder(jsonArray,
								HttpDataManager.ORDER_STATUS_NO_ORDER, requestFlash);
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
	 * Replaces the adapter's cursor with a fresh query of this status; runs at start-up and after
	 * each successful save.
	 */
	private void setData()
	{
		attendanceAdapter.changeCursor(dataBaseDataManager
				.getOrder(HttpDataManager.ORDER_STATUS_NO_ORDER));
	}

	/**
	 * Carries getData's results from the worker thread to the thread that owns this handler, where
	 * the list and toast calls are made.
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
				attendance_list.setPullLoadEnable(hasMore);
				setData();
				attendance_list.stopRefresh();
				attendance_list.stopLoadMore();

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
				if (null != errorMsg && !"".equals(errorMsg))
				{
					Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
				} else
				{
					Toast.makeText(getActivity(), "未知错误", Toast.LENGTH_SHORT).show();
				}
				// Both spinners are stopped because the message does not say whether a refresh or
				// a load-more failed.
				attendance_list.stopRefresh();
				attendance_list.stopLoadMore();
				break;
			}
		}
	};
}
