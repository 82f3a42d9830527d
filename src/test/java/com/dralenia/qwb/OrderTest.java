/*
 * Covers placing, paying, confirming, carrying and listing orders, both through the screens and as
 * raw backend rules. The helpers fill and pay walk the placing form and PayOrderActivity the way a
 * user would, and detail opens an order's details once they show a given state. tab reaches a
 * MyOrderActivity pager page, and frame builds a camera preview frame so a QR code can be fed to
 * the scanner. Tests switch between owner and courier accounts with use(), which rewrites the
 * stored ids, so the screens' next backend calls act as the new user.
 */
package com.dralenia.qwb;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dralenia.qwb.activity.ChoosePlaceActivity;
import com.dralenia.qwb.activity.DetailOrderActivity;
import com.dralenia.qwb.activity.LoginActivity;
import com.dralenia.qwb.activity.MineActivity;
import com.dralenia.qwb.activity.MyOrderActivity;
import com.dralenia.qwb.activity.OrderlyListActivity;
import com.dralenia.qwb.activity.PayOrderActivity;
import com.dralenia.qwb.activity.PlaceOrderActivity;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.PayResult;
import com.dralenia.qwb.utils.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import hprose.client.HproseHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11-15: placing, paying, confirming, carrying through the details screen, my orders; and the rules they rest on. */
public class OrderTest extends OrderBase {

	/** Fills the form field by field as a user does, the form asking for each missing one; PayOrderActivity opens. */
	PayOrderActivity fill(PlaceOrderActivity p) throws Exception {
		// Each row holds a field id, the toast the form shows while that field is the first empty
		// one, and the value to enter. The rows must follow the order of the form's own checks, or
		// a click would report a different missing field.
		Object[][] steps = {{R.id.activity_placeorder_from_name_et, "请输入寄件人姓名", "张三"},
				{R.id.activity_placeorder_from_tel_et, "请输入寄件人联系方式", SEND}, {R.id.activity_placeorder_from_pcd_et, "请输入寄件人地址", "新街口"},
				{R.id.activity_placeorder_from_place_et, "请输入寄件人详细地址", "1号"}, {R.id.activity_placeorder_to_name_et, "请输入收件人姓名", "李四"},
				{R.id.activity_placeorder_to_tel_et, "请输入收件人联系方式", RECV}, {R.id.activity_placeorder_to_pcd_et, "请输入收件人地址", "南京站"},
				{R.id.activity_placeorder_to_place_et, "请输入收件人详细地址", "2号"}, {R.id.activity_placeorder_things_et, "请输入托寄物名称", "书"},
				{R.id.activity_placeorder_weight_et, "请输入托寄物重量", "1"}};
		for (Object[] s : steps) {
			click(p, R.id.activity_placeorder_add_btn);
			assertEquals(s[1], toast());
			View v = p.findViewById((Integer) s[0]);
			// Text fields are typed into directly. The address fields instead open
			// ChoosePlaceActivity, search for the value, take the first result and return it to
			// the form.
			if (v instanceof EditText) {
				((EditText) v).setText((String) s[2]);
			} else {
				v.performClick();
				ChoosePlaceActivity c = follow(p);
				type(c, R.id.activity_address_search_et, (String) s[2]);
				click(c, R.id.activity_address_search_tv);
				ListView list = c.findViewById(R.id.activity_address_xlistview);
				waitFor(() -> rows(list) > 0);
				click(list, 1);
				returnTo(p, c);
			}
		}
		// With every field filled, the same button opens PayOrderActivity.
		click(p, R.id.activity_placeorder_add_btn);
		return follow(p);
	}

