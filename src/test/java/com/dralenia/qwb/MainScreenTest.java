/*
 * Logs in with a location fix given through the qwb.lat, qwb.lng and qwb.city properties, then
 * checks MainActivity's behaviour. It stores that fix, switches its four tabs and opens order
 * placing from "+". It answers a local logout broadcast with the other-device dialog and a return
 * to login.
 */
package com.dralenia.qwb;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dralenia.qwb.activity.LoginActivity;
import com.dralenia.qwb.activity.MainActivity;
import com.dralenia.qwb.activity.PlaceOrderActivity;
import com.dralenia.qwb.utils.MyPreference;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends SessionHarness {

	/** Job 5: tabs, the location fix from the settings, "+" and the other-device logout. */
	@Test
	public void mainScreen() throws Exception {
		register("13800000001");
		System.setProperty("qwb.lat", "30.2741");
		System.setProperty("qwb.lng", "120.1551");
		System.setProperty("qwb.city", "杭州市");
		MainActivity main;
		try {
			main = logIn("13800000001", PW).get();
		} finally {
			System.clearProperty("qwb.lat");
			System.clearProperty("qwb.lng");
			System.clearProperty("qwb.city");
		}
		MyPreference pref = prefs();
		waitFor(() -> "杭州市".equals(pref.getCity()));
		// Besides the coordinates, the stored city id is expected to be 200 for 杭州市.
		assertEquals("30.2741 120.1551 200", pref.getLat() + " " + pref.getLng() + " " + pref.getCityID());

		ViewPager pager = main.findViewById(R.id.main_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// Each bottom button selects a page: mine 3, message 2, list 1, orderly 0. inTab finds
		// each page's view in its own window.
		click(main, R.id.main_mine_rl);
		assertEquals(3, pager.getCurrentItem());
		assertEquals("13800000001", ((TextView) inTab(pager, R.id.fragment_mine_username_tv)).getText().toString());
		click(main, R.id.main_message_rl);
		assertEquals(2, pager.getCurrentItem());
		assertNotNull(inTab(pager, R.id.activity_message_xlistview));
		click(main, R.id.main_list_rl);
		assertEquals(1, pager.getCurrentItem());
		assertNotNull(inTab(pager, R.id.list_viewpager));
		click(main, R.id.main_orderly_rl);
		assertEquals(0, pager.getCurrentItem());
		assertNotNull(inTab(pager, R.id.orderly_viewpager));

		click(main, R.id.main_add_order_rl);
		assertTrue(follow(main) instanceof PlaceOrderActivity);

		// A local "logout" broadcast makes the screen show the other-device dialog. Confirming it
		// opens login, finishes main and clears the striker id.
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("logout"));
		waitFor(() -> dialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) dialog();
		assertEquals("您的账号在异地登录，请注意账号安全，如非本人操作请及时修改密码", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		confirm();
		assertTrue(follow(main) instanceof LoginActivity);
		assertTrue(main.isFinishing());
		assertEquals("", pref.getStrikerId());
	}
}
