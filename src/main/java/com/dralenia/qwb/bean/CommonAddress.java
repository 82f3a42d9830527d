package com.dralenia.qwb.bean;

import android.content.ContentValues;

import com.alibaba.fastjson.JSONObject;

public class CommonAddress{
	String id;
	String name;
	String tel;
	String cityId;
	String lng;
	String lat;
	String pcd;
	String place;
	/**
	id
	aceept_name str 接收人姓名
	accept_phone str 接收人电话
	city_id str 城市码
	longitude str 经度
	latitude str 纬度
	location_address   str 位置信息地址
	address  str 收货地址
	 */
	public static CommonAddress json2commonaddress(JSONObject obj){
		// fastjson getString returns null for an absent key, so a missing field stays null instead
		// of failing.
		CommonAddress ca = new CommonAddress();
		ca.id=obj.getString("id");
		ca.name=obj.getString("aceept_name");
		ca.tel=obj.getString("accept_phone");
		ca.cityId=obj.getString("city_id");
		ca.lng=obj.getString("longitude");
		ca.lat=obj.getString("latitude");
		ca.pcd=obj.getString("location_address");
		ca.place=obj.getString("address");
		return ca;
	}
	public ContentValues toFixedContentValues() {
		// These keys are column names, not the JSON keys. They must match the table these values
		// are inserted into.
		ContentValues cv = new ContentValues();
		cv.put("id", this.id);
		cv.put("name", this.name);
		cv.put("tel", this.tel);
		cv.put("cityId", this.cityId);
		cv.put("lng", this.lng);
		cv.put("lat", this.lat);
		cv.put("pcd", this.pcd);
		cv.put("place", this.place);
		return cv;
	}
}