	/** Picks fee 12 and time 45 in PriceDialog, asked for each first, and places the order; the details open. */
	DetailOrderActivity pay(PayOrderActivity pay) throws Exception {
		// Fee is asked for before time, matching the order of asks; each picker value lands in a
		// NumberPicker inside PriceDialog.
		int[][] picks = {{R.id.activity_payorder_tip_ll, 12}, {R.id.activity_payorder_time_tv, 45}};
		String[] asks = {"请设置运费", "请设置运送时间"};
		for (int i = 0; i < 2; i++) {
			click(pay, R.id.activity_payorder_add_btn);
			assertEquals(asks[i], toast());
			click(pay, picks[i][0]);
			Dialog d = dialog();
			((NumberPicker) d.findViewById(R.id.price_picker)).setValue(picks[i][1]);
			click(d, R.id.btn_pos);
		}
		// The labels prove that both picks were taken: fee 12 and time 45.
		assertEquals("运费 12 元", text(pay, R.id.activity_payorder_tip_tv));
		assertEquals("时间 45 分钟", text(pay, R.id.activity_payorder_time_tv));
		click(pay, R.id.activity_payorder_add_btn);
		return follow(pay);
	}

	/** The details screen of the order, once it shows the state. */
	static DetailOrderActivity detail(String sn, String state) throws Exception {
		// The order number goes in the "order_sn" extra. The screen loads asynchronously, so the
		// method waits for the state text.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailOrderActivity.class).putExtra("order_sn", sn);
		DetailOrderActivity d = Robolectric.buildActivity(DetailOrderActivity.class, i).setup().get();
		waitFor(() -> state.equals(text(d, R.id.activity_detailorder_state_tv)));
		return d;
	}

