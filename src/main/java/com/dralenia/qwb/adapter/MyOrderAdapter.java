/*
 * Lists the user's orders from a cursor in item_my_order, with pickup and receiving addresses,
 * fee, a minute count, and distances from the stored device position to both points. getView
 * reuses rows through a ViewHolder tag, reads the current row after moving the cursor, and wires
 * the card to the order detail screen and two buttons to MapActivity. A main-thread Handler reacts
 * to message codes by showing or closing a progress dialog, sending a refresh broadcast or
 * toasting errorMsg; the dialog field keeps a second 10000 from opening another dialog.
 */
package com.dralenia.qwb.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dralenia.qwb.R;
import com.dralenia.qwb.activity.DetailOrderActivity;
import com.dralenia.qwb.activity.MapActivity;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;

import java.text.DecimalFormat;

public class MyOrderAdapter extends SimpleCursorAdapter {

	private Context context = null;
	private Cursor data;

	private MyPreference myPreference;
	private HttpDataManager httpDataManager;

	/**
	 * Read by the 40000 case; a null or empty value falls back to the generic 未知错误 toast.
	 */
	private String errorMsg;

	/**
	 * Holds the dialog opened by code 10000 until code 10001 dismisses it and clears the field.
	 */
	private ProgressDialog mProgressDialog = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("InlinedApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(context, null,
							"抢单中...", true, false);
				}
				break;
			// A second 10001, from a second worker, finds the dialog already closed.
			case 10001:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				break;
			case 20000:
				Intent intent = new Intent();
				// The action is the bare string onResume, so only receivers registered for exactly
				// that action get it.
				intent.setAction("onResume");
				context.sendBroadcast(intent);
				break;
			case 40000:
				if (errorMsg != null && !"".equals(errorMsg)) {
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(context, "未知错误", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	public MyOrderAdapter(Context context, Cursor cardData) {
		super(context, R.layout.item_my_order, cardData, new String[] {},
				new int[] {}, 0);
		data = cardData;
		this.context = context;

		this.myPreference = MyPreference.getInstance(context);
		this.httpDataManager = HttpDataManager.getInstance(context);
	}

	/**
	 * data is updated before delegating so getCount follows the new cursor; null makes getCount
	 * return 0.
	 */
	public Cursor swapCursor(Cursor c) {
		data = c;
		return super.swapCursor(c);
	}

	@Override
	public int getCount() {
		return (data != null) ? data.getCount() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// Null is returned only when no cursor is set or it is empty, and getCount is 0 in both
		// cases.
		if (data != null && data.moveToFirst()) {
			v = super.getView(position, convertView, parent);

			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				vh.item_attendance_get_address_tv = (TextView) v
						.findViewById(R.id.item_attendance_get_address_tv);
				vh.item_attendance_get_distance_tv = (TextView) v
						.findViewById(R.id.item_attendance_get_distance_tv);
				vh.item_attendance_send_address_tv = (TextView) v
						.findViewById(R.id.item_attendance_send_address_tv);
				vh.item_attendance_sent_distance_tv = (TextView) v
						.findViewById(R.id.item_attendance_sent_distance_tv);
				vh.item_attendance_pricenum_tv = (TextView) v
						.findViewById(R.id.item_attendance_pricenum_tv);
				vh.item_attendance_timenum_tv = (TextView) v
						.findViewById(R.id.item_attendance_timenum_tv);
				vh.item_attendance_order_sn_tv = (TextView) v
						.findViewById(R.id.item_attendance_order_sn_tv);
				vh.item_attendance_cv = (CardView) v
						.findViewById(R.id.item_attendance_cv);
				vh.item_attendance_sent_map_btn = (Button) v
						.findViewById(R.id.item_attendance_sent_map_btn);
				vh.item_attendance_get_map_btn = (Button) v
						.findViewById(R.id.item_attendance_get_map_btn);

				v.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// 绑定数据
			data.moveToPosition(position);

			// The naming is crossed: send_address_tv shows receive_address and get_address_tv
			// shows send_address.
			vh.item_attendance_send_address_tv.setText(data.getString(data
					.getColumnIndex("receive_address")));
			vh.item_attendance_get_address_tv.setText(data.getString(data
					.getColumnIndex("send_address")));
			vh.item_attendance_pricenum_tv.setText("￥"
					+ data.getString(data.getColumnIndex("pay_fee")));

			// spend_time is stored as text, parsed here, and shown divided by 60 further down.
			long time = Long.parseLong(data.getString(data
					.getColumnIndex("spend_time")));
			final String order_sn = data.getString(data
					.getColumnIndex("order_sn"));

			LatLng mLatLng = new LatLng(
					Double.parseDouble(myPreference.getLat()),
					Double.parseDouble(myPreference.getLng()));
			LatLng gLatLng = new LatLng(Double.parseDouble(data
					.getString(data.getColumnIndex("send_lat"))),
					Double.parseDouble(data.getString(data
							.getColumnIndex("send_lng"))));
			LatLng sLatLng = new LatLng(Double.parseDouble(data
					.getString(data.getColumnIndex("receive_lat"))),
					Double.parseDouble(data.getString(data
							.getColumnIndex("receive_lng"))));

			// DistanceUtil gives metres, divided by 1000 into kilometres and printed with exactly
			// two decimals and at least one integer digit, so 850 m shows as 0.85.
			DecimalFormat df = new DecimalFormat("######0.00");
			vh.item_attendance_sent_distance_tv.setText(""
					+ df.format(DistanceUtil.getDistance(mLatLng, sLatLng)
							/ 1000));
			vh.item_attendance_get_distance_tv.setText(""
					+ df.format(DistanceUtil.getDistance(mLatLng, gLatLng)
							/ 1000));

			// The get map button is centred on send_lat and send_lng, the same pickup point used
			// for the get distance.
			double lat = Double.parseDouble(data.getString(data
					.getColumnIndex("send_lat")));
			double lng = Double.parseDouble(data.getString(data
					.getColumnIndex("send_lng")));
			vh.item_attendance_get_map_btn
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									MapActivity.class);
							intent.putExtra("Lat", lat);
							intent.putExtra("Lng", lng);
							context.startActivity(intent);
						}
					});
			// Capture this row's coordinates; the cursor moves on as other rows are bound
			double sLat = Double.parseDouble(data.getString(data
					.getColumnIndex("receive_lat")));
			double sLng = Double.parseDouble(data.getString(data
					.getColumnIndex("receive_lng")));
			vh.item_attendance_sent_map_btn
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									MapActivity.class);
							intent.putExtra("Lat", sLat);
							intent.putExtra("Lng", sLng);
							context.startActivity(intent);
						}
					});

			// Integer division drops the remainder: a spend_time of 150 shows 2分钟, and anything
			// under 60 shows 0分钟.
			vh.item_attendance_timenum_tv.setText(time / 60 + "分钟");
			vh.item_attendance_cv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							DetailOrderActivity.class);
					// Only order_sn is passed here, while DeliveryAdapter also adds isStriker.
					intent.putExtra("order_sn", order_sn);
					context.startActivity(intent);
				}
			});
		}

		return v;
	}

	/**
	 * Caches a row's child views in the tag of each newly inflated row, so recycled rows skip the
	 * lookups.
	 */
	private class ViewHolder {
		TextView item_attendance_get_address_tv = null;
		TextView item_attendance_get_distance_tv = null;
		TextView item_attendance_send_address_tv = null;
		TextView item_attendance_sent_distance_tv = null;
		TextView item_attendance_pricenum_tv = null;
		TextView item_attendance_timenum_tv = null;
		TextView item_attendance_order_sn_tv = null;
		CardView item_attendance_cv = null;
		Button item_attendance_sent_map_btn = null;
		Button item_attendance_get_map_btn = null;
	}
}
