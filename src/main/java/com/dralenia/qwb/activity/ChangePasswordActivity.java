/*
 * Password change screen: the save button reads the old and new password fields, and a worker
 * thread sends them with the stored striker id to the server. Results come back to the main thread
 * through the handler. 20000 toasts success and closes the screen, 40000 toasts errorMsg or a
 * generic message, and 10000 and 10001 show and hide the progress dialog around the request.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.R;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;

public class ChangePasswordActivity extends BaseActivity implements OnClickListener {

	private ImageView activity_change_password_back_iv;
	private TextView activity_change_password_save_tv;
	private EditText activity_change_password_old_et;
	private EditText activity_change_password_new_et;
	
	private HttpDataManager httpDataManager;
	private MyPreference myPreference;
	
	private ProgressDialog mProgressDialog = null;
	/**
	 * Copied from the fields on the UI thread before the worker starts, so the request uses the
	 * text as it was at tap time.
	 */
	private String oldPassword,newPassword;
	/**
	 * Set by the worker before it sends 40000. It holds the server's error_msg, a network text
	 * when the response does not parse, or null after an exception.
	 */
	private String errorMsg;
	@SuppressLint("HandlerLeak")
	private Handler handler= new Handler() {
		@SuppressLint("InlinedApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				// Keeps only one dialog at a time: a second 10000 while one is shown does nothing.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(ChangePasswordActivity.this, null, "修改中...", true, false);
				}
				break;
			case 10001:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				break;
			case 20000:
				Toast.makeText(ChangePasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 40000:
				if (errorMsg != null && !"".equals(errorMsg)) {
					Toast.makeText(ChangePasswordActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(ChangePasswordActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		
		httpDataManager = HttpDataManager.getInstance(this);
		myPreference = MyPreference.getInstance(this);
		
		activity_change_password_back_iv = (ImageView) findViewById(R.id.activity_change_password_back_iv);
		activity_change_password_save_tv = (TextView) findViewById(R.id.activity_change_password_save_tv);
		activity_change_password_old_et = (EditText) findViewById(R.id.activity_change_password_old_et);
		activity_change_password_new_et = (EditText) findViewById(R.id.activity_change_password_new_et);
		
		activity_change_password_back_iv.setOnClickListener(this);
		activity_change_password_save_tv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_change_password_back_iv:
			finish();
			break;
		case R.id.activity_change_password_save_tv:
			// No local check is made; empty fields are sent as empty strings, and any rejection
			// comes from the server response.
			oldPassword=activity_change_password_old_et.getText().toString();
			newPassword=activity_change_password_new_et.getText().toString();
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(10000);
					try {
						String result=httpDataManager.doUpdatePassword(myPreference.getStrikerId(), oldPassword, newPassword);
						JSONObject jsonObject=JSON.parseObject(result);
						if (jsonObject != null) {
							if ("success".equals(jsonObject.getString("starts"))) {
								handler.sendEmptyMessage(20000);
							}else {
								errorMsg=jsonObject.getString("error_msg");
								handler.sendEmptyMessage(40000);
							}
						}else {
							errorMsg="网络异常";
							handler.sendEmptyMessage(40000);
						}
					}catch (Exception e) {
						Log.e(">>>doUpdatePassword", e.toString());
						errorMsg = null;
						handler.sendEmptyMessage(40000);
					}
					// Sent on every path, after the result code, so the dialog always closes.
					handler.sendEmptyMessage(10001);
				}
			}).start();
			break;
		}
	}

}
