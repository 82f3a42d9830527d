package com.dralenia.qwb;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Accounts, orders and the SMS the server sends, for the order and courier tests. */
abstract class OrderBase extends AppHarness {
	static final String A = "13800000001", B = "13800000002", C = "13800000003", PW = "pw1234", SEND = "13911110000", RECV = "13922220000";
	HttpDataManager http;
	private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
	private PrintStream stdout;

	@Before
	public void tapSms() {
		http = HttpDataManager.getInstance(RuntimeEnvironment.getApplication());
		stdout = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				stdout.write(b);
				sent.write(b);
			}
		}, true));
	}

	@After
	public void untapSms() {
		System.setOut(stdout);
	}

	/** The last code the server's SMS gateway sent to the phone. */
	String sms(String phone) {
		Matcher m = Pattern.compile("\\[SMS] " + phone + ": (\\d{6})").matcher(sent.toString());
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	static JSONObject json(String answer) {
		return JSON.parseObject(answer);
	}

	static String respond(String answer) {
		return json(answer).getString("respond");
	}

	static void ok(String answer) {
		assertEquals("success", json(answer).getString("starts"));
	}

	static String error(String answer) {
		return json(answer).getString("error_msg");
	}

	/** Registers the phone through the app's calls; its striker id. */
	String register(String phone) {
		return respond(http.doRegister(phone, PW, respond(http.getVCode(phone, "0"))));
	}

	/** Makes the phone's account the logged-in user as LoginActivity and MainActivity's fix store it. */
	void use(String phone) {
		JSONObject u = json(http.doLogin(phone, PW, "c")).getJSONObject("respond");
		MyPreference p = MyPreference.getInstance(RuntimeEnvironment.getApplication());
		p.putUserId(u.getString("user_id"));
		p.putStrikerId(u.getString("striker_id"));
		fix();
	}

	/** The location fix as MainActivity stores it (MainActivity's tabs can't be hosted here: LocalActivityManager fails on SDK 35). */
	static void fix() {
		MyPreference p = MyPreference.getInstance(RuntimeEnvironment.getApplication());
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
		return json(respond(http.addPlaceOrder(o.toString()))).getString("order_sn");
	}

	/** An open order: placed and paid. */
	String open(String sid) {
		String sn = order(sid);
		ok(http.getConfirmPayment(sn, ""));
		return sn;
	}

	/** An open order of sid that the courier grabbed (steps 1), picked up (2) and signed (3) with the codes sent by SMS. */
	String carried(String sid, String courier, int steps) {
		String sn = open(sid);
		ok(http.getRushOrder(sn, courier));
		if (steps > 1) {
			ok(http.doTakeGoods(sn, sms(SEND), courier, "0"));
		}
		if (steps > 2) {
			ok(http.doSignedGoods(sn, sms(RECV), courier, "0"));
		}
		return sn;
	}

	String status(String sn) {
		return json(http.getOrderDetail(sn)).getJSONObject("respond").getString("app_status");
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The positive button of the latest AlertDialog. */
	static void confirm() {
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Row i of an XListView (its header is row 0 of the ListView). */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** The rows an XListView shows, header and footer left out. */
	static int rows(ListView list) {
		return list.getAdapter().getCount() - 2;
	}

	/** The load-more footer of an XListView. */
	static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** A pull-down gesture on an XListView, far enough to refresh. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
	}

	/** Child activity's result handed back to the parent that started it for a result. */
	static void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}
