/*
 * Binds each cursor row of an order to a card showing pickup and delivery addresses, the fee, the
 * time and the distance from the position stored in MyPreference to both points. Buttons on the
 * card open MapActivity at either point or DetailOrderActivity for the order. The grab button asks
 * for confirmation, then sends a rush-order request on a worker thread. That thread reports only
 * through handler messages, with errorMsg as the field it writes for the handler to read, and on
 * success the handler sends an onResume broadcast.
 */
package com.dralenia.qwb.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dralenia.qwb.R;
import com.dralenia.qwb.activity.DetailOrderActivity;
import com.dralenia.qwb.activity.MapActivity;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;

import java.text.DecimalFormat;

public class AttendanceAdapter extends SimpleCursorAdapter {
	/**
	 * The same cursor object the superclass holds; the constructor and swapCursor set both
	 * together.
	 */
	private Cursor data;
	private Context context;
	private MyPreference myPreference;
	private HttpDataManager httpDataManager;
	/**
	 * Non-null only between a 10000 and a 10001 message, so a second grab while one is running
	 * does not open a second dialog.
	 */
	private ProgressDialog mProgressDialog = null;
	private String errorMsg;

	public AttendanceAdapter(Context context, Cursor cardData) {
		super(context, R.layout.item_attendance, cardData, new String[] {}, new int[] {}, 0);
		this.data = cardData;
		this.context = context;
		myPreference = MyPreference.getInstance(context);
		httpDataManager = HttpDataManager.getInstance(context);
	}

	/**
	 * The cursor is kept here, as in the constructor, because getCount and getView read it directly.
	 */
	@Override
	public Cursor swapCursor(Cursor data) {
		this.data = data;
		return super.swapCursor(data);
	}

