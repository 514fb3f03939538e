/*
 * Drives Alvora_Login and Alvora_Forget_Pwd by typing into their fields and tapping buttons. Each
 * test then checks the text tap returns, the static PUser fields, the scv preferences and what the
 * server recorded. register puts a user on the server first, and the codes for registering and
 * resetting are read back with server.lastCode. setReply makes one action answer with HTML. This
 * shows that a failed login stores nothing, while a failed points call after a good login still
 * logs the user in.
 */
package com.ralvomex.lv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.ralvomex.alvora.Copy_Read_Activity;
import com.ralvomex.alvora.R;

import org.junit.Test;

import testing.AppTest;

/** Logging in, registering and resetting the password on the newer screens. */
public class LoginTest extends AppTest {

	@Test
	public void loginFillsUserSavesItGivesTheBonusAndCloses() throws Exception {
		register("13800000001", "secret1");
		Alvora_Login login = start(Alvora_Login.class);
		type(login, R.id.login_user_edit, "13800000001");
		type(login, R.id.login_passwd_edit, "secret1");
		// The login toast grants 10 points.
		assertEquals("登录赠送您10积分", tap(login, R.id.submit_btn));
		assertTrue(login.isFinishing());
		assertEquals("13800000001", PUser.phone);
		assertEquals("secret1", PUser.pwd);
		assertEquals("110", PUser.level);
		assertTrue(PUser.qrcode_url.startsWith(server.url()));
		// Logging in also raises the static flag Copy_Read_Activity.CHANGE.
		assertTrue(Copy_Read_Activity.CHANGE);
		SharedPreferences saved = login.getSharedPreferences("scv", Activity.MODE_PRIVATE);
		assertEquals("13800000001", saved.getString("name", null));
		assertEquals("secret1", saved.getString("password", null));
		// 110 is 100 from registering plus the 10 this login grants.
		assertEquals(110, server.points("13800000001"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		register("13800000001", "secret1");
		Alvora_Login login = start(Alvora_Login.class);
		type(login, R.id.login_user_edit, "13800000001");
		// With the password left empty the tap is refused before any password check.
		assertEquals("请输入完整信息", tap(login, R.id.submit_btn));
		type(login, R.id.login_passwd_edit, "wrong");
		assertEquals("手机号或密码错误", tap(login, R.id.submit_btn));
		assertFalse(login.isFinishing());
		// After both refusals PUser.phone is still empty.
		assertEquals("", PUser.phone);
	}

	@Test
	public void registerWithTheSentCodeCreatesTheUser() throws Exception {
		Alvora_Login login = start(Alvora_Login.class);
		login.findViewById(R.id.reg_btn).performClick();
		// The register button reveals the registration panel inside the same screen.
		assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.r).getVisibility());
		type(login, R.id.login_reg_user_edit, "13800000002");
		String sent = tap(login, R.id.yzm_btn);
		String code = server.lastCode("13800000002");
		// The toast ends with the code the server recorded for this phone.
		assertTrue(sent, sent.endsWith(code));
		type(login, R.id.login_reg_passwd_edit, "pw2222");
		type(login, R.id.login_yzm_edit, code);
		assertEquals("首次注册赠送您100积分！", tap(login, R.id.submit_reg));
		assertTrue(login.isFinishing());
		assertEquals(100, server.points("13800000002"));
		assertEquals("pw2222", server.password("13800000002"));
		assertEquals("13800000002", PUser.phone);
		assertEquals("100", PUser.level);
		assertTrue(PUser.qrcode_url.startsWith(server.url()));
		assertEquals("13800000002",
				login.getSharedPreferences("scv", Activity.MODE_PRIVATE).getString("name", null));
	}

