/*
 * Shows the current user's balance, earnings and spending, and lets them top up the balance
 * through Alipay. onCreate reads the User row from DataBaseDataManager and formats the three
 * amounts. For a top-up, an SMSCodeDialog takes the amount, then a worker thread requests a charge
 * order from HttpDataManager and hands its respond value to PayTask. Worker threads report back
 * only through the handler's numbered messages, and errorMsg is the one field they write for the
 * UI thread to read. After a payment attempt, getData refetches the user from the server and saves
 * it, and message 20000 redraws the amounts from the database.
 */
package com.dralenia.qwb.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.dralenia.qwb.R;
import com.dralenia.qwb.bean.User;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;
import com.dralenia.qwb.utils.PayResult;
import com.dralenia.qwb.utils.SMSCodeDialog;

import java.text.DecimalFormat;

public class WalletActivity extends BaseActivity implements OnClickListener {
	private ImageView activity_wallet_back_iv;
	private TextView activity_wallet_total_tv;
	private TextView activity_wallet_earn_tv;
	private TextView activity_wallet_expense_tv;
	private RelativeLayout activity_wallet_zfb_rl;
	private RelativeLayout activity_wallet_bond_rl;
	/**
	 * Non-null only while the progress dialog is shown; 10000 creates it only when none exists and
	 * 10001 dismisses and clears it, so repeated 10000 messages do not stack dialogs.
	 */
	private ProgressDialog mProgressDialog = null;
	private User user;
	/**
	 * money, earnMoney and expense_money hold the formatted text last shown, not numbers; they are
	 * rebuilt in onCreate and on message 20000.
	 */
	private String money;
	private String earnMoney;
	private String expense_money;
	private String errorMsg;
	private DataBaseDataManager dataBaseDataManager;
	private HttpDataManager httpDataManager;
	private MyPreference myPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		dataBaseDataManager = DataBaseDataManager.getInstance(this);
		httpDataManager = HttpDataManager.getInstance(this);
		myPreference = MyPreference.getInstance(this);
		// The user row must exist before this screen opens, since every amount below is read from
		// it.
		user = dataBaseDataManager.getUser();
		activity_wallet_back_iv = (ImageView) findViewById(R.id.activity_wallet_back_iv);
		activity_wallet_total_tv = (TextView) findViewById(R.id.activity_wallet_total_tv);
		activity_wallet_earn_tv = (TextView) findViewById(R.id.activity_wallet_earn_tv);
		activity_wallet_expense_tv = (TextView) findViewById(R.id.activity_wallet_expense_tv);
		activity_wallet_zfb_rl = (RelativeLayout) findViewById(R.id.activity_wallet_zfb_rl);
		activity_wallet_bond_rl = (RelativeLayout) findViewById(R.id.activity_wallet_bond_rl);

		money = user.money;
		// A missing amount, an empty string or the literal text null all count as zero; any other
		// non-numeric text makes parseDouble throw.
		if (user.money == null || "".equals(user.money) || "null".equals(user.money)) {
			money = "0.00";
		}
		Double temp = Double.parseDouble(money);
		// The pattern forces two decimals and at least one integer digit, without grouping: 12.5
		// becomes 12.50, .5 becomes 0.50 and 1234.5 becomes 1234.50.
		DecimalFormat df = new DecimalFormat("##0.00");
		money = df.format(temp);

		activity_wallet_total_tv.setText(money);

		earnMoney = user.earnMoney;
		if (user.earnMoney == null || "".equals(user.earnMoney) || "null".equals(user.earnMoney)) {
			earnMoney = "0.00";
		}
		temp = Double.parseDouble(earnMoney);
		earnMoney = df.format(temp);

		activity_wallet_earn_tv.setText(earnMoney);

		expense_money = user.expense_money;
		if (user.expense_money == null || "".equals(user.expense_money) || "null".equals(user.expense_money)) {
			expense_money = "0.00";
		}
		temp = Double.parseDouble(expense_money);
		expense_money = df.format(temp);

		activity_wallet_expense_tv.setText(expense_money);

		activity_wallet_back_iv.setOnClickListener(this);
		activity_wallet_zfb_rl.setOnClickListener(this);
		activity_wallet_bond_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.activity_wallet_back_iv:
			finish();
			break;

