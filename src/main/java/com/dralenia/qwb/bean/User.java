/*
 * Keeps a user profile as public strings and moves it between three shapes: a fastjson object read
 * by json2user, a ContentValues row built by toFixedContentValues, and a Cursor row read back by
 * cursor2user. The JSON side uses snake_case keys, while the database side uses the camelCase
 * field names. The one exception is expense_money, which keeps its name on every side.
 * toFixedContentValues and cursor2user list the same 32 columns, so a value written by one is
 * restored by the other. Adding a field means changing all three methods together.
 */
package com.dralenia.qwb.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;

public class User {

	/**
	 * Every field, including amounts and counts such as money and credit, stays a string; nothing
	 * here parses or checks it.
	 */
	public String userId;
	public String userName;
	public String phone;
	public String userTypeId;
	public String headImg;
	public String realName;
	public String gender;
	public String IDno;
	public String money;
	public String cardNo;
	public String provinceId ;
	public String cityId;
	public String areaId;
	public String streetId;
	public String provinceName;
	public String cityName;
	public String areaName;
	public String address;
	public String strikerId;
	public String reciveOrderNumber;
	public String orderCreatCount;
	public String credit;
	public String strikerType;
	public String homepageBackgroundUrl;
	public String earnMoney;
	public String signName;
	public String bondMoney;
	public String praise;
	public String validityPeriod;
	public String illegal;
	public String workingStatus;
	public String expense_money;
	
