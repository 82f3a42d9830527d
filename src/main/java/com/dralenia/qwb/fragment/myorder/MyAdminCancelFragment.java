package com.dralenia.qwb.fragment.myorder;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.R;
import com.dralenia.qwb.adapter.MyOrderAdapter;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;
import com.dralenia.qwb.utils.xlistview.XListView;

/**
 * Lists orders with status ORDER_STATUS_ADMIN_CANCEL. Pages are fetched in the background and
 * shown from the local database through a cursor adapter.
 */
public class MyAdminCancelFragment extends Fragment {

	private XListView attendance_list;
	private View view;

	private DataBaseDataManager dataBaseDataManager;
	private MyPreference myPreference;

	private MyOrderAdapter myOrderAdapter;

	private String errorMsg;

	private int page = 0;

	private boolean isFlash = true;
	private boolean hasMore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_attendance, container, false);
		attendance_list = (XListView) view.findViewById(R.id.attendance_list);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		dataBaseDataManager = DataBaseDataManager.getInstance(getActivity());
		myPreference = MyPreference.getInstance(getActivity());

		attendance_list.setPullRefreshEnable(true);
		// Load-more stays off until a fetch returns a full page (see the size check in getData).
		attendance_list.setPullLoadEnable(false);
		attendance_list.setOverScrollMode(View.OVER_SCROLL_NEVER);

		attendance_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				isFlash = true;
				hasMore = true;
				// Pull-to-refresh restarts from page 0 and sets isFlash, so the saved rows are
				// handled as a fresh first page.
				page = 0;
				getData();
			}

			@Override
			public void onLoadMore() {
				// The page advances before the request starts; getData reads page and isFlash as it
				// starts the worker.
				page++;
				isFlash = false;
				getData();
			}
		});

		myOrderAdapter = new MyOrderAdapter(getActivity(), dataBaseDataManager
				.getMyOrder(HttpDataManager.ORDER_STATUS_ADMIN_CANCEL));
		attendance_list.setAdapter(myOrderAdapter);
		
		setData();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches on every resume from the first page, as a refresh does.
		isFlash = true;
		page = 0;
		getData();
	}

	private void getData() {
		// Read on the UI thread when the request starts, so a later pull or load-more
		// changes neither the page it asks for nor how its rows are saved.
		final int requestPage = page;
		final boolean requestFlash = isFlash;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HttpDataManager.getInstance(getActivity()).getOrderList(
						myPreference.getStrikerId(), "", requestPage + "", HttpDataManager.ORDER_STATUS_ADMIN_CANCEL,
						myPreference.getCityID());
				JSONObject mjsonObject = JSONObject.parseObject(result);
				if (mjsonObject != null) {
					if ("success".equals(mjsonObject.getString("starts"))) {
						JSONArray jsonArray = mjsonObject.getJSONArray("respond");
						// A page counts as full at 10 rows. For example, 10 rows keeps load-more
						// on and 7 rows turns it off.
						if (jsonArray.size() < 10) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						// The rows are written on the worker thread before message 20000 asks the
						// handler to re-query them.
						dataBaseDataManager.saveMyOrder(jsonArray,  HttpDataManager.ORDER_STATUS_ADMIN_CANCEL, requestFlash);
						handler.sendEmptyMessage(20000);
					} else {
						errorMsg = mjsonObject.getString("error_msg");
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
	 * The Handler binds to the looper of the thread that builds the fragment, so the list is
	 * touched there rather than on the worker thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("InlinedApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On success, apply hasMore, reload the cursor, then end both spinners.
			case 20000:
				attendance_list.setPullLoadEnable(hasMore);
				setData();
				attendance_list.stopRefresh();
				attendance_list.stopLoadMore();
				break;
			// On failure the spinners end and the list keeps its current rows.
			case 40000:
				// A failed load-more gives its page back, unless a pull has restarted paging since.
				if (msg.arg1 > 0 && page == msg.arg1) {
					page--;
				}
				attendance_list.stopRefresh();
				attendance_list.stopLoadMore();
				break;
			default:
				break;
			}
		}
	};
	
	private void setData(){
		myOrderAdapter.changeCursor(dataBaseDataManager.getMyOrder(HttpDataManager.ORDER_STATUS_ADMIN_CANCEL));
	}
}
