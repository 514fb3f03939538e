/*
 * Covers the three tabs of Copy_Read_Activity (recommended, my subscriptions, all companies) and
 * Read_Activity, which the news test reuses through home and grid. home builds MainMenu and gives
 * it window focus, grid waits for a list to be loaded and laid out, and scrollToEnd selects the
 * last cell, which loads the next page. Each tab pages on its own from a first page of 20, and
 * reaching the end after the last page gives that tab's own toast. The subscriptions tab sends a
 * logged-out user to Alvora_Login and fills in after the screen resumes. Read_Activity loads only
 * its first tab.
 */
package com.ralvomex.alvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvora.info.PUser;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.sample.internal.ImgResource;
import com.ralvomex.lv.login.Alvora_Login;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.AppTest;

/** The reading tabs (Copy_Read_Activity from the home tile, Read_Activity). */
public class ReadTest extends AppTest {

	/** The home screen as Splash leaves it, laid out (MainMenu.init sets the screen sizes). */
	public static MainMenu home() {
		// Focus is given after setup so whatever the screen does on gaining focus has run before
		// callers read sizes or views.
		ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
		controller.windowFocusChanged(true);
		return controller.get();
	}

	public static MultiColumnListView grid(Activity activity, int id, int count) {
		MultiColumnListView grid = (MultiColumnListView) activity.findViewById(id);
		// A count of 0 needs no children, and a grid on a hidden tab is never laid out, so only a
		// visible, non-empty grid must also have children before it is returned.
		waitUntil(() -> grid.getAdapter() != null && grid.getCount() == count
				&& (count == 0 || grid.getVisibility() != View.VISIBLE || grid.getChildCount() > 0));
		return grid;
	}

	/** Scrolls the grid to its last cell, as a finger would. */
	static void scrollToEnd(MultiColumnListView grid) {
		// The selection is made on the adapter's last index, and the wait ends once the grid has
		// laid that cell out; that is what pages in the next load in the tests below.
		int last = grid.getAdapter().getCount() - 1;
		grid.setSelection(last);
		waitUntil(() -> grid.getLastVisiblePosition() >= last);
	}

	static void subscribe(String phone, String cid) throws Exception {
		// Posts straight to the test server through AppTest.post, so the subscriptions exist
		// before any screen asks for them.
		post(new JSONObject().put("action", "add_user_sub").put("cid", cid).put("phone", phone).put("phonetype", "1"));
	}

	/**
	 * Kept so the login test can pause and stop the same reading screen, then restart and resume
	 * it.
	 */
	private ActivityController<Copy_Read_Activity> read;

	private Copy_Read_Activity openRead() {
		MainMenu menu = home();
		menu.findViewById(R.id.read).performClick();
		// The intent started by the read tile is the one the reading screen is built with, so it
		// opens as it would from home.
		Intent intent = next(menu);
		assertEquals(Copy_Read_Activity.class.getName(), intent.getComponent().getClassName());
		read = Robolectric.buildActivity(Copy_Read_Activity.class, intent).setup();
		return read.get();
	}

	private static void tab(Activity activity, int i) {
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		// The tab is chosen by clicking its widget, as a finger would, and the assertion confirms
		// the switch happened.
		tabs.getTabWidget().getChildAt(i).performClick();
		assertEquals(i, tabs.getCurrentTab());
	}

	@Test
	public void recommendedTabPagesToItsEndAndOpensACompany() throws Exception {
		Copy_Read_Activity screen = openRead();
		MultiColumnListView grid = grid(screen, R.id.list, 20);
		View cell = grid.getChildAt(0);
		assertEquals("金色年华KTV萨尔图店", ((TextView) cell.findViewById(R.id.text)).getText().toString());
		assertEquals("KTV新歌库更新", ((TextView) cell.findViewById(R.id.text1)).getText().toString());
		// Two columns with a 20-pixel gap: a 480-pixel-wide screen gives (480 - 20) >> 1 = 230.
		assertEquals((ImgResource.SCREEN_WIDTH - 20) >> 1, cell.findViewById(R.id.thumbnail).getLayoutParams().width);
		// Both images arrive asynchronously, so the test waits for both drawables.
		waitUntil(() -> ((ImageView) cell.findViewById(R.id.new_icon)).getDrawable() != null
				&& ((ImageView) cell.findViewById(R.id.thumbnail)).getDrawable() != null);

		// The first end loads page two (20 to 24). The second end finds nothing more, toasts, and
		// leaves the count at 24.
		scrollToEnd(grid);
		waitUntil(() -> grid.getCount() == 24);
		scrollToEnd(grid);
		waitForToast("推荐阅读已没有更新");
		assertEquals(24, grid.getAdapter().getCount());
		// After the end has been reported once, reaching the end again, even after going back to
		// the top, shows no loading dialog and no toast.
		ShadowToast.reset();
		scrollToEnd(grid);
		grid.setSelection(0);
		scrollToEnd(grid);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(ShadowToast.getLatestToast());

		// Back at the top, wait for layout so cell 1 exists; it holds the second recommended
		// company, 1016.
		grid.setSelection(0);
		waitUntil(() -> grid.getFirstVisiblePosition() == 0 && grid.getChildCount() > 1);
		grid.getChildAt(1).findViewById(R.id.thumbnail).performClick();
		Intent news = next(screen);
		assertEquals(Read_New_Activity.class.getName(), news.getComponent().getClassName());
		assertEquals("1016", news.getStringExtra("id"));
		assertEquals("龙凤烧烤城", news.getStringExtra("company_name"));
	}

