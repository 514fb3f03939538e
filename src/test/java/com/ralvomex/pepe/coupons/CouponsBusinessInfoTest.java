/*
 * Robolectric tests of the Coupons_Business_Info_Activity tab host, using the card and coupon
 * users that CardAppTest's helpers set up. The card tab shows an expandable tree of saved and
 * unsaved areas. Picking an area fills the list owned by TestActivity1, which pages in more cards,
 * deletes cards on long click and opens Alvora_Card. The second tab shows saved coupons in a grid
 * that opens details, deletes on long click and has a search button. The two helpers read a
 * group's area names and click an area the way the tree expects.
 */
package com.ralvomex.pepe.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import com.alvora.info.Constants;
import com.ralvomex.alvora.BusinessCardHolder_Search;
import com.ralvomex.alvora.MyCouponsDetail;
import com.ralvomex.alvora.R;
import com.ralvomex.alvora.TestActivity1;
import com.ralvomex.lv.card.Alvora_Card;
import com.ralvomex.lv.card.CardAppTest;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The card holder and the saved coupons behind MyPassPortActivity's coupons button. */
public class CouponsBusinessInfoTest extends CardAppTest {

	/**
	 * Reads the child names of one group through the adapter; String.valueOf turns a null child
	 * into the text "null" rather than failing.
	 */
	static List<String> areas(ExpandableListView tree, int group) {
		ExpandableListAdapter a = tree.getExpandableListAdapter();
		String[] names = new String[a.getChildrenCount(group)];
		for (int i = 0; i < names.length; i++) {
			names[i] = String.valueOf(a.getChild(group, i));
		}
		return Arrays.asList(names);
	}

