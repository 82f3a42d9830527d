/*
 * Renders each delivery row of a cursor into item_delivery, filling in addresses, fee, recipient,
 * note and two distances measured from the device's stored position, and wires four tap actions.
 * The cursor kept in data is set by the constructor and by swapCursor, and both getCount and
 * getView read it, so every cursor change has to go through swapCursor. getView lets the base
 * class inflate or recycle the row, caches its child views in a ViewHolder tag, then reads columns
 * from the current row. Taps open a dial confirmation, the order detail screen, or a map centred
 * on the pickup or the receiving point.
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
import android.view.View.OnClickListener;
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

import java.text.DecimalFormat;

public class DeliveryAdapter extends SimpleCursorAdapter {

	private Context context = null;
	private MyPreference myPreference;
	/**
	 * The same cursor the base adapter holds; getCount and getView read it directly rather than
	 * through getCursor.
	 */
	private Cursor data;

	public DeliveryAdapter(Context context, Cursor cardData) {
		super(context, R.layout.item_delivery, cardData, new String[] {},
				new int[] {}, 0);
		this.context = context;
		data = cardData;
		this.myPreference = MyPreference.getInstance(context);
	}

	/**
	 * data is updated before delegating, so getCount never reports the size of a replaced cursor;
	 * passing null makes getCount return 0.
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
		// moveToFirst is false for an empty cursor, and getCount is 0 then, so v stays null and is
		// returned as null only when no cursor is set or it has no rows.
		if (data != null && data.moveToFirst()) {
			// With empty from/to arrays the base class binds nothing; it moves the cursor to
			// position, inflates item_delivery when convertView is null and otherwise hands back
			// convertView, which is why the holder comes from convertView's tag below.
			v = super.getView(position, convertView, parent);

			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				vh.item_delivery_get_address_tv = (TextView) v
						.findViewById(R.id.item_delivery_get_address_tv);
				vh.item_delivery_sent_address_tv = (TextView) v
						.findViewById(R.id.item_delivery_sent_address_tv);
				vh.item_delivery_price_tv = (TextView) v
						.findViewById(R.id.item_delivery_price_tv);
				vh.item_delivery_sent_distance_tv = (TextView) v
						.findViewById(R.id.item_delivery_sent_distance_tv);
				vh.item_delivery_get_distance_tv = (TextView) v
						.findViewById(R.id.item_delivery_get_distance_tv);
				vh.item_delivery_username_tv = (TextView) v
						.findViewById(R.id.item_delivery_username_tv);
				vh.item_delivery_note_tv = (TextView) v
						.findViewById(R.id.item_delivery_note_tv);
				vh.item_delivery_user_tv = (TextView) v
						.findViewById(R.id.item_delivery_user_tv);
				vh.item_delivery_phone_tv = (TextView) v
						.findViewById(R.id.item_delivery_phone_tv);
				vh.item_delivery_call_rl = (RelativeLayout) v
						.findViewById(R.id.item_delivery_call_rl);
				vh.item_delivery_cv = (CardView) v
						.findViewById(R.id.item_delivery_cv);
				vh.item_delivery_get_map_btn = (Button) v
						.findViewById(R.id.item_delivery_get_map_btn);
				vh.item_delivery_sent_map_btn = (Button) v
						.findViewById(R.id.item_delivery_sent_map_btn);

				// Storing the holder on the new row lets a recycled row skip every findViewById
				// lookup.
				v.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// 绑定数据
			data.moveToPosition(position);

			// Values used inside click listeners are copied into final locals, because the shared
			// cursor points at other rows by the time a tap happens.
			final String tel = data.getString(data
					.getColumnIndex("receive_phone"));
			final String order_sn = data.getString(data
					.getColumnIndex("order_sn"));

			vh.item_delivery_get_address_tv.setText(data.getString(data
					.getColumnIndex("send_address")));
			vh.item_delivery_sent_address_tv.setText(data.getString(data
					.getColumnIndex("receive_address")));
			vh.item_delivery_price_tv.setText("￥"
					+ data.getString(data.getColumnIndex("pay_fee")));
			vh.item_delivery_username_tv.setText(data.getString(data
					.getColumnIndex("receive_person")));
			vh.item_delivery_note_tv.setText("提示："
					+ data.getString(data.getColumnIndex("remark")));
			vh.item_delivery_user_tv.setText(data.getString(data
					.getColumnIndex("receive_person")));
			vh.item_delivery_phone_tv.setText(tel);
			// The call area asks for confirmation first; the negative button only closes the
			// dialog.
			vh.item_delivery_call_rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context)
							.setTitle("联系收件人?")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									new Thread(new Runnable() {
										public void run() {
											// ACTION_DIAL opens the dialer with the tel: number
											// filled in and leaves placing the call to the user;
											// the intent is started from a newly created thread.
											Intent intent = new Intent(
													Intent.ACTION_DIAL);
											Uri uri = Uri.parse("tel:" + tel);
											intent.setData(uri);
											context.startActivity(intent);
										}
									}).start();
								}
							}).show();
				}
			});

			vh.item_delivery_cv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							DetailOrderActivity.class);
					intent.putExtra("order_sn", order_sn);
					// The detail screen gets isStriker set to true here, while MyOrderAdapter
					// starts it with order_sn alone.
					intent.putExtra("isStriker", true);
					context.startActivity(intent);
				}
			});

			// Stored latitude and longitude are strings parsed here; a null or non-numeric value
			// makes parseDouble throw.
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

			// DistanceUtil gives metres, so dividing by 1000 yields kilometres, printed with
			// exactly two decimals and at least one integer digit: 1234.5 m becomes 1.2345 and
			// shows as 1.23.
			DecimalFormat df = new DecimalFormat("######0.00");
			// The sent distance runs to the receiving point and the get distance to the send
			// (pickup) point.
			vh.item_delivery_sent_distance_tv.setText(""
					+ df.format(DistanceUtil.getDistance(mLatLng, sLatLng)
							/ 1000));
			vh.item_delivery_get_distance_tv.setText(""
					+ df.format(DistanceUtil.getDistance(mLatLng, gLatLng)
							/ 1000));
			
			// The get map button opens MapActivity on the send coordinates and the sent map button
			// on the receive coordinates; each pair is copied into locals so its listener keeps
			// this row's point.
			double gLat = Double.parseDouble(data.getString(data.getColumnIndex("send_lat")));
			double gLng = Double.parseDouble(data.getString(data.getColumnIndex("send_lng")));
			vh.item_delivery_get_map_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MapActivity.class);
					intent.putExtra("Lat", gLat);
					intent.putExtra("Lng", gLng);
					context.startActivity(intent);
				}
			});
			
			double sLat = Double.parseDouble(data.getString(data.getColumnIndex("receive_lat")));
			double sLng = Double.parseDouble(data.getString(data.getColumnIndex("receive_lng")));
			vh.item_delivery_sent_map_btn.setOnClickListener(new OnClickListener() {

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

		return v;
	}

	/**
	 * Caches a row's child views; one instance lives in the tag of each newly inflated row.
	 */
	private class ViewHolder {
		TextView item_delivery_get_address_tv = null;
		TextView item_delivery_sent_address_tv = null;
		TextView item_delivery_price_tv = null;
		TextView item_delivery_sent_distance_tv = null;
		TextView item_delivery_get_distance_tv = null;
		TextView item_delivery_username_tv = null;
		TextView item_delivery_note_tv = null;
		TextView item_delivery_user_tv = null;
		TextView item_delivery_phone_tv = null;
		RelativeLayout item_delivery_call_rl = null;
		CardView item_delivery_cv = null;
		Button item_delivery_get_map_btn = null; 
		Button item_delivery_sent_map_btn = null;
	}
}
