/*
 * Shows one delivery order, chosen by the "order_sn" intent extra, and lets the courier act on it:
 * grab it, cancel it, pay for it, or confirm pickup and delivery by QR scan or SMS code. Each
 * action runs its HttpDataManager request on a new thread. That thread parses the JSON reply,
 * writes the result into the activity's fields (and errorMsg on failure), then posts a numeric
 * code to the handler. The handler runs on the main thread and updates views, toasts or dialogs.
 * getData runs on every onResume and after most successful actions, so the screen is always
 * rebuilt from the server's app_status and operator id.
 */
package com.dralenia.qwb.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.dralenia.qwb.R;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MD5Encryption;
import com.dralenia.qwb.utils.MyPreference;
import com.dralenia.qwb.utils.PayResult;
import com.dralenia.qwb.utils.QRCodeDialog;
import com.dralenia.qwb.utils.SMSCodeDialog;
import com.dralenia.qwb.utils.TimeUtil;
import com.dralenia.qwb.utils.zxing.activity.CaptureActivity;
import com.dralenia.qwb.utils.zxing.encoding.EncodingHandler;

public class DetailOrderActivity extends BaseActivity implements View.OnClickListener {
	private HttpDataManager httpDataManager;
	private MyPreference myPreference;
	private ImageView activity_detailorder_back_iv;
	private TextView activity_detailorder_from_place_tv;
	private TextView activity_detailorder_from_name_tv;
	private TextView activity_detailorder_from_tel_tv;

	private TextView activity_detailorder_to_place_tv;
	private TextView activity_detailorder_to_name_tv;
	private TextView activity_detailorder_to_tel_tv;

	private TextView activity_detailorder_price_tv;
	private TextView activity_detailorder_cancel_order_tv;
	private TextView activity_detailorder_state_tv;
	private TextView activity_detailorder_type100_ll;
	private TextView activity_detailorder_type1_call_striker_tv;
	private TextView activity_detailorder_type1_call_receive_tv;
	private LinearLayout activity_detailorder_type1_ll;
	private LinearLayout activity_detailorder_type0_ll;
	private LinearLayout activity_detailorder_type2_ll;
	private LinearLayout activity_detailorder_qccode_rl;// 二维码容器
	private ImageView activity_detailorder_qccode_iv;// 二维码
	private LinearLayout activity_detailorder_getqccode_rl;// 识别二维码容器
	private TextView activity_detailorder_getqccode_tv;// 识别二维码
	private TextView activity_detailorder_getsms_tv;// 获取短信验证码
	private TextView activity_detailorder_things_name_tv;
	private TextView activity_detailorder_things_weight_tv;
	private TextView activity_detailorder_msg_tv;

	private TextView activity_detailorder_rush_order_tv;// 抢单
	private TextView activity_detailorder_jj_order_tv;// 拒绝订单
	private TextView activity_detailorder_call_striker_tv;// 联系勤务兵
	private TextView activity_detailorder_call_receive_tv;// 联系收件人

	/**
	 * Holds at most one progress dialog. The show cases create it only while this is null, and
	 * 10001 dismisses it and resets it to null so the next request can show a new one.
	 */
	private ProgressDialog mProgressDialog = null;

	private String order_sn;
	private String order_code;
	/**
	 * Written by a worker thread just before it posts 40000, then read by the handler. Paths that
	 * post 40000 without writing it leave the last stored value in place; a null or empty value
	 * falls back to the generic message.
	 */
	private String errorMsg;

	private String pay_fee;
	private String send_person;
	private String send_phone;
	private String send_address;
	private String receive_person;
	private String receive_phone;
	private String receive_address;

	/**
	 * Filled from the getRqCode reply, then hashed in case 20004 into the text of the QR dialog.
	 */
	private String verify;// 验证码

