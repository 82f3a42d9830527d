/*
 * Drives the nearby-courier list, the chat from a courier's card, the evaluation list and two rule
 * checks. Each test first seeds accounts, duty points and orders through the backend calls of
 * SessionHarness. It then opens activities under Robolectric and polls with waitFor until their
 * asynchronous loads have filled the views, before asserting on row text. The static helpers turn
 * a loaded ListView into a short string of phone endings, or open a row's detail dialog, so the
 * assertions stay on one line.
 */
package com.dralenia.qwb;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.dralenia.qwb.activity.CommonAddressActivity;
import com.dralenia.qwb.activity.EvaluationActivity;
import com.dralenia.qwb.activity.MainActivity;
import com.dralenia.qwb.activity.NewChatActivity;
import com.dralenia.qwb.activity.OrderlyListActivity;
import com.dralenia.qwb.utils.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NearbyChatTest extends SessionHarness {
	/**
	 * The four phones differ only in their last digit, so names() can reduce each row to "1" to
	 * "4".
	 */
	static final String A = "13800000001", B = "13800000002", C = "13800000003", D = "13800000004";

	/** The phones (default user names) of the list's rows. */
	static String names(ListView list) {
		// Rows are read from 1 to rows(list), the numbering that row() takes. The phone shown in
		// each row is cut to its 11th character, so "13800000003" becomes "3". Rows are joined
		// with single spaces and no trailing space, which gives strings such as "3 4 2".
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= rows(list); i++) {
			b.append(text(row(list, i), R.id.item_orderlylist_username_tv).substring(10)).append(i < rows(list) ? " " : "");
		}
		return b.toString();
	}

	/** The couriers' list, each tab once loaded. */
	static ListView tab(OrderlyListActivity screen, int tab, int list) throws Exception {
		// Tab 0 means "leave the current tab", and the intelligent list is the one the screen
		// opens on; any other id is clicked first to switch tabs.
		if (tab != 0) {
			screen.findViewById(tab).performClick();
		}
		ListView l = screen.findViewById(list);
		// Waits for at least one row, so callers never see a half-loaded list; a tab with no
		// couriers would not get past this wait.
		waitFor(() -> l != null && rows(l) > 0);
		return l;
	}

	/** The detail dialog of a courier row in the intelligent list. */
	static Dialog person(OrderlyListActivity screen, int pos) throws Exception {
		// Always uses the intelligent tab, so pos counts rows in that tab's order.
		click(tab(screen, 0, R.id.fragment_intelligent_list), pos);
		return dialog();
	}

	/** Job 9: couriers on duty near the fix, in the three orders; a row opens the courier's card. */
	@Test
	public void nearbyCouriers() throws Exception {
		// A is the customer; B, C and D are couriers on duty at three points in city 218.
		String a = register(A);
		courier(B, "32.0610", "118.7970");
		String c = courier(C, "32.1000", "118.8500"), d = courier(D, "32.0700", "118.8000");
		// C gets two grabbed but unsigned orders and D gets one signed order, so the carried
		// counts are C 2, D 1, B 0. That matches the intelligent order "3 4 2" asserted below.
		carry(order(a, "20"), c, false);
		carry(order(a, "20"), c, false);
		carry(order(a, "30"), d, true);
		logIn(A, PW);
		OrderlyListActivity screen = Robolectric.buildActivity(OrderlyListActivity.class).setup().get();
		assertEquals("3 4 2", names(tab(screen, 0, R.id.fragment_intelligent_list)));
		ListView distance = tab(screen, R.id.list_distance_ll, R.id.fragment_distance_list);
		assertEquals("2 4 3", names(distance));
		// B is the nearest courier, and its distance label is rounded to two decimals.
		assertEquals("0.08 km", text(row(distance, 1), R.id.item_orderlylist_distance_tv));
		ListView amount = tab(screen, R.id.list_amount_ll, R.id.fragment_amount_list);
		assertEquals("4 2 3", names(amount));
		click(amount, 1);
		Dialog card = dialog();
		assertTrue(card.isShowing());
		// Row 1 of the amount tab is D, and D's card reports the one order carried to it.
		assertEquals(D, text(card.getWindow().getDecorView(), R.id.dialog_person_detail_name_tv));
		assertEquals("1", text(card.getWindow().getDecorView(), R.id.dialog_person_detail_order_num_tv));
	}

	/** Job 10: A writes to courier B from the card; B logs in on the same app and finds it in the message list. */
	@Test
	public void chat() throws Exception {
		// The head image URL points at the test backend, and the same string is expected back in
		// the message row.
		String a = register(A), head = backend.url() + "/a.png";
		courier(B, "32.0610", "118.7970");
		// Sets A's head image and nickname on the server, so that B's message list can show them
		// as the sender.
		http().doChangePersonalInfo(a, serverUser(a).getString("user_id"), "1", head, "", "", "", "", "", "小王", "");
		ActivityController<MainActivity> mainA = logIn(A, PW);
		OrderlyListActivity screen = Robolectric.buildActivity(OrderlyListActivity.class).setup().get();
		click(person(screen, 1), R.id.dialog_person_detail_send_msg_tv);
		NewChatActivity chat = follow(screen);
		// The input bar is the second child of the chat fragment's view, with the EditText first
		// and the send button second. A change to that layout breaks these casts.
		ViewGroup bar = (ViewGroup) ((ViewGroup) chat.getSupportFragmentManager().findFragmentById(R.id.container).getView()).getChildAt(1);
		((EditText) bar.getChildAt(0)).setText("你好");
		bar.getChildAt(1).performClick();
		// A's MainActivity is torn down before B logs in on the same app, so only B's session
		// receives the message.
		mainA.pause().stop().destroy();

		MainActivity main = logIn(B, PW).get();
		View dot = main.findViewById(R.id.main_message_has_new);
		waitFor(() -> dot.getVisibility() == View.VISIBLE);
		// Notification id 20001 is the one the app posts for a new chat message, and its text is
		// the message body.
		Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20001);
		assertEquals("你好", n.extras.getString(Notification.EXTRA_TEXT));
		click(main, R.id.main_message_rl);
		ListView list = (ListView) inTab(main.findViewById(R.id.main_viewpager), R.id.activity_message_xlistview);
		// Waits for both the row count and the sender nickname, because the row can appear before
		// the profile data fills it.
		waitFor(() -> rows(list) == 1 && "小王".equals(text(row(list, 1), R.id.item_message_from_tv)));
		View row = row(list, 1);
		// The row shows the body, an unread count of 1 and the sender's head URL.
		assertEquals("你好 1 " + head, text(row, R.id.item_message_msg_tv) + " " + text(row, R.id.item_message_num_tv) + " " + text(row, R.id.item_message_url_tv));
		// Opening the message tab hides the new-message dot.
		assertEquals(View.GONE, dot.getVisibility());
	}

	/** Job 23: the card's evaluation bar opens the list (built from the cached saved addresses); long press offers the report reasons. */
	@Test
	public void evaluations() throws Exception {
		register(A);
		courier(B, "32.0610", "118.7970");
		logIn(A, PW);
		// The user id that the login stored, used for the address calls below.
		String uid = prefs().getUserId();
		http().addReceiveAddress(uid, "1", "张三", "1", "218", "1", "1", "夫子庙", "1号");
		http().addReceiveAddress(uid, "1", "李四", "2", "218", "1", "1", "中山陵", "2号");
		// Opening the saved-address screen and waiting for both rows puts the addresses into the
		// cache that the evaluation list is built from.
		ListView saved = Robolectric.buildActivity(CommonAddressActivity.class).setup().get().findViewById(R.id.activity_address_xlistview);
		waitFor(() -> rows(saved) == 2);
		OrderlyListActivity screen = Robolectric.buildActivity(OrderlyListActivity.class).setup().get();
		click(person(screen, 1), R.id.dialog_person_detail_msg_ll);
		EvaluationActivity evaluations = follow(screen);
		ListView list = evaluations.findViewById(R.id.activity_evaluation_xlistview);
		// Two rows, one for each saved address.
		assertEquals(2, rows(list));
		longClick(list, 2);
		AlertDialog report = (AlertDialog) dialog();
		// Four report reasons, the last at index 3.
		assertEquals(4, report.getListView().getAdapter().getCount());
		assertEquals("其他原因", report.getListView().getAdapter().getItem(3));
		// Choosing index 3 should make the app show a toast naming that index.
		report.getListView().performItemClick(null, 3, 3);
		waitFor(() -> "选择 3".equals(toast()));
	}

	/** Striker rules: only on-duty couriers of the asked city other than the caller; equal order counts go nearest first. */
	@Test
	public void strikerRules() throws Exception {
		// The caller stands at the query point; near is about 80 m away and far is several km
		// away.
		String a = courier(A, "32.0603", "118.7969"), far = courier(B, "32.1000", "118.8500"), near = courier(C, "32.0610", "118.7970");
		// D is on duty in city 200, so a query for 218 must leave it out.
		onDuty(register(D), "30.2741", "120.1551", "200");
		String off = courier("13800000005", "32.0603", "118.7969");
		// Registered and then put off duty with status "0".
		http().updateWorkingStatus(off, "0", "118.7969", "32.0603", "218");
		// Registered and never on duty.
		register("13800000006");
		JSONArray got = json(http().getNearbyStrikersList(a, "118.7969", "32.0603", "0", "10", "0", "218")).getJSONArray("respond");
		// Only near and far remain: the caller, the other city, the off-duty courier and the
		// never-on-duty account are all excluded.
		assertEquals(2, got.size());
		// Neither courier has orders, so the tie is broken by distance and near comes before far.
		assertEquals(near + far, got.getJSONObject(0).getString("striker_id") + got.getJSONObject(1).getString("striker_id"));
	}

	/** Chat day labels count calendar days, years included: a message from a year ago is not today's. */
	@Test
	public void dayLabels() {
		// day is 86,400,000 ms. The L matters further down: 365 * day is 31,536,000,000, which
		// would overflow an int.
		long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
		assertEquals("今天 昨天", TimeUtil.getDate2(now) + " " + TimeUtil.getDate2(now - day));
		// A year-old timestamp falls on the same month and day, so a label that compared only
		// month and day would say "today". The expected MM/dd label proves that the year is
		// checked as well.
		assertEquals(new SimpleDateFormat("MM/dd").format(new Date(now - 365 * day)), TimeUtil.getDate2(now - 365 * day));
	}
}
