/*
 * Collects sender, recipient and parcel details for a shipping order, checks that the required
 * fields are filled, and passes them to PayOrderActivity as intent extras. onCreate binds the
 * views and sends every click to onClick. The address views and the common-address links open
 * ChoosePlaceActivity or CommonAddressActivity for a result, and onActivityResult writes the
 * returned text and coordinates back into the form. The four coordinate fields are shared state:
 * picker results set them, and the submit branch reads them. The fixed_striker_id extra read at
 * creation is passed through unchanged to the next screen.
 */
package com.dralenia.qwb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralenia.qwb.R;

/**
 * 下单页
 */
public class PlaceOrderActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Null when the starting intent carries no such extra; it is forwarded to the payment screen
	 * as it stands either way.
	 */
	private String fixed_striker_id;//定点司机ID
	
	private ImageView activity_placeorder_back_iv;//返回键

	private EditText activity_placeorder_from_name_et;//寄件人姓名
	private EditText activity_placeorder_from_tel_et;//寄件人电话
	/**
	 * Declared as a TextView and used as a click target that opens the place picker; its text
	 * comes from onActivityResult rather than from the field definition.
	 */
	private TextView activity_placeorder_from_pcd_et;// 寄件人省市区
	private EditText activity_placeorder_from_place_et;// 寄件人详细地址
	private EditText activity_placeorder_to_name_et;//收件人姓名
	private EditText activity_placeorder_to_tel_et;//收件人电话
	/**
	 * Like the sender view above, this is filled from a picker result and clicking it opens the
	 * place picker for the recipient side.
	 */
	private TextView activity_placeorder_to_pcd_et;// 收件人省市区
	private EditText activity_placeorder_to_place_et;// 收件人详细地址
	
	private EditText activity_placeorder_things_et;//托寄物名称
	private EditText activity_placeorder_weight_et;//重量
	
	private EditText activity_placeorder_note_et;//备注
	
	private Button activity_placeorder_add_btn;//添加托运
	
	private TextView activity_placeorder_from_choose_comm_place_tv;//我的地址
	private TextView activity_placeorder_to_choose_comm_place_tv;//我的地址
	
	/**
	 * These four stay null until a picker result sets them, and the submit checks never look at
	 * them, so the coordinate extras sent on can be null.
	 */
	private String send_lat;// 寄件人信息纬度
	private String send_lng;// 寄件人信息经度
	private String receive_lat;// 收件人信息纬度
	private String receive_lng;// 收件人信息经度

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_placeorder);
		
		fixed_striker_id = getIntent().getStringExtra("fixed_striker_id");

		activity_placeorder_back_iv = (ImageView) findViewById(R.id.activity_placeorder_back_iv);
		activity_placeorder_from_name_et = (EditText) findViewById(R.id.activity_placeorder_from_name_et);
		activity_placeorder_from_tel_et = (EditText) findViewById(R.id.activity_placeorder_from_tel_et);
		activity_placeorder_from_pcd_et = (TextView) findViewById(R.id.activity_placeorder_from_pcd_et);
		activity_placeorder_from_place_et = (EditText) findViewById(R.id.activity_placeorder_from_place_et);
		activity_placeorder_to_name_et = (EditText) findViewById(R.id.activity_placeorder_to_name_et);
		activity_placeorder_to_tel_et = (EditText) findViewById(R.id.activity_placeorder_to_tel_et);
		activity_placeorder_to_pcd_et = (TextView) findViewById(R.id.activity_placeorder_to_pcd_et);
		activity_placeorder_to_place_et = (EditText) findViewById(R.id.activity_placeorder_to_place_et);
		activity_placeorder_things_et = (EditText) findViewById(R.id.activity_placeorder_things_et);
		activity_placeorder_weight_et = (EditText) findViewById(R.id.activity_placeorder_weight_et);
		activity_placeorder_note_et = (EditText) findViewById(R.id.activity_placeorder_note_et);
		activity_placeorder_add_btn = (Button) findViewById(R.id.activity_placeorder_add_btn);
		
		activity_placeorder_from_choose_comm_place_tv = (TextView)findViewById(R.id.activity_placeorder_from_choose_comm_place_tv);
		activity_placeorder_to_choose_comm_place_tv = (TextView)findViewById(R.id.activity_placeorder_to_choose_comm_place_tv);
		
		// All six clickable views share this activity as their listener, so onClick tells them
		// apart by view id.
		activity_placeorder_back_iv.setOnClickListener(this);
		activity_placeorder_add_btn.setOnClickListener(this);
		activity_placeorder_from_pcd_et.setOnClickListener(this);
		activity_placeorder_to_pcd_et.setOnClickListener(this);
		activity_placeorder_from_choose_comm_place_tv.setOnClickListener(this);
		activity_placeorder_to_choose_comm_place_tv.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch is picked by the result code the picker returns, not by requestCode, so each
		// picker must finish with the same number it was opened with: 0 or 1 for sender or
		// recipient from ChoosePlaceActivity, 2 or 3 from CommonAddressActivity.
		switch (resultCode) {
		case 0:
			// A picker closed with Back reports code 0 (RESULT_CANCELED) with no data, which this
			// null check turns into a no-op.
			if (data != null) {
				send_lat = data.getStringExtra("lat");
				send_lng = data.getStringExtra("lng");
				// Shows the picked address followed directly by its name in one view, while the
				// coordinates are kept aside for submission.
				activity_placeorder_from_pcd_et.setText(data.getStringExtra("address")+data.getStringExtra("name"));
			}
			break;
		case 1:
			if (data != null) {
				receive_lat = data.getStringExtra("lat");
				receive_lng = data.getStringExtra("lng");
				activity_placeorder_to_pcd_et.setText(data.getStringExtra("address")+data.getStringExtra("name"));
			}
			break;
		case 2:
			// A chosen common address replaces all four sender fields at once, overwriting
			// anything already typed, and also sets the sender coordinates.
			if(data != null){
				send_lat = data.getStringExtra("lat");
				send_lng = data.getStringExtra("lng");
				activity_placeorder_from_name_et.setText(data.getStringExtra("name"));
				activity_placeorder_from_tel_et.setText(data.getStringExtra("tel"));
				activity_placeorder_from_pcd_et.setText(data.getStringExtra("pcd"));
				activity_placeorder_from_place_et.setText(data.getStringExtra("address"));
			}
			break;
		case 3:
			// Same as the sender case, applied to the four recipient fields and coordinates.
			if(data != null){
				receive_lat = data.getStringExtra("lat");
				receive_lng = data.getStringExtra("lng");
				activity_placeorder_to_name_et.setText(data.getStringExtra("name"));
				activity_placeorder_to_tel_et.setText(data.getStringExtra("tel"));
				activity_placeorder_to_pcd_et.setText(data.getStringExtra("pcd"));
				activity_placeorder_to_place_et.setText(data.getStringExtra("address"));
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Declared for every click but used only by the add-button branch.
		Intent intent = null;
		Animation shake = null;
		String send_person = null;// 寄件人姓名
		String send_phone = null;// 寄件人电话
		String send_pcd = null;// 寄件人省市区
		String send_place = null;// 寄件人详细地址

		String receive_person = null;// 收件人姓名
		String receive_phone = null;// 收件人电话
		String receive_pcd = null;// 收件人省市区
		String receive_place = null;// 收件人详细地址

		String goods_name = null;// 托寄物名称
		String goods_weight = null;// 重量
		String remark = null;// 备注
		
		switch (v.getId()) {
		case R.id.activity_placeorder_back_iv:// 点击返回
			finish();
			break;
		case R.id.activity_placeorder_add_btn:// 点击添加托运
			send_person = activity_placeorder_from_name_et.getText().toString();
			send_phone = activity_placeorder_from_tel_et.getText().toString();
			send_pcd = activity_placeorder_from_pcd_et.getText().toString();
			send_place = activity_placeorder_from_place_et.getText().toString();
			receive_person = activity_placeorder_to_name_et.getText().toString();
			receive_phone = activity_placeorder_to_tel_et.getText().toString();
			receive_pcd = activity_placeorder_to_pcd_et.getText().toString();
			receive_place = activity_placeorder_to_place_et.getText().toString();
			goods_name = activity_placeorder_things_et.getText().toString();
			goods_weight = activity_placeorder_weight_et.getText().toString();
			remark = activity_placeorder_note_et.getText().toString();
			// Checks run in form order and stop at the first empty field, which is shaken and
			// named in a toast; only an empty string fails, so text made only of spaces passes,
			// and the remark is never required.
			if (send_person == null || "".equals(send_person)) {
				shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				activity_placeorder_from_name_et.startAnimation(shake);
				Toast.makeText(PlaceOrderActivity.this, "请输入寄件人姓名", Toast.LENGTH_SHORT).show();
			} else if (send_phone == null || "".equals(send_phone)) {
				shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				activity_placeorder_from_tel_et.startAnimation(shake);
				Toast.makeText(PlaceOrderActivity.this, "请输入寄件人联系方式", Toast.LENGTH_SHORT).show();
			} else if (send_pcd == null || "".equals(send_pcd)) {
				shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				activity_placeorder_from_pcd_et.startAnimation(shake);
				Toast.makeText(PlaceOrderActivity.this, "请输入寄件人地址", Toast.LENGTH_SHORT).show();
			} else if (send_place == null || "".equals(send_place)) {
				shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				activity_placeorder_from_place_et.startAnimation(shake);
				Toast.makeText(PlaceOrderActivity.this, "请输入寄件人详细地址", Toast.LENGTH_SHORT).show();
			} else if (receive_person == null || "".equals(receive_person)) {
				shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				activity_placeorder_to_name_et.startAnimation(shake);
				Toast.makeText(PlaceOrderActivity.this, "请输入收件人姓名", Toast.LENGTH_SHORT).show();
			} else if (receive_phone == null || "".equals(receive_phone)) {
				shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				activity_placeorder_to_tel_et.startAnimation(shake);
				Toast.makeText(PlaceOrderActivity.this, "请输入收件人联系方式", Toast.LENGTH_SHORT).show();
			} else if (receive_pcd == null || "".equals(receive_pcd)) {
				shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				activity_placeorder_to_pcd_et.startAnimation(shake);
				Toast.makeText(PlaceOrderActivity.this, "请输入收件人地址", Toast.LENGTH_SHORT).show();
			} else if (receive_place == null || "".equals(receive_place)) {
				shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				activity_placeorder_to_place_et.startAnimation(shake);
				Toast.makeText(PlaceOrderActivity.this, "请输入收件人详细地址", Toast.LENGTH_SHORT).show();
			} else if (goods_name == null || "".equals(goods_name)) {
				shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				activity_placeorder_things_et.startAnimation(shake);
				Toast.makeText(PlaceOrderActivity.this, "请输入托寄物名称", Toast.LENGTH_SHORT).show();
			} else if (goods_weight == null || "".equals(goods_weight)) {
				shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				activity_placeorder_weight_et.startAnimation(shake);
				Toast.makeText(PlaceOrderActivity.this, "请输入托寄物重量", Toast.LENGTH_SHORT).show();
			}else {
				intent = new Intent(PlaceOrderActivity.this, PayOrderActivity.class);
				intent.putExtra("send_person", send_person);
				intent.putExtra("send_phone", send_phone);
				// The region text and the detailed address are sent as one string joined by a
				// single space, e.g. "A B C" and "Room 5" become "A B C Room 5".
				intent.putExtra("send_address", send_pcd+" "+send_place);
				intent.putExtra("send_lng", send_lng);
				intent.putExtra("send_lat", send_lat);
				intent.putExtra("receive_person", receive_person);
				intent.putExtra("receive_phone", receive_phone);
				intent.putExtra("receive_address", receive_pcd+" "+receive_place);
				intent.putExtra("receive_lng", receive_lng);
				intent.putExtra("receive_lat", receive_lat);
				intent.putExtra("goods_name", goods_name);
				intent.putExtra("goods_weight", goods_weight);
				intent.putExtra("remark", remark);
				intent.putExtra("fixed_striker_id", fixed_striker_id);
				startActivity(intent);
				// Closing this screen after starting payment means Back from the payment screen
				// does not return to this form, and the typed data is dropped.
				finish();
			}
			break;
			/**
			 *寄件人选择省市区 
			 **/
		case R.id.activity_placeorder_from_pcd_et:
			Intent nIntent =new Intent(this,ChoosePlaceActivity.class);
			// The "code" extra and the request code carry the same number; the picker has to send
			// it back as its result code for onActivityResult to fill the sender side.
			nIntent.putExtra("code", 0);
			startActivityForResult(nIntent, 0,null);
			break;
			
			/**
			 * 收件人选择省市区 
			 **/
		case R.id.activity_placeorder_to_pcd_et:
			Intent mIntent =new Intent(this,ChoosePlaceActivity.class);
			// Number 1 marks the recipient side in both the extra and the request code, matching
			// case 1 in onActivityResult.
			mIntent.putExtra("code", 1);
			startActivityForResult(mIntent, 1,null);
			break;
		case R.id.activity_placeorder_from_choose_comm_place_tv://点击选择常用地址
			Intent fIntent = new Intent(PlaceOrderActivity.this, CommonAddressActivity.class);
			// Number 2 selects the branch in onActivityResult that fills every sender field from a
			// saved address.
			fIntent.putExtra("code", 2);
			startActivityForResult(fIntent, 2, null);
			break;
		case R.id.activity_placeorder_to_choose_comm_place_tv://点击选择常用地址
			Intent tIntent = new Intent(PlaceOrderActivity.this, CommonAddressActivity.class);
			// Number 3 selects the branch in onActivityResult that fills every recipient field
			// from a saved address.
			tIntent.putExtra("code", 3);
			startActivityForResult(tIntent, 3, null);
			break;

		default:
			break;
		}
	}

	
}