	/** The list of a MyOrderActivity tab, once its fragment is up. */
	static ListView tab(FragmentActivity a, int i) throws Exception {
		// This is the tag FragmentPagerAdapter gives page i of the pager. The fragment exists only
		// after the pager has created that page, hence the wait.
		String tag = "android:switcher:" + R.id.orderly_viewpager + ":" + i;
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.attendance_list);
	}

	/** A camera preview frame (NV21, white around) with the bitmap in it. */
	static byte[] frame(Bitmap qr, int w, int h) {
		// An NV21 frame is w*h bytes of luma followed by w*h/2 bytes of chroma; for example,
		// 640x480 gives 460,800 bytes. Filling it with 0xFF makes the luma white.
		byte[] f = new byte[w * h * 3 / 2];
		Arrays.fill(f, (byte) -1);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				// Copies the bitmap into the luma plane 20 pixels in from the top-left, turning
				// dark pixels (low byte under 128) black and the rest white. The bitmap plus 20
				// must fit within w and h.
				f[(y + 20) * w + x + 20] = (qr.getPixel(x, y) & 0xFF) < 128 ? 0 : (byte) -1;
			}
		}
		return f;
	}

	@Test
	public void placeAndPay() throws Exception {
		register(A);
		LoginActivity login = loginScreen();
		submitLogin(login, A, PW);
		// Logs in through the login screen, then sets the location fix that MainActivity would
		// normally store.
		started(login);
		fix();
		DetailOrderActivity detail = pay(fill(Robolectric.buildActivity(PlaceOrderActivity.class).setup().get()));
		waitFor(() -> "等待付款".equals(text(detail, R.id.activity_detailorder_state_tv)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_detailorder_type100_ll).getVisibility());
		// The address lines join the place-search result with the detail typed into the form.
		assertEquals("寄件地址：秦淮区中山南路1号新街口百货商店 1号", text(detail, R.id.activity_detailorder_from_place_tv));
		assertEquals("收件地址：玄武区龙蟠路111号南京站 2号", text(detail, R.id.activity_detailorder_to_place_tv));
		assertEquals("￥12", text(detail, R.id.activity_detailorder_price_tv));
		String o = json(http().getOrderDetail(detail.getIntent().getStringExtra("order_sn"))).getString("respond");
		// spend_time is stored in seconds: 45 minutes * 60 = 2700. Status 100 means unpaid.
		assertTrue(o, o.contains("\"app_status\":\"100\"") && o.contains("\"spend_time\":\"2700\"") && o.contains("\"send_lat\":\"32.0418\""));
	}

	@Test
	public void orderForOneCourier() throws Exception {
		register(A);
		String b = register(B);
		register(C);
		// B is the only courier on duty, so the nearby list has exactly one row.
		ok(http().updateWorkingStatus(b, "1", "118.7969", "32.0603", "218"));
		use(A);
		OrderlyListActivity near = Robolectric.buildActivity(OrderlyListActivity.class).setup().get();
		ListView list = near.findViewById(R.id.fragment_intelligent_list);
		waitFor(() -> rows(list) == 1);
		click(list, 1);
		click(dialog(), R.id.dialog_person_detail_send_order_tv);
		PlaceOrderActivity place = follow(near);
		// The order form carries B's id as the fixed courier.
		assertEquals(b, place.getIntent().getStringExtra("fixed_striker_id"));
		String sn = pay(fill(place)).getIntent().getStringExtra("order_sn");
		ok(http().getConfirmPayment(sn, ""));
		// C tries first and is refused because the order names B; B then succeeds.
		for (String courier : new String[]{C, B}) {
			use(courier);
			DetailOrderActivity d = detail(sn, "等待勤务兵接单");
			click(d, R.id.activity_detailorder_rush_order_tv);
			String said = courier.equals(C) ? "该订单已指定其他勤务兵" : "抢单成功";
			waitFor(() -> said.equals(toast()));
		}
		assertEquals(b, json(http().getOrderDetail(sn)).getJSONObject("respond").getString("striker_id"));
		// Status after the grab is "1", with B as the order's courier.
		assertEquals("1", status(sn));
	}

	@Test
	public void confirmPayment() throws Exception {
		String sn = order(register(A));
		assertEquals("100", status(sn));
		ok(http().getConfirmPayment(sn, ""));
		// Payment moves the status from 100 to 0, and the order then heads the city-218 order
		// list.
		assertEquals("0", status(sn));
		assertEquals(sn, json(http().getOrderList("", "", "0", "0", "218")).getJSONArray("respond").getJSONObject(0).getString("order_sn"));
	}

	@Test
	public void orderDetails() throws Exception {
		String a = register(A), b = register(B);
		String sn = order(a), other = open(a);
		use(A);
		DetailOrderActivity unpaid = detail(sn, "等待付款");
		((TextView) unpaid.findViewById(R.id.activity_detailorder_state_tv)).setText("");
		click(unpaid, R.id.activity_detailorder_type100_ll);
		waitFor(() -> "等待付款".equals(text(unpaid, R.id.activity_detailorder_state_tv)));
		assertEquals("100", status(sn));
		ok(http().getConfirmPayment(sn, ""));
		DetailOrderActivity d = detail(other, "等待勤务兵接单");
		// The owner is not offered the grab button on their own order.
		assertEquals(View.GONE, d.findViewById(R.id.activity_detailorder_rush_order_tv).getVisibility());
		click(d, R.id.activity_detailorder_cancel_order_tv);
		confirm();
		waitFor(() -> "订单取消成功".equals(toast()));
		assertTrue(d.isFinishing());
		// Cancelling moves the status to 5 and closes the screen.
		assertEquals("5", status(other));

		use(B);
		DetailOrderActivity courier = detail(sn, "等待勤务兵接单");
		click(courier, R.id.activity_detailorder_rush_order_tv);
		waitFor(() -> "勤务兵正在取货".equals(text(courier, R.id.activity_detailorder_state_tv)));
		assertEquals(View.VISIBLE, courier.findViewById(R.id.activity_detailorder_getqccode_rl).getVisibility());
		click(courier, R.id.activity_detailorder_type1_call_receive_tv);
		Intent dial = shadowOf(courier).getNextStartedActivity();
		// Once the order is grabbed, the courier's call button dials the sender's phone.
		assertEquals(Intent.ACTION_DIAL + " tel:" + SEND, dial.getAction() + " " + dial.getData());

		use(A);
		DetailOrderActivity owner = detail(sn, "勤务兵正在取货");
		click(owner, R.id.activity_detailorder_qccode_rl);
		waitFor(() -> dialog().findViewById(R.id.dialog_qccode_iv) != null);
		// The owner's QR dialog loads its image asynchronously, so the code waits for the view
		// before taking the bitmap.
		Bitmap qr = ((BitmapDrawable) ((ImageView) dialog().findViewById(R.id.dialog_qccode_iv)).getDrawable()).getBitmap();

		// Switches the stored ids back to B; the courier's screen from before is still alive.
		use(B);
		click(courier, R.id.activity_detailorder_getqccode_tv);
		CaptureActivity scan = follow(courier);
		SurfaceView sv = scan.findViewById(R.id.activity_capture_sv);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
		// Robolectric does not create the surface on its own, so surfaceCreated is fired by hand
		// to start the camera preview.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A blank frame holds no code, so the scanner stays open.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		assertFalse(scan.isFinishing());
		// The frame with the owner's QR in it is decoded, and the scanner finishes.
		shadowOf(camera).invokePreviewCallback(frame(qr, size.width, size.height));
		assertTrue(scan.isFinishing());
		// Returning the scan result triggers the pickup call, which moves the state to delivering.
		returnTo(courier, scan);
		waitFor(() -> "勤务兵正在配送".equals(text(courier, R.id.activity_detailorder_state_tv)));
		assertEquals("取货成功", toast());

		click(courier, R.id.activity_detailorder_getsms_tv);
		Dialog code = dialog();
		assertEquals("请输入收货验证码", text(code.findViewById(R.id.lLayout_edit), R.id.txt_title));
		((EditText) code.findViewById(R.id.edit_input)).setText(sms(RECV));
		click(code, R.id.btn_pos);
		waitFor(() -> "订单已签收".equals(text(courier, R.id.activity_detailorder_state_tv)));
		assertEquals("4", status(sn));
	}

	@Test
	public void myOrders() throws Exception {
		// Six orders in six states: one unpaid, one open, three carried to steps 1, 2 and 3, and
		// one open then cancelled.
		String a = register(A), b = register(B);
		order(a);
		open(a);
		for (int steps = 1; steps <= 3; steps++) {
			carried(a, b, steps);
		}
		ok(http().doCancelOrder(open(a), a));
		use(A);
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		click(mine, R.id.fragment_mine_my_order_rl);
		MyOrderActivity my = follow(mine);
		// The tab views are children of the indicator's first child, and each tab's first child
		// takes the click.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) my.findViewById(R.id.activity_my_order_indicator)).getChildAt(0);
		// Expected row counts for pager pages 0 to 7, in that order.
		int[] counts = {1, 1, 1, 1, 0, 1, 1, 0};
		for (int i = 0; i < 8; i++) {
			((ViewGroup) tabs.getChildAt(i)).getChildAt(0).performClick();
			ListView list = tab(my, i);
			int n = counts[i];
			waitFor(() -> rows(list) == n);
		}
		// The delivered shortcut opens MyOrderActivity on page 5 rather than page 0.
		click(mine, R.id.fragment_mine_delivered_ll);
		MyOrderActivity signed = follow(mine);
		ListView list = tab(signed, 5);
		waitFor(() -> rows(list) == 1);
		assertEquals(5, ((ViewPager) signed.findViewById(R.id.orderly_viewpager)).getCurrentItem());
	}

	@Test
	public void ordersRefusals() throws Exception {
		String a = register(A), b = register(B), c = register(C);
		String unpaid = order(a), sn = open(a);
		// Calls the service directly, so that a non-empty, wrong payment check value can be sent.
		HproseHttpClient orders = new HproseHttpClient(backend.url() + "/Orderlies/Orders");
		assertEquals("支付校验失败", error((String) orders.invoke("confirm_payment", new Object[]{unpaid, "bad"})));
		assertEquals("订单已支付", error(http().getConfirmPayment(sn, "")));
		// Each refusal below is asked before the state change it guards; for example, an unpaid
		// order cannot be grabbed.
		assertEquals("该订单不能抢", error(http().getRushOrder(unpaid, b)));
		assertEquals("不能抢自己的订单", error(http().getRushOrder(sn, a)));
		assertEquals("只能取消自己的订单", error(http().doCancelOrder(sn, b)));
		ok(http().getRushOrder(sn, b));
		assertEquals("该订单不能抢", error(http().getRushOrder(sn, c)));
		// A last argument of "0" checks the SMS code, while "1" checks a QR code.
		assertEquals("验证码错误", error(http().doTakeGoods(sn, "x", b, "0")));
		assertEquals("二维码无效", error(http().doTakeGoods(sn, "x", b, "1")));
		assertEquals("您不是该订单的勤务兵", error(http().doTakeGoods(sn, sms(SEND), c, "0")));
		// Signing before pickup is refused on state, not on the code.
		assertEquals("订单状态错误", error(http().doSignedGoods(sn, sms(SEND), b, "0")));
		ok(http().doTakeGoods(sn, sms(SEND), b, "0"));
		// After pickup, even the owner can no longer cancel.
		assertEquals("当前订单状态不能取消", error(http().doCancelOrder(sn, a)));
		// The sender's code is not accepted for signing; signing needs the receiver's code.
		assertEquals("验证码错误", error(http().doSignedGoods(sn, sms(SEND), b, "0")));
	}

	@Test
	public void myOrdersPaging() throws Exception {
		String a = register(A);
		// Eleven orders in all, so the first page holds 10 and one more is left for load-more.
		String first = order(a), second = order(a);
		for (int i = 2; i < 11; i++) {
			order(a);
		}
		use(A);
		ActivityController<MyOrderActivity> my = Robolectric.buildActivity(MyOrderActivity.class).setup();
		ListView list = tab(my.get(), 0);
		waitFor(() -> rows(list) == 10);
		// A visible footer, with non-zero height, means more pages are available.
		assertTrue(footer(list).getLayoutParams().height != 0);
		// A load-more that fails is asked for again by the next one.
		HttpDataManager.DOMAIN = backend.url() + "/gone";
		footer(list).performClick();
		// After the failure the footer offers load-more again, and the next click asks for the
		// same page.
		waitFor(() -> "查看更多".equals(((TextView) footer(list)).getText().toString()));
		HttpDataManager.DOMAIN = backend.url();
		footer(list).performClick();
		// With the eleventh row loaded and nothing left, the footer collapses to zero height.
		waitFor(() -> footer(list).getLayoutParams().height == 0);
		assertEquals(11, rows(list));
		ok(http().doCancelOrder(first, a));
		// A pause and resume reloads the list, so the cancelled order drops out and 10 rows
		// remain.
		my.pause().resume();
		waitFor(() -> rows(list) == 10);
		ok(http().doCancelOrder(second, a));
		// The pull-to-refresh gesture reloads again after the second cancel, leaving 9 rows.
		pull(list);
		waitFor(() -> rows(list) == 9);
	}

	@Test
	public void payResult() {
		// Each field's value sits in braces. The result keeps its inner braces, and only the outer
		// pair is removed.
		assertEquals("out_trade_no=\"1\"&total_fee=\"{2}\"", new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"1\"&total_fee=\"{2}\"}").getResult());
		assertEquals("", new PayResult("resultStatus={6001};memo={用户中途取消};result={}").getResult());
		// A missing result field gives "", the same as an empty one.
		assertEquals("", new PayResult("resultStatus={4000}").getResult());
	}
}
