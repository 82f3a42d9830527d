/*
 * Submits a real-name verification made of an SMS code sent to the stored user's phone, two
 * gallery images and an Alipay account. The code request and the submission each run on their own
 * worker thread and report to the main-thread handler by code. Picked images arrive in
 * onActivityResult, which keeps only their Uris. The files are read and encoded on the worker at
 * submit time. On success the realname flag in MyPreference becomes 1 and the screen closes.
 */
package com.dralenia.qwb.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.R;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 实名认证: SMS code, face photo, ID card front and Alipay account. The two pictures are picked
 * from the gallery and sent as Base64 text.
 */
public class VerifiedActivity extends BaseActivity implements View.OnClickListener {

	private TextView activity_verified_back_tv, activity_verified_phone_tv, activity_verified_get_vcode_tv;
	private EditText activity_verified_vcode_et, activity_verified_alipay_et;
	private ImageView activity_verified_photo_iv, activity_verified_card_iv;
	private Button activity_verified_submit_btn;

	private HttpDataManager httpDataManager;
	private MyPreference myPreference;

	private ProgressDialog mProgressDialog = null;
	private String phone, vCode, alipay, errorMsg;
	/**
	 * Null until the matching picker returns a result; submission will not start while either is
	 * null.
	 */
	private Uri photoUri, cardUri;

	/**
	 * 10000/10001 show and close progress, 20000 finishes after a success toast, 20001 tells the
	 * code was sent, 40000 shows errorMsg.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(VerifiedActivity.this, null, "提交中...", true, false);
				}
				break;
			case 10001:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				break;
			case 20000:
				Toast.makeText(VerifiedActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 20001:
				Toast.makeText(VerifiedActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
				break;
			case 40000:
				if (errorMsg != null && !"".equals(errorMsg)) {
					Toast.makeText(VerifiedActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(VerifiedActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verified);
		httpDataManager = HttpDataManager.getInstance(this);
		myPreference = MyPreference.getInstance(this);
		// The phone comes from the local user row, not from input. It is both shown on screen and
		// used for the code request.
		phone = DataBaseDataManager.getInstance(this).getUser().phone;

		activity_verified_back_tv = (TextView) findViewById(R.id.activity_verified_back_tv);
		activity_verified_phone_tv = (TextView) findViewById(R.id.activity_verified_phone_tv);
		activity_verified_get_vcode_tv = (TextView) findViewById(R.id.activity_verified_get_vcode_tv);
		activity_verified_vcode_et = (EditText) findViewById(R.id.activity_verified_vcode_et);
		activity_verified_alipay_et = (EditText) findViewById(R.id.activity_verified_alipay_et);
		activity_verified_photo_iv = (ImageView) findViewById(R.id.activity_verified_photo_iv);
		activity_verified_card_iv = (ImageView) findViewById(R.id.activity_verified_card_iv);
		activity_verified_submit_btn = (Button) findViewById(R.id.activity_verified_submit_btn);

		activity_verified_phone_tv.setText(phone);

		activity_verified_back_tv.setOnClickListener(this);
		activity_verified_get_vcode_tv.setOnClickListener(this);
		activity_verified_photo_iv.setOnClickListener(this);
		activity_verified_card_iv.setOnClickListener(this);
		activity_verified_submit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_verified_back_tv:
			finish();
			break;
		case R.id.activity_verified_get_vcode_tv:
			// No progress codes are sent here, so the screen stays usable while the code request
			// runs.
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject jsonObject = JSONObject.parseObject(httpDataManager.getVCode(phone, "1"));
					// A null parse result counts as a network failure.
					if (jsonObject == null) {
						errorMsg = "网络异常";
						handler.sendEmptyMessage(40000);
					} else if ("error".equals(jsonObject.getString("starts"))) {
						errorMsg = jsonObject.getString("error_msg");
						handler.sendEmptyMessage(40000);
					} else {
						handler.sendEmptyMessage(20001);
					}
				}
			}).start();
			break;
		// Request code 1 picks the face photo, 2 the ID card front.
		case R.id.activity_verified_photo_iv:
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
			break;
		case R.id.activity_verified_card_iv:
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 2);
			break;
		case R.id.activity_verified_submit_btn:
			vCode = activity_verified_vcode_et.getText().toString();
			alipay = activity_verified_alipay_et.getText().toString();
			// Checks follow the screen order, code, face photo, card photo, then Alipay account,
			// and stop at the first problem.
			if ("".equals(vCode)) {
				activity_verified_vcode_et.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else if (photoUri == null) {
				activity_verified_photo_iv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				Toast.makeText(this, "请选择本人照片", Toast.LENGTH_SHORT).show();
			} else if (cardUri == null) {
				activity_verified_card_iv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				Toast.makeText(this, "请选择身份证正面照片", Toast.LENGTH_SHORT).show();
			} else if ("".equals(alipay)) {
				activity_verified_alipay_et.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				Toast.makeText(this, "请输入支付宝账号", Toast.LENGTH_SHORT).show();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Progress opens before the images are read, because reading, encoding and
						// upload all happen on this thread.
						handler.sendEmptyMessage(10000);
						try {
							// Both images are read fully into memory and sent as Base64 text in
							// one request. An IOException while reading lands in the catch below
							// and is shown as 网络异常.
							JSONObject jsonObject = JSONObject.parseObject(httpDataManager.authentication(vCode,
									base64(photoUri), base64(cardUri), alipay, myPreference.getStrikerId()));
							if ("success".equals(jsonObject.getString("starts"))) {
								// Stored as the string 1, the same form the login screen stores
								// from is_realname_auth.
								myPreference.putIsRealnameAuth("1");
								handler.sendEmptyMessage(20000);
							} else {
								errorMsg = jsonObject.getString("error_msg");
								handler.sendEmptyMessage(40000);
							}
						} catch (Exception e) {
							errorMsg = "网络异常";
							handler.sendEmptyMessage(40000);
						}
						// Sent after the try/catch, so the dialog closes on success, refusal or
						// exception.
						handler.sendEmptyMessage(10001);
					}
				}).start();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no data, leaves any earlier choice and its
		// preview in place.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// Each pick replaces only its own Uri and preview; the other image is untouched.
		if (requestCode == 1) {
			photoUri = data.getData();
			activity_verified_photo_iv.setImageURI(photoUri);
		} else if (requestCode == 2) {
			cardUri = data.getData();
			activity_verified_card_iv.setImageURI(cardUri);
		}
	}

	/**
	 * Copies everything behind uri into a byte array and returns it as one unbroken Base64 line.
	 * NO_WRAP leaves out the line breaks that the default flags add every 76 characters. For
	 * example, 3 input bytes give 4 characters, and an empty stream gives an empty string.
	 */
	private String base64(Uri uri) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 only at end of stream. A chunk may be shorter than the buffer, so only
		// its first n bytes are copied.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
