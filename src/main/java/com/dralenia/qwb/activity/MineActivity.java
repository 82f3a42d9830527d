/*
 * Shows the courier's own profile screen. onCreate fills the views from the User cached in the
 * local database, then getData fetches the profile and order counts on a worker thread and posts
 * message 20000 to the main-thread handler, which redraws from the shared fields and the database.
 * The work-state button asks for confirmation, posts the opposite state to the server, flips
 * working_status on success and posts 20001, which redraws the label and fetches again. An
 * "onResume" broadcast triggers the same refresh, and the other clicks open further screens or log
 * out.
 */
package com.dralenia.qwb.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.MyApplication;
import com.dralenia.qwb.R;
import com.dralenia.qwb.bean.User;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.DensityUtil;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.IdentityDialog;
import com.dralenia.qwb.utils.MyPreference;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One listener serves every clickable row, count block, the avatar and the state button; onClick
 * dispatches on the view id.
 */
public class MineActivity extends FragmentActivity implements View.OnClickListener {

	/*
	 * 布局
	 */
	private TextView fragment_mine_username_tv, fragment_mine_state_btn,
			fragment_mine_delivered_tv, fragment_mine_delivering_tv,
			fragment_mine_un_take_tv, fragment_mine_unreceived_tv,
			fragment_mine_state_tv, fragment_mine_msg_tv,
			fragment_mine_illegal_tv, fragment_mine_ordered_tv,
			fragment_mine_received_tv;
	private RelativeLayout fragment_mine_address_rl, fragment_mine_wallet_rl,
			fragment_mine_identity_rl, fragment_mine_about_rl,
			fragment_mine_my_order_rl, fragment_mine_quit_rl,
			fragment_mine_rpassword_rl;

	/*
	 * Intent
	 */
	private Intent intent;

	private LinearLayout fragment_mine_un_take_ll, fragment_mine_unreceived_ll,
			fragment_mine_delivering_ll, fragment_mine_delivered_ll;

	/*
	 * 变量
	 */
	private User user;
	/**
	 * The worker thread in getData writes these strings and the handler reads them. The counts
	 * keep their last values until a count request succeeds. For working_status, "0" means off
	 * duty, and every other value is treated as on duty by both the handler and the confirm
	 * dialog.
	 */
	private String unreceived = "0", un_take = "0", delivering = "0",
			delivered = "0", working_status = "0";
	/**
	 * Static, so one value is shared by every instance of this activity; exitBy2Click sets it on
	 * the first press and a timer clears it.
	 */
	private static Boolean isExit = false;
	

	/**
	 * These three singletons are set in onCreate and must exist before getData starts, since the
	 * worker thread uses all of them.
	 */
	private MyPreference myPreference;
	private DataBaseDataManager dataBaseDataManager;
	private HttpDataManager httpDataManager;

