/*
 * Lists the user's not-signed orders from the local database in a pull-to-refresh list and updates
 * them from the server. Each load runs getData, which requests one page on a new thread, stores it
 * through saveMyOrder and posts 20000 on success or 40000 on failure. On the UI side, the handler
 * requeries the database into the adapter and stops both pull indicators. The fields page, isFlash
 * and hasMore are shared across these threads.
 */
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

public class MyNoSignOrderFragment extends Fragment{
	private View view;
	private XListView attendance_list;
	private int page=0;
	/**
	 * True for a pull or resume, false for a load-more. getData copies it per request and passes
	 * it to saveMyOrder.
	 */
	private boolean isFlash=true;
	private boolean hasMore=true;
	private MyPreference myPreference;
	private MyOrderAdapter myOrderAdapter;
	private DataBaseDataManager dataBaseDataManager;
	private String errorMsg;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@SuppressLint("InlinedApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20000:
				attendance_list.setPullLoadEnable(hasMore);
				setData();
				attendance_list.stopRefresh();
				attendance_list.stopLoadMore();
				break;
			case 40000:
				// A failed load-more gives its page back, unless a pull has restarted paging since.
				if (msg.arg1 > 0 && page == msg.arg1) {
					// Example: the user pulls up twice, so page is 2, and that request fails. arg1
					// and page are both 2, so page drops to 1 and the next pull-up asks for page 2
					// again.
					page--;
				}
				attendance_list.stopRefresh();
				attendance_list.stopLoadMore();
				break;
			default:
				break;
			}
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_attendance, container, false);
		attendance_list=(XListView) view.findViewById(R.id.attendance_list);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dataBaseDataManager=DataBaseDataManager.getInstance(getActivity());
		myPreference=MyPreference.getInstance(getActivity());
		attendance_list.setPullRefreshEnable(true);
		attendance_list.setPullLoadEnable(false);
		attendance_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		attendance_list.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				isFlash=true;
				hasMore=true;
				page=0;
				getData();
			}
			
			@Override
			public void onLoadMore() {
				// Must change before getData, which reads page and isFlash as it starts the worker.
				page++;
				isFlash=false;
				getData();
			}
		});
		// The adapter starts on the cached rows, so orders appear before any server reply.
		myOrderAdapter=new MyOrderAdapter(getActivity(),dataBaseDataManager.getMyOrder(HttpDataManager.ORDER_STATUS_NO_SIGN));
		attendance_list.setAdapter(myOrderAdapter);
		setData();
	}
	@Override
	public void onResume() {
		super.onResume();
		isFlash=true;
		// hasMore is left as it is here; the next successful reply sets it.
		page=0;
        getData();
	}
	
	private void getData(){
		// Read on the UI thread when the request starts, so a later pull or load-more
		// changes neither the page it asks for nor how its rows are saved.
		final int requestPage = page;
		final boolean requestFlash = isFlash;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String result=HttpDataManager.getInstance(getActivity()).getOrderList(myPreference.getStrikerId(),"", requestPage+"",HttpDataManager.ORDER_STATUS_NO_SIGN,myPreference.getCityID());
				JSONObject mjsonObject=JSONObject.parseObject(result);
				if(mjsonObject!=null){
					if("success".equals(mjsonObject.getString("starts"))){
						JSONArray jsonArray=mjsonObject.getJSONArray("respond");
						// Fewer than 10 rows means the last page. For example, 4 rows turn
						// load-more off, while a full 10 keep it on for another request.
						if(jsonArray.size()<10){
							hasMore=false;
						}else{
							hasMore=true;
						}
						dataBaseDataManager.saveMyOrder(jsonArray, HttpDataManager.ORDER_STATUS_NO_SIGN, requestFlash);
						handler.sendEmptyMessage(20000);
					}else{
						errorMsg=mjsonObject.getString("error_msg");
						// arg1 carries the page this request asked for, so the handler can tell
						// whether page still matches it.
						handler.obtainMessage(40000, requestPage, 0).sendToTarget();
					}
				}else{
					errorMsg="网络异常";
					handler.obtainMessage(40000, requestPage, 0).sendToTarget();
				}
			}
		}).start();
	}
	private void setData(){
		myOrderAdapter.changeCursor(dataBaseDataManager.getMyOrder(HttpDataManager.ORDER_STATUS_NO_SIGN));
	}
}
