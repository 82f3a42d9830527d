package com.dralenia.qwb.bean;

/**
 * Only package-private strings, with no methods or accessors.
 */
public class Evaluation {
	String striker_id;
	String name;
	String time;
	String msg;
//	striker_id str 接单员编号
//	name str 接单员名字（接单员身份）
//	time str 评价时间
//	msg str 评价内容
}
