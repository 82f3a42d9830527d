/*
 * Form screen that collects a contact name, phone number, picked location and detailed address,
 * then posts them as a new receive address. The location field opens ChoosePlaceActivity, and its
 * result fills that field along with lat and lng. On submit, the fields are checked in order, and
 * the first empty one shakes and shows a toast. Otherwise a worker thread calls the server and
 * reports back through the handler's message codes, which show and hide a progress dialog and
 * report success or failure.
 */
package com.dralenia.qwb.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.R;
import com.dralenia.qwb.bean.User;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;

public class AddCommonAddressActivity extends BaseActivity implements OnClickListener {

	private ImageView activity_add_address_back_iv;
	private Button activity_add_address_add_btn;

	private EditText activity_add_address_name_et;
	private EditText activity_add_address_tel_et;
	/**
	 * A TextView rather than an EditText: its text is only set from the place picker's result.
	 */
	private TextView activity_add_address_pcd_et;
	private EditText activity_add_address_place_et;
	
	private DataBaseDataManager dataBaseDataManager;
	private MyPreference myPreference;
	private HttpDataManager httpDataManager;
	
	private ProgressDialog mProgressDialog = null;
	/**
	 * Snapshots of the form taken on the UI thread at submit time; the worker thread reads these
	 * fields rather than the views.
	 */
	String strikerId,name,tel,pcd,place;
	/**
	 * Coordinates of the picked place, written only in onActivityResult.
	 */
	String lat,lng;
	@SuppressLint("HandlerLeak")
	private Handler handler= new Handler() {
		@SuppressLint("InlinedApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(AddCommonAddressActivity.this, null, "添加中...", true, false);
				}
				break;
			case 10001:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				break;
			case 20000:
				Toast.makeText(AddCommonAddressActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 40000:
				Toast.makeText(AddCommonAddressActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		dataBaseDataManager = DataBaseDataManager.getInstance(this);
		myPreference = MyPreference.getInstance(this);
		httpDataManager = HttpDataManager.getInstance(this);
		
		activity_add_address_back_iv = (ImageView) findViewById(R.id.activity_add_address_back_iv);
		activity_add_address_add_btn = (Button) findViewById(R.id.activity_add_address_add_btn);
		activity_add_address_name_et = (EditText) findViewById(R.id.activity_add_address_name_et);
		activity_add_address_tel_et = (EditText) findViewById(R.id.activity_add_address_tel_et);
		activity_add_address_pcd_et = (TextView) findViewById(R.id.activity_add_address_pcd_et);
		activity_add_address_place_et = (EditText) findViewById(R.id.activity_add_address_place_et);
		
		activity_add_address_back_iv.setOnClickListener(this);
		activity_add_address_add_btn.setOnClickListener(this);
		activity_add_address_pcd_et.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_add_address_back_iv:
			finish();
			break;
		case R.id.activity_add_address_add_btn:
			strikerId=myPreference.getStrikerId();
			name=activity_add_address_name_et.getText().toString();
			tel=activity_add_address_tel_et.getText().toString();
			pcd=activity_add_address_pcd_et.getText().toString();
			place=activity_add_address_place_et.getText().toString();
			// Checks stop at the first empty field, so only one field shakes per tap; for example,
			// an empty name together with an empty phone reports only the name.
			if (name==null || "".equals(name)) {
				Animation mAnimation=AnimationUtils.loadAnimation(this, R.anim.shake);
				activity_add_address_name_et.startAnimation(mAnimation);
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
			}else if (tel==null || "".equals(tel)) {
				Animation mAnimation=AnimationUtils.loadAnimation(this, R.anim.shake);
				activity_add_address_tel_et.startAnimation(mAnimation);
				Toast.makeText(this, "请输入联系方式", Toast.LENGTH_SHORT).show();
			}else if (pcd==null || "".equals(pcd)) {
				Animation mAnimation=AnimationUtils.loadAnimation(this, R.anim.shake);
				activity_add_address_pcd_et.startAnimation(mAnimation);
				Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
			}else if (place==null || "".equals(place)) {
				Animation mAnimation=AnimationUtils.loadAnimation(this, R.anim.shake);
				activity_add_address_place_et.startAnimation(mAnimation);
				Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
			}else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The worker sends 10000 first and 10001 last. Messages are handled in
						// order, so the dialog appears before any result toast and is hidden after
						// it.
						handler.sendEmptyMessage(10000);
						User user=dataBaseDataManager.getUser();
						// The city id is looked up from the city name stored in preferences.
						String cityID=dataBaseDataManager.getCityId(myPreference.getCity());
						String result=httpDataManager.addReceiveAddress(myPreference.getUserId(),user.userTypeId, 
								name, tel, cityID, lng, lat, place, pcd);
						// Failure is reported both when parsing yields no object and when the
						// starts field is anything other than success.
						JSONObject jsonObject=JSONObject.parseObject(result);
						if (jsonObject != null) {
							if ("success".equals(jsonObject.getString("starts"))) {
								handler.sendEmptyMessage(20000);
							}else {
								handler.sendEmptyMessage(40000);
							}
						}else {
							handler.sendEmptyMessage(40000);
						}
						handler.sendEmptyMessage(10001);
					}
				}).start();
			}
			break;
		case R.id.activity_add_address_pcd_et:
			// Opens the place picker; its answer arrives in onActivityResult.
			Intent nIntent = new Intent(this, ChoosePlaceActivity.class);
			nIntent.putExtra("code", 0);
			startActivityForResult(nIntent,0,null);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code. Code 0 with data carries lat, lng, address and name, and
		// the address and name are concatenated into the location field.
		switch (resultCode) {
		case 0:
			if (data != null) {
				lat=data.getStringExtra("lat");
				lng=data.getStringExtra("lng");
				activity_add_address_pcd_et.setText(data.getStringExtra("address")+data.getStringExtra("name"));
			}
			break;
		default:
			break;
		}
	}

}
