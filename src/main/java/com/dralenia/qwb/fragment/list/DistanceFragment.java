/*
 * Shows a pull-to-refresh list that is always drawn from rows stored in the local database under
 * key "2", while a background thread pages through the server and saves each page there.
 * onCreateView inflates the list; onActivityCreated then wires the managers, listeners and
 * adapter, shows the stored rows and starts the first request. Pull-to-refresh resets page,
 * isFlash and hasMore, and load-more advances page. The worker thread writes hasMore and errorMsg,
 * and the handler on the main thread re-queries the database, turns load-more on or off from
 * hasMore and ends the list's refresh or load-more indicator.
 */
package com.dralenia.qwb.fragment.list;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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
 * 按距离排序的列表
 * 
 */
public class DistanceFragment extends Fragment
{
	private View view;
	
	private XListView fragment_distance_list;
	
	/**
	 * Zero-based page sent to the server: onRefresh sets it to 0, onLoadMore adds 1, and the
	 * handler's failure branch may step it back.
	 */
	private int page = 0;
	/**
	 * Passed on to saveStriker with each request: true for the first load and every pull, false
	 * for load-more.
	 */
	private boolean isFlash = true;
	/**
	 * Written by the worker thread from the size of the last page, then read by the handler to
	 * show or hide the load-more footer.
	 */
	private boolean hasMore = true;
	
	private IntentFilter intentFilter;
	private MyBroadcastReciver broadcastReciver;
	
	private MyPreference myPreference;
	private HttpDataManager httpDataManager;
	private DataBaseDataManager dataBaseDataManager;
	private OrderlyListAdapter orderlyListAdapter;
	
