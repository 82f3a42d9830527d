package com.dralenia.qwb;

import android.app.Dialog;
import android.widget.EditText;

import com.dralenia.qwb.activity.BondActivity;
import com.dralenia.qwb.activity.WalletActivity;
import com.dralenia.qwb.utils.HttpDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends SessionHarness {

	static List<ShadowLog.LogItem> log(String tag) {
		return ShadowLog.getLogsForTag(tag);
	}

	/** Job 18: balances; a top-up goes to the payment stand-in (unpaid); the bond opens only once the user is verified. */
	@Test
	public void walletAndBond() throws Exception {
		String a = register("13800000001"), b = register("13800000002");
		order(a, "20");
		carry(order(b, "30"), a, true);
		logIn("13800000001", PW);
		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		assertEquals("30.00 30.00 20.00", text(wallet, R.id.activity_wallet_total_tv) + " "
				+ text(wallet, R.id.activity_wallet_earn_tv) + " "
				+ text(wallet, R.id.activity_wallet_expense_tv));
		click(wallet, R.id.activity_wallet_bond_rl);
		assertEquals("请先申请成为勤务兵", toast());
		assertNull(shadowOf(wallet).getNextStartedActivity());

		backOffice(a, "is_realname_auth", "2");
		click(wallet, R.id.activity_wallet_zfb_rl);
		Dialog amount = dialog();
		((EditText) amount.findViewById(R.id.edit_input)).setText("50");
		click(amount, R.id.btn_pos);
		waitFor(() -> log(">>>strikerChargeInfo").size() == 2 && "2".equals(prefs().getIsRealnameAuth()));
		String charge = log(">>>strikerChargeInfo").get(0).msg;
		assertTrue(charge, charge.contains("账户充值") && charge.contains("50.00"));
		assertEquals("", log(">>>strikerChargeInfo").get(1).msg);

		int dialogs = ShadowDialog.getShownDialogs().size();
		click(wallet, R.id.activity_wallet_bond_rl);
		BondActivity bond = follow(wallet);
		// The bond order is made when the screen opens, under a progress dialog.
		waitFor(() -> ShadowDialog.getShownDialogs().size() == dialogs + 1 && !dialog().isShowing());
		click(bond, R.id.activity_bond_pay_btn);
		waitFor(bond::isFinishing);
		String pay = log(">>>bond_order_info").get(1).msg;
		assertTrue(pay, pay.contains("保证金") && pay.contains("0.01"));
		assertEquals(1, ShadowToast.shownToastCount());

		// A top-up whose request fails says so.
		HttpDataManager.DOMAIN = backend.url() + "/gone";
		click(wallet, R.id.activity_wallet_zfb_rl);
		amount = dialog(amount);
		((EditText) amount.findViewById(R.id.edit_input)).setText("50");
		click(amount, R.id.btn_pos);
		toast("未知错误");
	}

	/** Payment form refusals: a charge of no positive amount or for an unknown user; order or bond info of an unknown or paid trade number. */
	@Test
	public void paymentRefusals() throws Exception {
		String a = register("13800000001"), uid = serverUser(a).getString("user_id");
		StringBuilder got = new StringBuilder();
		for (String fee : new String[]{"0", "-5", "abc", "Infinity"}) {
			got.append(json(http().strikerChargeInfo("1", fee, uid)).getString("starts")).append(' ');
		}
		got.append(json(http().strikerChargeInfo("1", "50", "99")).getString("starts")).append(' ');
		got.append(json(http().doStrikerOrderInfo("1")).getString("starts")).append(' ');
		got.append(json(http().doStrikerOrderInfo(order(a, "20"))).getString("starts")).append(' ');
		got.append(json(http().bondOrderInfo("1")).getString("starts"));
		assertEquals("error error error error error error error error", got.toString());
		ok(http().strikerChargeInfo("1", "0.5", uid));
	}
}
