/*
 * Lets the user search places by keyword within the city stored in MyPreference and return one of
 * them to the caller. A search starts from the search text view or the Enter key and goes to the
 * Baidu PoiSearch instance. Its listener refills the shared arrayList and refreshes the
 * SimpleAdapter. Tapping a row sends that row's name, address and coordinates back through
 * setResult, using the code the caller passed in. The search instance is created in onCreate and
 * released in onDestroy.
 */
package com.dralenia.qwb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dralenia.qwb.R;
import com.dralenia.qwb.utils.MyPreference;
import com.dralenia.qwb.utils.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoosePlaceActivity extends BaseActivity {

	private PoiSearch mPoiSearch;
	/**
	 * Backing list shared by the adapter, the search listener and the item-click handler; each
	 * element is a HashMap of string values keyed name, city, address, lat and lng.
	 */
	private ArrayList arrayList;
	private SimpleAdapter adapter;
	/**
	 * Result code given to setResult, taken from the starting intent's "code" extra, or 0 when
	 * that extra is absent.
	 */
	private int code;
	private ImageView activity_address_back_iv;
	private TextView activity_address_search_tv;
	private XListView activity_address_xlistview;
	private EditText activity_address_search_et;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_address);
		code = this.getIntent().getIntExtra("code", 0);
		activity_address_search_et = (EditText) findViewById(R.id.activity_address_search_et);
		activity_address_back_iv = (ImageView) findViewById(R.id.activity_address_back_iv);
		activity_address_search_tv = (TextView) findViewById(R.id.activity_address_search_tv);
		activity_address_xlistview = (XListView) findViewById(R.id.activity_address_xlistview);

		// listview适配器
		arrayList = new ArrayList();
		// Each row shows only the name and address keys; city, lat and lng stay in the map for the
		// click handler.
		adapter = new SimpleAdapter(this, arrayList,
				android.R.layout.simple_list_item_2, new String[] { "name",
						"address" }, new int[] { android.R.id.text1,
						android.R.id.text2 });
		// Pulling is turned off in both directions, since results come only from an explicit
		// search of page 0.
		activity_address_xlistview.setPullLoadEnable(false);
		activity_address_xlistview.setPullRefreshEnable(false);
		activity_address_xlistview.setAdapter(adapter);
		// listview的点击事件
		activity_address_xlistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						// 返回地址名称与经纬度
						HashMap<String, String> hashMap = (HashMap<String, String>) arrayList
								.get(position - 1);
						intent.putExtra("address", hashMap.get("address"));
						intent.putExtra("name", hashMap.get("name"));
						// lat and lng are the decimal strings built in onGetPoiResult, so the
						// caller receives String extras, not doubles.
						intent.putExtra("lat", hashMap.get("lat"));
						intent.putExtra("lng", hashMap.get("lng"));
						ChoosePlaceActivity.this.setResult(code, intent);
						ChoosePlaceActivity.this.finish();
					}
				});

		// 初始化搜索模块，注册事件监听
		mPoiSearch = PoiSearch.newInstance();
		OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				// 获取POI检索结果
				List<PoiInfo> addrList = result.getAllPoi();
				// Clearing first makes each search replace the previous results; when getAllPoi
				// gives null the list stays empty and the adapter shows no rows.
				arrayList.clear();
				if (addrList != null) {

					for (PoiInfo p : addrList) {// 列出所有的POI的经纬度和地址
						HashMap hashMap = new HashMap();
						hashMap.put("name", p.name);
						hashMap.put("city", p.city);
						hashMap.put("address", p.address);
						// Concatenating with an empty string turns the double coordinate into its
						// decimal text.
						hashMap.put("lat", p.location.latitude + "");
						hashMap.put("lng", p.location.longitude + "");
						arrayList.add(hashMap);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
				// 获取Place详情页检索结果
			}

			@Override
			public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

			}
		};
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

		// 搜索事件
		activity_address_search_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The city is read from MyPreference at click time, so a changed preference
				// applies to the next search; only page 0 is requested.
				mPoiSearch.searchInCity(new PoiCitySearchOption()
						.city(MyPreference.getInstance(ChoosePlaceActivity.this).getCity())
						.keyword(activity_address_search_et.getText()
								.toString()).pageNum(0));
			}
		});
		// 返回键的点击事件
		activity_address_back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChoosePlaceActivity.this.finish();
			}
		});
		// 键盘
		activity_address_search_et.setOnKeyListener(onKey);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放检索实例
		mPoiSearch.destroy();
	}

	/**
	 * As an instance field, this listener exists before onCreate attaches it to the search box. It
	 * runs the same search as the search button and returns true only for the Enter key, so every
	 * other key still reaches the EditText.
	 */
	View.OnKeyListener onKey = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean consumed = false;
			if (keyCode == KeyEvent.KEYCODE_ENTER) {// 设置回车键
				mPoiSearch.searchInCity(new PoiCitySearchOption()
						.city(MyPreference.getInstance(ChoosePlaceActivity.this).getCity())
						.keyword(activity_address_search_et.getText()
								.toString()).pageNum(0));
				consumed = true;
			}
			return consumed;
		}
	};
}
