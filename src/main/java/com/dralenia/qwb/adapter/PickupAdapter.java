/*
 * Binds each order row from a cursor to a card. The base class inflates or reuses item_pickup and
 * moves the shared cursor; getView then reads the sender, receiver, fee, remark and planned time.
 * It also computes distances from the location stored in MyPreference to both addresses and wires
 * four click targets. The card opens the order details, the call area asks before opening the
 * dialer with the sender's phone, and two buttons open a map at the send or receive point.
 * Listeners are replaced on every bind and capture that row's values in final locals, so a reused
 * row acts on the order it now shows.
 */
package com.dralenia.qwb.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dralenia.qwb.R;
import com.dralenia.qwb.activity.DetailOrderActivity;
import com.dralenia.qwb.activity.MapActivity;
import com.dralenia.qwb.utils.MyPreference;
import com.dralenia.qwb.utils.TimeUtil;

import java.text.DecimalFormat;

//接货大厅适配器
public class PickupAdapter extends SimpleCursorAdapter {

	/**
	 * The same cursor object the base class holds; the constructor and swapCursor set both.
	 */
	private Cursor data;
	private Context context;
	/**
	 * Supplies the stored latitude and longitude strings used for both distances.
	 */
	private MyPreference myPreference;

	public PickupAdapter(Context context, Cursor cardData) {
		// The from and to arrays are empty, so the base class binds nothing; flags 0 turn off
		// auto-requery and the content observer.
		super(context, R.layout.item_pickup, cardData, new String[] {},
				new int[] {}, 0);
		this.context = context;
		data = cardData;
		myPreference = MyPreference.getInstance(context);
	}

	@Override
	public Cursor swapCursor(Cursor c) {
		// Set before calling the base class so getCount uses the new cursor; the old one is
		// returned unclosed.
		data = c;
		return super.swapCursor(c);
	}