	@Override
	public int getCount() {
		// A null cursor reports no rows.
		return data != null ? data.getCount() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// moveToFirst fails when there are no rows, so an empty cursor gives no view; otherwise
		// the row position is set further down.
		if (data == null || !data.moveToFirst()) {
			return null;
		}
		// super.getView reuses convertView or inflates item_attendance; with empty from and to
		// arrays it binds no columns itself.
		View v = super.getView(position, convertView, parent);
		ViewHolder holder;
		// A fresh view gets its holder here; a recycled convertView already carries one set by
		// this branch.
		if (convertView == null) {
			holder = new ViewHolder();
			holder.item_attendance_get_address_tv = (TextView) v.findViewById(R.id.item_attendance_get_address_tv);
			holder.item_attendance_get_distance_tv = (TextView) v.findViewById(R.id.item_attendance_get_distance_tv);
			holder.item_attendance_send_address_tv = (TextView) v.findViewById(R.id.item_attendance_send_address_tv);
			holder.item_attendance_sent_distance_tv = (TextView) v.findViewById(R.id.item_attendance_sent_distance_tv);
			holder.item_attendance_pricenum_tv = (TextView) v.findViewById(R.id.item_attendance_pricenum_tv);
			holder.item_attendance_timenum_tv = (TextView) v.findViewById(R.id.item_attendance_timenum_tv);
			holder.item_attendance_order_sn_tv = (TextView) v.findViewById(R.id.item_attendance_order_sn_tv);
			holder.item_attendance_grab_btn = (CardView) v.findViewById(R.id.item_attendance_grab_btn);
			holder.item_attendance_cv = (CardView) v.findViewById(R.id.item_attendance_cv);
			holder.item_attendance_sent_map_btn = (Button) v.findViewById(R.id.item_attendance_sent_map_btn);
			holder.item_attendance_get_map_btn = (Button) v.findViewById(R.id.item_attendance_get_map_btn);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions the shared cursor at this row before every column read below.
		data.moveToPosition(position);
		// The pickup side reads the send_* columns and the delivery side the receive_* columns.
		String get_address = data.getString(data.getColumnIndex("send_address"));
		String send_address = data.getString(data.getColumnIndex("receive_address"));
		String orderPricenum = data.getString(data.getColumnIndex("pay_fee"));
		holder.item_attendance_get_address_tv.setText(get_address);
		holder.item_attendance_send_address_tv.setText(send_address);
		holder.item_attendance_pricenum_tv.setText("￥" + orderPricenum);
		// spend_time must be integer text; parseLong throws on null or a value such as 90.5.
		long timenum = Long.parseLong(data.getString(data.getColumnIndex("spend_time")));
		final String order_sn = data.getString(data.getColumnIndex("order_sn"));

		// The stored latitude and longitude must be numeric text; parseDouble throws on null or
		// other text, so rows can be shown only once a position has been saved.
		LatLng mLatLng = new LatLng(Double.parseDouble(myPreference.getLat()), Double.parseDouble(myPreference.getLng()));
		LatLng gLatLng = new LatLng(Double.parseDouble(data.getString(data.getColumnIndex("send_lat"))),
				Double.parseDouble(data.getString(data.getColumnIndex("send_lng"))));
		LatLng sLatLng = new LatLng(Double.parseDouble(data.getString(data.getColumnIndex("receive_lat"))),
				Double.parseDouble(data.getString(data.getColumnIndex("receive_lng"))));

		DecimalFormat df = new DecimalFormat("######0.00");
		// DistanceUtil gives meters; dividing by 1000 and formatting to two decimals shows
		// kilometers, so 1500 meters appears as 1.50.
		holder.item_attendance_sent_distance_tv.setText("" + df.format(DistanceUtil.getDistance(mLatLng, sLatLng) / 1000));
		holder.item_attendance_get_distance_tv.setText("" + df.format(DistanceUtil.getDistance(mLatLng, gLatLng) / 1000));

		// Parsed into final locals so the click listeners capture plain values rather than reading
		// the cursor, which will have moved by the time of the click.
		final double gLat = Double.parseDouble(data.getString(data.getColumnIndex("send_lat")));
		final double gLng = Double.parseDouble(data.getString(data.getColumnIndex("send_lng")));

		holder.item_attendance_get_map_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MapActivity.class);
				intent.putExtra("Lat", gLat);
				intent.putExtra("Lng", gLng);
				context.startActivity(intent);
			}
		});

		final double sLat = Double.parseDouble(data.getString(data.getColumnIndex("receive_lat")));
		final double sLng = Double.parseDouble(data.getString(data.getColumnIndex("receive_lng")));

		holder.item_attendance_sent_map_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MapActivity.class);
				intent.putExtra("Lat", sLat);
				intent.putExtra("Lng", sLng);
				context.startActivity(intent);
			}
		});

		// spend_time is shown as whole minutes: 150 becomes 150 / 60 = 2, with the remainder
		// dropped by integer division.
		holder.item_attendance_timenum_tv.setText(timenum / 60 + "分钟");
		holder.item_attendance_cv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DetailOrderActivity.class);
				intent.putExtra("order_sn", order_sn);
				intent.putExtra("isStriker", true);
				context.startActivity(intent);
			}
		});
		// Each bind replaces the listener, so a recycled view always grabs the order_sn of its
		// current row.
		holder.item_attendance_grab_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("确认抢单?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Queued before the request, so the dialog shows while
								// getRushOrder holds this worker thread.
								handler.sendEmptyMessage(10000);
								String result = httpDataManager.getRushOrder(order_sn, myPreference.getStrikerId());
								JSONObject jsonObject = JSONObject.parseObject(result);
								// A null parse result is treated as a network error; any other
								// reply without success supplies its own error_msg.
								if (jsonObject != null) {
									if ("success".equals(jsonObject.getString("starts"))) {
										handler.sendEmptyMessage(20000);
									} else {
										errorMsg = jsonObject.getString("error_msg");
										handler.sendEmptyMessage(40000);
									}
								} else {
									errorMsg = "网络异常";
									handler.sendEmptyMessage(40000);
								}
								// Sent last, so the dialog is dismissed after the success or error
								// message has been handled.
								handler.sendEmptyMessage(10001);
							}
						}).start();
					}
				}).show();
			}
		});
		return v;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("InlinedApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(context, null, "抢单中...", true, false);
				}
				break;
			case 10001:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				break;
			case 40000:
				if (errorMsg != null && !"".equals(errorMsg)) {
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "未知错误", Toast.LENGTH_SHORT).show();
				}
				break;
			case 20000:
				Intent intent = new Intent();
				intent.setAction("onResume");
				// A broadcast with action onResume is the only signal sent after a successful
				// grab; this adapter does not requery its cursor.
				context.sendBroadcast(intent);
				Toast.makeText(context, "抢单成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Holds a row's views so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		TextView item_attendance_get_address_tv = null;
		TextView item_attendance_get_distance_tv = null;
		TextView item_attendance_send_address_tv = null;
		TextView item_attendance_sent_distance_tv = null;
		TextView item_attendance_pricenum_tv = null;
		TextView item_attendance_timenum_tv = null;
		TextView item_attendance_order_sn_tv = null;
		CardView item_attendance_grab_btn = null;
		CardView item_attendance_cv = null;
		Button item_attendance_sent_map_btn = null;
		Button item_attendance_get_map_btn = null;
	}
}
