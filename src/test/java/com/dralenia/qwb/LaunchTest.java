/*
 * Checks where SplashActivity sends the app. Without a session it goes to login, and after login
 * to the main screen. It shows an optional or a forced update dialog depending on the qwb.version
 * and qwb.minVersion properties. Once the account logs in elsewhere, it goes back to login.
 */
package com.dralenia.qwb;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.dralenia.qwb.activity.LoginActivity;
import com.dralenia.qwb.activity.MainActivity;
import com.dralenia.qwb.activity.SplashActivity;
import com.hyphenate.chat.EMClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 1 (Launch) and Splash's routing on each version and session answer. */
public class LaunchTest extends UserSteps {

	@After
	public void serverVersion() {
		System.clearProperty("qwb.version");
		System.clearProperty("qwb.minVersion");
	}

	static SplashActivity splash() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** The screen Splash starts next. */
	static String next(Activity splash) throws Exception {
		Intent next = started(splash);
		// An intent with no component is an implicit one, such as the download view, so it is
		// described by its action and data instead.
		return next.getComponent() == null ? next.getAction() + " " + next.getData() : next.getComponent().getClassName();
	}

	@Test
	public void launch() throws Exception {
		String sid = register(PHONE, PWD);
		LoginActivity login = follow(splash());
		String clientId = prefs().getClientId();
		// Splash is expected to have stored a client id other than 111 before login.
		assertNotEquals("111", clientId);
		logIn(login, PHONE, PWD);
		// After login, the server links that client id to the account.
		assertTrue(http().checkClientId(clientId, sid).contains("success"));
		assertTrue(follow(splash()) instanceof MainActivity);
	}

	@Test
	public void routesOnVersionAndSession() throws Exception {
		register(PHONE, PWD);
		logIn((LoginActivity) follow(splash()), PHONE, PWD);

		System.setProperty("qwb.version", "2");
		// Remembered so dialog(before) waits for the dialog this splash shows, not an older one.
		Dialog before = dialog();
		SplashActivity splash = splash();
		AlertDialog optional = dialog(before);
		assertEquals("版本更新|发现新版本，是否更新？|取消|确认|", texts(optional));
		optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(MainActivity.class.getName(), next(splash));

		System.setProperty("qwb.version", "3");
		System.setProperty("qwb.minVersion", "2");
		// With a minimum version set as well, the dialog offers only 确认. Confirming opens the
		// version 3 download, and splash stays open.
		splash = splash();
		AlertDialog forced = dialog(optional);
		assertEquals("版本更新|发现新版本，请更新新版本！|确认|", texts(forced));
		confirm();
		assertEquals(Intent.ACTION_VIEW + " " + backend.url() + "/download/qwb-3.apk", next(splash));
		assertFalse(splash.isFinishing());

		// Clears both properties so this last launch shows no update dialog.
		serverVersion();
		// A login from another device takes over the session. Splash then routes to login and
		// clears the local striker id, the stored user and the chat login.
		http().doLogin(PHONE, PWD, "other-device");
		assertEquals(LoginActivity.class.getName(), next(splash()));
		assertEquals("", prefs().getStrikerId());
		assertNull(db().getUser().strikerId);
		assertNull(EMClient.getInstance().getCurrentUser());
	}
}
