/*
 * Deposit payment screen. On open, a worker thread asks the server to create a bond order for the
 * stored striker id and keeps the order number from the response. Tapping pay fetches the order's
 * payment string and hands it to the Alipay PayTask on another worker thread. Both threads report
 * to the UI through the handler's message codes, with errorMsg carrying the failure text.
 */
package com.dralenia.qwb.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.dralenia.qwb.R;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;
import com.dralenia.qwb.utils.PayResult;

public class BondActivity extends BaseActivity implements OnClickListener {

	private HttpDataManager httpDataManager;
	private MyPreference myPreference;
	
	private ProgressDialog mProgressDialog = null;
	
	private ImageView activity_bond_back_iv;
	private Button activity_bond_pay_btn;
	
	/**
	 * Written by worker threads before they send 40000 and read by the handler; null or empty
	 * falls back to the generic unknown-error toast.
	 */
	private String errorMsg;
	/**
	 * Set from the respond field when order creation succeeds; the pay request sends this value.
	 */
	private String orderNo;
	@SuppressLint("HandlerLeak")
	private Handler handler= new Handler() {
		@SuppressLint("InlinedApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(BondActivity.this, null, "获取数据中...", true, false);
				}
				break;
			case 10001:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				break;
			case 20000:
				finish();
				break;
			case 40000:
				// Shows the server or network text when present, and otherwise a generic message,
				// for example after an exception has set errorMsg to null.
				if (errorMsg != null && !"".equals(errorMsg)) {
					Toast.makeText(BondActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(BondActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bond);
		
		httpDataManager = HttpDataManager.getInstance(this);
		myPreference = MyPreference.getInstance(this);
		// Order creation starts before the views are looked up; it does not need them, because all
		// UI work goes through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(10000);
				String result=httpDataManager.bondOrder(myPreference.getStrikerId(), "0.01");
				JSONObject mJsonObject =JSONObject.parseObject(result);
				if (mJsonObject != null) {
					if ("success".equals(mJsonObject.getString("starts"))) {
						orderNo=mJsonObject.getString("respond");
					}else {
						errorMsg=mJsonObject.getString("error_msg");
						handler.sendEmptyMessage(40000);
					}
				}else {
					errorMsg="网络异常";
					handler.sendEmptyMessage(40000);
				}
				handler.sendEmptyMessage(10001);
			}
		}).start();
		activity_bond_back_iv = (ImageView) findViewById(R.id.activity_bond_back_iv);
		activity_bond_pay_btn = (Button) findViewById(R.id.activity_bond_pay_btn);
		
		activity_bond_back_iv.setOnClickListener(this);
		activity_bond_pay_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_bond_back_iv:
			finish();
			break;
		case R.id.activity_bond_pay_btn:
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(10000);
					// pay is called on this worker thread, not the main thread, because it waits
					// for the payment flow to end.
					try {
						String result = httpDataManager.bondOrderInfo(orderNo);
						Log.e(">>>bond_order_info", "" + result);
						JSONObject mJsonObject = JSONObject.parseObject(result);
						if (mJsonObject != null) {
							if ("success".equals(mJsonObject.getString("starts"))) {
								PayTask alipay = new PayTask(BondActivity.this);
								String mPayResult = alipay.pay(mJsonObject.get("respond").toString(), true);
								// The parsed pay result is only logged; 20000 then closes the
								// screen whatever the outcome.
								Log.e(">>>bond_order_info", new PayResult(mPayResult).getResult());
								handler.sendEmptyMessage(20000);
							} else {
								errorMsg = mJsonObject.getString("error_msg");
								handler.sendEmptyMessage(40000);
							}
						} else {
							errorMsg = "网络异常";
							handler.sendEmptyMessage(40000);
						}
					}catch (Exception e) {
						e.printStackTrace();
						errorMsg = null;
						handler.sendEmptyMessage(40000);
					}
					handler.sendEmptyMessage(10001);
				}
			}).start();
			break;
		}
	}

}
