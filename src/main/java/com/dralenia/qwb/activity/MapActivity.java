/*
 * Centres a Baidu map on the coordinates passed in the intent, marks the spot with the launcher
 * icon, and forwards the activity's lifecycle to the MapView.
 */
package com.dralenia.qwb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dralenia.qwb.R;

/**
 * Shows the point given by the "Lat" and "Lng" extras, centred and marked.
 */
public class MapActivity extends BaseActivity {

	private MapView activity_map_mv;
	private TextView activity_map_back_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		activity_map_mv = (MapView) findViewById(R.id.activity_map_mv);
		activity_map_back_tv = (TextView) findViewById(R.id.activity_map_back_tv);

		// A missing extra defaults to 0, so an intent with neither extra centres the map on 0,0.
		LatLng point = new LatLng(getIntent().getDoubleExtra("Lat", 0), getIntent().getDoubleExtra("Lng", 0));
		BaiduMap baiduMap = activity_map_mv.getMap();
		// Only the centre is moved and the zoom level is left as it was. The marker is placed at
		// the same point.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		baiduMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)));

		activity_map_back_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The MapView has to be told about resume, pause and destroy. Without these calls its
	 * rendering would keep running out of step with the activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		activity_map_mv.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		activity_map_mv.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity_map_mv.onDestroy();
	}
}
