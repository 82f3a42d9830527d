/*
 * Binds each row of a saved-address cursor to an item_common_address view. The name, phone and a
 * combined address line are shown, and the pcd text, place, coordinates and row id are each also
 * written to a text view of their own.
 */
package com.dralenia.qwb.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralenia.qwb.R;

public class CommonAddressAdapter extends SimpleCursorAdapter {
	/**
	 * The same cursor object the superclass holds; the constructor and swapCursor set both
	 * together.
	 */
	private Cursor data;
	private Context context;

	public CommonAddressAdapter(Context context, Cursor cardData) {
		super(context, R.layout.item_common_address, cardData, new String[] {}, new int[] {}, 0);
		this.data = cardData;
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
		return data != null ? data.getCount() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A null or empty cursor gives no view; the position moveToFirst sets is replaced by the
		// super.getView call below.
		if (data == null || !data.moveToFirst()) {
			return null;
		}
		// The column reads below rely on this call: CursorAdapter.getView moves the shared cursor
		// to position before binding, and this method has no moveToPosition of its own.
		View v = super.getView(position, convertView, parent);
		ViewHolder holder;
		// A fresh view gets its holder here; a recycled convertView already carries one set by
		// this branch.
		if (convertView == null) {
			holder = new ViewHolder();
			holder.item_common_address_name = (TextView) v.findViewById(R.id.item_common_address_name);
			holder.item_common_address_tel = (TextView) v.findViewById(R.id.item_common_address_tel);
			holder.item_common_address_place = (TextView) v.findViewById(R.id.item_common_address_place);
			holder.item_common_pcd_place = (TextView) v.findViewById(R.id.item_common_pcd_place);
			holder.item_common_detail_address_place = (TextView) v.findViewById(R.id.item_common_detail_address_place);
			holder.item_common_lng_place = (TextView) v.findViewById(R.id.item_common_lng_place);
			holder.item_common_lat_place = (TextView) v.findViewById(R.id.item_common_lat_place);
			holder.item_common_id_place = (TextView) v.findViewById(R.id.item_common_id_place);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String name = data.getString(data.getColumnIndex("name"));
		String tel = data.getString(data.getColumnIndex("tel"));
		String pcd = data.getString(data.getColumnIndex("pcd"));
		String place = data.getString(data.getColumnIndex("place"));

		holder.item_common_address_name.setText(name);
		holder.item_common_address_tel.setText(tel);
		// pcd and place are joined by one space after the label, so pcd A and place B show as the
		// label followed by A B.
		holder.item_common_address_place.setText("地址: " + pcd + " " + place);
		holder.item_common_pcd_place.setText(pcd);
		holder.item_common_detail_address_place.setText(place);
		// Coordinates and id are copied as raw text, with no parsing.
		holder.item_common_lng_place.setText(data.getString(data.getColumnIndex("lng")));
		holder.item_common_lat_place.setText(data.getString(data.getColumnIndex("lat")));
		holder.item_common_id_place.setText(data.getString(data.getColumnIndex("id")));
		return v;
	}

	private class ViewHolder {
		TextView item_common_address_name = null;
		TextView item_common_address_tel = null;
		TextView item_common_address_place = null;
		TextView item_common_detail_address_place = null;
		TextView item_common_pcd_place = null;
		TextView item_common_lng_place = null;
		TextView item_common_lat_place = null;
		TextView item_common_id_place = null;
	}
}