	/*
	 * 动态加载头像
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	private ImageView fragment_mine_head_iv;

	/**
	 * The filter is built in onCreate for the single action "onResume", and the receiver is
	 * unregistered in onDestroy.
	 */
	private IntentFilter intentFilter;
	private MyBroadcastReciver broadcastReciver;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mine);

		// 控件初始化
		dataBaseDataManager = DataBaseDataManager.getInstance(this);
		myPreference = MyPreference.getInstance(this);
		httpDataManager = HttpDataManager.getInstance(this);
		// The cached user fills the views right away, so the screen has content before any network
		// reply arrives.
		user = dataBaseDataManager.getUser();

		// The avatar placeholder is shown while loading, for an empty URI and on failure. Corners
		// are rounded with a 35 dp radius converted to pixels for this device.
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.avatar_icon)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.avatar_icon)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.avatar_icon)
				// 设置图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SDCard中
				.cacheOnDisk(true)
				.considerExifParams(true)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(
						// 圆角矩形效果
						new RoundedBitmapDisplayer(DensityUtil.dip2px(this, 35)))
				.build();
		imageLoader = MyApplication.imageLoader;
		// The application-wide loader is initialised with a default configuration each time this
		// activity is created.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		intentFilter = new IntentFilter();
		intentFilter.addAction("onResume");
		if (broadcastReciver == null) {
			broadcastReciver = new MyBroadcastReciver();
		}
		// Each registration here is paired with the unregisterReceiver call in onDestroy.
		registerReceiver(broadcastReciver, intentFilter);

		// 布局初始化
		fragment_mine_address_rl = (RelativeLayout) findViewById(R.id.fragment_mine_address_rl);
		fragment_mine_wallet_rl = (RelativeLayout) findViewById(R.id.fragment_mine_wallet_rl);
		fragment_mine_identity_rl = (RelativeLayout) findViewById(R.id.fragment_mine_identity_rl);
		fragment_mine_about_rl = (RelativeLayout) findViewById(R.id.fragment_mine_about_rl);
		fragment_mine_username_tv = (TextView) findViewById(R.id.fragment_mine_username_tv);
		fragment_mine_head_iv = (ImageView) findViewById(R.id.fragment_mine_head_iv);
		fragment_mine_my_order_rl = (RelativeLayout) findViewById(R.id.fragment_mine_my_order_rl);
		fragment_mine_quit_rl = (RelativeLayout) findViewById(R.id.fragment_mine_quit_rl);
		fragment_mine_rpassword_rl = (RelativeLayout) findViewById(R.id.fragment_mine_rpassword_rl);
		fragment_mine_delivered_tv = (TextView) findViewById(R.id.fragment_mine_delivered_tv);
		fragment_mine_delivering_tv = (TextView) findViewById(R.id.fragment_mine_delivering_tv);
		fragment_mine_un_take_tv = (TextView) findViewById(R.id.fragment_mine_un_take_tv);
		fragment_mine_unreceived_tv = (TextView) findViewById(R.id.fragment_mine_unreceived_tv);
		fragment_mine_illegal_tv = (TextView) findViewById(R.id.fragment_mine_illegal_tv);
		fragment_mine_ordered_tv = (TextView) findViewById(R.id.fragment_mine_ordered_tv);
		fragment_mine_received_tv = (TextView) findViewById(R.id.fragment_mine_received_tv);
		fragment_mine_state_btn = (TextView) findViewById(R.id.fragment_mine_state_btn);
		fragment_mine_state_tv = (TextView) findViewById(R.id.fragment_mine_state_tv);
		fragment_mine_msg_tv = (TextView) findViewById(R.id.fragment_mine_msg_tv);
		fragment_mine_un_take_ll = (LinearLayout) findViewById(R.id.fragment_mine_un_take_ll);
		fragment_mine_unreceived_ll = (LinearLayout) findViewById(R.id.fragment_mine_unreceived_ll);
		fragment_mine_delivering_ll = (LinearLayout) findViewById(R.id.fragment_mine_delivering_ll);
		fragment_mine_delivered_ll = (LinearLayout) findViewById(R.id.fragment_mine_delivered_ll);

		// 控件赋值
		fragment_mine_username_tv.setText(user.userName);
		fragment_mine_received_tv.setText(user.reciveOrderNumber);
		fragment_mine_ordered_tv.setText(user.orderCreatCount);
		fragment_mine_illegal_tv.setText(user.illegal);
		fragment_mine_msg_tv.setText(user.signName);

		// This seeds the state so the confirm dialog picks the right direction before the first
		// handler redraw. The state label itself is drawn only by the handler.
		working_status = user.workingStatus;

		// 设置监听
		fragment_mine_address_rl.setOnClickListener(this);
		fragment_mine_wallet_rl.setOnClickListener(this);
		fragment_mine_identity_rl.setOnClickListener(this);
		fragment_mine_about_rl.setOnClickListener(this);
		fragment_mine_head_iv.setOnClickListener(this);
		fragment_mine_my_order_rl.setOnClickListener(this);
		fragment_mine_quit_rl.setOnClickListener(this);
		fragment_mine_rpassword_rl.setOnClickListener(this);
		fragment_mine_state_btn.setOnClickListener(this);
		fragment_mine_un_take_ll.setOnClickListener(this);
		fragment_mine_unreceived_ll.setOnClickListener(this);
		fragment_mine_delivering_ll.setOnClickListener(this);
		fragment_mine_delivered_ll.setOnClickListener(this);

		// The fetch runs in the background, so the cached avatar URL is drawn now and redrawn
		// after each handler update.
		getData();
		imageLoader.displayImage(user.headImg, fragment_mine_head_iv, options);

	}

	/**
	 * Makes two requests in sequence on a new thread and sends 20000 after each one, so the screen
	 * redraws twice: first with the saved profile, then with the counts. If a reply is not
	 * parseable or its "starts" field is not "success", nothing is stored, but the redraw still
	 * happens using the data already held.
	 */
	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Uses the stored striker id. A successful reply may overwrite that id, and the
				// count request below then uses the new value.
				String userResult = httpDataManager.getUserDetail(myPreference
						.getStrikerId());
				JSONObject userJson = JSONObject.parseObject(userResult);
				if (userJson != null) {
					String starts = userJson.getString("starts");
					if ("success".equals(starts)) {
						// Any exception while reading or saving the profile is printed and
						// dropped, and the redraw still follows.
						try {
							JSONObject mJson = userJson.getJSONObject("respond");
							myPreference.putUserId(mJson.getString("user_id"));
							myPreference.putStrikerId(mJson
									.getString("striker_id"));
							myPreference.putCardID(mJson.getString("card_no"));
							myPreference.putHuanxinId(mJson
									.getString("huanxin_id"));
							myPreference.putHuanxinPass(mJson
									.getString("huanxin_pass"));
							myPreference
									.putURL(mJson.getString("head_img"));
							myPreference.putIsRealnameAuth(mJson
									.getString("is_realname_auth"));
							// The profile is written to the database because the handler reads the
							// user from there, not from this local variable.
							User user = User.json2user(mJson);
							dataBaseDataManager.saveUser(user
									.toFixedContentValues());

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// First redraw, showing the profile that was just stored and the counts as they
				// stand.
				handler.sendEmptyMessage(20000);
				String result = httpDataManager.getMyOrderCount(myPreference
						.getStrikerId());
				JSONObject jsonObject = JSONObject.parseObject(result);
				if (jsonObject != null) {
					String starts = jsonObject.getString("starts");
					if ("success".equals(starts)) {
						JSONObject mJson = jsonObject.getJSONObject("respond");
						unreceived = mJson.getString("unreceived");
						un_take = mJson.getString("un_take");
						delivering = mJson.getString("delivering");
						delivered = mJson.getString("delivered");

					}
				}
				// Second redraw, now with the counts set just above.
				handler.sendEmptyMessage(20000);
			}
		}).start();
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressLint("InlinedApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Writes the four counts, then reloads the user from the database.
			case 20000:
				fragment_mine_delivered_tv.setText(delivered);
				fragment_mine_delivering_tv.setText(delivering);
				fragment_mine_un_take_tv.setText(un_take);
				fragment_mine_unreceived_tv.setText(unreceived);

				user = dataBaseDataManager.getUser();
				// The stored user's state replaces the in-memory value here, so after each refresh
				// the database, not the value flipped in the dialog, decides the label.
				working_status = user.workingStatus;
				// For "0" the label shows off duty in orange and the button offers to start work.
				// Any other value shows commuting in green and offers to stop.
				if ("0".equals(working_status)) {
					fragment_mine_state_tv.setText("（已下班）");
					fragment_mine_state_tv.setTextColor(getResources().getColor(
							R.color.orange));
					fragment_mine_state_btn.setText("上班");
					fragment_mine_state_btn
							.setBackgroundResource(R.drawable.mine_orange_icon);
				} else {
					fragment_mine_state_tv.setText("（通勤中）");
					fragment_mine_state_tv.setTextColor(getResources().getColor(
							R.color.green));
					fragment_mine_state_btn.setText("下班");
					fragment_mine_state_btn
							.setBackgroundResource(R.drawable.mine_green_icon);
				}

				fragment_mine_username_tv.setText(user.userName);
				fragment_mine_received_tv.setText(user.reciveOrderNumber);
				fragment_mine_ordered_tv.setText(user.orderCreatCount);
				fragment_mine_illegal_tv.setText(user.illegal);
				fragment_mine_msg_tv.setText(user.signName);

				imageLoader.displayImage(user.headImg, fragment_mine_head_iv,
						options);
				break;
			// Sent only after the server accepts a state change. The label is redrawn at once from
			// the flipped field, then getData refreshes everything from the server.
			case 20001:
				if ("0".equals(working_status)) {
					fragment_mine_state_tv.setText("（已下班）");
					fragment_mine_state_tv.setTextColor(getResources().getColor(
							R.color.orange));
					fragment_mine_state_btn.setText("上班");
					fragment_mine_state_btn
							.setBackgroundResource(R.drawable.mine_orange_icon);
				} else {
					fragment_mine_state_tv.setText("（通勤中）");
					fragment_mine_state_tv.setTextColor(getResources().getColor(
							R.color.green));
					fragment_mine_state_btn.setText("下班");
					fragment_mine_state_btn
							.setBackgroundResource(R.drawable.mine_green_icon);
				}
				getData();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (broadcastReciver != null) {
			unregisterReceiver(broadcastReciver);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_mine_head_iv:
			intent = new Intent(this, UserInfoActivity.class);
			startActivity(intent);
			break;
		// The dialog title follows the current state. The cancel button does nothing, and
		// confirming starts the request on a new thread.
		case R.id.fragment_mine_state_btn:
			// 上班/下班
			String title = "";
			if ("0".equals(working_status)) {
				title = "确认开始上班？";
			} else {
				title = "确认现在下班？";
			}
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new Thread(new Runnable() {

										@Override
										public void run() {
											String result = "";
											// When off duty ("0") it sends "1", otherwise "0",
											// together with the stored longitude, latitude and
											// city id.
											if ("0".equals(working_status)) {
												result = httpDataManager
														.updateWorkingStatus(
																myPreference
																		.getStrikerId(),
																"1",
																myPreference
																		.getLng(),
																myPreference
																		.getLat(),
																myPreference
																		.getCityID());
											} else {
												result = httpDataManager
														.updateWorkingStatus(
																myPreference
																		.getStrikerId(),
																"0",
																myPreference
																		.getLng(),
																myPreference
																		.getLat(),
																myPreference
																		.getCityID());
											}
											JSONObject jsonObject = JSONObject
													.parseObject(result);
											if (jsonObject != null) {
												String starts = jsonObject
														.getString("starts");
												// The state is flipped and the redraw sent only when
												// "starts" is "success". On any other reply nothing
												// changes and the user gets no message.
												if ("success".equals(starts)) {
													if ("0".equals(working_status)) {
														working_status = "1";
													} else {
														working_status = "0";
													}
													handler.sendEmptyMessage(20001);
												}
											}
										}
									}).start();
								}
							}).show();

			break;
		// The plain order row passes no "page" extra. The count blocks below pass 1, 2, 3 and 5
		// for unreceived, un_take, delivering and delivered.
		case R.id.fragment_mine_my_order_rl:
			intent = new Intent(this, MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_mine_unreceived_ll:
			intent = new Intent(this, MyOrderActivity.class);
			intent.putExtra("page", 1);
			startActivity(intent);
			break;
		case R.id.fragment_mine_un_take_ll:
			intent = new Intent(this, MyOrderActivity.class);
			intent.putExtra("page", 2);
			startActivity(intent);
			break;
		case R.id.fragment_mine_delivering_ll:
			intent = new Intent(this, MyOrderActivity.class);
			intent.putExtra("page", 3);
			startActivity(intent);
			break;
		case R.id.fragment_mine_delivered_ll:
			intent = new Intent(this, MyOrderActivity.class);
			intent.putExtra("page", 5);
			startActivity(intent);
			break;
		case R.id.fragment_mine_address_rl:
			intent = new Intent(this, CommonAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_mine_wallet_rl:
			intent = new Intent(this, WalletActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_mine_identity_rl:
			// Branches on the stored real-name status. "0" opens verification, "1" shows an
			// under-review dialog, "2" shows approval and "3" shows rejection. Any other value
			// does nothing.
			if ("0".equals(myPreference.getIsRealnameAuth())) {
				intent = new Intent(this, VerifiedActivity.class);
				startActivity(intent);
			} else if ("1".equals(myPreference.getIsRealnameAuth())) {
				new IdentityDialog(this).builder("·正在审核中·",
						"为了保证信息的真实性，我们人工审核，将在48小时内告知结果").show();
			} else if ("2".equals(myPreference.getIsRealnameAuth())) {
				new IdentityDialog(this).builder("·审核成功·", "恭喜您的身份验证已审核通过")
						.show();
			} else if ("3".equals(myPreference.getIsRealnameAuth())) {
				new IdentityDialog(this).builder("·身份验证失败·",
						"据我们人工审核，身份证正面照片不清晰，请重新上传照片验证").show();
			}

			break;
		case R.id.fragment_mine_about_rl:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_mine_rpassword_rl:
			intent = new Intent(this, ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_mine_quit_rl:
			new AlertDialog.Builder(this)
					.setTitle("确认退出登录?")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Logout clears the stored striker id, deletes all local data
									// and logs out of the chat client. It then starts login with
									// CLEAR_TASK and NEW_TASK so that no earlier screen stays in
									// the back stack, and finishes this activity.
									myPreference.putStrikerId("");
									dataBaseDataManager.delAllData();
									EMClient.getInstance().logout(true);
									intent = new Intent(MineActivity.this,
											LoginActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
											| Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									finish();
								}
							}).show();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(">>>onKeyDown", "onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setAction("exit");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The first call sets isExit, shows a toast and schedules a reset after 2000 ms on a new
	 * Timer. A second call inside that window ends the process with System.exit(0).
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			System.exit(0);
		}
	}

	// 广播接收者
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("onResume")) {
				getData();
				// The avatar is drawn from the in-memory user before the fetch completes. The
				// handler later redraws it from the database.
				imageLoader.displayImage(user.headImg, fragment_mine_head_iv,
						options);
			}
		}
	}

}
