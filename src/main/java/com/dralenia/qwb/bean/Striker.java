/*
 * Holds one striker record as strings, built from a fastjson object plus a value supplied by the
 * caller, and flattened into ContentValues for a database row. json2striker fills each field from
 * the JSON key of the same name. toFixedContentValues writes the fields back under those names, so
 * both lists must change together.
 */
package com.dralenia.qwb.bean;

import android.content.ContentValues;

import com.alibaba.fastjson.JSONObject;

public class Striker{
	String striker_id,
	recive_order_number,
	sign_name,
	striker_type,
	working_status,
	longitude,
	latitude,
	huanxin_id,
	distance,
	username,
	head_img,
	from,
	collected_number,
	comment_number;
				
	public static Striker json2striker(JSONObject obj,String from){
		Striker sr = new Striker();
		sr.striker_id=obj.getString("striker_id");
		 sr.recive_order_number =obj.getString("recive_order_number");
		 sr.sign_name =obj.getString("sign_name");
		 sr.striker_type =obj.getString("striker_type");
		 sr.working_status =obj.getString("working_status");
		 sr.longitude =obj.getString("longitude");
		 sr.latitude=obj.getString("latitude");
		 sr.huanxin_id =obj.getString("huanxin_id");
		 sr.distance =obj.getString("distance");
		 sr.username =obj.getString("username");
		 sr.head_img =obj.getString("head_img");
		 // from is taken from the argument, not from the JSON object.
		 sr.from = from;
		 sr.collected_number = obj.getString("collected_number");
		 sr.comment_number = obj.getString("comment_number");
		return sr;
	}
	public ContentValues toFixedContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("striker_id", this.striker_id);
		cv.put("recive_order_number", this.recive_order_number);
		cv.put("sign_name", this.sign_name);
		cv.put("striker_type", this.striker_type);
		cv.put("working_status", this.working_status);
		cv.put("longitude", this.longitude);
		cv.put("latitude", this.latitude);
		cv.put("huanxin_id", this.huanxin_id);
		cv.put("distance", this.distance);
		cv.put("username", this.username);
		cv.put("head_img", this.head_img);
		// The from field is stored under the column tfrom, not from, so a table read back for it
		// must use that name.
		cv.put("tfrom", this.from);
		cv.put("collected_number", this.collected_number);
		cv.put("comment_number", this.comment_number);
		return cv;
	}
}
