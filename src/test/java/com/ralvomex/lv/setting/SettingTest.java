/*
 * Robolectric tests of the settings screens against the test server. They check where
 * SettingMenu's rows lead with and without a logged-in user, and that feedback text reaches the
 * server unchanged or is refused when empty. They also check that an unreadable HTML reply
 * produces the Constants.time_out message, that the help and points-rules pages load their
 * constant urls, and how the points exchange on Alvora_Integral compares the cost of a trophy with
 * the user's points.
 */
package com.ralvomex.lv.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.ralvomex.alvora.R;
import com.ralvomex.lv.login.Alvora_Login;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testing.AppTest;

/** The settings menu, feedback, help and points pages, and the points exchange. */
public class SettingTest extends AppTest {

	@Test
	public void menuRowsOpenTheirScreensAndAskForLoginWhenLoggedOut() throws Exception {
		// The same menu instance is used before and after loggedIn, so the login check has to
		// happen at click time, not when the screen is created.
		SettingMenu menu = start(SettingMenu.class);
		menu.findViewById(R.id.set_account).performClick();
		assertOpens(menu, Alvora_Login.class);
		menu.findViewById(R.id.set_integral).performClick();
		assertOpens(menu, Alvora_Login.class);
		menu.findViewById(R.id.set_feedback).performClick();
		assertOpens(menu, FeedBack.class);
		menu.findViewById(R.id.set_helpinfo).performClick();
		assertOpens(menu, Helper_Info.class);
		loggedIn("13800000001", "secret1");
		menu.findViewById(R.id.set_account).performClick();
		assertOpens(menu, Alvora_PersonCenter.class);
		menu.findViewById(R.id.set_integral).performClick();
		assertOpens(menu, Alvora_Integral.class);
	}

	@Test
	public void feedbackIsSentDecodedAndEmptyTextIsRefused() {
		FeedBack feedback = start(FeedBack.class);
		// Empty text gets a refusal toast and no feedback is sent (lastFeedback stays null).
		feedback.findViewById(R.id.savesv).performClick();
		waitForToast("请填写内容");
		assertNull(server.lastFeedback());
		((EditText) feedback.findViewById(R.id.feedback)).setText("优惠券 能否 按距离排序？");
		ShadowToast.reset();
		feedback.findViewById(R.id.savesv).performClick();
		waitForToast("提交成功");
		// Spaces and the full-width question mark come back exactly, so the text survives encoding
		// and decoding on the way to the server.
		assertEquals("优惠券 能否 按距离排序？", server.lastFeedback());
	}

	@Test
	public void unreadableFeedbackAndTrophyRepliesAreReportedAsSuch() throws Exception {
		// An HTML body in place of the expected reply must be reported with the same time-out
		// message used for network failures.
		server.setReply("feedback_add", "<html>503</html>");
		FeedBack feedback = start(FeedBack.class);
		((EditText) feedback.findViewById(R.id.feedback)).setText("能否增加夜间模式？");
		assertEquals(Constants.time_out, tap(feedback, R.id.savesv));
		loggedIn("13800000001", "secret1");
		server.setReply("trophylist", "<html>503</html>");
		ShadowToast.reset();
		Alvora_Integral integral = start(Alvora_Integral.class);
		assertEquals(Constants.time_out, waitForToast());
		// With an unreadable trophy list the integral screen closes itself after the toast.
		assertTrue(integral.isFinishing());
	}

	@Test
	public void helpShowsTheVersionAndPointsRulesShowTheirTitle() {
		Helper_Info help = start(Helper_Info.class);
		String line = ((TextView) help.findViewById(R.id.help_info)).getText().toString();
		// Only the end of the line is checked: the version text "1.0" after its label.
		assertTrue(line, line.endsWith("版本：1.0"));
		assertEquals(Constants.help_info_url, shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
		Jf_Info rules = start(Jf_Info.class);
		assertEquals("积分规则", ((TextView) rules.findViewById(R.id.help_info)).getText().toString());
		assertEquals(Constants.jf_info_url, shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/**
	 * Resets both shadows first, so the returned toast text and getLatestAlertDialog describe this
	 * tap alone (null when none appeared). The position doubles as the item id.
	 */
	private static String tapRow(ListView list, int position) {
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void trophiesAreListedAndExchangedWithinThePointsRules() throws Exception {
		loggedIn("13800000001", "secret1");
		// Server and PUser.level both start at 1500 points.
		server.setPoints("13800000001", 1500);
		PUser.level = "1500";
		Alvora_Integral integral = start(Alvora_Integral.class);
		ListView list = (ListView) integral.findViewById(R.id.list_integral);
		waitUntil(() -> list.getChildCount() == 6);
		assertEquals("精美保温杯", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
		assertEquals("1000分", ((TextView) list.getChildAt(0).findViewById(R.id.traffic)).getText().toString());
		assertEquals("2000分", ((TextView) list.getChildAt(3).findViewById(R.id.traffic)).getText().toString());

		// Row 3 costs 2000 and 2000 > 1500, so it is refused with a toast and no confirm dialog
		// opens.
		assertEquals("您的积分没有达到礼品兑换标准", tapRow(list, 3));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		tapRow(list, 0);
		AlertDialog confirm = waitForAlert();
		// Cancelling the confirm dialog must leave the server's points unchanged.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1500, server.points("13800000001"));
		tapRow(list, 0);
		waitForAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("兑换成功");
		// Confirming row 0 takes its 1000 points: 1500 − 1000 = 500, written both on the server
		// and in PUser.level.
		assertEquals(500, server.points("13800000001"));
		assertEquals("500", PUser.level);

		// Now 500 < 1000, so row 0 is refused too, this time with a message naming the 1000-point
		// minimum, and again without a dialog.
		assertEquals("您的积分没有达到兑换标准,最低为1000分", tapRow(list, 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