	@Test
	public void mySubscriptionsNeedALoginAndReloadAfterIt() throws Exception {
		// The two subscriptions are made before the screen opens, so after login the subscriptions
		// grid must hold exactly 2.
		register("13900000001", "pw1234");
		subscribe("13900000001", "1003");
		subscribe("13900000001", "1007");
		Copy_Read_Activity screen = openRead();
		grid(screen, R.id.list, 20);
		// While logged out, choosing tab 1 starts Alvora_Login instead of loading.
		tab(screen, 1);
		Intent login = next(screen);
		assertEquals(Alvora_Login.class.getName(), login.getComponent().getClassName());
		// The reading screen is paused and stopped as when the login screen covers it; the restart
		// and resume that follow are where the subscriptions grid gets filled.
		read.pause().stop();

		Alvora_Login form = Robolectric.buildActivity(Alvora_Login.class, login).setup().get();
		((EditText) form.findViewById(R.id.login_user_edit)).setText("13900000001");
		((EditText) form.findViewById(R.id.login_passwd_edit)).setText("pw1234");
		form.findViewById(R.id.submit_btn).performClick();
		// Login finishes asynchronously, and PUser.phone being set marks it done.
		waitUntil(() -> "13900000001".equals(PUser.phone));

		read.restart().resume();
		MultiColumnListView mine = grid(screen, R.id.list1, 2);
		assertEquals("绿茵阁西餐厅", ((TextView) mine.getChildAt(0).findViewById(R.id.text)).getText().toString());
		assertEquals("新玛特购物广场", ((TextView) mine.getChildAt(1).findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void userWithoutSubscriptionsIsToldSoAndPagesOnceSubscribed() throws Exception {
		// The subscriptions load runs when the screen opens, not when the tab is chosen, so the
		// empty-list toast comes first. The tab then starts no login and shows an adapter with 0
		// items.
		loggedIn("13900000002", "pw1234");
		Copy_Read_Activity screen = openRead();
		waitForToast("我的阅读已没有更新");
		tab(screen, 1);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(0, grid(screen, R.id.list1, 0).getChildCount());

		// 25 subscriptions give a first page of 20 and a second of 5, hence the count of 25 after
		// scrolling.
		for (int cid = 1001; cid <= 1025; cid++) {
			subscribe("13900000002", "" + cid);
		}
		Copy_Read_Activity.CHANGE = true;// as a company's 订阅 leaves it
		// Leaving tab 1 and coming back with the flag set makes the subscriptions grid load again
		// from its first page of 20.
		tab(screen, 0);
		tab(screen, 1);
		MultiColumnListView mine = grid(screen, R.id.list1, 20);
		scrollToEnd(mine);
		waitUntil(() -> mine.getCount() == 25);
	}

	@Test
	public void allCompaniesTabPagesOnItsOwn() {
		Copy_Read_Activity screen = openRead();
		MultiColumnListView first = grid(screen, R.id.list, 20);
		// The all-companies grid pages independently: 20 to 30, then its own end toast, while the
		// recommended grid stays at 20 and never toasts.
		tab(screen, 2);
		MultiColumnListView all = grid(screen, R.id.list2, 20);
		scrollToEnd(all);
		waitUntil(() -> all.getCount() == 30);
		scrollToEnd(all);
		waitForToast("普通阅读已没有更新");
		assertFalse(ShadowToast.showedToast("推荐阅读已没有更新"));
		assertEquals(30, all.getAdapter().getCount());
		assertEquals(20, first.getAdapter().getCount());
		assertEquals("龙凤鱼馆", ((TextView) all.getChildAt(all.getChildCount() - 1).findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void readActivityPagesItsFirstTabOnly() {
		home();
		// Read_Activity is started directly, after home has set the screen sizes.
		Read_Activity screen = start(Read_Activity.class, new Intent());
		MultiColumnListView grid = grid(screen, R.id.list, 20);
		scrollToEnd(grid);
		waitUntil(() -> grid.getCount() == 24);
		scrollToEnd(grid);
		waitForToast("推荐阅读已没有更新");
		tab(screen, 1);
		tab(screen, 2);
		// Only the first tab loads here; tabs 1 and 2 get no adapter and start nothing.
		assertNull(((MultiColumnListView) screen.findViewById(R.id.list1)).getAdapter());
		assertNull(((MultiColumnListView) screen.findViewById(R.id.list2)).getAdapter());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
