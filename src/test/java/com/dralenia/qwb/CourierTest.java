/*
 * Runs the courier's order hall, OrderlyActivity, against orders made through the app's HTTP
 * calls. It covers grabbing one open order from a paged list, the pickup and delivery tabs, and
 * the map screen that a row's buttons open. Orders are made for the first registered account and
 * viewed after use(B). The lists are polled with waitFor because their rows arrive from worker
 * threads.
 */
package com.dralenia.qwb;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.dralenia.qwb.activity.DetailOrderActivity;
import com.dralenia.qwb.activity.MapActivity;
import com.dralenia.qwb.activity.OrderlyActivity;
import com.dralenia.qwb.utils.HttpDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6-8: the courier's order hall (open, to pick up, to deliver) and the map of a row's point. */
public class CourierTest extends OrderBase {
	@Test
	public void grabOpenOrder() throws Exception {
		String a = register(A), b = register(B);
		// Eleven open orders fill one page of ten plus one more. The first is kept so it can be
		// followed through the grab.
		String first = open(a);
		for (int i = 1; i < 11; i++) {
			open(a);
		}
		use(B);
		ActivityController<OrderlyActivity> controller = Robolectric.buildActivity(OrderlyActivity.class).setup();
		OrderlyActivity hall = controller.get();
		ListView list = hall.findViewById(R.id.attendance_list);
		waitFor(() -> rows(list) == 10);
		footer(list).performClick();
		waitFor(() -> rows(list) == 11);
		// Row 1 holds the first order, as the detail intent below confirms. Its distances show two
		// decimals, the price a ￥ sign and the time in minutes.
		View row = row(list, 1);
		assertEquals("2.40 3.25 ￥12 45分钟", text(row, R.id.item_attendance_get_distance_tv) + " " + text(row, R.id.item_attendance_sent_distance_tv)
				+ " " + text(row, R.id.item_attendance_pricenum_tv) + " " + text(row, R.id.item_attendance_timenum_tv));
		// Tapping the card only starts DetailOrderActivity with an order_sn extra; the test reads
		// the intent instead of opening the screen.
		row.findViewById(R.id.item_attendance_cv).performClick();
		Intent detail = shadowOf(hall).getNextStartedActivity();
		assertEquals(DetailOrderActivity.class.getName() + first, detail.getComponent().getClassName() + detail.getStringExtra("order_sn"));
		// Grabbing asks for confirmation. After the toast, the server names b as the order's
		// striker.
		row.findViewById(R.id.item_attendance_grab_btn).performClick();
		confirm();
		waitFor(() -> "抢单成功".equals(toast()));
		assertEquals(b, json(http().getOrderDetail(first)).getJSONObject("respond").getString("striker_id"));
		ListView pickup = hall.findViewById(R.id.pickup_list);
		// The grabbed order moves to the pickup list and leaves the hall, which drops back to a
		// page of ten.
		waitFor(() -> rows(pickup) == 1 && rows(list) == 10);
		for (int i = 1; i <= 10; i++) {
			assertNotEquals(first, text(row(list, i), R.id.item_attendance_order_sn_tv));
		}
		// A refresh that fails after the hall has closed has no screen to report on.
		HttpDataManager.DOMAIN = backend.url() + "/gone";
		// The refresh request starts before the hall is destroyed, so its failure arrives
		// afterwards.
		pull(list);
		controller.destroy();
		// waitFor idles the main looper here for about a second, delivering that late failure. The
		// test passes as long as handling it does not throw.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void carryOrders() throws Exception {
		// the app's users' zone: time left must not take its offset
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			String a = register(A), b = register(B);
			carried(a, b, 1);
			carried(a, b, 2);
			use(B);
			OrderlyActivity hall = Robolectric.buildActivity(OrderlyActivity.class).setup().get();
			// Switches the hall to its pickup tab, where one row with the sender's name and phone
			// is expected.
			click(hall, R.id.orderly_pickup_tv);
			ListView pickup = hall.findViewById(R.id.pickup_list);
			waitFor(() -> rows(pickup) == 1);
			View row = row(pickup, 1);
			assertEquals("张三 " + SEND, text(row, R.id.item_pickup_user_tv) + " " + text(row, R.id.item_pickup_phone_tv));
			// Time left is expected to read 44 or 45 minutes, which allows for a minute boundary
			// passing while the test runs. A zone offset would shift the hours.
			assertTrue(text(row, R.id.item_pickup_time_tv), text(row, R.id.item_pickup_time_tv).matches("00:4[45]:\\d\\d"));
			// Calling asks for confirmation, then starts ACTION_DIAL with the sender's number as a
			// tel: URI.
			row.findViewById(R.id.item_pickup_call_rl).performClick();
			confirm();
			Intent dial = started(hall);
			assertEquals(Intent.ACTION_DIAL + " tel:" + SEND, dial.getAction() + " " + dial.getData());
			click(hall, R.id.orderly_delivery_tv);
			// The delivery list is only found after the tab switch, so the test waits for the view
			// before reading its rows.
			waitFor(() -> hall.findViewById(R.id.delivery_list) != null);
			ListView delivery = hall.findViewById(R.id.delivery_list);
			waitFor(() -> rows(delivery) == 1);
			row = row(delivery, 1);
			assertEquals("李四 " + RECV, text(row, R.id.item_delivery_user_tv) + " " + text(row, R.id.item_delivery_phone_tv));
		} finally {
			// Restored in finally so a failing assertion does not leave the zone changed for later
			// tests.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void showPointOnMap() throws Exception {
		open(register(A));
		register(B);
		use(B);
		OrderlyActivity hall = Robolectric.buildActivity(OrderlyActivity.class).setup().get();
		ListView list = hall.findViewById(R.id.attendance_list);
		waitFor(() -> rows(list) == 1);
		int[] buttons = {R.id.item_attendance_get_map_btn, R.id.item_attendance_sent_map_btn};
		// Latitude and longitude of the pickup point and the send point, in the same order as the
		// buttons.
		double[][] points = {{32.0418, 118.7839}, {32.0895, 118.7977}};
		for (int i = 0; i < 2; i++) {
			row(list, 1).findViewById(buttons[i]).performClick();
			MapActivity map = follow(hall);
			BaiduMap baidu = ((MapView) map.findViewById(R.id.activity_map_mv)).getMap();
			// The first overlay is the marker. The map's centre and the marker must both sit on
			// the row's point.
			Marker marker = (Marker) baidu.getOverlays().get(0);
			assertEquals(points[i][0] + "," + points[i][1] + " " + points[i][0] + "," + points[i][1], baidu.getMapStatus().target.latitude + ","
					+ baidu.getMapStatus().target.longitude + " " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
		}
	}
}