	/**
	 * Copies 32 keys one by one, and no field is validated. A key missing from obj leaves its
	 * field null, since fastjson's getString returns null for an absent key.
	 */
	public static User json2user(JSONObject obj){
		User user = new User();
		user.userId=obj.getString("user_id");
	    user.userName=obj.getString("username");
	    user.phone=obj.getString("phone");
	   user.userTypeId =obj.getString("user_type_id");
	    user.headImg=obj.getString("head_img");
	    user.realName=obj.getString("real_name");
	   user.gender =obj.getString("gender");
	    user.IDno=obj.getString("ID_no");
	    user.money=obj.getString("money");
	   user.cardNo =obj.getString("card_no");
	   user.provinceId =obj.getString("province_id");
	    user.cityId=obj.getString("city_id");
	   user.areaId =obj.getString("area_id");
	    user.streetId=obj.getString("street_id");
	    user.cityName=obj.getString("city_name");
	   user.provinceName =obj.getString("province_name");
	   user.areaName =obj.getString("area_name");
	    user.address=obj.getString("address");
	   user.strikerId =obj.getString("striker_id");
	   user.reciveOrderNumber =obj.getString("recive_order_number");
	   // The JSON key order_create_count feeds orderCreatCount; the key and the field name differ,
	   // so search for both when renaming.
	   user.orderCreatCount =obj.getString("order_create_count");
	    user.credit=obj.getString("credit");
	   user.strikerType =obj.getString("striker_type");
	   user.homepageBackgroundUrl =obj.getString("homepage_background_url");
	    user.earnMoney =obj.getString("earn_money");
	   user.signName=obj.getString("sign_name");
	    // The key is read exactly as bond_moeny and must match the key in obj character for
	    // character.
	    user.bondMoney=obj.getString("bond_moeny");
	    user.praise =obj.getString("praise");
	    user.validityPeriod =obj.getString("validity_period");
	   user.illegal=obj.getString("illegal");
	   user.workingStatus =obj.getString("working_status");
	   user.expense_money =obj.getString("expense_money");
		return user;
	}
	/**
	 * Column names here are the field names, not the JSON keys. A null field is put as a null
	 * value, so the row still has that column.
	 */
	public ContentValues toFixedContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("userId", this.userId);
		cv.put("userName", this.userName);
		cv.put("phone", this.phone);
		cv.put("userTypeId", this.userTypeId);
		cv.put("headImg", this.headImg);
		cv.put("realName", this.realName);
		cv.put("gender", this.gender);
		cv.put("IDno", this.IDno);
		cv.put("money", this.money);
		cv.put("cardNo", this.cardNo);
		cv.put("provinceId", this.provinceId);
		cv.put("cityId", this.cityId);
		cv.put("areaId", this.areaId);
		cv.put("streetId", this.streetId);
		cv.put("provinceName", this.provinceName);
		cv.put("cityName", this.cityName);
		cv.put("areaName", this.areaName);
		cv.put("address", this.address);
		cv.put("strikerId", this.strikerId);
		cv.put("reciveOrderNumber", this.reciveOrderNumber);
		cv.put("orderCreatCount", this.orderCreatCount);
		cv.put("credit", this.credit);
		cv.put("strikerType", this.strikerType);
		cv.put("homepageBackgroundUrl", this.homepageBackgroundUrl);
		cv.put("earnMoney", this.earnMoney);
		cv.put("signName", this.signName);
		cv.put("bondMoney", this.bondMoney);
		cv.put("praise", this.praise);
		cv.put("validityPeriod", this.validityPeriod);
		cv.put("illegal", this.illegal);
		cv.put("workingStatus", this.workingStatus);
		cv.put("expense_money", this.expense_money);
		return cv;
	}
	/**
	 * Reads the current row only: the caller must already have moved the cursor onto a row, and
	 * this method neither advances nor closes it. Each column is looked up by the name
	 * toFixedContentValues used, so a row it wrote comes back as the same set of fields.
	 * getColumnIndex returns -1 when a column is absent from the query.
	 */
	public static User cursor2user(Cursor cursor){
		User user = new User();
		// For example, the user's id comes from user_id in json2user, is stored under userId, and
		// is read back here from userId.
		user.userId=cursor.getString(cursor.getColumnIndex("userId"));
	    user.userName=cursor.getString(cursor.getColumnIndex("userName"));
	    user.phone=cursor.getString(cursor.getColumnIndex("phone"));
	   user.userTypeId =cursor.getString(cursor.getColumnIndex("userTypeId"));
	    user.headImg=cursor.getString(cursor.getColumnIndex("headImg"));
	    user.realName=cursor.getString(cursor.getColumnIndex("realName"));
	   user.gender =cursor.getString(cursor.getColumnIndex("gender"));
	    user.IDno=cursor.getString(cursor.getColumnIndex("IDno"));
	    user.money=cursor.getString(cursor.getColumnIndex("money"));
	   user.cardNo =cursor.getString(cursor.getColumnIndex("cardNo"));
	   user.provinceId =cursor.getString(cursor.getColumnIndex("provinceId"));
	    user.cityId=cursor.getString(cursor.getColumnIndex("cityId"));
	   user.areaId =cursor.getString(cursor.getColumnIndex("areaId"));
	    user.streetId=cursor.getString(cursor.getColumnIndex("streetId"));
	    user.cityName=cursor.getString(cursor.getColumnIndex("cityName"));
	   user.provinceName =cursor.getString(cursor.getColumnIndex("provinceName"));
	   user.areaName =cursor.getString(cursor.getColumnIndex("areaName"));
	    user.address=cursor.getString(cursor.getColumnIndex("address"));
	   user.strikerId =cursor.getString(cursor.getColumnIndex("strikerId"));
	   user.reciveOrderNumber =cursor.getString(cursor.getColumnIndex("reciveOrderNumber"));
	   user.orderCreatCount =cursor.getString(cursor.getColumnIndex("orderCreatCount"));
	    user.credit=cursor.getString(cursor.getColumnIndex("credit"));
	   user.strikerType =cursor.getString(cursor.getColumnIndex("strikerType"));
	   user.homepageBackgroundUrl =cursor.getString(cursor.getColumnIndex("homepageBackgroundUrl"));
	    user.earnMoney =cursor.getString(cursor.getColumnIndex("earnMoney"));
	   user.signName=cursor.getString(cursor.getColumnIndex("signName"));
	    user.bondMoney=cursor.getString(cursor.getColumnIndex("bondMoney"));
	    user.praise =cursor.getString(cursor.getColumnIndex("praise"));
	    user.validityPeriod =cursor.getString(cursor.getColumnIndex("validityPeriod"));
	   user.illegal=cursor.getString(cursor.getColumnIndex("illegal"));
	   user.workingStatus =cursor.getString(cursor.getColumnIndex("workingStatus"));
	   // expense_money keeps its snake_case name as a column, matching toFixedContentValues.
	   user.expense_money =cursor.getString(cursor.getColumnIndex("expense_money"));
		return user;
	}
	
}