		case R.id.activity_wallet_bond_rl:
			// Only the stored real-name status 2 opens BondActivity; getData refreshes that status
			// from the server.
			if (!"2".equals(myPreference.getIsRealnameAuth())) {
				Toast.makeText(WalletActivity.this, "请先申请成为勤务兵", Toast.LENGTH_SHORT).show();
			} else {
				intent = new Intent(this, BondActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.activity_wallet_zfb_rl:
			SMSCodeDialog smsCodeDialog = new SMSCodeDialog(this).builder();
			// Final so the worker thread below can read the typed amount; the text is sent as
			// typed, with no check here.
			final EditText edit_input_num = (EditText) smsCodeDialog.getEditText();
			smsCodeDialog.setTitle("请输入充值金额").setOnNegativeListener("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			}).setOnPositiveListener("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Messages are handled in the order sent, so the dialog appears before
							// any error toast and is dismissed by the 10001 sent at the end of
							// run.
							handler.sendEmptyMessage(10000);
							try {
								String result = httpDataManager.strikerChargeInfo(user.userTypeId, edit_input_num.getText().toString() ,
										myPreference.getUserId());
								Log.e(">>>strikerChargeInfo", "" + result);
								JSONObject strikerChargeInfo = JSONObject.parseObject(result);
								if (strikerChargeInfo != null) {
									if ("success".equals(strikerChargeInfo.getString("starts"))) {
										// The server's respond value is passed unchanged as the
										// order string; pay runs on this worker thread and returns
										// the result text that PayResult parses.
										PayTask alipay = new PayTask(WalletActivity.this);
										String mPayResult = alipay.pay(strikerChargeInfo.get("respond").toString(),
												true);
										Log.e(">>>strikerChargeInfo", new PayResult(mPayResult).getResult());
										// Sent whatever the payment result was, so the amounts are
										// refetched after every payment attempt that returns.
										handler.sendEmptyMessage(20001);
									} else {
										// errorMsg is written here and read later by the 40000
										// case on the UI thread. A null or empty value shows
										// "未知错误".
										errorMsg = strikerChargeInfo.getString("error_msg");
										handler.sendEmptyMessage(40000);
									}
								} else {
									errorMsg = "网络异常";
									handler.sendEmptyMessage(40000);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Clearing errorMsg makes the 40000 case show the fallback text
								// instead of an earlier message.
								errorMsg = null;
								handler.sendEmptyMessage(40000);
							}
							handler.sendEmptyMessage(10001);
						}
					}).start();
				}
			}).show();

			break;
		default:
			break;
		}
	}

	/**
	 * 处理消息
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("InlinedApi")
		public void handleMessage(Message msg) {
			// The handler is built when the activity is constructed, so every case runs on the
			// activity's main thread and only there touches the views and mProgressDialog.
			switch (msg.what) {
			case 10000:
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(WalletActivity.this, null, "获取数据中...", true, false);
				}
				break;
			case 10001:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				break;
			case 40000:
				if (errorMsg != null && !"".equals(errorMsg)) {
					Toast.makeText(WalletActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(WalletActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
				}
				break;
			case 20000:
				// Rereads the row that getData has just saved, then redraws the three amounts with
				// the same zero fallback and two-decimal format as onCreate.
				user = dataBaseDataManager.getUser();
				money = user.money;
				if (user.money == null || "".equals(user.money) || "null".equals(user.money)) {
					money = "0.00";
				}
				Double temp = Double.parseDouble(money);
				DecimalFormat df = new DecimalFormat("##0.00");
				money = df.format(temp);
				activity_wallet_total_tv.setText(money);

				earnMoney = user.earnMoney;
				if (user.earnMoney == null || "".equals(user.earnMoney) || "null".equals(user.earnMoney)) {
					earnMoney = "0.00";
				}
				temp = Double.parseDouble(earnMoney);
				earnMoney = df.format(temp);
				activity_wallet_earn_tv.setText(earnMoney);

				expense_money = user.expense_money;
				if (user.expense_money == null || "".equals(user.expense_money) || "null".equals(user.expense_money)) {
					expense_money = "0.00";
				}
				temp = Double.parseDouble(expense_money);
				expense_money = df.format(temp);
				activity_wallet_expense_tv.setText(expense_money);
				break;
			case 20001:
				// getData posts 20000 when its thread finishes, so this case starts the refresh
				// and 20000 completes it.
				getData();
			default:
				break;
			}
		}
	};

	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A reply that is not JSON, or has no respond object, still ends in the redraw below.
				try {
					// Uses the striker id from preferences; the reply's respond object then
					// overwrites the stored ids, card number, huanxin credentials, head image URL
					// and real-name status.
					String result = httpDataManager.getUserDetail(myPreference.getStrikerId());
					JSONObject userJson = JSONObject.parseObject(result);
					if (userJson != null) {
						if ("success".equals(userJson.getString("starts"))) {
							JSONObject mJson = userJson.getJSONObject("respond");
							myPreference.putUserId(mJson.getString("user_id"));
							myPreference.putStrikerId(mJson.getString("striker_id"));
							myPreference.putCardID(mJson.getString("card_no"));// 添加身份证号
							myPreference.putHuanxinId(mJson.getString("huanxin_id"));
							myPreference.putHuanxinPass(mJson.getString("huanxin_pass"));
							myPreference.putURL(mJson.getString("head_img"));
							myPreference.putIsRealnameAuth(mJson.getString("is_realname_auth"));

							User user = User.json2user(mJson);
							// Saved before 20000 is sent, so the redraw reads the new values; if
							// the request fails, the redraw shows whatever row was already stored.
							dataBaseDataManager.saveUser(user.toFixedContentValues());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(20000);
			}
		}).start();
	}
}
