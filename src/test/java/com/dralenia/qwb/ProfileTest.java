/*
 * Exercises the "mine" tab: profile counts and the duty toggle, log out, the about screen, profile
 * editing and identity verification. Most tests start from loggedIn, which registers the account,
 * stores its id in sid and returns the mine screen. Each flow acts through the UI, then checks
 * both the screen and the server record. The identity test also changes the server record outside
 * the app and relies on a broadcast to reload it.
 */
package com.dralenia.qwb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.activity.AboutActivity;
import com.dralenia.qwb.activity.LoginActivity;
import com.dralenia.qwb.activity.MineActivity;
import com.dralenia.qwb.activity.UserInfoActivity;
import com.dralenia.qwb.activity.VerifiedActivity;
import com.hyphenate.chat.EMClient;

import org.junit.Test;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs started from the "mine" tab: 16 (profile, duty), 20 (identity), 21 (edit profile), 22 (about), 24 (log out). */
public class ProfileTest extends UserSteps {

	/**
	 * Set by loggedIn before any test reads it.
	 */
	String sid;

	MineActivity loggedIn() throws Exception {
		sid = register(PHONE, PWD);
		return mine(logIn(PHONE, PWD).get());
	}

	/**
	 * Requires the dialog's text to start with the title before confirming it.
	 */
	static void confirm(Activity a, int id, String title) throws Exception {
		AlertDialog d = clickDialog(a, id);
		assertTrue(texts(d).startsWith(title));
		confirm();
	}

	@Test
	public void profileAndDuty() throws Exception {
		String id = register(PHONE, PWD);
		order(id, "8");
		MineActivity mine = mine(logIn(PHONE, PWD).get());
		// Waits for the counts to load; the placed order shows as 1 ordered and 1 unreceived.
		waitFor(() -> "1".equals(text(mine, R.id.fragment_mine_unreceived_tv)));
		assertEquals(PHONE, text(mine, R.id.fragment_mine_username_tv));
		assertEquals("1", text(mine, R.id.fragment_mine_ordered_tv));
		assertEquals("（已下班）", text(mine, R.id.fragment_mine_state_tv));

		// Each confirmed toggle flips both the label and the server's working_status, first to 1
		// and then to 0.
		confirm(mine, R.id.fragment_mine_state_btn, "确认开始上班？");
		waitFor(() -> "（通勤中）".equals(text(mine, R.id.fragment_mine_state_tv)));
		assertEquals("下班", text(mine, R.id.fragment_mine_state_btn));
		assertEquals("1", serverUser(id).getString("working_status"));
		confirm(mine, R.id.fragment_mine_state_btn, "确认现在下班？");
		waitFor(() -> "（已下班）".equals(text(mine, R.id.fragment_mine_state_tv)));
		assertEquals("0", serverUser(id).getString("working_status"));
	}

	@Test
	public void logOut() throws Exception {
		MineActivity mine = loggedIn();
		// The chat session user is "qwb_" followed by the account id, and logging out clears it
		// along with the stored courier id.
		assertEquals("qwb_" + sid, EMClient.getInstance().getCurrentUser());
		confirm(mine, R.id.fragment_mine_quit_rl, "确认退出登录?");
		assertTrue(follow(mine) instanceof LoginActivity);
		assertEquals("", prefs().getStrikerId());
		assertNull(db().getUser().strikerId);
		assertNull(EMClient.getInstance().getCurrentUser());
	}

	@Test
	public void about() throws Exception {
		MineActivity mine = loggedIn();
		click(mine, R.id.fragment_mine_about_rl);
		AboutActivity about = follow(mine);
		assertTrue(texts(about.getWindow().getDecorView()).contains("勤务兵|版本 1.0|"));
	}

	@Test
	public void editProfile() throws Exception {
		MineActivity mine = loggedIn();
		click(mine, R.id.fragment_mine_head_iv);
		UserInfoActivity info = follow(mine);
		assertEquals(PHONE, text(info, R.id.activity_user_info_name_et));
		type(info, R.id.activity_user_info_name_et, "张三");
		type(info, R.id.activity_user_info_sign_et, "准时送达");
		type(info, R.id.activity_user_info_area_et, "江苏省-南京市-玄武区");
		type(info, R.id.activity_user_info_address_et, "中山路1号");
		click(info, R.id.activity_user_info_save_tv);
		toast("保存成功");
		assertTrue(info.isFinishing());
		JSONObject user = serverUser(sid);
		// The area text is stored as ids: province 16, city 218, area 2008. The street is left
		// empty.
		assertEquals("张三|准时送达|16|218|2008|中山路1号|", user.getString("username") + "|" + user.getString("sign_name") + "|"
				+ user.getString("province_id") + "|" + user.getString("city_id") + "|" + user.getString("area_id") + "|" + user.getString("address") + "|");
		assertEquals("", user.getString("street_id"));
		click(mine, R.id.fragment_mine_head_iv);
		info = follow(mine);
		// Reopening the screen shows the saved values read back from the server.
		assertTrue(texts(info.getWindow().getDecorView()).contains("张三|准时送达|江苏省-南京市-玄武区|中山路1号|"));
	}

	static void pick(VerifiedActivity v, int id, String name) {
		// Registers a content stream for a made-up gallery URI, then feeds that URI back as the
		// picker's result.
		Uri uri = Uri.parse("content://gallery/" + name);
		shadowOf(v.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(name.getBytes()));
		click(v, id);
		shadowOf(v).receiveResult(shadowOf(v).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void identity() throws Exception {
		MineActivity mine = loggedIn();
		click(mine, R.id.fragment_mine_identity_rl);
		VerifiedActivity v = follow(mine);
		assertEquals(PHONE, text(v, R.id.activity_verified_phone_tv));
		click(v, R.id.activity_verified_get_vcode_tv);
		toast("验证码已发送");
		type(v, R.id.activity_verified_vcode_et, sms(PHONE));
		pick(v, R.id.activity_verified_photo_iv, "face");
		pick(v, R.id.activity_verified_card_iv, "card");
		type(v, R.id.activity_verified_alipay_et, "me@alipay");
		click(v, R.id.activity_verified_submit_btn);
		toast("提交成功");
		assertEquals("1", prefs().getIsRealnameAuth());
		assertEquals("1", serverUser(sid).getString("is_realname_auth"));
		Dialog review = clickDialog(mine, R.id.fragment_mine_identity_rl);
		assertTrue(texts(review).startsWith("·正在审核中·"));
		review.dismiss();

		// The back office turns the request down (no app call does this); MainActivity's resume broadcast reloads the profile.
		backOffice(sid, "is_realname_auth", "3");
		// The broadcast reloads the profile, which picks up status "3".
		mine.sendBroadcast(new Intent("onResume"));
		waitFor(() -> "3".equals(prefs().getIsRealnameAuth()));
		Dialog refused = clickDialog(mine, R.id.fragment_mine_identity_rl);
		assertTrue(texts(refused).startsWith("·身份验证失败·"));
		// The refusal dialog's button opens verification again.
		click(refused, R.id.dialog_identity_ok);
		assertTrue(follow(mine) instanceof VerifiedActivity);
	}
}
