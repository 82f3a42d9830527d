package com.dralenia.qwb;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.activity.LoginActivity;
import com.dralenia.qwb.activity.MainActivity;
import com.dralenia.qwb.activity.MineActivity;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Steps shared by the account and profile tests: the SMS log, typing, clicking, dialogs, logging in. */
public abstract class UserSteps extends AppHarness {
	static final String PHONE = "13800000001", PWD = "secret1";
	private final StringBuffer smsLog = new StringBuffer();
	private PrintStream out;

	@Before
	public void tapSms() {
		out = System.out;
		System.setOut(new PrintStream(out, true) {
			@Override
			public void println(String s) {
				smsLog.append(s).append('\n');
				super.println(s);
			}
		});
	}

	@After
	public void untapSms() {
		System.setOut(out);
	}

	/** The code the backend's SMS gateway last sent to the phone (what the user reads on it). */
	String sms(String phone) throws Exception {
		Matcher m = Pattern.compile("\\[SMS] " + phone + ": (\\d+)").matcher("");
		String[] code = new String[1];
		waitFor(() -> {
			m.reset(smsLog);
			while (m.find()) {
				code[0] = m.group(1);
			}
			return code[0] != null;
		});
		smsLog.setLength(0);
		return code[0];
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

	/** An account made on the server through the app's own calls; its striker id. */
	String register(String phone, String pwd) {
		String code = JSON.parseObject(http().getVCode(phone, "0")).getString("respond");
		smsLog.setLength(0);
		return JSON.parseObject(http().doRegister(phone, pwd, code)).getString("respond");
	}

	static JSONObject serverUser(String strikerId) {
		return JSON.parseObject(http().getUserDetail(strikerId)).getJSONObject("respond");
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every visible text below the view, '|' separated. */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** The next dialog shown after {@code old}, with its texts. */
	@SuppressWarnings("unchecked")
	static <D extends Dialog> D dialog(Dialog old) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing());
		return (D) ShadowDialog.getLatestDialog();
	}

	/** The dialog a click on the view shows. */
	static <D extends Dialog> D clickDialog(Activity a, int id) throws Exception {
		Dialog old = ShadowDialog.getLatestDialog();
		click(a, id);
		return dialog(old);
	}

	static String texts(Dialog d) {
		return texts(d.getWindow().getDecorView());
	}

	/** Logs in on the login screen; the MainActivity it opens. */
	static MainActivity logIn(LoginActivity login, String phone, String pwd) throws Exception {
		type(login, R.id.activity_login_phone_et, phone);
		type(login, R.id.activity_login_password_et, pwd);
		click(login, R.id.activity_login_login_btn);
		return follow(login);
	}

	static MainActivity logIn(String phone, String pwd) throws Exception {
		return logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, pwd);
	}

	/** The "mine" tab: MineActivity as MainActivity hosts it (LocalActivityManager), shown by its tab button. */
	static MineActivity mine(MainActivity main) throws Exception {
		click(main, R.id.main_mine_rl);
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.main_viewpager);
		View[] head = new View[1];
		// A hosted activity's decor view is a root namespace that main.findViewById does not enter.
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount() && head[0] == null; i++) {
				head[0] = pager.getChildAt(i).findViewById(R.id.fragment_mine_head_iv);
			}
			return head[0] != null;
		});
		return (MineActivity) head[0].getContext();
	}
}