	static void choose(ExpandableListView tree, int group, int child) {
		// Item clicks on an ExpandableListView take flat positions, so the group/child pair is
		// packed and converted first; no row view is passed.
		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	@Test
	public void cardTreePagesDeletesAndOpensCards() throws Exception {
		userWith(new String[] { "1001", "1019" });
		Coupons_Business_Info_Activity host = start(Coupons_Business_Info_Activity.class);
		// The tab's screen lives in the host's LocalActivityManager and is looked up by its tab
		// id.
		Business_Info_Activity info = (Business_Info_Activity) host.getLocalActivityManager()
				.getActivity(Coupons_Business_Info_Activity.TAB_COUPONS);
		ExpandableListView tree = (ExpandableListView) info.findViewById(R.id.group_city_expandableListView);
		waitUntil(() -> tree.getExpandableListAdapter() != null);
		assertEquals("已收藏", tree.getExpandableListAdapter().getGroup(0));
		assertEquals("未收藏", tree.getExpandableListAdapter().getGroup(1));
		assertEquals(Arrays.asList("萨尔图区", "红岗区"), areas(tree, 0));
		assertEquals(Arrays.asList("萨尔图区", "让胡路区", "红岗区", "大同区"), areas(tree, 1));
		// The card list is not in the tab's own view tree; it is reached through TestActivity1's
		// static instance.
		ListView list = (ListView) TestActivity1.getInstance().findViewById(R.id.business_card_holder_listView);
		assertEquals(Arrays.asList("老北京涮肉萨尔图总店"), rows(list, R.id.a_list_txt1));

		// 让胡路区 holds 8 cards of the first page; with all of them on screen the list asks for page 2 (8 more),
		// and asks again once a failed request has been answered.
		String url = Constants.new_url;
		// Port 1 on the loopback address refuses connections, so the first request for the area
		// fails and shows the time-out toast. The url is restored before paging continues.
		Constants.new_url = "http://127.0.0.1:1/admin/if.php";
		choose(tree, 1, 1);
		waitForToast(Constants.time_out);
		Constants.new_url = url;
		ShadowToast.reset();
		list.setSelection(7);
		waitForToast("未收藏名片加载成功");
		// Selecting row 7 puts the last of the first 8 rows on screen, which asks for page 2: 8 +
		// 8 = 16 rows.
		assertEquals(16, list.getAdapter().getCount());
		assertEquals("老北京涮肉让胡路店", rows(list, R.id.a_list_txt1).get(0));
		ShadowToast.reset();
		list.setSelection(15);
		// Reaching row 15 asks for page 3, which brings nothing new.
		waitForToast("未收藏名片沒有更新");

		choose(tree, 0, 0);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		// The long-click listener must report the click as handled before the delete confirm is
		// answered.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
		assertEquals("删除名片成功", confirm("删除名片"));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(1, count("collectcarddq", 0));

		// The saved tree's second area holds the other saved card; tapping it opens the card
		// screen.
		choose(tree, 0, 1);
		waitUntil(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertOpens(host, Alvora_Card.class);
	}

	@Test
	public void followingTheLastCardLeavesThePlaceholder() throws Exception {
		// Builds 29 card ids, 1001 to 1029, for one user.
		String[] cards = new String[29];
		for (int i = 0; i < cards.length; i++) {
			cards[i] = String.valueOf(1001 + i);
		}
		userWith(cards);
		ActivityController<Coupons_Business_Info_Activity> controller = Robolectric
				.buildActivity(Coupons_Business_Info_Activity.class).setup();
		ExpandableListView tree = (ExpandableListView) controller.get().getLocalActivityManager()
				.getActivity(Coupons_Business_Info_Activity.TAB_COUPONS).findViewById(R.id.group_city_expandableListView);
		waitUntil(() -> tree.getExpandableListAdapter() != null);
		choose(tree, 1, 0);
		ListView list = (ListView) TestActivity1.getInstance().findViewById(R.id.business_card_holder_listView);
		waitUntil(() -> list.getChildCount() == 1);
		followFirstAndReturn(controller, list);
		// After following the only card in that area, the list shows just the placeholder row.
		assertEquals(Arrays.asList("您真是个勤快的收藏家！"), rows(list, R.id.a_list_txt1));

		Business_Info_Activity info = (Business_Info_Activity) start(Coupons_Business_Info_Activity.class)
				.getLocalActivityManager().getActivity(Coupons_Business_Info_Activity.TAB_COUPONS);
		ExpandableListView next = (ExpandableListView) info.findViewById(R.id.group_city_expandableListView);
		waitUntil(() -> next.getExpandableListAdapter() != null);
		// A freshly started host then lists a single area under the unsaved group.
		assertEquals(Arrays.asList("大庆"), areas(next, 1));
	}

	@Test
	public void savedCouponsOpenPageAndDelete() throws Exception {
		userWith(new String[0], "2001", "2003", "2002");
		Coupons_Business_Info_Activity host = start(Coupons_Business_Info_Activity.class);
		((TabHost) host.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
		Coupons_Info_Activity coupons = (Coupons_Info_Activity) host.getLocalActivityManager()
				.getActivity(Coupons_Business_Info_Activity.TAB_BUSINESS);
		GridView grid = (GridView) coupons.findViewById(R.id.coupons_infos_list);
		// Three coupon ids are given, but the grid is expected to settle at two rows.
		waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
		assertEquals(Arrays.asList("湘菜满100减20", "涮肉双人套餐88元"), rows(grid, R.id.text));
		waitForToast("我的优惠凭证已没有更新");

		grid.getChildAt(1).performClick();
		assertOpens(host, MyCouponsDetail.class);
		assertTrue(grid.getChildAt(0).performLongClick());
		assertEquals("删除优惠券成功", confirm("删除优惠券"));
		// Long-clicking the first coupon and confirming removes it, leaving the second.
		assertEquals(Arrays.asList("涮肉双人套餐88元"), rows(grid, R.id.text));
		assertEquals(1, count("collect", 0));

		host.findViewById(R.id.title_search).performClick();
		assertOpens(host, BusinessCardHolder_Search.class);
	}
}
