/*
 * Lists orders of one status for the current striker and city, drawing rows from the local
 * database and reloading them from the server in pages. Pulling down or an "onResume" broadcast
 * restarts at page 0, while load-more asks for page + 1. getData snapshots the paging state, runs
 * the request on a new thread and stores the result. It then signals the handler, which requeries
 * the store and updates load-more, or on failure toasts an error and gives back the page.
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
import com.dralenia.qwb.adapter.PickupAdapter;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;
import com.dralenia.qwb.utils.xlistview.XListView;

/**
 * 待接单列表
 * 
 */
public class PickupFragment extends Fragment
{

	private XListView pickup_list;
	private MyBroadcastReciver broadcastReciver;
	private DataBaseDataManager dataBaseDataManager;
	private PickupAdapter pickupAdapter;
	private View view;

	private MyPreference myPreference;
	/** 列表的加载页数 */
	private int page = 0;
	/** 查询类型是否是刷新， true 刷新 ，false 加载更多 */
	private boolean isFlash = true;
	/** 是否还有更多数据 */
	private boolean hasMore = true;
	/**
	 * Last failure text, written by the worker thread before it posts 40000; the handler picks a
	 * fixed fallback when it is null or empty.
	 */
	private String errorMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_pickup, container, false);
		pickup_list = (XListView) view.findViewById(R.id.pickup_list);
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
		// Reused if already built, so the instance registered here is the one onDestroy later
		// unregisters.
		if (broadcastReciver == null)
		{
			broadcastReciver = new MyBroadcastReciver();
		}
		getActivity().registerReceiver(broadcastReciver, intentFilter);

		pickup_list.setPullRefreshEnable(true);
		// Turned on only after a successful reply shows a full page of 10 rows.
		pickup_list.setPullLoadEnable(false);
		pickup_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		pickup_list.setXListViewListener(new XListView.IXListViewListener()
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
				// page is raised before asking, so the request uses the new number; for example
				// page 3 becomes 4, and a failed reply brings it back to 3.
				page = page + 1;
				isFlash = false;
				getData();
			}
		});
		// Starts the adapter on whatever rows of this status the database already holds, so the
		// list is not empty while the first request runs.
		pickupAdapter = new PickupAdapter(
				getActivity(),
				dataBaseDataManager.getOrder(HttpDataManager.ORDER_STATUS_NOT_PICK_UP));
		pickup_list.setAdapter(pickupAdapter);

		setData();
		getData();
	}

	/**
	 * Fetches one page on a background thread and finishes with one message: 20000 after a save,
	 * or 40000 carrying the requested page in arg1.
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
				// The page number travels as a string; the striker id and city id are read from
				// preferences on the worker thread.
				String result = HttpDataManager.getInstance(getActivity()).getOrderList("",
						myPreference.getStrikerId(), "" + requestPage,
						HttpDataManager.ORDER_STATUS_NOT_PICK_UP, myPreference.getCityID());
				JSONObject mjsonObject = JSONObject.parseObject(result);
				if (null != mjsonObject)
				{
					if ("success".equals(mjsonObject.getString("starts")))
					{
						JSONArray jsonArray = mjsonObject.getJSONArray("respond");
						// Fewer than 10 rows marks the last page: a reply of 4 rows disables
						// load-more, and a reply of 10 keeps it on.
						if (jsonArray.size() < 10)
						{
							hasMore = false;
						} else
						{
							hasMore = true;
						}
						// Stored before the success message, so setData in the handler already
						// reads this page.
						dataBaseDataManager.saveOrder(jsonArray,
								HttpDataManager.ORDER_STATUS_NOT_PICK_UP, requestFlash);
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
	 * Points the adapter at a fresh query of this status; used on start-up and after every
	 * successful save.
	 */
	private void setData()
	{
		pickupAdapter.changeCursor(dataBaseDataManager
				.getOrder(HttpDataManager.ORDER_STATUS_NOT_PICK_UP));
	}

	/**
	 * Receives getData's results on the thread that owns it, where the list and toast calls are
	 * made.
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
				pickup_list.setPullLoadEnable(hasMore);
				setData();
				pickup_list.stopRefresh();
				pickup_list.stopLoadMore();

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
				// A failure toast shows the server's message when there is one, otherwise the
				// fixed fallback text.
				if (null != errorMsg && !"".equals(errorMsg))
				{
					Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
				} else
				{
					Toast.makeText(getActivity(), "未知错误", Toast.LENGTH_SHORT).show();
				}
				// Both spinners are stopped because the handler cannot tell whether a pull or a
				// load-more started this request.
				pickup_list.stopRefresh();
				pickup_list.stopLoadMore();
				break;
			}
		}
	};

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregisters from the activity it was registered on; the null check covers a destroy with
		// no receiver built.
		if (null != broadcastReciver)
		{
			getActivity().unregisterReceiver(broadcastReciver);
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Refetches from the first page, as a refresh does.
			if (intent.getAction().equals("onResume"))
			{
				isFlash = true;
				page = 0;
				getData();
			}
		}

	}
}