	/**
	 * The server's app_status, kept as a string and compared with "0" to "6" and "100". Besides
	 * choosing the panels, it decides whether a scanned or typed code goes to doSignedGoods (when
	 * "2") or doTakeGoods (otherwise).
	 */
	private String type;
	/**
	 * Computed only while rendering statuses 1 and 2 for the order's own operator. It stays null
	 * until then and is later sent to getRqCode when the QR panel is tapped.
	 */
	private String mCode;
	private String goods_weight;
	private String goods_name;
	private String remark;
	private String operation_personal_id;
	/**
	 * Recomputed by every successful getData. The handler uses it to pick the buttons in statuses
	 * 0, 1 and 2: true gives the grab and scan/SMS controls, false gives cancel/reject and the
	 * generated QR code.
	 */
	private boolean isStriker = false;// 当前勤务兵不是订单操作人时为true

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("InlinedApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:// 数据加载等候动画
				// The null check keeps overlapping requests from stacking dialogs, so a single
				// 10001 closes whatever is showing.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(DetailOrderActivity.this, null, "获取数据中...", true, false);
				}
				break;
			case 10001:// 关闭等候动画
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				break;

			case 10002:// 订单取消等候动画
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(DetailOrderActivity.this, null, "订单取消中...", true, false);
				}
				break;
			case 20000:
				// Renders the fields getData stored before posting 20000. String concatenation
				// turns a missing JSON value into the text "null" on the prefixed lines.
				activity_detailorder_from_place_tv.setText("寄件地址：" + send_address);
				activity_detailorder_from_name_tv.setText(send_person);
				activity_detailorder_from_tel_tv.setText(send_phone);

				activity_detailorder_to_place_tv.setText("收件地址：" + receive_address);
				activity_detailorder_to_name_tv.setText(receive_person);
				activity_detailorder_to_tel_tv.setText(receive_phone);

				activity_detailorder_price_tv.setText("￥" + pay_fee);
				activity_detailorder_things_name_tv.setText("物品名称：" + goods_name);
				activity_detailorder_things_weight_tv.setText("物品重量：" + goods_weight + " kg");
				activity_detailorder_msg_tv.setText(remark);

				// Every status panel is hidden first so that only the branch below can reveal one.
				// Without this, a panel from the previous status would stay visible after a
				// refresh.
				activity_detailorder_type100_ll.setVisibility(View.GONE);
				activity_detailorder_type1_ll.setVisibility(View.GONE);
				activity_detailorder_type0_ll.setVisibility(View.GONE);
				activity_detailorder_type2_ll.setVisibility(View.GONE);
				activity_detailorder_qccode_rl.setVisibility(View.GONE);
				activity_detailorder_getqccode_rl.setVisibility(View.GONE);

				// In status 0, a courier who is not the operator sees the grab button, while the
				// operator sees reject and cancel.
				if ("0".equals(type)) {// 等待勤务兵接单
					activity_detailorder_state_tv.setText("等待勤务兵接单");
					activity_detailorder_type0_ll.setVisibility(View.VISIBLE);
					if (isStriker) {// 不是自己
						activity_detailorder_rush_order_tv.setVisibility(View.VISIBLE);
						activity_detailorder_jj_order_tv.setVisibility(View.GONE);
						activity_detailorder_cancel_order_tv.setVisibility(View.GONE);
					} else {// 是自己
						activity_detailorder_rush_order_tv.setVisibility(View.GONE);
						activity_detailorder_jj_order_tv.setVisibility(View.VISIBLE);
						activity_detailorder_cancel_order_tv.setVisibility(View.VISIBLE);
					}
				} else if ("1".equals(type)) {// 勤务兵取货
					activity_detailorder_state_tv.setText("勤务兵正在取货");
					activity_detailorder_type1_ll.setVisibility(View.VISIBLE);
					if (isStriker) {// 不是自己
						activity_detailorder_type1_call_striker_tv.setVisibility(View.GONE);
						activity_detailorder_type1_call_receive_tv.setVisibility(View.VISIBLE);
						activity_detailorder_getqccode_rl.setVisibility(View.VISIBLE);
					} else {// 是自己
						activity_detailorder_type1_call_striker_tv.setVisibility(View.VISIBLE);
						activity_detailorder_type1_call_receive_tv.setVisibility(View.GONE);
						// The QR text is the MD5 of (MD5 of order_sn + TimeUtil.getCodeTime(now)),
						// drawn at size 350. Because the time is part of the input, the code
						// changes each time this status is rendered. A failure is only printed,
						// and the panel below is shown anyway.
						try {
							mCode = MD5Encryption.getEncryption(
									MD5Encryption.getEncryption(order_sn) + TimeUtil.getCodeTime(System.currentTimeMillis()));
							Bitmap qrCodeBitmap = EncodingHandler.createQRCode(mCode, 350);
							activity_detailorder_qccode_iv.setImageBitmap(qrCodeBitmap);
						} catch (Exception e) {
							e.printStackTrace();
						}
						activity_detailorder_qccode_rl.setVisibility(View.VISIBLE);
					}

				} else if ("2".equals(type)) {// 勤务兵配送
					activity_detailorder_state_tv.setText("勤务兵正在配送");
					activity_detailorder_type2_ll.setVisibility(View.VISIBLE);
					if (isStriker) {// 不是自己
						activity_detailorder_call_striker_tv.setVisibility(View.GONE);
						activity_detailorder_call_receive_tv.setVisibility(View.VISIBLE);
						// Status 2 reuses the scan and SMS buttons with receiving labels. Their
						// handlers then choose doSignedGoods because type is "2".
						activity_detailorder_getqccode_tv.setText("二维码收货");
						activity_detailorder_getsms_tv.setText("短信收货");
						activity_detailorder_getqccode_rl.setVisibility(View.VISIBLE);
					} else {// 是自己
						activity_detailorder_call_striker_tv.setVisibility(View.VISIBLE);
						activity_detailorder_call_receive_tv.setVisibility(View.GONE);
						try {
							mCode = MD5Encryption.getEncryption(
									MD5Encryption.getEncryption(order_sn) + TimeUtil.getCodeTime(System.currentTimeMillis()));
							Bitmap qrCodeBitmap = EncodingHandler.createQRCode(mCode, 350);
							activity_detailorder_qccode_iv.setImageBitmap(qrCodeBitmap);
						} catch (Exception e) {
							e.printStackTrace();
						}
						activity_detailorder_qccode_rl.setVisibility(View.VISIBLE);
					}
				} else if ("3".equals(type)) {// 订单被拒签
					activity_detailorder_state_tv.setText("订单被拒签");
				} else if ("4".equals(type)) {// 订单已签收
					activity_detailorder_state_tv.setText("订单已签收");
				} else if ("5".equals(type)) {// 用户取消订单
					activity_detailorder_state_tv.setText("用户取消订单");
				} else if ("6".equals(type)) {// 系统取消订单
					activity_detailorder_state_tv.setText("系统取消订单");
				} else if ("100".equals(type)) {// 等待付款
					activity_detailorder_state_tv.setText("等待付款");
					activity_detailorder_type100_ll.setVisibility(View.VISIBLE);
				} else {
					activity_detailorder_state_tv.setText("订单异常");
				}
				break;
			case 20001:
				Toast.makeText(DetailOrderActivity.this, "订单取消成功", Toast.LENGTH_SHORT).show();
				// A successful cancel closes the screen instead of refreshing it.
				finish();
				break;
			case 20002:
				// Posted after the payment flow returns, whatever the payment result was, so the
				// displayed status comes from the server.
				getData();
				break;
			case 20003:
				getData();
				Toast.makeText(DetailOrderActivity.this, "取货成功", Toast.LENGTH_SHORT).show();
				break;
			case 20004:
				// Builds "order_sn-type-hash", where hash is MD5(MD5(order_sn) + verify + a fixed
				// suffix). onActivityResult on the scanning device keeps only the third
				// dash-separated piece, e.g. "A1-2-f3c9" sends "f3c9".
				String qrHash = MD5Encryption.getEncryption(MD5Encryption.getEncryption(order_sn) + verify + "bangni");
				new QRCodeDialog(DetailOrderActivity.this).builder(order_sn + "-" + type + "-" + qrHash).show();
				break;
			case 20005:
				getData();
				Toast.makeText(DetailOrderActivity.this, "收货成功", Toast.LENGTH_SHORT).show();

				break;
			case 20006:
				getData();
				Toast.makeText(DetailOrderActivity.this, "抢单成功", Toast.LENGTH_SHORT).show();
				break;
			case 40000:// 错误信息
				// Shows the stored server or network message, or the generic text when none was
				// stored.
				if (errorMsg != null && !"".equals(errorMsg)) {
					Toast.makeText(DetailOrderActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DetailOrderActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// order_sn is read here before onResume's first getData, which depends on it.
		setContentView(R.layout.activity_detailorder);
		httpDataManager = HttpDataManager.getInstance(this);
		myPreference = MyPreference.getInstance(this);
		order_sn = getIntent().getStringExtra("order_sn");

		activity_detailorder_back_iv = (ImageView) findViewById(R.id.activity_detailorder_back_iv);
		activity_detailorder_from_place_tv = (TextView) findViewById(R.id.activity_detailorder_from_place_tv);
		activity_detailorder_from_name_tv = (TextView) findViewById(R.id.activity_detailorder_from_name_tv);
		activity_detailorder_from_tel_tv = (TextView) findViewById(R.id.activity_detailorder_from_tel_tv);

		activity_detailorder_to_place_tv = (TextView) findViewById(R.id.activity_detailorder_to_place_tv);
		activity_detailorder_to_name_tv = (TextView) findViewById(R.id.activity_detailorder_to_name_tv);
		activity_detailorder_to_tel_tv = (TextView) findViewById(R.id.activity_detailorder_to_tel_tv);
		activity_detailorder_price_tv = (TextView) findViewById(R.id.activity_detailorder_price_tv);
		activity_detailorder_cancel_order_tv = (TextView) findViewById(R.id.activity_detailorder_cancel_order_tv);
		activity_detailorder_state_tv = (TextView) findViewById(R.id.activity_detailorder_state_tv);
		activity_detailorder_type100_ll = (TextView) findViewById(R.id.activity_detailorder_type100_ll);
		activity_detailorder_type1_ll = (LinearLayout) findViewById(R.id.activity_detailorder_type1_ll);
		activity_detailorder_type0_ll = (LinearLayout) findViewById(R.id.activity_detailorder_type0_ll);
		activity_detailorder_type2_ll = (LinearLayout) findViewById(R.id.activity_detailorder_type2_ll);
		activity_detailorder_qccode_rl = (LinearLayout) findViewById(R.id.activity_detailorder_qccode_rl);
		activity_detailorder_qccode_iv = (ImageView) findViewById(R.id.activity_detailorder_qccode_iv);
		activity_detailorder_getqccode_rl = (LinearLayout) findViewById(R.id.activity_detailorder_getqccode_rl);
		activity_detailorder_getqccode_tv = (TextView) findViewById(R.id.activity_detailorder_getqccode_tv);
		activity_detailorder_getsms_tv = (TextView) findViewById(R.id.activity_detailorder_getsms_tv);
		activity_detailorder_things_name_tv = (TextView) findViewById(R.id.activity_detailorder_things_name_tv);
		activity_detailorder_things_weight_tv = (TextView) findViewById(R.id.activity_detailorder_things_weight_tv);
		activity_detailorder_msg_tv = (TextView) findViewById(R.id.activity_detailorder_msg_tv);

		activity_detailorder_rush_order_tv = (TextView) findViewById(R.id.activity_detailorder_rush_order_tv);
		activity_detailorder_jj_order_tv = (TextView) findViewById(R.id.activity_detailorder_jj_order_tv);
		activity_detailorder_call_striker_tv = (TextView) findViewById(R.id.activity_detailorder_call_striker_tv);
		activity_detailorder_call_receive_tv = (TextView) findViewById(R.id.activity_detailorder_call_receive_tv);
		activity_detailorder_type1_call_striker_tv = (TextView) findViewById(R.id.activity_detailorder_type1_call_striker_tv);
		activity_detailorder_type1_call_receive_tv = (TextView) findViewById(R.id.activity_detailorder_type1_call_receive_tv);

		// Only the views registered here reach onClick, which dispatches on the view id.
		activity_detailorder_back_iv.setOnClickListener(this);
		activity_detailorder_cancel_order_tv.setOnClickListener(this);
		activity_detailorder_type100_ll.setOnClickListener(this);
		activity_detailorder_qccode_rl.setOnClickListener(this);
		activity_detailorder_getqccode_tv.setOnClickListener(this);
		activity_detailorder_getsms_tv.setOnClickListener(this);
		activity_detailorder_rush_order_tv.setOnClickListener(this);
		activity_detailorder_type1_call_receive_tv.setOnClickListener(this);
		activity_detailorder_call_receive_tv.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and again after returning from the scanner, dialer or payment
		// screen, so the order status is always refetched.
		getData();
	}

	/**
	 * Fetches the order on a new thread. The reply counts as success when "starts" equals
	 * "success", with the data under "respond". All fields are assigned on the worker thread
	 * before 20000 is posted, so the handler reads the new values.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(10000);// 加载数据的狗
				String result = httpDataManager.getOrderDetail(order_sn);
				// A null parse result covers a timeout or empty reply and is reported as a network
				// error below.
				JSONObject mJsonObject = JSONObject.parseObject(result);
				if (mJsonObject != null) {
					if ("success".equals(mJsonObject.getString("starts"))) {// 成功
						JSONObject sJsonObject = mJsonObject.getJSONObject("respond");
						send_person = sJsonObject.getString("send_person");
						send_phone = sJsonObject.getString("send_phone");
						send_address = sJsonObject.getString("send_address");

						receive_person = sJsonObject.getString("receive_person");
						receive_phone = sJsonObject.getString("receive_phone");
						receive_address = sJsonObject.getString("receive_address");
						pay_fee = sJsonObject.getString("pay_fee");
						type = sJsonObject.getString("app_status");
						order_code = sJsonObject.getString("order_code");
						goods_weight = sJsonObject.getString("goods_weight");
						goods_name = sJsonObject.getString("goods_name");
						remark = sJsonObject.getString("remark");
						operation_personal_id = sJsonObject.getString("operation_personal_id");
						// Compares the saved courier id with the order's operator: a match means
						// this user is the operator and isStriker becomes false.
						if (myPreference.getStrikerId().equals(operation_personal_id)) {// 判断是否自己
							isStriker = false;
						} else {
							isStriker = true;
						}
						handler.sendEmptyMessage(20000);
					} else {// 失败
						errorMsg = mJsonObject.getString("error_msg");
						handler.sendEmptyMessage(40000);
					}
				} else {// 请求超时或异常等
					errorMsg = "网络异常";
					handler.sendEmptyMessage(40000);
				}
				// Posted after the success or error code, so the message queue closes the dialog
				// only after the screen or toast has been handled.
				handler.sendEmptyMessage(10001);// 关闭加载数据的狗
			}
		}).start();
	}

	/**
	 * 回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and requestCode is not checked; the scanner started with code
		// 0 is the only activity this class starts for a result.
		if (resultCode == RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			// A scan with fewer than three dash-separated pieces sends an empty code, leaving the
			// server to reject it. Otherwise the third piece is the hash built in case 20004.
			String[] temp = scanResult.split("-");
			if (temp.length < 3) {
				scanResult = "";
			} else {
				scanResult = temp[2];
			}
			final String scanCode = scanResult;
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = "";
					// The same scanned code confirms delivery in status 2 and pickup otherwise.
					// The last argument is "1" here, where the SMS path passes "0".
					if ("2".equals(type)) {// 配送中则收货，否则取货
						result = httpDataManager.doSignedGoods(order_sn, scanCode, myPreference.getStrikerId(), "1");
					} else {
						result = httpDataManager.doTakeGoods(order_sn, scanCode, myPreference.getStrikerId(), "1");
					}
					JSONObject takeGoodsBack = JSONObject.parseObject(result);
					if (takeGoodsBack != null) {
						if ("success".equals(takeGoodsBack.getString("starts"))) {// 成功
							if ("2".equals(type)) {
								handler.sendEmptyMessage(20005);
							} else {
								handler.sendEmptyMessage(20003);
							}
						} else {// 失败
							errorMsg = takeGoodsBack.getString("error_msg");
							handler.sendEmptyMessage(40000);
						}
					} else {// 请求超时或异常等
						// This flow shows no progress dialog and does not set errorMsg when the
						// reply fails to parse.
						handler.sendEmptyMessage(40000);
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_detailorder_back_iv:// 返回
			finish();
			break;
		case R.id.activity_detailorder_cancel_order_tv:// 取消订单
			// Asks for confirmation first. The negative button does nothing beyond closing the
			// dialog, and the positive one starts the cancel request with its own progress text
			// (10002).
			new AlertDialog.Builder(this).setTitle("确认取消订单?")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									handler.sendEmptyMessage(10002);// 取消订单的狗
									String result = httpDataManager.doCancelOrder(order_sn, myPreference.getStrikerId());
									JSONObject mJsonObject = JSONObject.parseObject(result);
									if (mJsonObject != null) {
										if ("success".equals(mJsonObject.getString("starts"))) {// 成功
											// On success the handler finishes the activity
											// (20001), so no refresh follows a cancel.
											handler.sendEmptyMessage(20001);
										} else {// 失败
											errorMsg = mJsonObject.getString("error_msg");
											handler.sendEmptyMessage(40000);
										}
									} else {// 请求超时或异常等
										errorMsg = "网络异常";
										handler.sendEmptyMessage(40000);
									}
									handler.sendEmptyMessage(10001);// 关闭取消订单的狗
								}
							}).start();
						}
					}).show();
			break;
		case R.id.activity_detailorder_rush_order_tv:
			// Asks the server to assign this order to the saved courier id. On success, 20006
			// refetches, so the status and isStriker reflect the new operator.
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(10000);// 抢单的狗
					String result = httpDataManager.getRushOrder(order_sn, myPreference.getStrikerId());
					JSONObject jsonObject = JSONObject.parseObject(result);
					if (jsonObject != null) {
						if ("success".equals(jsonObject.getString("starts"))) {// 成功
							handler.sendEmptyMessage(20006);
						} else {// 失败
							errorMsg = jsonObject.getString("error_msg");
							handler.sendEmptyMessage(40000);
						}
					} else {// 请求超时或异常等
						errorMsg = "网络异常";
						handler.sendEmptyMessage(40000);
					}
					handler.sendEmptyMessage(10001);// 关闭狗
				}
			}).start();
			break;
		case R.id.activity_detailorder_call_receive_tv:// 联系收件人---------------------
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent sintent = new Intent(Intent.ACTION_DIAL);
			Uri sdata = Uri.parse("tel:" + receive_phone);
			sintent.setData(sdata);
			startActivity(sintent);
			break;
		// This button dials the sender's number, send_phone.
		case R.id.activity_detailorder_type1_call_receive_tv:// 联系寄件人-------------------
			Intent intent = new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:" + send_phone);
			intent.setData(data);
			startActivity(intent);
			break;
		case R.id.activity_detailorder_type100_ll:// 去支付----------------------------------------------
			// Fetches payment parameters and passes the "respond" value, as a string, to the
			// payment SDK's PayTask.pay. That call blocks until the payment screen returns, so it
			// must run on this worker thread. The result is only logged; 20002 then refetches the
			// order.
			new Thread(new Runnable() {
				@SuppressWarnings("unused")
				@Override
				public void run() {
					try {
						String payInfo = httpDataManager.doStrikerOrderInfo(order_sn);
						Log.e(">>>doStrikerOrderInfo", "" + payInfo);
						JSONObject mPayJson = JSONObject.parseObject(payInfo);
						if (mPayJson != null) {
							if ("success".equals(mPayJson.getString("starts"))) {// 成功
								PayTask alipay = new PayTask(DetailOrderActivity.this);
								String mPayResult = alipay.pay(mPayJson.get("respond").toString(), true);
								Log.e(">>>doStrikerOrderInfo", new PayResult(mPayResult).getResult());
								handler.sendEmptyMessage(20002);
							} else {
								errorMsg = mPayJson.getString("error_msg");
								handler.sendEmptyMessage(40000);
							}
						} else {
							errorMsg = "网络异常";
							handler.sendEmptyMessage(40000);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(">>>doStrikerOrderInfo", "" + e.getMessage());
						errorMsg = null;
						handler.sendEmptyMessage(40000);
					}
				}
			}).start();
			break;
		case R.id.activity_detailorder_getqccode_tv:// 去扫码------------------------------------
			// Request code 0 is the only one used, and the scanned text arrives in
			// onActivityResult.
			Intent openCameraIntent = new Intent(this, CaptureActivity.class);
			startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.activity_detailorder_getsms_tv:// 获取短信验证码--------------------------------
			// The dialog's title and its server call are chosen by type when the button is tapped:
			// status 2 confirms delivery, and any other status confirms pickup. The code is read
			// from the input only when the confirm button is pressed.
			SMSCodeDialog smsCodeDialog = new SMSCodeDialog(this).builder();
			final EditText edit_input_num = (EditText) smsCodeDialog.getEditText();
			if ("2".equals(type)) {
				smsCodeDialog
						.setTitle("请输入收货验证码").setOnNegativeListener("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).setOnPositiveListener("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The request runs off the main thread, which may not touch the network.
						final String code = edit_input_num.getText().toString();
						new Thread(new Runnable() {
							@Override
							public void run() {
								String result = httpDataManager.doSignedGoods(order_sn, code,
										myPreference.getStrikerId(), "0");
								JSONObject takeGoodsBack = JSONObject.parseObject(result);
								if (takeGoodsBack != null) {
									if ("success".equals(takeGoodsBack.getString("starts"))) {// 成功
										handler.sendEmptyMessage(20005);
									} else {// 失败
										errorMsg = takeGoodsBack.getString("error_msg");
										handler.sendEmptyMessage(40000);
									}
								} else {// 请求超时或异常等
									handler.sendEmptyMessage(40000);
								}
							}
						}).start();
					}
				}).show();
			} else {
				smsCodeDialog.setTitle("请输入取货验证码").setOnNegativeListener("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).setOnPositiveListener("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The request runs off the main thread, which may not touch the network.
						final String code = edit_input_num.getText().toString();
						new Thread(new Runnable() {
							@Override
							public void run() {
								String result = httpDataManager.doTakeGoods(order_sn, code,
										myPreference.getStrikerId(), "0");
								JSONObject takeGoodsBack = JSONObject.parseObject(result);
								if (takeGoodsBack != null) {
									if ("success".equals(takeGoodsBack.getString("starts"))) {// 成功
										handler.sendEmptyMessage(20003);
									} else {// 失败
										errorMsg = takeGoodsBack.getString("error_msg");
										handler.sendEmptyMessage(40000);
									}
								} else {// 请求超时或异常等
									handler.sendEmptyMessage(40000);
								}
							}
						}).start();
					}
				}).show();
			}
			break;
		case R.id.activity_detailorder_qccode_rl:// 显示二维码---------------------------------------
			// Sends the order and the mCode produced while rendering status 1 or 2. On success it
			// stores verify and posts 20004, which builds and shows the QR dialog on the main
			// thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(10000);// 加载数据的狗
					try {
						String result = httpDataManager.getRqCode(order_sn, mCode);
						Log.e(">>>getRqCode", result);
						JSONObject jsonObject = JSONObject.parseObject(result);
						if (jsonObject != null) {
							if ("success".equals(jsonObject.getString("starts"))) {// 成功
								JSONObject verifyJson = jsonObject.getJSONObject("respond");
								verify = verifyJson.getString("verify");
								handler.sendEmptyMessage(20004);
							} else {// 失败
								// This failure path posts 40000 without writing errorMsg, so the
								// toast shows the last stored message or the generic text.
								handler.sendEmptyMessage(40000);
							}
						} else {// 请求超时或异常等
							handler.sendEmptyMessage(40000);
						}
					} catch (Exception e) {// 请求超时或异常等
						handler.sendEmptyMessage(40000);
					}
					// Posted after the success or failure code, including when the request throws,
					// so the progress dialog always closes.
					handler.sendEmptyMessage(10001);// 关闭狗
				}
			}).start();
			break;
		default:
			break;
		}
	}
}
