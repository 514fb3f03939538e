/*
 * Tests the older login, forgotten-password and password-change screens against the test server.
 * Each test registers or skips an account, types into fields, and compares the message returned by
 * tap with the server's or the screen's text. The password flow passes the phone from login to
 * ForgetPassword to ForgetPassChange in a "phone" extra, reads the sent code back from the server,
 * and checks the stored password afterwards. The refusal tests check the order of the local input
 * checks and that a server failure shows an alert but leaves the screen open.
 */
package com.ralvomex.alvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.AppTest;

/** The older login and password screens on the encrypted channel. */
public class OlderLoginTest extends AppTest {

	/**
	 * This reads the message text of an alert through its shadow.
	 */
	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void loginToastsTheServersMessage() throws Exception {
		register("13800000001", "secret1");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_usernameinput, "13800000001");
		type(login, R.id.login_pwdInput, "wrong1");
		// A wrong password gets the server's error message, and the right one then logs in.
		assertEquals("用户名或密码错误", tap(login, R.id.loginBtn));
		type(login, R.id.login_pwdInput, "secret1");
		assertEquals("登录成功", tap(login, R.id.loginBtn));
	}

	@Test
	public void forgottenPasswordIsChangedThroughTheSentCode() throws Exception {
		register("13800000001", "secret1");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_usernameinput, "13800000001");
		// The forgot-password link carries the typed phone in the "phone" extra, and
		// ForgetPassword fills its phone field with it.
		login.findViewById(R.id.wangjimima).performClick();
		Intent toForget = next(login);
		assertEquals("13800000001", toForget.getStringExtra("phone"));
		ForgetPassword forget = start(ForgetPassword.class, toForget);
		assertEquals("13800000001",
				((EditText) forget.findViewById(R.id.phone_input)).getText().toString());
		forget.findViewById(R.id.getCodeBtn).performClick();
		EditText code = (EditText) forget.findViewById(R.id.verification_code_input);
		// The code field is filled asynchronously after the code is requested and must equal the
		// last code the server sent to that phone.
		waitUntil(() -> code.getText().length() > 0);
		assertEquals(server.lastCode("13800000001"), code.getText().toString());
		forget.findViewById(R.id.nextBtn).performClick();
		Intent toChange = next(forget);
		assertEquals(ForgetPassChange.class.getName(), toChange.getComponent().getClassName());
		assertEquals("13800000001", toChange.getStringExtra("phone"));

		ForgetPassChange change = start(ForgetPassChange.class, toChange);
		type(change, R.id.new_password_input, "newpw99");
		type(change, R.id.repeatnew_password_input, "newpw99");
		// A successful change toasts first and then shows an alert; the server now stores the new
		// password, and the alert's positive button finishes the screen.
		assertEquals("密码修改成功", tap(change, R.id.pw_submit));
		AlertDialog done = waitForAlert();
		assertEquals("密码修改成功,请重新登录", message(done));
		assertEquals("newpw99", server.password("13800000001"));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(change::isFinishing);
	}

	@Test
	public void codeStepRefusesMissingOrWrongInput() throws Exception {
		register("13800000001", "secret1");
		ForgetPassword forget = start(ForgetPassword.class,
				new Intent().putExtra("phone", ""));
		// The checks run in order: an empty phone, then a seven-digit malformed phone, then a
		// missing code.
		assertEquals("请输入您的手机号！", tap(forget, R.id.nextBtn));
		type(forget, R.id.phone_input, "1380000");
		assertEquals("手机号错误,请重新输入", tap(forget, R.id.nextBtn));
		type(forget, R.id.phone_input, "13800000001");
		assertEquals("请输入验证码！", tap(forget, R.id.nextBtn));
		forget.findViewById(R.id.getCodeBtn).performClick();
		EditText code = (EditText) forget.findViewById(R.id.verification_code_input);
		waitUntil(() -> code.getText().length() > 0);
		// This picks a code that surely differs from the sent one: "1" if the sent code is "0",
		// otherwise "0".
		code.setText("0".equals(code.getText().toString()) ? "1" : "0");
		assertEquals("请输入正确的验证码！", tap(forget, R.id.nextBtn));
		// None of the refused steps may move on to the next screen.
		assertEquals(null, shadowOf(forget).getNextStartedActivity());
	}

	@Test
	public void changeStepRefusesBadPasswordsAndReportsAFailure() throws Exception {
		ForgetPassChange change = start(ForgetPassChange.class,
				new Intent().putExtra("phone", "13900000000"));
		// Five characters is below the six-character minimum, so the screen refuses before
		// anything else is checked.
		type(change, R.id.new_password_input, "12345");
		type(change, R.id.repeatnew_password_input, "12345");
		assertEquals("密码长度为6-16位,请重新输入", tap(change, R.id.pw_submit));
		// Now the new password is 123456 but the repeat is still 12345, so the mismatch message
		// shows, with no alert for this local check.
		type(change, R.id.new_password_input, "123456");
		assertEquals("两次新密码输入不一致！请重新输入", tap(change, R.id.pw_submit));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		type(change, R.id.repeatnew_password_input, "123456");
		// With valid input the server refuses the unregistered phone; the failure alert shows and
		// the screen stays open for another try.
		assertEquals("该手机号未注册", tap(change, R.id.pw_submit));
		assertEquals("密码修改失败", message(waitForAlert()));
		assertFalse(change.isFinishing());
	}
}
