/*
 * Tests the card holder for one company type and the card search screen. The holder tests pick a
 * city from the grouped tree and read the card list hosted by TestActivity1. They follow cards and
 * check that rows and saved counts change. Other checks cover the placeholder row left when every
 * card is followed, and the holder closing on an unreachable server. The search tests page a
 * keyword cloud by swiping and open cards from cloud words, typed suggestions and search results,
 * including after a failed request.
 */
package com.ralvomex.alvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvora.info.Constants;
import com.belrotix.expandablelistview.KeywordsFlow;
import com.ralvomex.lv.card.Alvora_Card;
import com.ralvomex.lv.card.BusinessCard_Bean;
import com.ralvomex.lv.card.CardAppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The card holder of one company type, and the card search. */
public class BusinessCardHolderTest extends CardAppTest {

	/**
	 * This reads the words in the cloud in child order and assumes each child of the KeywordsFlow
	 * is a TextView.
	 */
	static List<String> cloud(BusinessCardHolder_Search search) {
		ViewGroup flow = (KeywordsFlow) search.findViewById(R.id.keywordsFlow);
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < flow.getChildCount(); i++) {
			words.add(((TextView) flow.getChildAt(i)).getText().toString());
		}
		return words;
	}

	/** A horizontal swipe that no view takes, so it reaches the screen's own onTouchEvent. */
	static void swipe(Activity screen, int fromX, int toX) {
		// Both events share the down time t and the fixed y of 200, so only the horizontal
		// distance and its direction tell the screen which way to page.
		long t = SystemClock.uptimeMillis();
		screen.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		screen.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	/**
	 * The next started intent must target Alvora_Card, and the bean it carries tells which card
	 * was opened.
	 */
	static BusinessCard_Bean opened(Activity screen) {
		Intent intent = next(screen);
		assertEquals(Alvora_Card.class.getName(), intent.getComponent().getClassName());
		return (BusinessCard_Bean) intent.getSerializableExtra("BusinessCard_Bean");
	}

	@Test
	public void holderOfOneTypeReloadsAfterFollowing() throws Exception {
		userWith(new String[] { "1004" });
		// A controller is kept instead of a plain start, so followFirstAndReturn can drive this
		// holder's lifecycle around the follow.
		ActivityController<BusinessCardHolder_New> controller = Robolectric.buildActivity(BusinessCardHolder_New.class,
				new Intent().putExtra("companytype", "2")).setup();
		BusinessCardHolder_New holder = controller.get();
		assertEquals("休闲大全", ((TextView) holder.findViewById(R.id.title_textview)).getText().toString());
		ExpandableListView tree = (ExpandableListView) holder.findViewById(R.id.group_city_expandableListView);
		// The tree's adapter is set asynchronously once the server replies, so every later read
		// waits for it first.
		waitUntil(() -> tree.getExpandableListAdapter() != null);
		// Group 0 holds one city and group 1 holds five.
		assertEquals(1, tree.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(5, tree.getExpandableListAdapter().getChildrenCount(1));
		// The card list belongs to TestActivity1, reached through its static instance, not to the
		// holder's own view tree.
		ListView list = (ListView) TestActivity1.getInstance().findViewById(R.id.business_card_holder_listView);
		assertEquals(Arrays.asList("金色年华KTV萨尔图店"), rows(list, R.id.a_list_txt1));
		// A long press must be consumed (return true) and raise an alert, which is dismissed so
		// the test can go on.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
		waitForAlert().dismiss();

		// performItemClick takes a flat position, so child 1 of group 1 is packed and then
		// converted.
		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals(Arrays.asList("星光影城", "金色年华KTV让胡路店"), rows(list, R.id.a_list_txt1));
		// Following the first row, 星光影城, takes it out of the list, leaving one of the two rows.
		followFirstAndReturn(controller, list);
		assertEquals(Arrays.asList("金色年华KTV让胡路店"), rows(list, R.id.a_list_txt1));
		assertEquals(2, count("collectcarddq", 0));

		holder.findViewById(R.id.title_search).performClick();
		assertOpens(holder, BusinessCardHolder_Search.class);
		holder.findViewById(R.id.title_left_btn).performClick();
		assertTrue(holder.isFinishing());
	}

	/**
	 * The user already holds all eight cards, so following the one remaining card of this type
	 * leaves only the placeholder row.
	 */
	@Test
	public void followingEveryCardOfTheTypeLeavesThePlaceholder() throws Exception {
		userWith(new String[] { "1004", "1005", "1011", "1012", "1017", "1020", "1021", "1024" });
		ActivityController<BusinessCardHolder_New> controller = Robolectric.buildActivity(BusinessCardHolder_New.class,
				new Intent().putExtra("companytype", "2")).setup();
		ExpandableListView last = (ExpandableListView) controller.get().findViewById(R.id.group_city_expandableListView);
		waitUntil(() -> last.getExpandableListAdapter() != null);
		last.performItemClick(null, last.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		ListView shown = (ListView) TestActivity1.getInstance().findViewById(R.id.business_card_holder_listView);
		waitUntil(() -> shown.getChildCount() == 1);
		followFirstAndReturn(controller, shown);
		assertEquals(Arrays.asList("您真是个勤快的收藏家！"), rows(shown, R.id.a_list_txt1));

		// A fresh holder is started after the follow to check that the tree was rebuilt and the
		// city list is now under group 0 as well.
		BusinessCardHolder_New holder = start(BusinessCardHolder_New.class, new Intent().putExtra("companytype", "2"));
		ExpandableListView tree = (ExpandableListView) holder.findViewById(R.id.group_city_expandableListView);
		waitUntil(() -> tree.getExpandableListAdapter() != null);
		assertEquals(5, tree.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("大庆", tree.getExpandableListAdapter().getChild(1, 0));
		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		ListView list = (ListView) TestActivity1.getInstance().findViewById(R.id.business_card_holder_listView);
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals(Arrays.asList("您真是个勤快的收藏家！"), rows(list, R.id.a_list_txt1));
		// The placeholder row is not a card, so clicking it must start no activity.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitUntil(() -> true);
		assertNull(shadowOf(holder).getNextStartedActivity());
	}

	@Test
	public void holderClosesWhenTheServerCannotBeReached() {
		// Nothing listens on loopback port 1, so the first request fails; the holder shows the
		// time-out toast and finishes.
		Constants.new_url = "http://127.0.0.1:1/admin/if.php";
		BusinessCardHolder_New holder = start(BusinessCardHolder_New.class, new Intent().putExtra("companytype", "1"));
		assertEquals(Constants.time_out, waitForToast());
		assertTrue(holder.isFinishing());
	}

	@Test
	public void searchCloudPagesAndFindsCards() throws Exception {
		BusinessCardHolder_Search search = start(BusinessCardHolder_Search.class);
		// The first page of the cloud holds ten words.
		waitUntil(() -> cloud(search).size() == 10);
		assertEquals("老北京涮肉萨尔图总店", cloud(search).get(0));
		// A left-to-right swipe asks for the previous page, which on the first page only gives a
		// toast.
		swipe(search, 50, 300);
		waitForToast("已经是第一页了");
		String url = Constants.new_url;
		// A right-to-left swipe asks for the next page; with the server unreachable it toasts a
		// time-out, and the next swipe after restoring the URL still lands on page 2, so the
		// failed request did not advance the page.
		Constants.new_url = "http://127.0.0.1:1/admin/if.php";
		swipe(search, 300, 50);
		waitForToast(Constants.time_out);
		Constants.new_url = url;
		swipe(search, 300, 50);
		waitUntil(() -> "星光影城".equals(cloud(search).get(0)));
		swipe(search, 300, 50);
		waitUntil(() -> "大同铁锅炖".equals(cloud(search).get(2)));
		// The recorded toasts are cleared so the last-page check cannot match an earlier toast.
		ShadowToast.reset();
		swipe(search, 300, 50);
		waitForToast("已经是最后一页了");
		ViewGroup flow = (ViewGroup) search.findViewById(R.id.keywordsFlow);
		// Word 2 on the third and last page must open its own card and not the card at the same
		// slot on another page.
		flow.getChildAt(2).performClick();
		assertEquals("大同铁锅炖", opened(search).getCompany_name());
		// Paging back to page 2 must remap the words, so word 1 now opens a page-2 card.
		swipe(search, 50, 300);
		waitUntil(() -> "星光影城".equals(cloud(search).get(0)));
		flow.getChildAt(1).performClick();
		assertEquals("金色年华KTV让胡路店", opened(search).getCompany_name());
	}

	@Test
	public void cloudWordsOpenTheirOwnCardsAfterASearch() throws Exception {
		BusinessCardHolder_Search search = start(BusinessCardHolder_Search.class);
		waitUntil(() -> cloud(search).size() == 10);
		TextView input = (TextView) search.findViewById(R.id.autoCompleteTextView);
		ListView list = (ListView) search.findViewById(R.id.business_card_holder_listView);
		ViewGroup flow = (ViewGroup) search.findViewById(R.id.keywordsFlow);
		String[] words = { "金色年华", "无此商家" };
		for (String word : words) {
			// The first word matches three cards and the second matches none.
			int found = word.equals("金色年华") ? 3 : 0;
			input.setText(word);
			// With no match the list may never show, so the wait is skipped when found is 0.
			waitUntil(() -> found == 0 || list.isShown());
			search.findViewById(R.id.delect_textview).performClick();
			// delect_textview runs the search; the wait also lets the progress dialog close before
			// the row count is read.
			waitUntil(() -> list.isShown() && !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(found, list.getAdapter().getCount());
			// Clearing the input brings the cloud back, and its first word must still open the
			// first-page card rather than a search result.
			input.setText("");
			assertTrue(flow.isShown());
			flow.getChildAt(0).performClick();
			assertEquals("老北京涮肉萨尔图总店", opened(search).getCompany_name());
		}
	}

	@Test
	public void typingSuggestsNamesThenCards() throws Exception {
		BusinessCardHolder_Search search = start(BusinessCardHolder_Search.class);
		waitUntil(() -> cloud(search).size() == 10);
		TextView input = (TextView) search.findViewById(R.id.autoCompleteTextView);
		ListView list = (ListView) search.findViewById(R.id.business_card_holder_listView);
		input.setText("老北京");
		// Typing first shows three name suggestions in the list.
		waitUntil(() -> list.isShown() && list.getAdapter().getCount() == 3);
		assertEquals("老北京涮肉让胡路店", rows(list, R.id.a_list_txt1).get(1));
		Object names = list.getAdapter();
		// Choosing a suggestion copies the name into the input and swaps the list to a different
		// adapter holding the one matching card.
		list.performItemClick(null, 1, 1);
		waitUntil(() -> list.getAdapter() != names);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("老北京涮肉让胡路店", input.getText().toString());
		list.performItemClick(null, 0, 0);
		// Row 0 of the card results opens card 1008.
		assertEquals("1008", opened(search).getId());

		input.setText("百佳");
		// This polls up to 250 times 20 ms, about 5 seconds, for message 2 to be queued on the
		// screen's handler, without running the UI thread.
		for (int i = 0; i < 250 && !search.handle.hasMessages(2); i++) {
			Thread.sleep(20);
		}
		// the reply has come, but until the UI thread takes it the shown rows stay as they are
		assertTrue(search.handle.hasMessages(2));
		assertEquals(1, list.getAdapter().getCount());
		// Once the UI thread takes the message, the list goes back to the same suggestions adapter
		// object, now with four names.
		waitUntil(() -> list.getAdapter() == names && list.getAdapter().getCount() == 4);
		search.findViewById(R.id.delect_textview).performClick();
		waitUntil(() -> list.getAdapter() != names);
		// Row 3 of the search results opens 百佳超市红岗店.
		list.performItemClick(null, 3, 3);
		assertEquals("百佳超市红岗店", opened(search).getCompany_name());
		// a search that cannot reach the server leaves the shown cards as they were
		server.stop();
		search.findViewById(R.id.delect_textview).performClick();
		waitForToast(Constants.time_out);
		list.performItemClick(null, 3, 3);
		assertEquals("百佳超市红岗店", opened(search).getCompany_name());
	}
}
