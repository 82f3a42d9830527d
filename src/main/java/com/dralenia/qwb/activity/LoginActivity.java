/*
 * Logs in with a phone and password on a worker thread. On success it stores the returned account
 * fields in MyPreference, saves the user row through DataBaseDataManager and opens MainActivity.
 * The worker never touches views; it sends codes to handler, which runs on the main thread: 10000
 * opens a progress dialog, 10001 closes it, 20000 moves on and 40000 toasts errorMsg. The worker
 * writes errorMsg just before it sends 40000. The last successful login name and password fill the
 * form the next time the screen opens.
 */
package com.dralenia.qwb.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.R;
import com.dralenia.qwb.bean.User;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText activity_login_phone_et, activity_login_password_et;
	private Button activity_login_login_btn;
	private TextView activity_login_register_tv, activity_login_forget_tv;

	private HttpDataManager httpDataManager;
	private MyPreference myPreference;
	private DataBaseDataManager dataBaseDataManager;

	private ProgressDialog mProgressDialog = null;
	/**
	 * onClick writes phone and password on the main thread and the worker reads them; errorMsg is
	 * passed the other way.
	 */
	private String phone, password, errorMsg;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				// Keeps a second 10000 from stacking another dialog on top of an open one.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(LoginActivity.this, null, "登录中...", true, false);
				}
				break;
			case 10001:
				// The null check lets 10001 arrive when no dialog is open. Resetting to null lets
				// the next attempt show a fresh dialog.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				break;
			case 20000:
				// finish takes the login screen off the back stack, so pressing back in
				// MainActivity does not return here.
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
				break;
			case 40000:
				// Falls back to a generic text when the failure left no message or an empty one.
				if (errorMsg != null && !"".equals(errorMsg)) {
					Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LoginActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		httpDataManager = HttpDataManager.getInstance(this);
		myPreference = MyPreference.getInstance(this);
		dataBaseDataManager = DataBaseDataManager.getInstance(this);

		activity_login_phone_et = (EditText) findViewById(R.id.activity_login_phone_et);
		activity_login_password_et = (EditText) findViewById(R.id.activity_login_password_et);
		activity_login_login_btn = (Button) findViewById(R.id.activity_login_login_btn);
		activity_login_register_tv = (TextView) findViewById(R.id.activity_login_register_tv);
		activity_login_forget_tv = (TextView) findViewById(R.id.activity_login_forget_tv);

		// Both values are written only by the success branch below, so they are the last
		// credentials that worked.
		activity_login_phone_et.setText(myPreference.getLoginName());
		activity_login_password_et.setText(myPreference.getLoginPassword());

		activity_login_login_btn.setOnClickListener(this);
		activity_login_register_tv.setOnClickListener(this);
		activity_login_forget_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_login_login_btn:
			phone = activity_login_phone_et.getText().toString();
			password = activity_login_password_et.getText().toString();
			// Checks stop at the first empty field, and only that field shakes.
			if ("".equals(phone)) {
				activity_login_phone_et.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if ("".equals(password)) {
				activity_login_password_et.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The dialog is requested before the blocking request. 10001 after the
						// branches closes it once the outcome has been posted.
						handler.sendEmptyMessage(10000);
						// A null parse result is treated as no answer and shown as 网络异常.
						JSONObject jsonObject = JSONObject.parseObject(httpDataManager.doLogin(phone, password, myPreference.getClientId()));
						if (jsonObject == null) {
							errorMsg = "网络异常";
							handler.sendEmptyMessage(40000);
						} else if ("success".equals(jsonObject.getString("starts"))) {
							JSONObject mJson = jsonObject.getJSONObject("respond");
							// Each respond field goes to its own preference entry.
							// UserInfoActivity and VerifiedActivity later read striker_id and
							// user_id back through getStrikerId and getUserId.
							myPreference.putUserId(mJson.getString("user_id"));
							myPreference.putStrikerId(mJson.getString("striker_id"));
							myPreference.putCardID(mJson.getString("card_no"));
							myPreference.putHuanxinId(mJson.getString("huanxin_id"));
							myPreference.putHuanxinPass(mJson.getString("huanxin_pass"));
							myPreference.putURL(mJson.getString("head_img"));
							myPreference.putIsRealnameAuth(mJson.getString("is_realname_auth"));
							// The whole respond object is also saved as the local user row that
							// getUser returns to the other screens.
							dataBaseDataManager.saveUser(User.json2user(mJson).toFixedContentValues());
							// Credentials are kept only after success, so a failed attempt does
							// not replace the previous pre-fill.
							myPreference.putLoginName(phone);
							myPreference.putLoginPassword(password);
							handler.sendEmptyMessage(20000);
						} else {
							// error_msg is itself a JSON object whose bis_error holds the text.
							errorMsg = JSONObject.parseObject(jsonObject.getString("error_msg")).getString("bis_error");
							handler.sendEmptyMessage(40000);
						}
						// Messages are handled in order, so the dialog closes after MainActivity
						// is started or after the error toast is shown.
						handler.sendEmptyMessage(10001);
					}
				}).start();
			}
			break;
		case R.id.activity_login_register_tv:
			// Register and forgot-password open the same RegisterActivity and are told apart by
			// the type extra: 2 registers and 1 resets.
			startActivity(new Intent(this, RegisterActivity.class).putExtra("type", 2));
			break;
		case R.id.activity_login_forget_tv:
			startActivity(new Intent(this, RegisterActivity.class).putExtra("type", 1));
			break;
		}
	}
}
