/*
 * Drives saved receive addresses end to end and checks the area and order lookups, both through
 * the app's HTTP calls to the local backend and through its local area database. Each test
 * registers fresh accounts first. The screen tests build activities with Robolectric, follow the
 * intents those activities start and hand results back with returnTo. They poll with waitFor until
 * answers from the worker threads reach the lists.
 */
package com.dralenia.qwb;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AlertDialog;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.activity.AddCommonAddressActivity;
import com.dralenia.qwb.activity.ChoosePlaceActivity;
import com.dralenia.qwb.activity.CommonAddressActivity;
import com.dralenia.qwb.activity.PlaceOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddressTest extends SessionHarness {

	/**
	 * The list's adapter is a HeaderViewListAdapter wrapping the screen's CursorAdapter. The
	 * cursor comes back as a plain Object so callers can compare it by identity and see when the
	 * screen swaps in a new one.
	 */
	static Object cursor(ListView list) {
		return ((CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getCursor();
	}

	/** Clicks the list's "查看更多" footer. */
	static void more(ListView list, int rows) throws Exception {
		// rows is the total expected after the next page arrives, so the wait ends only once that
		// page is appended. For example, 10 shown plus 3 more gives 13.
		footer(list).performClick();
		waitFor(() -> rows(list) == rows);
	}

	/** Job 17: the saved addresses, 10 a page; long press deletes; a new one with a searched place; one picked for an order. */
	@Test
	public void savedAddresses() throws Exception {
		register("13800000001");
		logIn("13800000001", PW);
		String uid = prefs().getUserId();
		// Eleven addresses make one full page of ten, with one left over for the second page.
		for (int i = 1; i <= 11; i++) {
			// City id 218 is the one the area tests expect for 南京市. The index makes each name,
			// phone and place unique so the rows can be told apart.
			http().addReceiveAddress(uid, "1", "收件人" + i, "1390000000" + i, "218", "118.79", "32.06", "详细" + i, "地点" + i);
		}
		ActivityController<CommonAddressActivity> saved = Robolectric.buildActivity(CommonAddressActivity.class).setup();
		ListView list = saved.get().findViewById(R.id.activity_address_xlistview);
		// Only the first page of ten shows until the footer is clicked.
		waitFor(() -> rows(list) == 10);

		click(saved.get(), R.id.activity_address_add_btn);
		AddCommonAddressActivity add = follow(saved.get());
		type(add, R.id.activity_add_address_name_et, "王五");
		type(add, R.id.activity_add_address_tel_et, "13900000000");
		click(add, R.id.activity_add_address_pcd_et);
		ChoosePlaceActivity choose = follow(add);
		type(choose, R.id.activity_address_search_et, "夫子庙");
		click(choose, R.id.activity_address_search_tv);
		ListView places = choose.findViewById(R.id.activity_address_xlistview);
		// The search is expected to give exactly one place. It sits at position 1 because the
		// header holds position 0.
		waitFor(() -> rows(places) == 1);
		click(places, 1);
		returnTo(add, choose);
		type(add, R.id.activity_add_address_place_et, "2栋301");
		// A quick second tap sends it twice; the second request finds the progress dialog already closed.
		click(add, R.id.activity_add_address_add_btn);
		click(add, R.id.activity_add_address_add_btn);
		waitFor(() -> "添加成功".equals(toast()) && add.isFinishing());
		// Kept before the reload so the next wait can see a different cursor replace it, and so
		// the old one can then be checked as closed.
		Object shown = cursor(list);
		// Pausing and resuming makes the screen query again, which picks up the addresses added in
		// the meantime.
		saved.pause().resume();
		waitFor(() -> cursor(list) != shown);
		assertTrue(((Cursor) shown).isClosed());
		// The double tap added the new address twice: 11 earlier ones plus 2 gives 13 rows, and
		// the last row is one of the copies.
		more(list, 13);
		assertEquals("地址: 秦淮区贡院街152号夫子庙 2栋301", text(row(list, 13), R.id.item_common_address_place));
		// A long press on the first row opens a list dialog whose first item deletes. Afterwards
		// 收件人1 is gone, 收件人2 leads, and the list is back to one page of ten.
		longClick(list, 1);
		((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
		waitFor(() -> "收件人2".equals(text(row(list, 1), R.id.item_common_address_name)) && rows(list) == 10);

		PlaceOrderActivity order = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
		click(order, R.id.activity_placeorder_to_choose_comm_place_tv);
		CommonAddressActivity pick = follow(order);
		ListView picks = pick.findViewById(R.id.activity_address_xlistview);
		// A new screen over the same account: 12 addresses remain after the delete, 10 on the
		// first page and 2 more after the footer.
		waitFor(() -> rows(picks) == 10);
		more(picks, 12);
		// Rows 11 and 12 are the two copies of 王五's address; row 11 is the first of them.
		click(picks, 11);
		returnTo(order, pick);
		assertEquals("王五 13900000000 秦淮区贡院街152号夫子庙 2栋301", text(order, R.id.activity_placeorder_to_name_et) + " "
				+ text(order, R.id.activity_placeorder_to_tel_et) + " "
				+ text(order, R.id.activity_placeorder_to_pcd_et) + " "
				+ text(order, R.id.activity_placeorder_to_place_et));
	}

	/** Job 25: the area calls answer from the same uc_area rows the app loads; the order figures from the orders. */
	@Test
	public void areaAndOrderInfo() throws Exception {
		// The server's city number and the app's local area table must agree on 南京市's id.
		assertEquals(db().getCityId("南京市"), json(http().getCityNo("南京市")).getString("respond"));
		assertEquals("南京市", json(http().getCityById("218")).getString("respond"));
		// City 218 is expected to have four districts. The local table must find each one's id by
		// parent 218 and name.
		JSONArray districts = json(http().getAddress("218")).getJSONArray("respond");
		assertEquals(4, districts.size());
		for (int i = 0; i < districts.size(); i++) {
			JSONObject d = districts.getJSONObject(i);
			assertEquals(d.getString("id"), db().getAreaId("218", d.getString("name")));
		}
		String a = register("13800000001"), b = register("13800000002");
		order(a, "20");
		carry(order(b, "30"), a, true);
		// The expected figures for a are one order created, one received, 20 spent on its own
		// order and 30 earned from b's. Each fee is read back with two decimals.
		JSONObject info = json(http().getUserOrderInfo(a)).getJSONObject("respond");
		assertEquals("1 1 20.00 30.00", info.getString("order_create_count") + " " + info.getString("recive_order_number") + " "
				+ info.getString("expense_money") + " " + info.getString("earn_money"));
		// An unknown city and an unknown user id both answer with starts set to error.
		assertEquals("error error", json(http().getCityNo("火星市")).getString("starts") + " " + json(http().getUserOrderInfo("99")).getString("starts"));
	}

	/** DBHelper.onCreate loads every row of assets/uc_area.sql; the lookups by name, by parent and by ids. */
	@Test
	public void areaScript() throws Exception {
		// Each INSERT line of the asset script should end up as one row of uc_area, so the two
		// counts must match.
		long inserts = Files.readAllLines(Paths.get("src/main/assets/uc_area.sql")).stream().filter(l -> l.startsWith("INSERT")).count();
		assertEquals(inserts, DatabaseUtils.queryNumEntries(db().getReadableDatabase(), "uc_area"));
		// 鼓楼区 is found under parent 218 but not under 219. Unknown names give 0 rather than null.
		assertEquals("16 218 2011 0 0", db().getProvinceId("江苏省") + " " + db().getCityId("南京市") + " " + db().getAreaId("218", "鼓楼区")
				+ " " + db().getAreaId("219", "鼓楼区") + " " + db().getCityId("火星市"));
		// getArea joins the province, city and area names with '-'. A province id of 0 contributes
		// an empty name, which leaves the leading dash.
		assertEquals("江苏省-南京市-鼓楼区", db().getArea("16", "218", "2011"));
		assertEquals("-南京市-鼓楼区", db().getArea("0", "218", "2011"));
	}

	/** Area server rules: addresses are per user; only complete ones of known users are kept; only the owner deletes. */
	@Test
	public void addressRules() throws Exception {
		// The address calls take the server's user_id, read from the user detail of the striker id
		// that register returns.
		String a = serverUser(register("13800000001")).getString("user_id");
		String b = serverUser(register("13800000002")).getString("user_id");
		// The new address's id comes back in respond and is used for the delete checks below.
		String id = json(http().addReceiveAddress(a, "1", "甲", "1", "218", "1", "1", "详细", "地点")).getString("respond");
		// The same address with an empty detail is refused.
		assertEquals("error", json(http().addReceiveAddress(a, "1", "甲", "1", "218", "1", "1", "", "地点")).getString("starts"));
		// User id 99 belongs to no registered account, so the add fails.
		assertEquals("error", json(http().addReceiveAddress("99", "1", "甲", "1", "218", "1", "1", "详细", "地点")).getString("starts"));
		// b sees none of a's addresses and cannot delete them; only a's own delete empties a's
		// list.
		assertEquals(0, json(http().listReceiveAddress(b, "1", "0")).getJSONArray("respond").size());
		assertEquals("error", json(http().deleteReceiveAddress(b, "1", id)).getString("starts"));
		assertEquals(1, json(http().listReceiveAddress(a, "1", "0")).getJSONArray("respond").size());
		ok(http().deleteReceiveAddress(a, "1", id));
		assertEquals(0, json(http().listReceiveAddress(a, "1", "0")).getJSONArray("respond").size());
	}
}
