/*
 * Drives the account screens end to end against a backend: registering, resetting and changing a
 * password, logging in, and the refusals the server returns. Each test steps through the
 * activities with the UserSteps helpers for typing, clicking, following to the next activity and
 * expecting a toast. It then checks the outcome directly through HttpDataManager, the stored
 * preferences or the local user row. Most tests call register first so that PHONE already has an
 * account.
 */
package com.dralenia.qwb;

import com.dralenia.qwb.activity.ChangePasswordActivity;
import com.dralenia.qwb.activity.LoginActivity;
import com.dralenia.qwb.activity.MainActivity;
import com.dralenia.qwb.activity.RegisterActivity;
import com.dralenia.qwb.activity.SetPasswordActivity;
import com.dralenia.qwb.bean.User;
import com.dralenia.qwb.utils.HttpDataManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 2 (register), 3 (reset password), 4 (log in), 19 (change password) and the server's account refusals. */
public class AccountTest extends UserSteps {

	/**
	 * Logs in directly through HttpDataManager without the UI. A response that contains success
	 * anywhere in its text counts as a login.
	 */
	static boolean logsIn(String phone, String pwd) {
		return http().doLogin(phone, pwd, "device").contains("success");
	}

	/** RegisterActivity up to its next button: phone typed, code fetched and typed, agreement ticked. */
	SetPasswordActivity codeStep(RegisterActivity reg, String phone) throws Exception {
		type(reg, R.id.register_phone_et, phone);
		click(reg, R.id.get_vcode_tv);
		String code = sms(phone);
		// Waits until the code button's label starts with 重新获取 before typing the code.
		waitFor(() -> text(reg, R.id.get_vcode_tv).startsWith("重新获取"));
		type(reg, R.id.register_vcode_et, code);
		click(reg, R.id.register_next_btn);
		// The first next press, with the agreement box unticked, must be refused with a toast;
		// only after the tick does it go through.
		toast("请阅读并同意服务协议");
		click(reg, R.id.register_cb);
		click(reg, R.id.register_next_btn);
		return follow(reg);
	}

	/**
	 * Submits the login form and expects the given refusal toast instead of MainActivity.
	 */
	static void failLogin(LoginActivity login, String phone, String pwd, String message) throws Exception {
		submitLogin(login, phone, pwd);
		toast(message);
	}