	@Override
	public int getCount() {
		// A null cursor counts as zero rows.
		return data != null ? data.getCount() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// An empty cursor fails moveToFirst, and null is returned for the row.
		if (data != null && data.moveToFirst()) {
			// Inflates the row or returns convertView, after moving the cursor to position.
			view = super.getView(position, convertView, parent);
			ViewHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				viewHolder.item_pickup_get_address_tv = (TextView) view
						.findViewById(R.id.item_pickup_get_address_tv);
				viewHolder.item_pickup_sent_address_tv = (TextView) view
						.findViewById(R.id.item_pickup_sent_address_tv);
				viewHolder.item_pickup_price_tv = (TextView) view
						.findViewById(R.id.item_pickup_price_tv);
				viewHolder.item_pickup_sent_distance_tv = (TextView) view
						.findViewById(R.id.item_pickup_sent_distance_tv);
				viewHolder.item_pickup_get_distance_tv = (TextView) view
						.findViewById(R.id.item_pickup_get_distance_tv);
				viewHolder.item_pickup_username_tv = (TextView) view
						.findViewById(R.id.item_pickup_username_tv);
				viewHolder.item_pickup_note_tv = (TextView) view
						.findViewById(R.id.item_pickup_note_tv);
				viewHolder.item_pickup_user_tv = (TextView) view
						.findViewById(R.id.item_pickup_user_tv);
				viewHolder.item_pickup_phone_tv = (TextView) view
						.findViewById(R.id.item_pickup_phone_tv);
				viewHolder.item_pickup_call_rl = (RelativeLayout) view
						.findViewById(R.id.item_pickup_call_rl);
				viewHolder.item_pickup_cv = (CardView) view
						.findViewById(R.id.item_pickup_cv);
				viewHolder.item_pickup_time_tv = (TextView) view
						.findViewById(R.id.item_pickup_time_tv);
				viewHolder.item_pickup_get_map_btn = (Button) view
						.findViewById(R.id.item_pickup_get_map_btn);
				viewHolder.item_pickup_sent_map_btn = (Button) view
						.findViewById(R.id.item_pickup_sent_map_btn);
				view.setTag(viewHolder);

			} else {
				// A reused row already carries the holder set when it was first inflated.
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Puts the cursor back on this row before the reads whose values the listeners
			// capture.
			data.moveToPosition(position);
			final String tel = data.getString(data.getColumnIndex("send_phone"));
			final String order_sn = data.getString(data.getColumnIndex("order_sn"));
			String time = data.getString(data.getColumnIndex("plan_recevie_time"));
			// plan_recevie_time is in seconds and is scaled to milliseconds before the current
			// time is subtracted. For example, a value 600 seconds ahead gives 600000, and a past
			// time gives a negative number. A non-numeric value makes parseLong throw.
			long hadTime = Long.parseLong(time)*1000-System.currentTimeMillis();
			viewHolder.item_pickup_time_tv.setText(TimeUtil.getTime(hadTime));
			viewHolder.item_pickup_get_address_tv.setText(data.getString(data
					.getColumnIndex("send_address")));
			viewHolder.item_pickup_sent_address_tv.setText(data.getString(data
					.getColumnIndex("receive_address")));
			// A pay_fee of "12" shows as "￥12".
			viewHolder.item_pickup_price_tv.setText("￥"
					+ data.getString(data.getColumnIndex("pay_fee")));
			viewHolder.item_pickup_username_tv.setText(data.getString(data
					.getColumnIndex("send_person")));
			// The remark gets a prefix, and a null remark shows as the prefix followed by "null".
			viewHolder.item_pickup_note_tv.setText("提示："
					+ data.getString(data.getColumnIndex("remark")));
			// Shows the same send_person column as the username view.
			viewHolder.item_pickup_user_tv.setText(data.getString(data
					.getColumnIndex("send_person")));
			viewHolder.item_pickup_phone_tv.setText(tel);

			// Setting the listener on every bind replaces the previous row's listener, so tel
			// always belongs to the row shown.
			viewHolder.item_pickup_call_rl
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							// The negative button has an empty handler, so it only dismisses the
							// dialog.
							builder.setTitle("联系发件人?")
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											})
									.setPositiveButton(
											"确认",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The dial intent is started from a new thread, and
													// the dialog callback returns at once.
													new Thread(
															new Runnable() {
																@Override
																public void run() {
																	// ACTION_DIAL opens the dialer with the number
																	// filled in and does not place the call.
																	Intent intent = new Intent(
																			Intent.ACTION_DIAL);
																	Uri uri = Uri
																			.parse("tel:"
																					+ tel);
																	intent.setData(uri);
																	context.startActivity(intent);
																}
															}).start();
												}
											}).show();
						}
					});

			viewHolder.item_pickup_cv
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									DetailOrderActivity.class);
							intent.putExtra("order_sn", order_sn);
							// Marks the detail screen as opened from this list, alongside the
							// order_sn key.
							intent.putExtra("isStriker", true);
							context.startActivity(intent);
						}
					});
			// Both preference strings must parse as doubles, or parseDouble throws out of getView.
			LatLng mLatLng = new LatLng(Double.parseDouble(myPreference
					.getLat()), Double.parseDouble(myPreference.getLng()));

			// g is the send (pickup) point and s is the receive point. The same letters are used
			// for the map buttons below.
			LatLng gLatLng = new LatLng(Double.parseDouble(data
					.getString(data.getColumnIndex("send_lat"))),
					Double.parseDouble(data.getString(data
							.getColumnIndex("send_lng"))));

			LatLng sLatLng = new LatLng(Double.parseDouble(data
					.getString(data.getColumnIndex("receive_lat"))),
					Double.parseDouble(data.getString(data
							.getColumnIndex("receive_lng"))));
			// DistanceUtil gives meters, and dividing by 1000 gives kilometers. The pattern keeps
			// two decimals and at least one integer digit, so 850 m shows as "0.85".
			DecimalFormat df=new DecimalFormat("######0.00");   
			// The "sent" view holds the distance to the receive point, and the "get" view the
			// distance to the send point.
			viewHolder.item_pickup_sent_distance_tv.setText(""
					+ df.format(DistanceUtil.getDistance(mLatLng, sLatLng) / 1000.0));
			viewHolder.item_pickup_get_distance_tv.setText(""
					+ df.format(DistanceUtil.getDistance(mLatLng, gLatLng) / 1000.0));
			// The columns are parsed again into final locals so the map listener can capture them.
			final double gLat = Double.parseDouble(data
					.getString(data.getColumnIndex("send_lat")));
			final double gLng = Double.parseDouble(data
					.getString(data.getColumnIndex("send_lng")));
			viewHolder.item_pickup_get_map_btn
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									MapActivity.class);
							// MapActivity gets the point as two double extras named Lat and Lng.
							intent.putExtra("Lat", gLat);
							intent.putExtra("Lng", gLng);
							context.startActivity(intent);
						}
					});
			// The receive coordinates are captured the same way for the second map button.
			final double sLat = Double.parseDouble(data
					.getString(data.getColumnIndex("receive_lat")));
			final double sLng = Double.parseDouble(data
					.getString(data.getColumnIndex("receive_lng")));
			viewHolder.item_pickup_sent_map_btn
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									MapActivity.class);
							intent.putExtra("Lat", sLat);
							intent.putExtra("Lng", sLng);
							context.startActivity(intent);
						}
					});
		}

		return view;
	}

	/**
	 * Holds the card's views found once at inflation, so rebinding a recycled row skips
	 * findViewById.
	 */
	private class ViewHolder {
		TextView item_pickup_get_address_tv = null;
		TextView item_pickup_sent_address_tv = null;
		TextView item_pickup_price_tv = null;
		TextView item_pickup_sent_distance_tv = null;
		TextView item_pickup_get_distance_tv = null;
		TextView item_pickup_username_tv = null;
		TextView item_pickup_note_tv = null;
		TextView item_pickup_user_tv = null;
		TextView item_pickup_phone_tv = null;
		TextView item_pickup_time_tv = null;
		CardView item_pickup_cv = null;
		RelativeLayout item_pickup_call_rl = null;
		Button item_pickup_get_map_btn = null;
		Button item_pickup_sent_map_btn = null;
	}

}
