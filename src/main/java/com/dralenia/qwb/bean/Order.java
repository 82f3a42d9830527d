package com.dralenia.qwb.bean;

import android.content.ContentValues;

import com.alibaba.fastjson.JSONObject;

/**
 * Every field is a raw string, so fees, times, status codes and coordinates are never parsed or
 * checked here.
 */
public class Order {
	/**
send_person	str	寄件人
receive_person	str	收件人
send_phone	str	寄件人电话
receive_phone	str	收件人电话
send_address	str	寄件人地址
receive_address	str	收件人地址
receive_time	str	接单时间
plan_recevie_time	str	计划送达时间
finish_recevie_time	str	实际送达时间
spend_time	str	送货耗时
app_status	str	订单状态码
create_time	str	发单时间
remark	str	备注
order_sn	str	订单号
type	str	发单类型
operation_personal_id	str	操作人id
comment	str	评价
final_app_fee	str	实付金额
delay_time	str	延时时间
order_code str 订单代码
pay_fee str 应付金额
striker_id str 接单员编号
	 */
	String send_person,receive_person,
	send_phone,
	receive_phone,send_address,receive_address,receive_time,
	plan_recevie_time,finish_recevie_time,spend_time,app_status,
	send_lng,send_lat,
	receive_lng,receive_lat,
	create_time,
	remark,
	order_sn,
	type,
	operation_personal_id,
	comment,
	final_app_fee,
	delay_time,
	order_code,
	pay_fee,
	striker_id,
	striker_detail;
	
	/**
	 * Maps one order object. A null obj throws NullPointerException, and each absent key leaves
	 * its field null.
	 */
	public static Order json2order(JSONObject obj){
		Order order = new Order();
		order.striker_id = obj.getString("striker_id");//接单员id
		order.operation_personal_id = obj.getString("operation_personal_id");
		order.order_sn = obj.getString("order_sn");
		order.type = obj.getString("type");
		order.order_code = obj.getString("order_code");
		order.app_status= obj.getString("app_status");
		order.send_person=obj.getString("send_person");
		order.send_phone=obj.getString("send_phone");
		order.send_address=obj.getString("send_address");
		// Coordinates are copied as text exactly as received. No numeric conversion happens, so
		// malformed values pass through unchanged.
		order.send_lng=obj.getString("send_lng");
		order.send_lat=obj.getString("send_lat");
		order.receive_person=obj.getString("receive_person");
		order.receive_phone=obj.getString("receive_phone");
		order.receive_address=obj.getString("receive_address");
		order.receive_lng=obj.getString("receive_lng");
		order.receive_lat=obj.getString("receive_lat");
		// pay_fee is the amount due and final_app_fee the amount actually paid, as the field list
		// above gives them.
		order.pay_fee =obj.getString("pay_fee");
		order.final_app_fee=obj.getString("final_app_fee");
		order.comment=obj.getString("comment");
		order.receive_time=obj.getString("receive_time");
		order.spend_time=obj.getString("spend_time");//耗时
		order.plan_recevie_time=obj.getString("plan_recevie_time");
		order.finish_recevie_time=obj.getString("finish_recevie_time");
		order.delay_time=obj.getString("delay_time");
		order.create_time=obj.getString("create_time");
		order.remark=obj.getString("remark");
		order.striker_detail=obj.getString("striker_detail");
		return order;
		
		
	}
	public ContentValues toFixedContentValues() {
		// Keys equal the JSON keys one for one, so the table columns need the same snake_case
		// names. Null fields are written as SQL NULL.
		ContentValues cv = new ContentValues();
		cv.put("app_status", this.app_status);
		cv.put("comment", this.comment);
		cv.put("create_time", this.create_time);
		cv.put("delay_time", this.delay_time);
		cv.put("final_app_fee", this.final_app_fee);
		cv.put("finish_recevie_time", this.finish_recevie_time);
		cv.put("operation_personal_id", this.operation_personal_id);
		cv.put("order_code", this.order_code);
		cv.put("order_sn", this.order_sn);
		cv.put("pay_fee", this.pay_fee);
		cv.put("plan_recevie_time", this.plan_recevie_time);
		cv.put("receive_address", this.receive_address);
		cv.put("receive_lat", this.receive_lat);
		cv.put("receive_lng", this.receive_lng);
		cv.put("receive_person", this.receive_person);
		cv.put("receive_phone", this.receive_phone);
		cv.put("receive_time", this.receive_time);
		cv.put("remark", this.remark);
		cv.put("send_address", this.send_address);
		cv.put("send_lat", this.send_lat);
		cv.put("send_lng", this.send_lng);
		cv.put("send_person", this.send_person);
		cv.put("send_phone", this.send_phone);
		cv.put("spend_time", this.spend_time);
		cv.put("striker_detail", this.striker_detail);
		cv.put("striker_id", this.striker_id);
		cv.put("type", this.type);
		return cv;
	}
}