	@Test
	public void register() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.activity_login_register_tv);
		RegisterActivity reg = follow(login);
		// The register link opens RegisterActivity titled 注册, which matches type 2 in
		// LoginActivity.
		assertEquals("注册", text(reg, R.id.activity_register_back_tv));
		SetPasswordActivity set = codeStep(reg, PHONE);
		assertEquals("设置密码", text(set, R.id.activity_setpassword_back_tv));
		type(set, R.id.setpassword_password_et, PWD);
		// A mismatched repeat password is refused before any request is made.
		type(set, R.id.setpassword_rpassword_et, PWD + "x");
		click(set, R.id.setpassword_next_btn);
		toast("密码不一致");
		type(set, R.id.setpassword_rpassword_et, PWD);
		// Pointing DOMAIN at a missing path makes the register request fail and brings up 网络异常.
		// The real domain is restored before the next attempt.
		HttpDataManager.DOMAIN = backend.url() + "/gone";
		click(set, R.id.setpassword_next_btn);
		toast("网络异常");
		HttpDataManager.DOMAIN = backend.url();
		click(set, R.id.setpassword_next_btn);
		toast("注册成功");
		// A successful register returns to the login screen, and the new credentials work against
		// the server.
		assertTrue(follow(set) instanceof LoginActivity);
		assertTrue(logsIn(PHONE, PWD));
	}

	@Test
	public void resetPassword() throws Exception {
		register(PHONE, PWD);
		LoginActivity login = loginScreen();
		click(login, R.id.activity_login_forget_tv);
		RegisterActivity reg = follow(login);
		assertEquals("找回密码", text(reg, R.id.activity_register_back_tv));
		SetPasswordActivity set = codeStep(reg, PHONE);
		assertEquals("重置密码", text(set, R.id.activity_setpassword_back_tv));
		type(set, R.id.setpassword_password_et, "newpass1");
		type(set, R.id.setpassword_rpassword_et, "newpass1");
		click(set, R.id.setpassword_next_btn);
		toast("密码重置成功");
		LoginActivity again = follow(set);
		// After the reset, the old password is refused and the new one is accepted.
		failLogin(again, PHONE, PWD, "密码错误");
		logIn(again, PHONE, "newpass1");
	}

	@Test
	public void login() throws Exception {
		String sid = register(PHONE, PWD);
		LoginActivity login = loginScreen();
		failLogin(login, PHONE, "wrong", "密码错误");
		logIn(login, PHONE, PWD);
		// The login success branch writes these preferences from the respond object. The backend
		// is expected to give a huanxin_id of qwb_ followed by the striker id.
		assertEquals(sid, prefs().getStrikerId());
		assertEquals(serverUser(sid).getString("user_id"), prefs().getUserId());
		assertEquals("qwb_" + sid, prefs().getHuanxinId());
		assertEquals(PHONE, prefs().getLoginName());
		// The same respond object is also saved as the local user row.
		User user = db().getUser();
		assertEquals(sid, user.strikerId);
		assertEquals(PHONE, user.phone);
	}

	@Test
	public void changePassword() throws Exception {
		register(PHONE, PWD);
		MainActivity main = logIn(PHONE, PWD).get();
		click(mine(main), R.id.fragment_mine_rpassword_rl);
		ChangePasswordActivity change = follow(main);
		type(change, R.id.activity_change_password_old_et, PWD);
		type(change, R.id.activity_change_password_new_et, "newpass1");
		click(change, R.id.activity_change_password_save_tv);
		toast("修改成功");
		// The change screen finishes itself after the success toast.
		assertTrue(change.isFinishing());
		assertTrue(logsIn(PHONE, "newpass1"));
		// The old password must stop working, not just the new one start.
		assertFalse(logsIn(PHONE, PWD));
	}

	/** vcode by type, register/reset with a wrong code, login of an unknown phone, update_password with a wrong old one. */
	@Test
	public void accountRefusals() throws Exception {
		// A phone with no account, used for the not-registered cases.
		String other = "13900000009";
		register(PHONE, PWD);
		LoginActivity login = loginScreen();
		click(login, R.id.activity_login_register_tv);
		RegisterActivity reg = follow(login);
		type(reg, R.id.register_phone_et, PHONE);
		click(reg, R.id.get_vcode_tv);
		// The register screen's code request is refused for a phone that already has an account.
		toast("该手机号已注册");
		click(login, R.id.activity_login_forget_tv);
		RegisterActivity reset = follow(login);
		type(reset, R.id.register_phone_et, other);
		click(reset, R.id.get_vcode_tv);
		// The reset screen's code request is refused for a phone that has no account.
		toast("该手机号未注册");
		// A made-up code, with the agreement ticked, goes to the server and is refused.
		type(reset, R.id.register_vcode_et, "123456");
		click(reset, R.id.register_cb);
		click(reset, R.id.register_next_btn);
		toast("验证码错误");

		// Direct HTTP calls: a real code is fetched for the unregistered phone with type "0", and
		// appending "0" makes the submitted code differ from it.
		String code = respond(http().getVCode(other, "0"));
		assertEquals("验证码错误", error(http().doRegister(other, PWD, code + "0")));
		assertEquals("验证码错误", error(http().doResetPassword(PHONE, "newpass1", "bad")));
		// The refused register created no account, and the refused reset left the original
		// password working.
		assertFalse(logsIn(other, PWD));
		assertTrue(logsIn(PHONE, PWD));

		// Through the UI, a login with the unknown phone is refused with 该手机号未注册.
		failLogin(login, other, PWD, "该手机号未注册");
		MainActivity main = logIn(login, PHONE, PWD).get();
		click(mine(main), R.id.fragment_mine_rpassword_rl);
		ChangePasswordActivity change = follow(main);
		type(change, R.id.activity_change_password_old_et, "wrong");
		type(change, R.id.activity_change_password_new_et, "newpass1");
		click(change, R.id.activity_change_password_save_tv);
		toast("原密码错误");
		// A refused change leaves the original password valid.
		assertTrue(logsIn(PHONE, PWD));
	}
}
