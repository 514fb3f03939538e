/*
 * Exercises the card screens against the server that the helpers post to. card(id) fetches a card,
 * which is passed in an intent under the BusinessCard_Bean extra; each test then checks the texts
 * shown, the coupon or chain list the screen loads and the intents its buttons fire. assertButtons
 * serves both Alvora_Card and Copy_Alvora_Card and expects a logged-in page, because when logged
 * out the share and follow buttons lead to Alvora_Login instead. TabBottom holds card pages in a
 * ViewFlipper and swaps toolbar bitmaps, which icon reads through reflection. An HTML reply makes
 * the chain and coupon screens show Constants.time_out and finish.
 */
package com.ralvomex.lv.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alvora.info.Constants;
import com.ralvomex.alvora.MyCouponsDetail;
import com.ralvomex.alvora.R;
import com.ralvomex.lv.browser.Browser;
import com.ralvomex.lv.login.Alvora_Login;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The card page, its copy, chains, a company's coupons and the toolbar pages. */
public class CardTest extends CardAppTest {

	/**
	 * Taps the button and returns the intent the tap fired.
	 */
	static Intent clicked(Activity a, int button) {
		a.findViewById(button).performClick();
		return next(a);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent with(BusinessCard_Bean b) {
		return new Intent().putExtra("BusinessCard_Bean", b);
	}

	/** 分享, 电话, 地址, 连锁 and 优惠 of a card page, logged in. */
	static void assertButtons(Activity page, BusinessCard_Bean b) {
		Intent sms = clicked(page, R.id.share);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Only the end of the SMS body is checked, and it must end with the card's wap url.
		assertTrue(sms.getStringExtra("sms_body").endsWith(b.getWap_url()));
		Intent dial = clicked(page, R.id.tel);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + b.getFixttelphone(), dial.getDataString());
		Intent map = clicked(page, R.id.address);
		assertEquals(Browser.class.getName(), map.getComponent().getClassName());
		// The map link is Constants.google_map followed by the address as it stands.
		assertEquals(Constants.google_map + b.getAddress(), map.getStringExtra("url"));
		Intent chain = clicked(page, R.id.chain);
		assertEquals(ChainCard.class.getName(), chain.getComponent().getClassName());
		// The chain and coupon screens both get the card's id under the key c_id.
		assertEquals(b.getId(), chain.getStringExtra("c_id"));
		Intent sale = clicked(page, R.id.sale);
		assertEquals(Alvora_Privilege.class.getName(), sale.getComponent().getClassName());
		assertEquals(b.getId(), sale.getStringExtra("c_id"));
	}

	@Test
	public void cardShowsItsCouponsFollowsAndOpensItsPages() throws Exception {
		// An empty card array logs the user in without following any card or saving any coupon.
		userWith(new String[0]);
		BusinessCard_Bean b = card("1004");
		Alvora_Card page = start(Alvora_Card.class, with(b));
		assertEquals("金色年华KTV萨尔图店", text(page, R.id.company_name));
		assertEquals(b.getFixttelphone(), text(page, R.id.telphone));
		assertEquals(b.getAddress(), text(page, R.id.add));
		ListView coupons = (ListView) page.findViewById(R.id.list_privilege);
		// The coupons arrive after the page opens, so the test waits until the adapter holds two.
		waitUntil(() -> coupons.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, coupons.getVisibility());
		assertEquals(Arrays.asList("KTV欢唱三小时免费一小时", "包房酒水9折"), rows(coupons, R.id.text));
		// Waits until an image has been set in the head view.
		waitUntil(() -> ((ImageView) page.findViewById(R.id.head)).getDrawable() != null);
		// A null view is passed, so the click is decided by position 1 alone, which is the second
		// coupon.
		coupons.performItemClick(null, 1, 1);
		MyElectronicCoupon_Bean coupon = (MyElectronicCoupon_Bean) next(page).getSerializableExtra("MyElectronicCoupon_Bean");
		assertEquals("包房酒水9折", coupon.getTitle());

		page.findViewById(R.id.follow).performClick();
		waitForToast("关注成功");
		// The second follow of the same card gives a different toast.
		page.findViewById(R.id.follow).performClick();
		waitForToast("您已关注过该商家");
		assertButtons(page, b);
	}

	@Test
	public void cardWithoutCouponsHidesTheListAndAsksToLogIn() throws Exception {
		// Without userWith the page is logged out, so follow and share open the login screen.
		Alvora_Card page = start(Alvora_Card.class, with(card("1005")));
		// Card 1005 has no coupons, so the list is hidden with GONE rather than shown empty.
		waitUntil(() -> page.findViewById(R.id.list_privilege).getVisibility() == View.GONE);
		assertEquals(Alvora_Login.class.getName(), clicked(page, R.id.follow).getComponent().getClassName());
		assertEquals(Alvora_Login.class.getName(), clicked(page, R.id.share).getComponent().getClassName());
	}

	@Test
	public void copyOfTheCardPageHasTheSameButtons() throws Exception {
		userWith(new String[0]);
		BusinessCard_Bean b = card("1001");
		Copy_Alvora_Card page = start(Copy_Alvora_Card.class, with(b));
		assertEquals("老北京涮肉萨尔图总店", text(page, R.id.company_name));
		page.findViewById(R.id.follow).performClick();
		waitForToast("关注成功");
		assertButtons(page, b);
	}

