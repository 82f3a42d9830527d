package com.dralenia.qwb;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.activity.LoginActivity;
import com.dralenia.qwb.activity.MainActivity;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MD5Encryption;
import com.dralenia.qwb.utils.TimeUtil;
import com.hyphenate.chat.EMClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AppHarness plus accounts on the server, the app's own login, list rows, and a chat client reset between tests. */
public abstract class SessionHarness extends AppHarness {

	static HttpDataManager http() {
		return HttpDataManager.getInstance(RuntimeEnvironment.getApplication());
	}

	static JSONObject json(String s) {
		return JSONObject.parseObject(s);
	}

	/** A new account (password "pw") made with the code the server sends; its striker id. */
	static String register(String phone) {
		String code = json(http().getVCode(phone, "0")).getString("respond");
		return json(http().doRegister(phone, "pw", code)).getString("respond");
	}

	/** Puts a courier on duty at a point of a city. */
	static void onDuty(String sid, String lat, String lng, String city) {
		http().updateWorkingStatus(sid, "1", lng, lat, city);
	}

	/** A courier on duty in Nanjing (city 218) at a point. */
	static String courier(String phone, String lat, String lng) {
		String sid = register(phone);
		onDuty(sid, lat, lng, "218");
		return sid;
	}

	/** A paid (open) Nanjing order of the owner with the fee; its order_sn. */
	static String order(String owner, String fee) {
		JSONObject o = new JSONObject().fluentPut("operation_personal_id", owner).fluentPut("city_id", "218").fluentPut("pay_fee", fee)
				.fluentPut("spend_time", "3600");
		for (String k : "send_person send_phone send_address send_lng send_lat receive_person receive_phone receive_address receive_lng receive_lat goods_name goods_weight".split(" ")) {
			o.put(k, "1");
		}
		String sn = json(http().addPlaceOrder(o.toJSONString())).getJSONObject("respond").getString("order_sn");
		http().getConfirmPayment(sn, "");
		return sn;
	}

	/** The courier grabs the order and, when signed, hands it over with the owner's QR codes (as CaptureActivity would). */
	static void carry(String sn, String sid, boolean signed) throws Exception {
		http().getRushOrder(sn, sid);
		for (int step = 0; signed && step < 2; step++) {
			String v = json(http().getRqCode(sn, md5(md5(sn) + TimeUtil.getCodeTime(System.currentTimeMillis())))).getJSONObject("respond").getString("verify");
			String code = md5(md5(sn) + v + "bangni");
			if (step == 0) {
				http().doTakeGoods(sn, code, sid, "1");
			} else {
				http().doSignedGoods(sn, code, sid, "1");
			}
		}
	}

	/** What the back office does to an account (no app call does it). */
	@SuppressWarnings("unchecked")
	void backOffice(String sid, String key, String value) throws Exception {
		Field api = Backend.class.getDeclaredField("api");
		api.setAccessible(true);
		Field users = api.getType().getDeclaredField("users");
		users.setAccessible(true);
		((Map<String, JSONObject>) users.get(api.get(backend))).get(sid).put(key, value);
	}

	/** Hands the result a finished activity set to the activity that started it for a result. */
	static void returnTo(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	static String md5(String s) {
		return MD5Encryption.getEncryption(s);
	}

	/** Logs in through LoginActivity and opens the MainActivity it starts. */
	static ActivityController<MainActivity> login(String phone) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		text(login, R.id.activity_login_phone_et, phone);
		text(login, R.id.activity_login_password_et, "pw");
		login.findViewById(R.id.activity_login_login_btn).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
	}

	static void text(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The view of list position pos (the XListView header is position 0). */
	static View row(ListView list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	static void click(ListView list, int pos) {
		list.performItemClick(row(list, pos), pos, pos);
	}

	static void longClick(ListView list, int pos) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, pos), pos, pos);
	}

	/** Data rows of an XListView (without header and footer). */
	static int rows(ListView list) {
		return list.getAdapter().getCount() - 2;
	}

	/** A view of one of MainActivity's hosted tabs (their windows are separate namespaces for findViewById). */
	static View inTab(ViewGroup pager, int id) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** The chat client is one object per JVM: log it out and drop the listeners and conversations any test left in it. */
	@Before
	@After
	public void resetChat() throws Exception {
		EMClient.getInstance().logout(true);
		for (String name : new String[]{"conversations", "listeners"}) {
			Field f = EMClient.getInstance().chatManager().getClass().getDeclaredField(name);
			f.setAccessible(true);
			Object o = f.get(EMClient.getInstance().chatManager());
			if (o instanceof Map) {
				((Map<?, ?>) o).clear();
			} else {
				((Collection<?>) o).clear();
			}
		}
	}
}