	@Test
	public void registerRefusesAWrongCodeAndARegisteredPhone() throws Exception {
		register("13800000001", "secret1");
		Alvora_Login login = start(Alvora_Login.class);
		login.findViewById(R.id.reg_btn).performClick();
		type(login, R.id.login_reg_user_edit, "13800000001");
		assertEquals("该手机号已注册", tap(login, R.id.yzm_btn));
		type(login, R.id.login_reg_user_edit, "13800000002");
		tap(login, R.id.yzm_btn);
		type(login, R.id.login_reg_passwd_edit, "pw2222");
		assertEquals("请输入完整信息", tap(login, R.id.submit_reg));
		// The typed code always differs from the real one: 111111 if the code is 000000, otherwise
		// 000000.
		type(login, R.id.login_yzm_edit, "000000".equals(server.lastCode("13800000002")) ? "111111" : "000000");
		assertEquals("验证码错误", tap(login, R.id.submit_reg));
		// The phone still has no points record (-1) after the failed registration.
		assertEquals(-1, server.points("13800000002"));
		assertFalse(login.isFinishing());
		assertEquals("", PUser.phone);
	}

	@Test
	public void forgottenPasswordIsResetWithTheSentCode() throws Exception {
		register("13800000001", "secret1");
		Alvora_Login login = start(Alvora_Login.class);
		login.findViewById(R.id.forget_pwd).performClick();
		Intent toForget = next(login);
		assertEquals(Alvora_Forget_Pwd.class.getName(), toForget.getComponent().getClassName());
		Alvora_Forget_Pwd forget = start(Alvora_Forget_Pwd.class, toForget);
		type(forget, R.id.pwd_user_edit, "13800000001");
		String sent = tap(forget, R.id.pwd_btn);
		String code = server.lastCode("13800000001");
		assertTrue(sent, sent.endsWith(code));
		type(forget, R.id.pwd_passwd_edit, "newpw9");
		type(forget, R.id.pwd_yzm_edit, code);
		assertEquals("密码修改成功", tap(forget, R.id.pwd_submit_reg));
		assertEquals("newpw9", server.password("13800000001"));

		Alvora_Login again = start(Alvora_Login.class);
		type(again, R.id.login_user_edit, "13800000001");
		type(again, R.id.login_passwd_edit, "newpw9");
		tap(again, R.id.submit_btn);
		assertEquals("13800000001", PUser.phone);
	}

	@Test
	public void forgottenPasswordPromptsAndRefusals() throws Exception {
		register("13800000001", "secret1");
		Alvora_Forget_Pwd forget = start(Alvora_Forget_Pwd.class);
		assertEquals("请输入手机号", tap(forget, R.id.pwd_btn));
		type(forget, R.id.pwd_user_edit, "13900000000");
		assertEquals("该手机号未注册", tap(forget, R.id.pwd_btn));
		// No code is sent to a phone that is not registered.
		assertNull(server.lastCode("13900000000"));
		type(forget, R.id.pwd_user_edit, "13800000001");
		assertEquals("请输入完整信息", tap(forget, R.id.pwd_submit_reg));
		tap(forget, R.id.pwd_btn);
		type(forget, R.id.pwd_passwd_edit, "newpw9");
		// Same pick as in registration: a code that surely differs from the one sent.
		type(forget, R.id.pwd_yzm_edit, "000000".equals(server.lastCode("13800000001")) ? "111111" : "000000");
		assertEquals("验证码错误", tap(forget, R.id.pwd_submit_reg));
		// The old password still holds after the wrong code.
		assertEquals("secret1", server.password("13800000001"));
	}

	@Test
	public void unreadableLoginOrPointsRepliesAreReportedAsSuch() throws Exception {
		register("13800000001", "secret1");
		server.setReply("login", "<html>503</html>");
		Alvora_Login login = start(Alvora_Login.class);
		type(login, R.id.login_user_edit, "13800000001");
		type(login, R.id.login_passwd_edit, "secret1");
		// An HTML login reply shows Constants.time_out and saves no name.
		assertEquals(Constants.time_out, tap(login, R.id.submit_btn));
		assertNull(login.getSharedPreferences("scv", Activity.MODE_PRIVATE).getString("name", null));
		assertEquals("", PUser.phone);
		// null lets login answer normally again, while integrate is made to fail.
		server.setReply("login", null);
		server.setReply("integrate", "<html>503</html>");
		login = start(Alvora_Login.class);
		type(login, R.id.login_user_edit, "13800000001");
		type(login, R.id.login_passwd_edit, "secret1");
		assertEquals(Constants.time_out, tap(login, R.id.submit_btn));
		// A points call that fails after a good login still closes the screen and keeps the user
		// logged in.
		assertTrue(login.isFinishing());
		assertEquals("13800000001", PUser.phone);
	}
}
