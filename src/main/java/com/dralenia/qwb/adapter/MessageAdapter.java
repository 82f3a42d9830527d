/*
 * Builds the conversation list: each cursor row supplies an avatar url, a sender id and a
 * nickname, and the chat client supplies that sender's latest message and unread count. getView
 * loads the avatar through the shared image loader, turns the latest message body into a short
 * preview, and shows or hides an unread badge. The cursor in data comes from the constructor or
 * swapCursor, and getCount and getView read it.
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
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class MessageAdapter extends SimpleCursorAdapter {

	private Context context = null;
	/**
	 * Set by the constructor and by swapCursor.
	 */
	private Cursor data;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public MessageAdapter(Context context, Cursor cardData) {
		super(context, R.layout.item_message, cardData, new String[] {},
				new int[] {}, 0);
		data = cardData;

		// The avatar drawable stands in while loading, for an empty url and on failure; images are
		// cached in memory and on disk, decoded as RGB_565 and drawn with corners rounded by 25 dp
		// converted to pixels.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_icon)
				.showImageForEmptyUri(R.drawable.avatar_icon)
				.showImageOnFail(R.drawable.avatar_icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 25)))
				.build();
		// The loader is the one held by MyApplication, and init is called on it with the default
		// configuration each time an adapter is built.
		imageLoader = MyApplication.imageLoader;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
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
		if (data != null && data.moveToFirst()) {
			v = super.getView(position, convertView, parent);

			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				vh.item_message_from_tv = (TextView) v
						.findViewById(R.id.item_message_from_tv);
				vh.item_message_msg_tv = (TextView) v
						.findViewById(R.id.item_message_msg_tv);
				vh.item_message_num_tv = (TextView) v
						.findViewById(R.id.item_message_num_tv);
				vh.item_message_from_id_tv = (TextView) v
						.findViewById(R.id.item_message_from_id_tv);
				vh.item_message_url_tv = (TextView) v
						.findViewById(R.id.item_message_url_tv);
				vh.item_message_iv = (ImageView) v
						.findViewById(R.id.item_message_iv);

				v.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			String url = data.getString(data.getColumnIndex("url"));

			imageLoader.displayImage(url, vh.item_message_iv, options);

			String from = data.getString(data.getColumnIndex("fromid"));						
			String nickname = data.getString(data.getColumnIndex("nickname"));		
			// A nickname that is null, empty or the literal text null is shown as 未命名用户.
			if(nickname == null || "".equals(nickname) || "null".equals(nickname)) {
				nickname = "未命名用户";
			}
			String msg = "";
			EMConversation conversation = EMClient.getInstance().chatManager().getConversation(from);
	    	List<EMMessage> messages = conversation.getAllMessages();
	    	// Only the conversation's last message is previewed; with no messages msg stays empty
	    	// and the chain below leaves it empty.
	    	if(messages.size() >= 1) {
	    		msg = messages.get(messages.size() - 1).getBody().toString();
	    	}
	    		    	
	    	int count = conversation.getUnreadMsgCount();
	    	
	    	// The preview is picked by the body's text prefix, and each check needs the body to be
	    	// longer than its prefix. A txt body keeps what lies between its first and last double
	    	// quote, so txt:"hi" becomes hi; image, voice, video, location and normal file bodies
	    	// become fixed labels, and any other body gives an empty preview.
	    	if(msg.length() > 3 && "txt".equals(msg.substring(0, 3))) {
	    		msg = msg.substring(msg.indexOf("\"") + 1, msg.lastIndexOf("\""));
	    	} else if(msg.length() > 5 && "image".equals(msg.substring(0, 5))) {
	    		msg = "[图片]";
	    	} else if(msg.length() > 5 && "voice".equals(msg.substring(0, 5))) {
	    		msg = "[语音]";
	    	} else if(msg.length() > 5 && "video".equals(msg.substring(0, 5))) {
	    		msg = "[视频]";
	    	} else if(msg.length() > 8 && "location".equals(msg.substring(0, 8))) {
	    		msg = "[位置]";
	    	} else if(msg.length() > 11 && "normal file".equals(msg.substring(0, 11))) {
	    		msg = "[文件]";
	    	} else {
	    		msg = "";
	    	}
			
			vh.item_message_url_tv.setText(data.getString(data.getColumnIndex("url")));
			// The badge is made visible before the count check because a recycled row may still be
			// hidden from an earlier zero count.
			vh.item_message_num_tv.setVisibility(View.VISIBLE);
			vh.item_message_from_tv.setText(nickname);
			vh.item_message_msg_tv.setText(msg);
			
			vh.item_message_from_id_tv.setText(from);
			
			// Counts above 99 are capped to 99+, zero hides the badge, and any other count is
			// shown as it is.
			if(count > 99) {
				vh.item_message_num_tv.setText("99+");
			} else if(count == 0) {
				vh.item_message_num_tv.setVisibility(View.GONE);
			} else {
				vh.item_message_num_tv.setText(count + "");
			}
		}

		return v;
	}

	private class ViewHolder {
		TextView item_message_from_tv = null;
		TextView item_message_msg_tv = null;
		TextView item_message_num_tv = null;	
		TextView item_message_from_id_tv = null;
		TextView item_message_url_tv = null;
		ImageView item_message_iv = null;
	}
}
