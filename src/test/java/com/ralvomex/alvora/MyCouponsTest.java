/*
 * Tests a coupon's detail screen and the user's saved-coupons screen. The detail test opens a
 * coupon from a card's privilege list, checks the fields shown, and saves it once, then again,
 * then with no user. The saved-coupons tests cover the valid and expired tabs, opening and
 * deleting a coupon, and loading a second page at the end of the grid. The last test holds a
 * content image's reply back to check that the detail screen opens before its images arrive.
 */
package com.ralvomex.alvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvora.info.PUser;
import com.ralvomex.lv.card.Alvora_Card;
import com.ralvomex.lv.card.CardAppTest;
import com.ralvomex.lv.card.MyElectronicCoupon_Bean;
import com.ralvomex.lv.login.Alvora_Login;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A coupon's detail and the user's saved coupons. */
public class MyCouponsTest extends CardAppTest {

	/**
	 * This reads a TextView's text by id on the detail screen.
	 */
	static String text(MyCouponsDetail detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheCouponAndSavesItOnce() throws Exception {
		userWith(new String[0]);
		// The user has no saved cards, and card 1002's bean is passed straight to Alvora_Card.
		Alvora_Card card = start(Alvora_Card.class, new Intent().putExtra("BusinessCard_Bean", card("1002")));
		ListView coupons = (ListView) card.findViewById(R.id.list_privilege);
		waitUntil(() -> coupons.getAdapter().getCount() == 1);
		coupons.performItemClick(null, 0, 0);
		MyCouponsDetail detail = start(MyCouponsDetail.class, next(card));
		assertEquals("湘味小厨", text(detail, R.id.title_textview));
		assertEquals("湘菜满100减20", text(detail, R.id.pri_title));
		// The period shows a four-digit year, two-digit month and two-digit day twice, all joined
		// by hyphens.
		assertTrue(text(detail, R.id.pri_time).matches("\\d{4}-\\d\\d-\\d\\d-\\d{4}-\\d\\d-\\d\\d"));
		assertFalse(text(detail, R.id.pri_limit).isEmpty());
		waitUntil(() -> !text(detail, R.id.pri_content).isEmpty());
		// The content arrives as HTML, so no "<" may be left once it is shown.
		assertFalse(text(detail, R.id.pri_content).contains("<"));
		waitUntil(() -> ((ImageView) detail.findViewById(R.id.pri_img)).getDrawable() != null);

		// Saving twice gives the success toast and then the duplicate toast, and the saved count
		// stays at 1.
		detail.findViewById(R.id.collect).performClick();
		waitForToast("收藏优惠券成功");
		assertEquals(1, count("collect", 0));
		detail.findViewById(R.id.collect).performClick();
		waitForToast("不可以重复收藏");
		// Clearing the static phone logs the user out, so the save button now opens Alvora_Login.
		PUser.phone = "";
		detail.findViewById(R.id.collect).performClick();
		assertOpens(detail, Alvora_Login.class);
	}

	@Test
	public void savedCouponsInTwoTabsOpenAndDelete() throws Exception {
		// Four coupons are saved, and the screen splits them into two valid and two expired ones.
		userWith(new String[0], "2001", "2002", "2003", "2005");
		MyElectronicCoupons mine = start(MyElectronicCoupons.class, new Intent());
		GridView valid = (GridView) mine.findViewById(R.id.list);
		GridView expired = (GridView) mine.findViewById(R.id.list1);
		waitUntil(() -> valid.getChildCount() == 2);
		assertEquals(Arrays.asList("湘菜满100减20", "涮肉双人套餐88元"), rows(valid, R.id.text));
		waitForToast("我的优惠凭证已没有更新");
		ShadowToast.reset();
		((TabHost) mine.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
		waitUntil(() -> expired.getChildCount() == 2);
		assertEquals(Arrays.asList("KTV欢唱三小时免费一小时", "羊肉片买二送一"), rows(expired, R.id.text));
		waitForToast("已过期优惠凭证没有更新");
		// An expired coupon opens nothing when tapped.
		expired.getChildAt(0).performClick();
		waitUntil(() -> true);
		assertNull(shadowOf(mine).getNextStartedActivity());

		((TabHost) mine.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(0).performClick();
		valid.getChildAt(1).performClick();
		assertOpens(mine, MyCouponsDetail.class);
		// A long press is consumed and, once confirmed, deletes the first valid coupon, leaving
		// only the second one in the grid.
		assertTrue(valid.getChildAt(0).performLongClick());
		assertEquals("删除优惠券成功", confirm("删除优惠券"));
		assertEquals(Arrays.asList("涮肉双人套餐88元"), rows(valid, R.id.text));
		assertEquals(1, count("collect", 0));
	}

	@Test
	public void savedCouponsPageToTheSecondPage() throws Exception {
		List<String> ids = new ArrayList<String>(
				Arrays.asList("2001", "2003", "2004", "2006", "2007", "2009", "2010", "2012", "2013", "2015"));
		// Ten listed ids plus the 15 ids from 2016 to 2030 give 25 saved coupons.
		for (int id = 2016; id <= 2030; id++) {
			ids.add(String.valueOf(id));
		}
		userWith(new String[0], ids.toArray(new String[0]));
		assertEquals(25, count("collect", 0));
		MyElectronicCoupons mine = start(MyElectronicCoupons.class, new Intent());
		GridView valid = (GridView) mine.findViewById(R.id.list);
		// The first load holds at least 20 coupons; selecting position 19 reaches the end of it
		// and triggers the load that brings the total to 25.
		waitUntil(() -> valid.getAdapter() != null && valid.getAdapter().getCount() >= 20);
		valid.setSelection(19);
		waitUntil(() -> valid.getAdapter().getCount() == 25);
		// Reaching the end again finds nothing more, so the no-update toast shows and the count
		// stays at 25.
		valid.setSelection(24);
		waitForToast("我的优惠凭证已没有更新");
		assertEquals(25, valid.getAdapter().getCount());
	}

	/** The coupon's image host takes the connection and answers nothing until the screen is open. */
	@Test
	public void detailOpensWhileItsContentImagesLoad() throws Exception {
		// Port 0 picks a free port and the backlog is 1; the host only serves the one image
		// request.
		java.net.ServerSocket host = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		java.util.concurrent.CountDownLatch opened = new java.util.concurrent.CountDownLatch(1);
		java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
		// The thread accepts the image connection but answers with a 404 only after the latch
		// opens or 10 seconds pass; any error also sets answered.
		new Thread(() -> {
			try {
				java.net.Socket socket = host.accept();
				opened.await(10, java.util.concurrent.TimeUnit.SECONDS);
				answered.set(true);
				socket.getOutputStream().write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes());
				socket.close();
			} catch (Exception e) {
				answered.set(true);
			}
		}).start();
		MyElectronicCoupon_Bean coupon = new MyElectronicCoupon_Bean();
		coupon.setContent("<p>满100减20</p><p><img src=\"http://127.0.0.1:" + host.getLocalPort() + "/a.png\"/></p>");
		MyCouponsDetail detail = start(MyCouponsDetail.class, new Intent().putExtra("MyElectronicCoupon_Bean", coupon));
		// answered is still false here, so start returned while the image request was still
		// waiting.
		assertFalse(answered.get());
		opened.countDown();
		// Once the host is released, the text content must show even though the image itself
		// fails.
		waitUntil(() -> text(detail, R.id.pri_content).contains("满100减20"));
		host.close();
	}
}