	/**
	 * Set by the worker thread just before it sends message 40000; if it is null or empty, the
	 * handler shows a generic message instead.
	 */
	private String errorMsg;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_distance, container, false);
		fragment_distance_list = ((XListView) view.findViewById(R.id.fragment_distance_list));
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The managers need the activity as a context, which getActivity supplies by this
		// callback.
		dataBaseDataManager = DataBaseDataManager.getInstance(getActivity());
		httpDataManager = HttpDataManager.getInstance(getActivity());
		myPreference = MyPreference.getInstance(getActivity());
		intentFilter = new IntentFilter();
		intentFilter.addAction("onResume");
		if(broadcastReciver == null)
		{
			broadcastReciver = new MyBroadcastReciver();
		}
		// The receiver is registered on the activity, so onDestroy has to unregister it from that
		// same activity.
		getActivity().registerReceiver(broadcastReciver, intentFilter);
		
		//XListViewd的设置
		fragment_distance_list.setPullRefreshEnable(true);
		// Load-more stays off until a successful reply brings back a full page of ten.
		fragment_distance_list.setPullLoadEnable(false);
		fragment_distance_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		fragment_distance_list.setXListViewListener(new XListView.IXListViewListener()
		{
			
			@Override
			public void onRefresh()
			{
				// A pull starts again from page 0 and marks its result as a fresh load for
				// saveStriker.
				isFlash = true;
				hasMore = true;
				page = 0;
				getData();
			}
			
			@Override
			public void onLoadMore()
			{
				// The page moves forward before the request goes out; if that request fails, the
				// handler's 40000 branch takes it back.
				page = page + 1;
				isFlash = false;
				getData();
			}
		});
		
		//适配器的设置
		orderlyListAdapter = new OrderlyListAdapter(getActivity(), dataBaseDataManager.getStriker("2"));
		fragment_distance_list.setAdapter(orderlyListAdapter);
		
		//点击监听
		fragment_distance_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The dialog's values come from the tapped row's text views, so they match what
				// that row displays.
				String name = ((TextView)view.findViewById(R.id.item_orderlylist_username_tv)).getText().toString();
				String collected_number = ((TextView)view.findViewById(R.id.item_orderlylist_collected_number_tv)).getText().toString();
				String comment_number = ((TextView)view.findViewById(R.id.item_orderlylist_comment_number_tv)).getText().toString();
				String num = ((TextView)view.findViewById(R.id.item_orderlylist_num_tv)).getText().toString();
				String note = ((TextView)view.findViewById(R.id.item_orderlylist_note_tv)).getText().toString();
				String hxid = ((TextView)view.findViewById(R.id.item_orderlylist_hxid_tv)).getText().toString();
				String url = ((TextView)view.findViewById(R.id.item_orderlylist_url_tv)).getText().toString();
				String striker_id = ((TextView)view.findViewById(R.id.item_orderlylist_striker_id_tv)).getText().toString();
				String type = ((TextView)view.findViewById(R.id.item_orderlylist_striker_type_tv)).getText().toString();
				new DetailPersonDialog(getActivity()).builder(striker_id, name, num, note, collected_number, comment_number, hxid, url, type).show();
			}
		});
		
		//获取数据
		setData();
		// The stored rows are shown first, and getData then asks for page 0 with isFlash still
		// true.
		getData();
	}
	
	private void getData()
	{
		// The network call runs off the main thread. Results reach the UI only through handler
		// messages 20000 (success) and 40000 (failure).
		// Read on the UI thread when the request starts, so a later pull or load-more
		// changes neither the page it asks for nor how its rows are saved.
		final int requestPage = page;
		final boolean requestFlash = isFlash;
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// Asks for ten rows per page; the size check below uses the same 10 to decide
				// whether this was the last page.
				String result = httpDataManager.getNearbyStrikersList(myPreference.getStrikerId(), 
						myPreference.getLng(), myPreference.getLat(), ""+requestPage, "10", "1",
						myPreference.getCityID());

				JSONObject mJsonObject = JSONObject.parseObject(result);
				// A null parse result is handled like a failed request, with a network-error
				// message.
				if(mJsonObject != null)
				{
					// Only the value "success" under the key "starts" counts as success; anything
					// else shows the server's error_msg.
					if("success".equals(mJsonObject.getString("starts")))
					{
						JSONArray jsonArray = mJsonObject.getJSONArray("respond");
						// Example: a reply with 10 rows keeps hasMore true and the footer on,
						// while 7 rows set it false and load-more is switched off.
						if(jsonArray.size() < 10)
						{
							hasMore = false;
						}
						else
						{
							hasMore = true;
						}
						// Rows are saved before the message is sent, so the handler's re-query
						// already sees them.
						dataBaseDataManager.saveStriker(jsonArray, "2", requestFlash);
						handler.sendEmptyMessage(20000);
					}
					else
					{
						errorMsg = mJsonObject.getString("error_msg");
						// arg1 holds the page this request asked for, so the handler can tell
						// whether page has changed since.
						handler.obtainMessage(40000, requestPage, 0).sendToTarget();
					}
				}
				else
				{
					errorMsg = "网络异常";
					handler.obtainMessage(40000, requestPage, 0).sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * The handler is created during field setup on the main thread, so handleMessage runs there
	 * and may touch the views.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler()
	{
		@SuppressLint("InlinedApi") public void handleMessage(android.os.Message msg)
		{
			switch(msg.what)
			{
			case 20000:	
				fragment_distance_list.setPullLoadEnable(hasMore);
				setData();
				// Both stop calls run, so whichever indicator the pull or the load-more started
				// gets ended.
				fragment_distance_list.stopRefresh();
				fragment_distance_list.stopLoadMore();
				break;
			case 40000:
				// A failed load-more gives its page back, unless a pull has restarted paging since.
				if (msg.arg1 > 0 && page == msg.arg1)
				{
					// Example: load-more moves page from 0 to 1 and its request fails with arg1 1,
					// so page goes back to 0; if a pull had already reset page to 0, then 0 is not
					// 1 and nothing changes.
					page--;
				}
				// A reply that comes after the fragment has left its activity has no screen to show on.
				if (getActivity() == null)
				{
					break;
				}
				if(errorMsg != null && !"".equals(errorMsg))
				{
					Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(getActivity(), "未知错误", Toast.LENGTH_SHORT).show();
				}
				fragment_distance_list.stopRefresh();
				fragment_distance_list.stopLoadMore();
				break;
			}
		};
	};
	
	private void setData()
	{
		// Re-reads every row under key "2" instead of appending, so each page getData has saved
		// shows up after one re-query.
		orderlyListAdapter.changeCursor(dataBaseDataManager.getStriker("2"));
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(broadcastReciver != null)
		{
			// Undoes the registration made in onActivityCreated.
			getActivity().unregisterReceiver(broadcastReciver);
		}
	}
	
	/**
	 * Receives broadcasts whose action is "onResume", the only action added to the filter.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals("onResume"))
			{
				
			}
		}
	}
}
