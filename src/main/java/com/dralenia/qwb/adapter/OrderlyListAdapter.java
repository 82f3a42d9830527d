/*
 * Shows one row per cursor record, each with a round-cornered avatar and a set of text fields. The
 * constructor sets the avatar display options and starts the shared image loader. swapCursor keeps
 * the adapter's own cursor reference the same as the base class's. getView has the base class
 * inflate or reuse the row and move the cursor to the row, then copies ten columns into the row's
 * views. A ViewHolder kept as the row's tag saves the view lookups when a row is reused.
 */
package com.dralenia.qwb.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.qwb.MyApplication;
import com.dralenia.qwb.R;
import com.dralenia.qwb.utils.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class OrderlyListAdapter extends SimpleCursorAdapter {

	/**
	 * The same cursor object the base class holds: the constructor and swapCursor set both, so
	 * getCount and getView read the rows the base class binds.
	 */
	private Cursor data;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Context context;

    /**
     * The cursor given here is kept in data too, so its rows show before any swapCursor call.
     */
    public OrderlyListAdapter(Context context, Cursor cardData){
        // The from and to arrays are empty, so the base class binds no columns itself and all
        // binding happens in getView. Flags 0 turn off both auto-requery and the content observer.
        super(context, R.layout.item_orderlylist,cardData,
                new String[] {},new int[] {},0);
        data = cardData;
        // avatar_icon is shown while loading, for an empty URI and after a failure. RGB_565 uses
        // two bytes per pixel and has no alpha. Corners are rounded with a radius taken from
        // DensityUtil.dip2px of 25.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.avatar_icon)
        .showImageForEmptyUri(R.drawable.avatar_icon)
        .showImageOnFail(R.drawable.avatar_icon)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 25.0F)))
        .build();

        // Uses the application-wide loader, and init runs again each time an adapter is built.
        imageLoader = MyApplication.imageLoader;
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public Cursor swapCursor(Cursor c) {
            // Set before calling the base class so getCount sees the new cursor right away. The
            // old cursor is returned to the caller unclosed.
            data = c;
            return super.swapCursor(c);
    }

    @Override
    public int getCount(){
            // A null cursor counts as zero rows.
            return data != null ? data.getCount() : 0;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// moveToFirst is false on an empty cursor, so nothing is built and null is returned.
		if (data != null && data.moveToFirst()) {
			// The base class moves the shared cursor to position and returns convertView when one
			// is given, so the reads below come from this row.
			view = super.getView(position, convertView, parent);
			ViewHolder viewHolder = null;
			if (convertView == null){
				viewHolder = new ViewHolder();
				viewHolder.item_orderlylist_head_iv = (ImageView)view.findViewById(R.id.item_orderlylist_head_iv);
				viewHolder.item_orderlylist_username_tv = (TextView)view.findViewById(R.id.item_orderlylist_username_tv);
				viewHolder.item_orderlylist_distance_tv = (TextView)view.findViewById(R.id.item_orderlylist_distance_tv);
				viewHolder.item_orderlylist_note_tv = (TextView)view.findViewById(R.id.item_orderlylist_note_tv);
				viewHolder.item_orderlylist_num_tv = (TextView)view.findViewById(R.id.item_orderlylist_num_tv);
				viewHolder.item_orderlylist_hxid_tv = (TextView)view.findViewById(R.id.item_orderlylist_hxid_tv);
				viewHolder.item_orderlylist_collected_number_tv = (TextView) view.findViewById(R.id.item_orderlylist_collected_number_tv);
				viewHolder.item_orderlylist_comment_number_tv = (TextView) view.findViewById(R.id.item_orderlylist_comment_number_tv);
				viewHolder.item_orderlylist_url_tv = (TextView) view.findViewById(R.id.item_orderlylist_url_tv);
				viewHolder.item_orderlylist_striker_id_tv = (TextView) view.findViewById(R.id.item_orderlylist_striker_id_tv);
				viewHolder.item_orderlylist_striker_type_tv = (TextView) view.findViewById(R.id.item_orderlylist_striker_type_tv);
				view.setTag(viewHolder);
			} else {
				// A reused row already carries the holder set when it was first inflated.
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			viewHolder.item_orderlylist_striker_type_tv.setText(data.getString(data.getColumnIndex("striker_type")));
			viewHolder.item_orderlylist_striker_id_tv.setText(data.getString(data.getColumnIndex("striker_id")));
			String nickname = data.getString(data.getColumnIndex("username"));
			// A null, empty or literal "null" username is replaced by the placeholder name.
			if(nickname==null||"".equals(nickname)||"null".equals(nickname)){
				nickname = "未命名用户";
			}
			viewHolder.item_orderlylist_username_tv.setText(nickname);
			// A column value of "3.5" shows as "3.5 km", and a null value shows as "null km".
			viewHolder.item_orderlylist_distance_tv.setText(data.getString(data.getColumnIndex("distance"))+" km");
			viewHolder.item_orderlylist_url_tv.setText(data.getString(data.getColumnIndex("head_img")));
			String msg = data.getString(data.getColumnIndex("sign_name"));
			// Only null or empty counts as missing here, so a literal "null" is shown as written.
			if(msg==null||"".equals(msg)){
				msg = "该用户暂未填写信息";
			}
			viewHolder.item_orderlylist_note_tv.setText(msg);
			viewHolder.item_orderlylist_num_tv.setText(data.getString(data.getColumnIndex("recive_order_number")));
			viewHolder.item_orderlylist_hxid_tv.setText(data.getString(data.getColumnIndex("huanxin_id")));
			viewHolder.item_orderlylist_collected_number_tv.setText(data.getString(data.getColumnIndex("collected_number")));
			viewHolder.item_orderlylist_comment_number_tv.setText(data.getString(data.getColumnIndex("comment_number")));
			String url = data.getString(data.getColumnIndex("head_img"));
			// The cached options apply, so a null or failed URL leaves avatar_icon in the view.
			imageLoader.displayImage(url, viewHolder.item_orderlylist_head_iv,options);
		}

		return view;
	}

	/**
	 * Holds the row's views found once at inflation, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView item_orderlylist_head_iv;
		TextView item_orderlylist_username_tv;
		TextView item_orderlylist_distance_tv;
		TextView item_orderlylist_note_tv;
		TextView item_orderlylist_num_tv;
		TextView item_orderlylist_hxid_tv;
		TextView item_orderlylist_collected_number_tv;
		TextView item_orderlylist_comment_number_tv;
		TextView item_orderlylist_url_tv;
		TextView item_orderlylist_striker_type_tv;
		TextView item_orderlylist_striker_id_tv;
	}

}
