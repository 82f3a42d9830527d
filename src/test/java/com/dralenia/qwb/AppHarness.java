package com.dralenia.qwb;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.activity.LoginActivity;
import com.dralenia.qwb.activity.MainActivity;
import com.dralenia.qwb.db.DBHelper;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;
import com.hyphenate.chat.EMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against a fresh backend replacement on a free local port; the steps the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	static final String PW = "pw1234";
	protected Backend backend;
	private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
	private PrintStream stdout;

	@Before
	public void startBackend() throws Exception {
		// Taps System.out for the "[SMS] phone: code" lines of the backend's SMS gateway.
		stdout = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				stdout.write(b);
				sent.write(b);
			}
		}, true));
		backend = Backend.start(0);
		System.setProperty("qwb.server", backend.url());
		HttpDataManager.DOMAIN = backend.url();
		// The app's singletons keep the first context they saw; each test has a new application.
		for (Class<?> c : new Class<?>[]{HttpDataManager.class, MyPreference.class, DBHelper.class, DataBaseDataManager.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		resetChat();
	}

	@After
	public void stopBackend() throws Exception {
		resetChat();
		backend.stop();
		System.setOut(stdout);
	}

	/** The chat client is one object per JVM: log it out and drop the listeners and conversations any test left in it. */
	static void resetChat() throws Exception {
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

	/** Runs the main looper until the condition holds: the app's worker threads report through Handlers. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Boolean ok = condition.call();
			if (ok != null && ok) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The intent of the next activity that {@code from} started. */
	public static Intent started(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The next activity that {@code from} started, created and resumed as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		Intent next = started(from);
		Class<T> c = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	/** Hands the result a finished activity set to the activity that started it for a result. */
	static void returnTo(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The last code the backend's SMS gateway sent to the phone (what the user reads on it), once there is one. */
	String sms(String phone) throws Exception {
		Pattern p = Pattern.compile("\\[SMS] " + phone + ": (\\d{6})");
		String[] code = new String[1];
		waitFor(() -> {
			Matcher m = p.matcher(sent.toString());
			while (m.find()) {
				code[0] = m.group(1);
			}
			return code[0] != null;
		});
		return code[0];
	}

	/** An account made on the server through the app's own calls (the codes sent so far are forgotten); its striker id. */
	String register(String phone, String pwd) {
		String code = respond(http().getVCode(phone, "0"));
		sent.reset();
		return respond(http().doRegister(phone, pwd, code));
	}

	String register(String phone) {
		return register(phone, PW);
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

	/** A paid (open) Nanjing order of the owner with the fee, its fields placeholders; its order_sn. */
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

	static HttpDataManager http() {
		return HttpDataManager.getInstance(RuntimeEnvironment.getApplication());
	}

	static MyPreference prefs() {
		return MyPreference.getInstance(RuntimeEnvironment.getApplication());
	}

	static DataBaseDataManager db() {
		return DataBaseDataManager.getInstance(RuntimeEnvironment.getApplication());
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

	static JSONObject serverUser(String strikerId) {
		return json(http().getUserDetail(strikerId)).getJSONObject("respond");
	}

	static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Types phone and password on the login screen and presses its button. */
	static void submitLogin(LoginActivity login, String phone, String pwd) {
		type(login, R.id.activity_login_phone_et, phone);
		type(login, R.id.activity_login_password_et, pwd);
		click(login, R.id.activity_login_login_btn);
	}

	/** Logs in on the login screen; the MainActivity it opens. */
	static ActivityController<MainActivity> logIn(LoginActivity login, String phone, String pwd) throws Exception {
		submitLogin(login, phone, pwd);
		return Robolectric.buildActivity(MainActivity.class, started(login)).setup();
	}

	static ActivityController<MainActivity> logIn(String phone, String pwd) throws Exception {
		return logIn(loginScreen(), phone, pwd);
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

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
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

	static void click(ListView list, int pos) {
		list.performItemClick(row(list, pos), pos, pos);
	}

	/** The view of list position pos (the XListView header is position 0). */
	static View row(ListView list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	/** Data rows of an XListView (without header and footer). */
	static int rows(ListView list) {
		return list.getAdapter().getCount() - 2;
	}

	/** The load-more footer of an XListView. */
	static View footer(ListView list) {
		return ((ViewGroup) row(list, list.getAdapter().getCount() - 1)).getChildAt(0);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the toast, then forgets it. */
	static void toast(String text) throws Exception {
		waitFor(() -> text.equals(toast()));
		ShadowToast.reset();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The next dialog shown after {@code old}. */
	@SuppressWarnings("unchecked")
	static <D extends Dialog> D dialog(Dialog old) throws Exception {
		waitFor(() -> dialog() != old && dialog().isShowing());
		return (D) dialog();
	}

	/** The positive button of the latest AlertDialog. */
	static void confirm() {
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
