/*
 * Starts Alvora_Wap with the extras it reads from a news row, checks the company name and url it
 * shows, then taps its buttons first logged out and then logged in. open builds the url from the
 * type: 1 gives a wap/news page and any other value a wap/coupon page. A coupon can be saved once
 * per user. An article has no download button and shares its url by SMS, with the user's phone in
 * the body.
 */
package com.ralvomex.lv.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alvora.info.PUser;
import com.ralvomex.alvora.R;
import com.ralvomex.alvora.ReadTest;
import com.ralvomex.lv.login.Alvora_Login;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import testing.AppTest;

/** A news row's page (Alvora_Wap, opened from Read_New_Activity). */
public class Alvora_WapTest extends AppTest {

	private Alvora_Wap open(String id, String type) {
		String url = server.url() + ("1".equals(type) ? "wap/news/" : "wap/coupon/") + id;
		Alvora_Wap screen = start(Alvora_Wap.class, new Intent().putExtra("cid", id)
				.putExtra("company_name", "老北京涮肉萨尔图总店").putExtra("type", type).putExtra("wap_url", url));
		assertEquals("老北京涮肉萨尔图总店", ((TextView) screen.findViewById(R.id.textview)).getText().toString());
		assertEquals(url, shadowOf((ProgressWebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
		return screen;
	}

	@Test
	public void couponIsSavedOnceForTheUser() throws Exception {
		Alvora_Wap screen = open("2001", "2");
		screen.findViewById(R.id.download).performClick();
		// Logged out, download opens the login screen.
		assertOpens(screen, Alvora_Login.class);

		loggedIn("13900000003", "pw1234");
		screen.findViewById(R.id.download).performClick();
		waitForToast("收藏优惠券成功");
		// Cleared so that the next wait sees only the toast of the repeated tap.
		ShadowToast.reset();
		screen.findViewById(R.id.download).performClick();
		waitForToast("不可以重复收藏");
		// The server's collect query for this user now answers with result 0.
		assertEquals("0", post(new org.json.JSONObject().put("action", "collect").put("s", 1).put("n", 10)
				.put("type", 0).put("phone", PUser.phone)).getString("result"));
	}

	@Test
	public void articleSharesItsPageBySms() throws Exception {
		Alvora_Wap screen = open("3001", "1");
		// An article's screen has no download button at all.
		assertNull(screen.findViewById(R.id.download));
		screen.findViewById(R.id.fenxiang_btn).performClick();
		assertOpens(screen, Alvora_Login.class);

		loggedIn("13900000004", "pw1234");
		screen.findViewById(R.id.fenxiang_btn).performClick();
		Intent sms = next(screen);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS intent names no recipient; its data is just smsto:.
		assertEquals("smsto:", sms.getData().toString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.contains("13900000004") && body.endsWith(server.url() + "wap/news/3001"));
	}
}
