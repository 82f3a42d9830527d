/*
 * Lists the user's saved receiving addresses from the local database, keeps them in sync with the
 * server page by page, and can delete an entry or hand one back to the caller. Network calls run
 * on plain threads. getData fetches a page, saves it through DataBaseDataManager and signals the
 * handler, which re-reads the cursor into CommonAddressAdapter on the UI thread. A successful
 * delete likewise triggers a reload from page 0. The fields page, isFlash and hasMore carry paging
 * state between the list callbacks, the worker threads and the handler, and picking a row returns
 * data only when a "code" extra was supplied.
 */
package com.dralenia.qwb.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.R;
import com.dralenia.qwb.adapter.CommonAddressAdapter;
import com.dralenia.qwb.bean.User;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;
import com.dralenia.qwb.utils.xlistview.XListView;

public class CommonAddressActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView activity_address_back_iv;
	private Button activity_address_add_btn;
	private MyPreference myPreference;
	private DataBaseDataManager dataBaseDataManager;
	private CommonAddressAdapter commonAddressAdapter;
	private XListView activity_address_xlistview;
	private HttpDataManager httpDataManager;
	private User user;
	/**
	 * Zero-based server page for the next request; onLoadMore advances it, and a refresh, a resume
	 * or a delete resets it to 0.
	 */
	private int page = 0;
	/**
	 * Passed to saveCommonAddress with each request; it is true for page-0 loads and false for
	 * load-more.
	 */
	private boolean isFlash = true;
	/**
	 * Set by the worker thread from the page size, then applied by the handler to enable or
	 * disable load-more.
	 */
	private boolean hasMore = true;
	private Intent intent;
	/**
	 * Written by the worker thread just before it posts 40000, then shown by the handler as a
	 * toast.
	 */
	private String errorMsg;
	/**
	 * Holds -1 when the starting intent has no "code" extra, which turns off returning a picked
	 * address.
	 */
	private int code;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		dataBaseDataManager = DataBaseDataManager.getInstance(this);
		myPreference = MyPreference.getInstance(this);
		httpDataManager = HttpDataManager.getInstance(this);
		user = dataBaseDataManager.getUser();
		code = getIntent().getIntExtra("code", -1);
		activity_address_back_iv = (ImageView) findViewById(R.id.activity_address_back_iv);
		activity_address_add_btn = (Button) findViewById(R.id.activity_address_add_btn);
		activity_address_xlistview = (XListView) findViewById(R.id.activity_address_xlistview);
		activity_address_back_iv.setOnClickListener(this);
		activity_address_add_btn.setOnClickListener(this);
		activity_address_xlistview.setPullRefreshEnable(true);
		activity_address_xlistview.setPullLoadEnable(false);
		activity_address_xlistview
				.setOverScrollMode(View.OVER_SCROLL_NEVER);
		activity_address_xlistview
				.setXListViewListener(new XListView.IXListViewListener() {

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
		// listview的长点击事件
		activity_address_xlistview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The address ID is read from a TextView in the row layout rather than
						// from the cursor.
						final String addressID = ((TextView) view
								.findViewById(R.id.item_common_id_place))
								.getText().toString();
						String[] items = { "删除该条常用地址" };
						new AlertDialog.Builder(CommonAddressActivity.this)
								.setItems(items,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The delete request runs off the UI thread. The
												// handler gets 20001 when "starts" holds "success",
												// and 40001 for any other value or an unparseable
												// reply.
												new Thread(new Runnable() {

													@Override
													public void run() {
														String result = httpDataManager
																.deleteReceiveAddress(
																		myPreference
																				.getUserId(),
																		user.userTypeId,
																		addressID);
														JSONObject jsonObject = JSON
																.parseObject(result);
														if (jsonObject != null) {
															if ("success"
																	.equals(jsonObject
																			.getString("starts"))) {
																handler.sendEmptyMessage(20001);
															} else {
																handler.sendEmptyMessage(40001);
															}
														} else {
															handler.sendEmptyMessage(40001);
														}
													}
												}).start();
											}
										}).setCancelable(true).show();
						return true;
					}
				});
		// 点击选地址
		activity_address_xlistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// With code -1 a tap does nothing, so the screen is then used only for
						// browsing and deleting.
						if (code != -1) {
							// Every returned value comes from the row's TextViews, so each one is
							// whatever text the adapter bound, lat and lng included as strings.
							String address = ((TextView) view
									.findViewById(R.id.item_common_detail_address_place))
									.getText().toString();
							String name = ((TextView) view
									.findViewById(R.id.item_common_address_name))
									.getText().toString();
							String pcd = ((TextView) view
									.findViewById(R.id.item_common_pcd_place))
									.getText().toString();
							String tel = ((TextView) view
									.findViewById(R.id.item_common_address_tel))
									.getText().toString();
							String lat = ((TextView) view
									.findViewById(R.id.item_common_lat_place))
									.getText().toString();
							String lng = ((TextView) view
									.findViewById(R.id.item_common_lng_place))
									.getText().toString();
							Intent intent = new Intent();
							intent.putExtra("address", address);
							intent.putExtra("pcd", pcd);
							intent.putExtra("name", name);
							intent.putExtra("tel", tel);
							intent.putExtra("lat", lat);
							intent.putExtra("lng", lng);
							CommonAddressActivity.this.setResult(code, intent);
							CommonAddressActivity.this.finish();
						}
					}
				});
		// The adapter starts on the rows already in the database, so the list shows before any
		// network reply arrives.
		commonAddressAdapter = new CommonAddressAdapter(this,
				dataBaseDataManager.getCommonAddress());
		activity_address_xlistview.setAdapter(commonAddressAdapter);
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so entries added in AddCommonAddressActivity appear on return. It
		// starts from the first page, as a refresh does.
		isFlash = true;
		page = 0;
		getData();
	}

	private void setData() {
		// Swaps in a fresh database cursor; it is called only from onCreate and the handler, both
		// of which run on the UI thread.
		commonAddressAdapter.changeCursor(dataBaseDataManager.getCommonAddress());
	}

	private void getData() {
		// Read on the UI thread when the request starts, so a later pull or load-more
		// changes neither the page it asks for nor how its rows are saved.
		final int requestPage = page;
		final boolean requestFlash = isFlash;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = httpDataManager.listReceiveAddress(
						myPreference.getUserId(), user.userTypeId, requestPage + "");
				JSONObject jsonObject = JSON.parseObject(result);
				if (jsonObject != null) {
					if ("success".equals(jsonObject.getString("starts"))) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("respond");
						// A page with fewer than 10 rows is taken as the last one. For example, 7
						// rows set hasMore to false and the handler then disables load-more, while
						// exactly 10 rows keep it on.
						if (jsonArray.size() < 10) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						// The save happens on the worker thread before the UI is told, so setData
						// in the handler reads the rows just stored.
						dataBaseDataManager.saveCommonAddress(jsonArray,
								requestFlash);
						handler.sendEmptyMessage(20000);
					} else {
						errorMsg = jsonObject.getString("error_msg");
						// arg1 carries the page this request asked for, which lets the handler
						// undo the load-more increment.
						handler.obtainMessage(40000, requestPage, 0).sendToTarget();
					}
				} else {
					// A null parse result is reported with a fixed network-error message.
					errorMsg = "网络异常";
					handler.obtainMessage(40000, requestPage, 0).sendToTarget();
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("InlinedApi")
		@Override
		public void handleMessage(Message msg) {
			// Codes 20000 and 40000 answer getData, and codes 20001 and 40001 answer a delete.
			switch (msg.what) {
			case 20000:
				CommonAddressActivity.this.activity_address_xlistview.setPullLoadEnable(hasMore);
				setData();
				activity_address_xlistview.stopRefresh();
				activity_address_xlistview.stopLoadMore();
				break;
			case 20001:
				// Reloads from the first page so the deleted row disappears once it is saved.
				isFlash = true;
				page = 0;
				getData();
				break;
			case 40000:
				// A failed load-more gives its page back, unless a pull has restarted paging since.
				if (msg.arg1 > 0 && page == msg.arg1) {
					// Example: load-more moves page from 1 to 2 and that request fails. arg1 is 2
					// and page is still 2, so page goes back to 1 and the next load-more asks for
					// page 2 again. If a pull happened in between, page is 0 and is left alone.
					page--;
				}
				if (errorMsg != null && !"".equals(errorMsg)) {
					Toast.makeText(CommonAddressActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CommonAddressActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
				}
				// Both indicators are stopped because the failed request may have come from either
				// a pull or a load-more.
				activity_address_xlistview.stopRefresh();
				activity_address_xlistview.stopLoadMore();
				break;
			case 40001:
				Toast.makeText(CommonAddressActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_address_back_iv:
			finish();
			break;
		case R.id.activity_address_add_btn:
			// Started without awaiting a result.
			intent = new Intent(CommonAddressActivity.this,
					AddCommonAddressActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
