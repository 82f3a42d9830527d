/*
 * Drives the phone verification step shared by sign-up and password recovery; the intent's type (1
 * for recovery, anything else for sign-up) picks the title and the flag sent with the code
 * request. Tapping the code link sends the phone number through HttpDataManager on a new thread,
 * stores the returned code in mVCode and starts a 60-second countdown, or posts 40000 or 40001 to
 * the handler, which shows toasts on the main thread. The next button needs the agreement box
 * ticked, a phone number and an entered code equal to mVCode before it opens SetPasswordActivity
 * with the phone, code and type.
 */
package com.dralenia.qwb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.R;
import com.dralenia.qwb.utils.HttpDataManager;

/**
 * 注册/找回密码
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout activity_register_back;//返回键
	private CheckBox register_cb;
	private TextView get_vcode_tv;// 获取验证码
	private EditText register_vcode_et; //验证码输入框
	private EditText register_phone_et; //电话号码输入框
	private Button register_next_btn;// 下一步
	
	/**
	 * Written on the worker thread just before message 40001 is sent, then read by the handler
	 * when it shows the toast.
	 */
	private String errorMsg; // 服务端返回的错误信息
	private String vCode;//验证码
	/**
	 * Null until a code request returns, so before that no typed code can equal it and the next
	 * step stays blocked.
	 */
	private String mVCode;//服务端返回的验证码
	private String phone;//电话号码
	private Intent intent;// 下一个activity的意图对象
	
	private HttpDataManager mHttpDataManager;
	/***
	 * 找回密码为1, 其他为注册
	 */
	private int type;
	
	private  CountTimer ct; //定时器

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressLint("InlinedApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 40000:// 网络异常
				Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 40001:// 服务端返回错误
				Toast.makeText(RegisterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	private TextView activity_register_back_tv;//标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// 60,000 ms in 1,000 ms steps, so the label counts down by whole seconds until onFinish
		// unlocks the link.
		ct = new CountTimer(60 * 1000, 1000);
		// With no type extra the default 2 applies, which takes the sign-up branches.
		type = getIntent().getIntExtra("type", 2);
		mHttpDataManager = HttpDataManager.getInstance(this);
		activity_register_back = (LinearLayout) findViewById(R.id.activity_register_back);
		get_vcode_tv = (TextView) findViewById(R.id.get_vcode_tv);
		register_next_btn = (Button) findViewById(R.id.register_next_btn);
		register_vcode_et = (EditText) findViewById(R.id.register_vcode_et);
		register_phone_et = (EditText) findViewById(R.id.register_phone_et);
		register_cb = (CheckBox) findViewById(R.id.register_cb);
		activity_register_back_tv = (TextView) findViewById(R.id.activity_register_back_tv);
		
		if(type == 1){
			activity_register_back_tv.setText("找回密码");
		}else{
			activity_register_back_tv.setText("注册");
		}
		activity_register_back.setOnClickListener(this);
		get_vcode_tv.setOnClickListener(this);
		register_next_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Animation shake = null;
		switch (v.getId()) {
		case R.id.activity_register_back:// 点击返回
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.get_vcode_tv:// 点击获取验证码
			phone = register_phone_et.getText().toString();
			if (phone == null || "".equals(phone)) {
				shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				register_phone_et.startAnimation(shake);
				Toast.makeText(RegisterActivity.this, "请输入手机号",
						Toast.LENGTH_SHORT).show();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result =null;
						// The request flag is "1" for password recovery and "0" for sign-up.
						if (type == 1){
							result = mHttpDataManager.getVCode(phone,"1");
						}else{
							result = mHttpDataManager.getVCode(phone,"0");
						}
						// If the result cannot be parsed into an object, this yields null and the
						// network-error branch below runs.
						JSONObject jsonObject = JSONObject.parseObject(result);
						
						if (jsonObject != null) {
							// A "starts" value of "error" marks failure; otherwise the code is
							// read from "respond".
							if ("error".equals(jsonObject.getString("starts"))) {
								errorMsg = jsonObject.getString("error_msg");
								mVCode = "-1";
								handler.sendEmptyMessage(40001);
							} else {
								mVCode = jsonObject.getString("respond");
								ct.start();
							}
						} else {
							handler.sendEmptyMessage(40000);
						}
					}
				}).start();
			}
			break;
		case R.id.register_next_btn: //点击下一步按钮
			phone = register_phone_et.getText().toString();
			vCode = register_vcode_et.getText().toString();
			// The agreement box is checked before any field, so with it unticked only that toast
			// appears.
			if(!register_cb.isChecked()){
				Toast.makeText(RegisterActivity.this,"请阅读并同意服务协议", Toast.LENGTH_SHORT).show();
			}else {
				if (phone == null || "".equals(phone)){
					shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					register_phone_et.startAnimation(shake);
					Toast.makeText(RegisterActivity.this, "请输入手机号",
							Toast.LENGTH_SHORT).show();
				} else if (vCode == null || "".equals(vCode)){
					shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					register_vcode_et.startAnimation(shake);
					Toast.makeText(RegisterActivity.this, "请输入验证码",
							Toast.LENGTH_SHORT).show();
				} else if (!vCode.equals(mVCode)){
					shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					register_vcode_et.startAnimation(shake);
					Toast.makeText(RegisterActivity.this, "验证码错误",
							Toast.LENGTH_SHORT).show();
				} else {
					intent = new Intent(RegisterActivity.this, SetPasswordActivity.class);
					intent.putExtra("phone", phone);
					intent.putExtra("vCode", vCode);
					// Passing type on lets the password screen know whether this is sign-up or
					// recovery.
					intent.putExtra("type", type);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown would otherwise go on updating this screen after it is gone.
		ct.cancel();
	}

	class CountTimer extends CountDownTimer {
		public CountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Makes the link clickable again and restores its original background once the
			// countdown ends.
			get_vcode_tv.setClickable(true);
			get_vcode_tv.setText("获取验证码 ");
			get_vcode_tv.setBackgroundResource(R.drawable.register_sent_msg_on_bg);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the remainder, e.g. 59,400 ms left shows "重新获取 59s"; each
			// tick also keeps the link unclickable.
			get_vcode_tv.setText("重新获取 " + millisUntilFinished / 1000 + "s");
			get_vcode_tv.setClickable(false);
			get_vcode_tv.setBackgroundResource(R.drawable.register_sent_msg_bg);
		}
	}
}
