/*
 * Drives the liantong tile's paged list under Robolectric. fromHome taps the tile on MainMenu,
 * checks the intent it fires and builds Px_Activity from that intent. The helpers list, shown, row
 * and title then read that activity's views. row reaches a row with setSelection and waits for
 * layout, because a ListView only holds children for the rows on screen. scrollToEnd instead
 * dispatches touch events, as a finger would. Tests that hold the server monitor keep a page
 * request unanswered, so they can check the loading and footer states before releasing it and
 * waiting for the row count to grow.
 */
package com.ralvomex.lv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvora.uitil.FooterView;
import com.ralvomex.alvora.MainMenu;
import com.ralvomex.alvora.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AppTest;

/** The liantong tile's paged list and the activity page a row opens. */
public class Px_ActivityTest extends AppTest {

	static ListView list(Px_Activity a) {
		return (ListView) a.findViewById(R.id.list_activity);
	}

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
	 */
	static boolean shown(Px_Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The list's shown row at that position (rows are laid out as the user scrolls). */
	static View row(Px_Activity a, int position) {
		// setSelection only asks for the jump, and the rows are laid out later, so the wait below
		// is needed before any child can be read.
		list(a).setSelection(position);
		waitUntil(() -> list(a).getFirstVisiblePosition() <= position && list(a).getLastVisiblePosition() >= position);
		// Children are numbered from the first visible row, so position 10 with first visible
		// position 4 is child 6.
		return list(a).getChildAt(position - list(a).getFirstVisiblePosition());
	}

	static String title(Px_Activity a, int position) {
		return ((TextView) row(a, position).findViewById(R.id.px_text)).getText().toString();
	}

	/** Drags the list up to its end with a finger, resting it before lifting. */
	static void scrollToEnd(Px_Activity a) {
		ListView l = list(a);
		// At most 20 drags, stopping once the last adapter item (the footer when there is one) is
		// visible; the assertion after the loop fails if 20 were not enough.
		for (int n = 0; n < 20 && l.getLastVisiblePosition() < l.getCount() - 1; n++) {
			long t = SystemClock.uptimeMillis();
			float x = l.getWidth() / 2f;
			int y = l.getHeight() - 10;
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			// Moves 40 px up every 20 ms from 10 px above the bottom edge; for a list 480 px tall,
			// y runs 470, 430, … 30, which is 12 moves.
			for (; y > 10; y -= 40) {
				l.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x, y, 0));
			}
			// Ends the drag exactly at y 10, which the 40 px steps do not land on in general.
			l.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x, 10, 0));
			// Holding still for 300 ms before lifting leaves the lift with little velocity, so the
			// list stays where it was dragged instead of flinging on.
			l.dispatchTouchEvent(MotionEvent.obtain(t, t += 300, MotionEvent.ACTION_MOVE, x, 10, 0));
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
			waitUntil(() -> true);
		}
		// Fails if 20 drags did not bring the last item on screen.
		assertEquals(l.getCount() - 1, l.getLastVisiblePosition());
	}

	static Px_Activity fromHome() {
		MainMenu home = Robolectric.buildActivity(MainMenu.class).setup().windowFocusChanged(true).get();
		home.findViewById(R.id.liantong).performClick();
		// The screen is built from the intent the tile actually fired, so Px_Activity gets the
		// same extras the tile passes.
		Intent i = next(home);
		assertEquals(Px_Activity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(Px_Activity.class, i).setup().get();
	}

	@Test
	public void tileShowsLoadingThenTheFirstPageWithImages() {
		Px_Activity a;
		synchronized (server) {// the stand-in answers no request while this is held
			a = fromHome();
			// Checked inside the lock, because once it is released the first page can arrive and
			// swap these views.
			assertTrue(shown(a, R.id.view_loading));
			assertFalse(shown(a, R.id.list_activity));
		}
		waitUntil(() -> shown(a, R.id.list_activity));
		assertFalse(shown(a, R.id.view_loading));
		assertEquals(11, list(a).getCount());// 10 rows and the footer
		assertEquals("大庆春季踏青活动", title(a, 0));
		ImageView img = (ImageView) row(a, 0).findViewById(R.id.px_img);
		// The row image starts as default_image, so the wait ends only when it holds a bitmap made
		// from some other source.
		waitUntil(() -> img.getDrawable() instanceof BitmapDrawable
				&& shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.default_image);
		assertEquals("大庆亲子乐园活动", title(a, 2));// the stand-in's row without image
		Drawable none = ((ImageView) row(a, 2).findViewById(R.id.px_img)).getDrawable();
		assertNotNull(none);
		// A row whose item has no image keeps default_image.
		assertEquals(R.drawable.default_image, shadowOf(none).getCreatedFromResId());
		// Position 10 is the footer added after the 10 rows.
		assertTrue(row(a, 10) instanceof FooterView);
	}

	@Test
	public void scrollingAndTheFooterPageOnUntilAShortPage() {
		Px_Activity a = fromHome();
		// Waits for page one (10 rows plus the footer) before taking the lock, so only the next
		// page's request is held.
		waitUntil(() -> list(a).getCount() == 11);
		synchronized (server) {
			scrollToEnd(a);
			FooterView footer = (FooterView) row(a, 10);
			// Status 2 goes with the footer text 正在加载..., which is checked while page two is still
			// held back.
			assertEquals(2, footer.getStatus());
			assertEquals("正在加载...", ((TextView) footer.findViewById(R.id.footview_text)).getText().toString());
		}
		// 21 is 20 rows from two pages plus the footer.
		waitUntil(() -> list(a).getCount() == 21);
		// Position 10 is the first row of page two.
		assertEquals("大庆花卉展览活动", title(a, 10));

		row(a, 20).performClick();// 点击加载更多
		// 27 is 20 rows plus a third page of 7 rows, with no footer.
		waitUntil(() -> list(a).getCount() == 27);
		assertEquals("大庆民俗庙会活动", title(a, 26));
		assertFalse(row(a, 26) instanceof FooterView);// a short page ends paging: no footer row
	}

	@Test
	public void footerShownAgainWhileItsPageLoadsStaysLoading() {
		Px_Activity a = fromHome();
		waitUntil(() -> list(a).getCount() == 11);
		synchronized (server) {
			scrollToEnd(a);
			// Jumping to the top takes the footer off screen, so the next call brings it back.
			row(a, 0);
			assertEquals(2, ((FooterView) row(a, 10)).getStatus());// bound again, page 2 not yet here
		}
		waitUntil(() -> list(a).getCount() == 21);
		assertEquals("大庆花卉展览活动", title(a, 10));
	}

	@Test
	public void serverUnreachableShowsTheFailedView() {
		// With the server stopped, the first page request fails and the list never appears.
		server.stop();
		Px_Activity a = start(Px_Activity.class);// as the tile starts it: no extras
		waitUntil(() -> shown(a, R.id.view_load_fail));
		assertFalse(shown(a, R.id.view_loading));
		assertFalse(shown(a, R.id.list_activity));
	}

	@Test
	public void rowOpensItsActivityPageWithRefreshAndBack() {
		Px_Activity a = fromHome();
		waitUntil(() -> list(a).getCount() == 11);
		// Position and id 1 pick the second row; its title is checked on the page it opens.
		list(a).performItemClick(row(a, 1), 1, 1);
		Intent i = next(a);
		assertEquals(Alvora_Activity.class.getName(), i.getComponent().getClassName());
		Alvora_Activity page = Robolectric.buildActivity(Alvora_Activity.class, i).setup().get();
		assertEquals("大庆美食探店活动", ((TextView) page.findViewById(R.id.action_title)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The page loads activity/<id> from the server's url, and the second row carries id 2.
		assertEquals(server.url() + "activity/2", shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.refresh).performClick();
		// Each refresh tap counts as one reload.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		page.findViewById(R.id.reback_btn).performClick();
		assertTrue(page.isFinishing());
	}
}
