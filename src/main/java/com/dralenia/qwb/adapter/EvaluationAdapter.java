/*
 * Shows evaluation rows from a cursor and gives each row's more icon a dialog of four report
 * reasons. getCount and getView read the cursor that swapCursor keeps in data, and getView binds
 * nothing beyond that listener, leaving cursor positioning to the base class.
 */
package com.dralenia.qwb.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dralenia.qwb.R;

/**
 * Only the "more" icon of item_evaluation is bound; every other field keeps its inflated content.
 * data is the cursor given to the constructor or swapCursor.
 */
public class EvaluationAdapter extends SimpleCursorAdapter {

	private Context context = null;
	private Cursor data;

	public EvaluationAdapter(Context context, Cursor cardData) {
		super(context, R.layout.item_evaluation, cardData, new String[] {},
				new int[] {}, 0);
		data = cardData;
		this.context = context;
	}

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
		// Null is returned only when no cursor is set or it is empty, and getCount is already 0 in
		// both cases.
		if (data != null && data.moveToFirst()) {
			v = super.getView(position, convertView, parent);

			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				vh.item_evaluation_more_iv = (ImageView) v
						.findViewById(R.id.item_evaluation_more_iv);

				v.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// The listener is set again on every bind, replacing the one left from the row's
			// previous use.
			vh.item_evaluation_more_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] items = new String[] { "广告或垃圾信息", "色情、淫秽或低俗内容",
							"激进时政或意识形态话题", "其他原因" };
					new AlertDialog.Builder(context)
							.setItems(
									items,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// which is the zero-based index into items, so
											// choosing the last reason shows 选择 3; the choice is
											// not used further.
											Toast.makeText(context,
													"选择 " + which,
													Toast.LENGTH_SHORT).show();
										}

									}).setCancelable(true).show();
				}
			});
		}

		return v;
	}

	private class ViewHolder {
		ImageView item_evaluation_more_iv = null;
	}
}
