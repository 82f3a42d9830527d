/*
 * Builds and shows a modal card about one person: avatar, name, completed-order count, profile
 * text, like and message counts, and a label picked from a type code. Create it with a Context,
 * then call builder(...) before setCancelable, setCanceledOnTouchOutside or show, because only
 * builder creates the Dialog those methods use. builder inflates the layout, fills the views, and
 * wires four click handlers. Three of them open a chat, an order form or an evaluation screen and
 * then cancel the dialog; the fourth only cancels. Last, it sizes the card to the screen width.
 */
package com.dralenia.qwb.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.qwb.MyApplication;
import com.dralenia.qwb.R;
import com.dralenia.qwb.activity.EvaluationActivity;
import com.dralenia.qwb.activity.NewChatActivity;
import com.dralenia.qwb.activity.PlaceOrderActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class DetailPersonDialog {

	/**
	 * Used to inflate the layout and to start activities. The intents add no
	 * FLAG_ACTIVITY_NEW_TASK, which Android requires when the Context is not an Activity.
	 */
	private Context context;
	/**
	 * Stays null until builder runs; the click handlers, both setters and show all dereference it.
	 */
	private Dialog dialog = null;
	/**
	 * Captured once in the constructor; builder reads its width to size the card.
	 */
	private Display display;

	/**
	 * These view references are refilled from a fresh inflation on every builder call, so they
	 * always point at the most recently built card.
	 */
	private ImageView dialog_person_detail_head_iv;
	private TextView dialog_person_detail_name_tv;
	private TextView dialog_person_detail_order_num_tv;
	private ImageView dialog_person_detail_cancel_iv;
	private TextView dialog_person_detail_send_msg_tv;
	private TextView dialog_person_detail_send_order_tv;
	private TextView dialog_person_detail_msg_tv;
	private TextView dialog_person_detail_like_num_tv;
	private TextView dialog_person_detail_msg_num_tv;
	private LinearLayout dialog_person_detail_msg_ll;
	private TextView dialog_person_detail_striker_type_tv;

	/**
	 * The loader is the shared instance from MyApplication; the options are rebuilt on each
	 * builder call.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private LinearLayout lLayout_bg;

	public DetailPersonDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay(); 
	}

	/**
	 * Count parameters are shown exactly as given, with no formatting. striker_id, name, huanxinID
	 * and url are final because the click handlers capture them. Returns this so the setters and
	 * show can be chained.
	 */
	public DetailPersonDialog builder(final String striker_id,final String name, String doneOrderNum,String msg,String likeNum,String msgNum,final String huanxinID,final String url,String striker_type) {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_person_detail, null);

		// 获取自定义Dialog布局中的控件
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		dialog_person_detail_head_iv = (ImageView) view.findViewById(R.id.dialog_person_detail_head_iv);
		dialog_person_detail_name_tv = (TextView) view.findViewById(R.id.dialog_person_detail_name_tv);
		dialog_person_detail_order_num_tv = (TextView) view.findViewById(R.id.dialog_person_detail_order_num_tv);
		dialog_person_detail_send_msg_tv = (TextView) view.findViewById(R.id.dialog_person_detail_send_msg_tv);
		dialog_person_detail_send_order_tv = (TextView) view.findViewById(R.id.dialog_person_detail_send_order_tv);
		dialog_person_detail_msg_tv = (TextView) view.findViewById(R.id.dialog_person_detail_msg_tv);
		dialog_person_detail_like_num_tv = (TextView) view.findViewById(R.id.dialog_person_detail_like_num_tv);
		dialog_person_detail_msg_num_tv = (TextView) view.findViewById(R.id.dialog_person_detail_msg_num_tv);
		dialog_person_detail_cancel_iv = (ImageView) view.findViewById(R.id.dialog_person_detail_cancel_iv);
		dialog_person_detail_msg_ll = (LinearLayout) view.findViewById(R.id.dialog_person_detail_msg_ll);
		dialog_person_detail_striker_type_tv = (TextView) view.findViewById(R.id.dialog_person_detail_striker_type_tv);
		
		// The avatar_icon drawable covers loading, an empty URI and a failed load. RGB_565 uses 2
		// bytes per pixel instead of 4 for ARGB_8888. The corner radius is 42 dp converted by
		// DensityUtil.dip2px.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_icon)
				.showImageForEmptyUri(R.drawable.avatar_icon)
				.showImageOnFail(R.drawable.avatar_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 42.0F)))
				.build();

		imageLoader = MyApplication.imageLoader;
		// The loader must be initialised before displayImage below, or Universal Image Loader
		// refuses the call.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		
		// Only null or empty profile text gets the placeholder; a whitespace-only string is shown
		// as given.
		if(msg==null || "".equals(msg)){
			msg="该用户暂未填写信息";
		}
		
		// A null or empty url falls to showImageForEmptyUri, so the avatar_icon drawable appears.
		imageLoader.displayImage(url, dialog_person_detail_head_iv, options);
		dialog_person_detail_name_tv.setText(name);
		dialog_person_detail_order_num_tv.setText(doneOrderNum);
		dialog_person_detail_msg_tv.setText(msg);
		dialog_person_detail_like_num_tv.setText(likeNum);
		dialog_person_detail_msg_num_tv.setText(msgNum);
		
		// Defaults to the ordinary-user label. Only "1", "2" or "3" replace it: "2" gives the
		// second special label, while "4", "" or null keep the default, since "x".equals(null) is
		// false.
		String strikerTypeText="·普通用户·";
		if("1".equals(striker_type)){
			strikerTypeText = "·普勤·";
		}else if("2".equals(striker_type)){
			strikerTypeText = "·特勤·";
		}else if("3".equals(striker_type)){
			strikerTypeText = "·专勤·";
		}
		dialog_person_detail_striker_type_tv.setText(strikerTypeText);

		// 给私信按钮添加点击事件
		dialog_person_detail_send_msg_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// NewChatActivity receives huanxinID as "username", the display name as "nickname"
				// and the avatar url as "tourl".
				Intent intent =new Intent(context, NewChatActivity.class);
				intent.putExtra("username", huanxinID);
				intent.putExtra("nickname", name);
				intent.putExtra("tourl", url);
				context.startActivity(intent);
				// The dialog field is assigned later in builder, but a click can only arrive after
				// show, by which time it is set.
				dialog.cancel();
			}
		});
		
		// 给下单按钮添加点击事件
		dialog_person_detail_send_order_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context,PlaceOrderActivity.class);
				// PlaceOrderActivity receives the person's id under "fixed_striker_id".
				intent.putExtra("fixed_striker_id", striker_id);
				context.startActivity(intent);
				dialog.cancel();
			}
		});
		
		// 给取消按钮添加点击事件
		dialog_person_detail_cancel_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		// 给评价信息栏添加点击事件
		dialog_person_detail_msg_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No extras are sent, so the evaluation screen gets no id from this dialog.
				Intent intent =new Intent(context,EvaluationActivity.class);
				context.startActivity(intent);
				dialog.cancel();
			}
		});

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.80), FrameLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}

	/**
	 * Throws NullPointerException if builder has not run, since dialog is still null.
	 */
	public DetailPersonDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public DetailPersonDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Needs builder first, like the setters.
	 */
	public void show() {
		dialog.show();
	}
}