	@Test
	public void chainListsItsCompaniesOrTheServersMessage() throws Exception {
		Alvora_Card head = start(Alvora_Card.class, with(card("1001")));
		ChainCard chain = start(ChainCard.class, clicked(head, R.id.chain));
		ListView list = (ListView) chain.findViewById(R.id.chain_list);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("老北京涮肉让胡路店", "老北京涮肉龙凤店"), rows(list, R.id.chain_item));
		// Position 1 is the second chain company, 老北京涮肉龙凤店, whose card id is 1015.
		list.performItemClick(null, 1, 1);
		Intent opened = next(chain);
		assertEquals(Alvora_Card.class.getName(), opened.getComponent().getClassName());
		assertEquals("1015", ((BusinessCard_Bean) opened.getSerializableExtra("BusinessCard_Bean")).getId());

		// Card 1002 has no chain stores, and the toast carries the message for that case.
		start(ChainCard.class, new Intent().putExtra("c_id", "1002"));
		waitForToast("该商家暂无连锁店");
	}

	@Test
	public void privilegeListsTheCompanysCouponsOrTheServersMessage() throws Exception {
		Alvora_Card card = start(Alvora_Card.class, with(card("1004")));
		Alvora_Privilege sale = start(Alvora_Privilege.class, clicked(card, R.id.sale));
		ListView list = (ListView) sale.findViewById(R.id.list_privilege);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("KTV欢唱三小时免费一小时", "包房酒水9折"), rows(list, R.id.text));
		// Position 0 is the first coupon, whose id is 2005.
		list.performItemClick(null, 0, 0);
		Intent detail = next(sale);
		assertEquals(MyCouponsDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("2005", ((MyElectronicCoupon_Bean) detail.getSerializableExtra("MyElectronicCoupon_Bean")).getId());

		start(Alvora_Privilege.class, new Intent().putExtra("c_id", "1005"));
		waitForToast("该商家暂无优惠券");
	}

	@Test
	public void toolbarSwitchesTheEmbeddedCardPagesAndIcons() throws Exception {
		TabBottom tabs = start(TabBottom.class, with(card("1002")));
		ViewFlipper pages = (ViewFlipper) tabs.findViewById(R.id.fliper);
		// Five pages in the flipper, and child 1 is shown first.
		assertEquals(5, pages.getChildCount());
		assertEquals(1, pages.getDisplayedChild());
		// Each entry is a button, the pressed icon it must show and the flipper child it must
		// display; address, sale and chain share child 2, and tel shows child 1.
		int[][] buttons = { { R.id.address, R.drawable.toolbar_add_press, 2 }, { R.id.tel, R.drawable.toolbar_tel_press, 1 },
				{ R.id.sale, R.drawable.toolbar_sale_press, 2 }, { R.id.chain, R.drawable.toolbar_chain_press, 2 } };
		for (int[] b : buttons) {
			tabs.findViewById(b[0]).performClick();
			assertEquals(b[2], pages.getDisplayedChild());
			assertTrue(icon(tabs, b[0]).sameAs(BitmapFactory.decodeResource(tabs.getResources(), b[1])));
			// Follow keeps its normal icon while the other buttons are pressed.
			assertTrue(icon(tabs, R.id.follow).sameAs(BitmapFactory.decodeResource(tabs.getResources(), R.drawable.toolbar_follow_normal)));
			// Every page shows card 1002's company, 湘味小厨.
			assertEquals("湘味小厨", ((TextView) pages.getCurrentView().findViewById(R.id.company_name)).getText().toString());
		}
		tabs.findViewById(R.id.follow).performClick();
		// Logged out, follow opens the login screen instead of following.
		assertEquals(Alvora_Login.class.getName(), next(tabs).getComponent().getClassName());
		userWith(new String[0]);
		tabs.findViewById(R.id.follow).performClick();
		waitForToast("关注成功");
		// Afterwards the server lists exactly one followed card for this user.
		assertEquals(1, count("collectcarddq", 0));
		assertTrue(icon(tabs, R.id.follow).sameAs(BitmapFactory.decodeResource(tabs.getResources(), R.drawable.toolbar_follow_press)));
	}

	static Bitmap icon(Activity a, int id) {
		// Reads the button's private field named bitmap through reflection, which fails if the
		// view class has no such field.
		return ReflectionHelpers.getField(a.findViewById(id), "bitmap");
	}

	@Test
	public void unreadableRepliesCloseTheChainAndCouponPages() throws Exception {
		// Both actions answer with an HTML page instead of JSON.
		server.setReply("companyinfo_sub", "<html>503</html>");
		server.setReply("companycoupon", "<html>503</html>");
		ChainCard chain = start(ChainCard.class, new Intent().putExtra("c_id", "1001"));
		waitForToast(Constants.time_out);
		assertTrue(chain.isFinishing());
		// Clears the toasts seen so far, so the second wait cannot match the chain screen's toast.
		org.robolectric.shadows.ShadowToast.reset();
		Alvora_Privilege sale = start(Alvora_Privilege.class, new Intent().putExtra("c_id", "1004"));
		waitForToast(Constants.time_out);
		assertTrue(sale.isFinishing());
	}
}
