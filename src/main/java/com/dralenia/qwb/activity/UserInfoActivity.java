/*
 * Edits the name, signature, area and street address of the locally stored user and sends them to
 * the server. The form is filled from DataBaseDataManager.getUser. When saving, the area text is
 * turned back into province, city and area ids before the fields are checked. A worker thread
 * calls doChangePersonalInfo with the edited fields plus fields taken unchanged from the stored
 * user, then fetches the user detail again and overwrites the local row. As on the login screen,
 * the worker reports to the main-thread handler by code: 10000 and 10001 for progress, 20000 for a
 * success toast and finish, 40000 for an errorMsg toast.
 */
package com.dralenia.qwb.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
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
 * 个人信息: name, sign, area ("省-市-区" as getArea writes it) and address of the stored user.
 * Saved to the server, then read back into t_user.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView activity_user_info_back_tv, activity_user_info_save_tv;
	private EditText activity_user_info_name_et, activity_user_info_sign_et,
			activity_user_info_area_et, activity_user_info_address_et;

	private DataBaseDataManager dataBaseDataManager;
	private HttpDataManager httpDataManager;
	private MyPreference myPreference;

	private ProgressDialog mProgressDialog = null;
	private User user;
	/**
	 * onClick sets these on the main thread and the worker reads them. The three ids are only
	 * reassigned when the area text splits into three parts.
	 */
	private String name, sign, address, provinceId, cityId, areaId, errorMsg;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(UserInfoActivity.this, null, "保存中...", true, false);
				}
				break;
			case 10001:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				break;
			case 20000:
				Toast.makeText(UserInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 40000:
				if (errorMsg != null && !"".equals(errorMsg)) {
					Toast.makeText(UserInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(UserInfoActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		dataBaseDataManager = DataBaseDataManager.getInstance(this);
		httpDataManager = HttpDataManager.getInstance(this);
		myPreference = MyPreference.getInstance(this);
		// Read once. Its type, head image and street id are sent back unchanged on save.
		user = dataBaseDataManager.getUser();

		activity_user_info_back_tv = (TextView) findViewById(R.id.activity_user_info_back_tv);
		activity_user_info_save_tv = (TextView) findViewById(R.id.activity_user_info_save_tv);
		activity_user_info_name_et = (EditText) findViewById(R.id.activity_user_info_name_et);
		activity_user_info_sign_et = (EditText) findViewById(R.id.activity_user_info_sign_et);
		activity_user_info_area_et = (EditText) findViewById(R.id.activity_user_info_area_et);
		activity_user_info_address_et = (EditText) findViewById(R.id.activity_user_info_address_et);

		activity_user_info_name_et.setText(user.userName);
		activity_user_info_sign_et.setText(user.signName);
		activity_user_info_area_et.setText(dataBaseDataManager.getArea(user.provinceId, user.cityId, user.areaId));
		activity_user_info_address_et.setText(user.address);

		activity_user_info_back_tv.setOnClickListener(this);
		activity_user_info_save_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_user_info_back_tv:
			finish();
			break;
		case R.id.activity_user_info_save_tv:
			name = activity_user_info_name_et.getText().toString();
			sign = activity_user_info_sign_et.getText().toString();
			address = activity_user_info_address_et.getText().toString();
			// Splits on every hyphen: 省-市-区 gives three parts. An empty field gives one part, and
			// any extra hyphen gives more than three, which fails the check below.
			String[] area = activity_user_info_area_et.getText().toString().split("-");
			if (area.length == 3) {
				provinceId = dataBaseDataManager.getProvinceId(area[0]);
				cityId = dataBaseDataManager.getCityId(area[1]);
				// The area is looked up within the city id just found, while the province and the
				// city are looked up by name alone.
				areaId = dataBaseDataManager.getAreaId(cityId, area[2]);
			}
			if ("".equals(name)) {
				activity_user_info_name_et.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
			} else if (area.length != 3 || "0".equals(provinceId) || "0".equals(cityId) || "0".equals(areaId)) {
				activity_user_info_area_et.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				Toast.makeText(this, "请输入省-市-区", Toast.LENGTH_SHORT).show();
			} else if ("".equals(address)) {
				activity_user_info_address_et.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(10000);
						try {
							// Any exception from the request, the parse or a null result read at
							// getString ends in the catch below as 网络异常.
							JSONObject jsonObject = JSONObject.parseObject(httpDataManager.doChangePersonalInfo(
									myPreference.getStrikerId(), myPreference.getUserId(), user.userTypeId, user.headImg,
									provinceId, cityId, areaId, user.streetId, address, name, sign));
							if ("success".equals(jsonObject.getString("starts"))) {
								// After an accepted change, the server's full record is fetched
								// again instead of patching the local row from the form.
								JSONObject userJson = JSONObject.parseObject(httpDataManager.getUserDetail(myPreference.getStrikerId()));
								// If the fetch fails, the local row stays as it was, but success
								// is still reported because the change itself was accepted.
								if (userJson != null && "success".equals(userJson.getString("starts"))) {
									dataBaseDataManager.saveUser(User.json2user(userJson.getJSONObject("respond")).toFixedContentValues());
								}
								handler.sendEmptyMessage(20000);
							} else {
								// Here error_msg is shown as the raw string. The login screen
								// instead reads bis_error out of it.
								errorMsg = jsonObject.getString("error_msg");
								handler.sendEmptyMessage(40000);
							}
						} catch (Exception e) {
							errorMsg = "网络异常";
							handler.sendEmptyMessage(40000);
						}
						// Sent after the try/catch, so the dialog closes whether the save
						// succeeded, was refused or threw.
						handler.sendEmptyMessage(10001);
					}
				}).start();
			}
			break;
		}
	}
}
