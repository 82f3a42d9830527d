/*
 * Takes a delivery order passed in through Intent extras and lets the user pick a fee and a time
 * in number-picker dialogs. It then places the order and starts payment. Pressing the add button
 * starts a background thread, which posts the order JSON through HttpDataManager, fetches payment
 * info for the returned order_sn and runs PayTask. That thread reports back only through handler
 * message codes, which show or hide the progress dialog, open DetailOrderActivity, or toast
 * errorMsg. The fields price, time, order_sn and errorMsg are shared between the UI thread and
 * that worker thread, and price and time must both be non-zero before any order is sent.
 */
package com.dralenia.qwb.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.dralenia.qwb.R;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;
import com.dralenia.qwb.utils.PayResult;
import com.dralenia.qwb.utils.PriceDialog;

public class PayOrderActivity extends BaseActivity implements View.OnClickListener {

	private ImageView activity_payorder_back_iv;
	private TextView activity_payorder_from_tel_tv, activity_payorder_from_name_tv, activity_payorder_from_place_tv;
	private TextView activity_payorder_to_place_tv, activity_payorder_to_name_tv, activity_payorder_to_tel_tv;
	private TextView activity_payorder_tip_tv, activity_payorder_time_tv;
	private Button activity_payorder_add_btn;
	private LinearLayout activity_payorder_tip_ll;
	private HttpDataManager httpDataManager;
	private ProgressDialog mProgressDialog = null;
	private String send_person, send_phone, send_address, send_lng, send_lat, receive_person;
	private String receive_phone, receive_address, receive_lng, receive_lat, goods_name, goods_weight;
	private String remark, fixed_striker_id, order_sn, errorMsg;
	/**
	 * Both start at 0, which the add button treats as not yet set; time holds minutes.
	 */
	private int price = 0, time = 0;
	private Intent intent;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payorder);
		this.httpDataManager = HttpDataManager.getInstance(this);
		// Every extra is read once here, and any extra that was not supplied stays null in its
		// field.
		send_person = getIntent().getStringExtra("send_person");
		send_phone = getIntent().getStringExtra("send_phone");
		send_address = getIntent().getStringExtra("send_address");
		send_lng = getIntent().getStringExtra("send_lng");
		send_lat = getIntent().getStringExtra("send_lat");
		receive_person = getIntent().getStringExtra("receive_person");
		receive_phone = getIntent().getStringExtra("receive_phone");
		receive_address = getIntent().getStringExtra("receive_address");
		receive_lng = getIntent().getStringExtra("receive_lng");
		receive_lat = getIntent().getStringExtra("receive_lat");
		goods_name = getIntent().getStringExtra("goods_name");
		goods_weight = getIntent().getStringExtra("goods_weight");
		remark = getIntent().getStringExtra("remark");
		fixed_striker_id = getIntent().getStringExtra("fixed_striker_id");

		activity_payorder_back_iv = (ImageView) findViewById(R.id.activity_payorder_back_iv);
		activity_payorder_tip_ll = (LinearLayout) findViewById(R.id.activity_payorder_tip_ll);
		activity_payorder_tip_tv = (TextView) findViewById(R.id.activity_payorder_tip_tv);
		activity_payorder_add_btn = (Button) findViewById(R.id.activity_payorder_add_btn);
		activity_payorder_from_tel_tv = (TextView) findViewById(R.id.activity_payorder_from_tel_tv);
		activity_payorder_from_name_tv = (TextView) findViewById(R.id.activity_payorder_from_name_tv);
		activity_payorder_from_place_tv = (TextView) findViewById(R.id.activity_payorder_from_place_tv);
		activity_payorder_to_place_tv = (TextView) findViewById(R.id.activity_payorder_to_place_tv);
		activity_payorder_to_name_tv = (TextView) findViewById(R.id.activity_payorder_to_name_tv);
		activity_payorder_to_tel_tv = (TextView) findViewById(R.id.activity_payorder_to_tel_tv);
		activity_payorder_time_tv = (TextView) findViewById(R.id.activity_payorder_time_tv);

		// The addresses get a fixed label prefix, while names and phone numbers are shown as they
		// are.
		activity_payorder_from_place_tv.setText("寄件地址：" + send_address);
		activity_payorder_from_name_tv.setText(send_person);
		activity_payorder_from_tel_tv.setText(send_phone);
		activity_payorder_to_place_tv.setText("收件地址：" + receive_address);
		activity_payorder_to_name_tv.setText(receive_person);
		activity_payorder_to_tel_tv.setText(receive_phone);

		// One listener serves all four clickable views, and onClick dispatches on the view id.
		activity_payorder_back_iv.setOnClickListener(this);
		activity_payorder_tip_ll.setOnClickListener(this);
		activity_payorder_add_btn.setOnClickListener(this);
		activity_payorder_time_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_payorder_back_iv:
			finish();
			break;
		case R.id.activity_payorder_add_btn:
			// Zero means unset for both values, so a missing fee is reported before a missing
			// time.
			if (price == 0) {
				Toast.makeText(this, "请设置运费", Toast.LENGTH_SHORT).show();
			} else if (time == 0) {
				Toast.makeText(this, "请设置运送时间", Toast.LENGTH_SHORT).show();
			} else {
				// The network and payment calls block, so they run on a new thread, and all UI
				// work is handed back through handler messages.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// show progress dialog
						handler.sendEmptyMessage(10000);

						JSONObject jsonObject = new JSONObject();
						MyPreference myPreference = MyPreference.getInstance(PayOrderActivity.this);
						// The operation_personal_id and city_id values come from stored
						// preferences rather than from the Intent.
						jsonObject.put("operation_personal_id", myPreference.getStrikerId());
						jsonObject.put("type", "1");
						jsonObject.put("send_person", send_person);
						jsonObject.put("send_phone", send_phone);
						jsonObject.put("send_address", send_address);
						jsonObject.put("send_lng", send_lng);
						jsonObject.put("send_lat", send_lat);
						jsonObject.put("receive_person", receive_person);
						jsonObject.put("receive_phone", receive_phone);
						jsonObject.put("receive_address", receive_address);
						jsonObject.put("receive_lng", receive_lng);
						jsonObject.put("receive_lat", receive_lat);
						// minutes to seconds
						jsonObject.put("spend_time", time * 60);
						// With time at 30 minutes, spend_time above becomes 1800, while pay_fee is
						// sent as the picked integer unchanged.
						jsonObject.put("pay_fee", price);

						jsonObject.put("goods_name", goods_name);
						jsonObject.put("goods_weight", goods_weight);
						jsonObject.put("remark", remark);
						jsonObject.put("fixed_striker_id", fixed_striker_id);
						jsonObject.put("city_id", myPreference.getCityID());
						String result = httpDataManager.addPlaceOrder(jsonObject.toString());
						// Resetting order_sn before parsing keeps a failed attempt from carrying
						// an earlier number forward.
						order_sn = "";
						// A null parse result counts as a network failure, and the server reports
						// success in the "starts" field and its failure text in "error_msg".
						JSONObject mjsonObject = JSONObject.parseObject(result);
						if (mjsonObject != null) {
							if ("success".equals(mjsonObject.getString("starts"))) {
								// The order number from the first request is the input to the
								// second request, which returns the payment string.
								order_sn = mjsonObject.getJSONObject("respond").getString("order_sn");
								try {
									String payInfo = httpDataManager.doStrikerOrderInfo(order_sn);
									Log.e(">>>doStrikerOrderInfo", "" + payInfo);
									JSONObject mPayJson = JSONObject.parseObject(payInfo);
									if (mPayJson != null) {
										if ("success".equals(mPayJson.getString("starts"))) {
											PayTask alipay = new PayTask(PayOrderActivity.this);
											// pay blocks this worker thread until the payment flow
											// returns, and its result is only logged, so message
											// 20000 opens the detail screen whatever that result
											// is.
											String mPayResult = alipay.pay(mPayJson.get("respond").toString(), true);
											Log.e(">>>doStrikerOrderInfo", new PayResult(mPayResult).getResult());
											// On this path 10001 is sent again after the if-chain,
											// and the handler's null check makes that second hide
											// do nothing.
											handler.sendEmptyMessage(10001);
											handler.sendEmptyMessage(20000);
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
									// Clearing errorMsg makes the 40000 case fall back to its
									// generic toast.
									errorMsg = null;
									handler.sendEmptyMessage(40000);
								}
							} else {
								errorMsg = mjsonObject.getString("error_msg");
								handler.sendEmptyMessage(40000);
							}
						} else {
							errorMsg = "网络异常";
							handler.sendEmptyMessage(40000);
						}
						// hide progress dialog
						handler.sendEmptyMessage(10001);
					}
				}).start();
			}
			break;
		case R.id.activity_payorder_tip_ll:
			// The picker value is read only when the positive button is pressed, so changes made
			// in the dialog take effect on confirmation.
			PriceDialog priceDialog = new PriceDialog(this).builder(1000);
			final NumberPicker pricePicker = priceDialog.getPricePicker();
			priceDialog.setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Choosing 0 resets both the label and price, so the add button blocks again
					// until a fee is chosen.
					if (pricePicker.getValue() == 0) {
						activity_payorder_tip_tv.setText("请设置运费");
						price = 0;
					} else {
						activity_payorder_tip_tv.setText("运费 " + pricePicker.getValue() + " 元");
						price = pricePicker.getValue();
					}
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				// Cancelling leaves the current value and its label untouched.
				@Override
				public void onClick(View v) {
				}
			}).setCancelable(true).show();
			break;
		case R.id.activity_payorder_time_tv:
			// Same flow as the fee dialog with a different builder argument, storing the chosen
			// minutes in time.
			PriceDialog timeDialog = new PriceDialog(this).builder(6000);
			final NumberPicker timePicker = timeDialog.getPricePicker();
			timeDialog.setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (timePicker.getValue() == 0) {
						activity_payorder_time_tv.setText("请设置时间");
						time = 0;
					} else {
						activity_payorder_time_tv.setText("时间 " + timePicker.getValue() + " 分钟");
						time = timePicker.getValue();
					}
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).setCancelable(true).show();
			break;
		}
	}

	// 10000 show progress, 10001 hide progress, 20000 order placed, 40000 error
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The handler is created with the activity on the main thread, so these cases run where
		// dialogs, toasts and starting activities are allowed.
		@SuppressLint("InlinedApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				// The null check stops repeated 10000 messages from stacking dialogs, and the
				// final false argument makes the dialog non-cancelable.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(PayOrderActivity.this, null, "下单中...", true, false);
				}
				break;
			case 10001:
				// Clearing the reference after dismissing lets a duplicate 10001 do nothing and
				// lets a later 10000 show a fresh dialog.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				break;
			case 20000:
				// order_sn was written by the worker thread before it sent 20000, and finish()
				// removes this screen so Back skips past it.
				intent = new Intent(PayOrderActivity.this, DetailOrderActivity.class);
				intent.putExtra("order_sn", order_sn);
				startActivity(intent);
				finish();
				break;
			case 40000:
				// A null or empty errorMsg falls back to a generic toast.
				if (errorMsg != null && !"".equals(errorMsg)) {
					Toast.makeText(PayOrderActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PayOrderActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
