package com.dralenia.qwb;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.utils.MyPreference;

/** The logged-in user and orders with real places, for the order and courier tests. */
abstract class OrderBase extends AppHarness {
	static final String A = "13800000001", B = "13800000002", C = "13800000003", SEND = "13911110000", RECV = "13922220000";

	/** Makes the phone's account the logged-in user as LoginActivity and MainActivity's fix store it. */
	void use(String phone) {
		JSONObject u = json(http().doLogin(phone, PW, "c")).getJSONObject("respond");
		MyPreference p = prefs();
		p.putUserId(u.getString("user_id"));
		p.putStrikerId(u.getString("striker_id"));
		fix();
	}

	/** The location fix as MainActivity stores it, for screens these tests open directly. */
	static void fix() {
		MyPreference p = prefs();
		p.putLat("32.0603");
		p.putLng("118.7969");
		p.putCity("南京市");
	}

	/** An unpaid order of the user, from 新街口 to 南京站, placed as PayOrderActivity places it. */
	String order(String sid) {
		JSONObject o = new JSONObject().fluentPut("operation_personal_id", sid).fluentPut("type", "1").fluentPut("send_person", "张三")
				.fluentPut("send_phone", SEND).fluentPut("send_address", "新街口 1号").fluentPut("send_lat", "32.0418").fluentPut("send_lng", "118.7839")
				.fluentPut("receive_person", "李四").fluentPut("receive_phone", RECV).fluentPut("receive_address", "南京站 2号")
				.fluentPut("receive_lat", "32.0895").fluentPut("receive_lng", "118.7977").fluentPut("spend_time", 2700).fluentPut("pay_fee", 12)
				.fluentPut("goods_name", "书").fluentPut("goods_weight", "1").fluentPut("remark", "轻放").fluentPut("city_id", "218");
		return json(respond(http().addPlaceOrder(o.toString()))).getString("order_sn");
	}

	/** An open order: placed and paid. */
	String open(String sid) {
		String sn = order(sid);
		ok(http().getConfirmPayment(sn, ""));
		return sn;
	}

	/** An open order of sid that the courier grabbed (steps 1), picked up (2) and signed (3) with the codes sent by SMS. */
	String carried(String sid, String courier, int steps) throws Exception {
		String sn = open(sid);
		ok(http().getRushOrder(sn, courier));
		if (steps > 1) {
			ok(http().doTakeGoods(sn, sms(SEND), courier, "0"));
		}
		if (steps > 2) {
			ok(http().doSignedGoods(sn, sms(RECV), courier, "0"));
		}
		return sn;
	}

	String status(String sn) {
		return json(http().getOrderDetail(sn)).getJSONObject("respond").getString("app_status");
	}

	/** A pull-down gesture on an XListView, far enough to refresh. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
	}
}
