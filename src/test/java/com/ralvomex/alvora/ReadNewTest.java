/*
 * Drives Read_New_Activity for one company, passed as the "id" and "company_name" extras. The
 * first test checks the day cells: today, the day before, and three days back. It taps a day
 * cell's thumbnail to expand or fold that day's news rows and watches the grid's child count
 * change. Tapping a news row should start Alvora_Wap. The second test opens a company the test
 * server has no news for and expects a failure toast, no adapter and no started screen.
 */
package com.ralvomex.alvora;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.ralvomex.lv.helper.Alvora_Wap;

import java.time.LocalDate;

import org.junit.Test;

import testing.AppTest;

/** A company's news by day (Read_New_Activity, opened from a reading cell). */
public class ReadNewTest extends AppTest {

	/**
	 * ReadTest.home lays out MainMenu first so the screen sizes are set before this screen builds
	 * its cells.
	 */
	private static Read_New_Activity open(String cid, String name) {
		ReadTest.home();
		return start(Read_New_Activity.class, new Intent().putExtra("id", cid).putExtra("company_name", name));
	}

	private static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	@Test
	public void newsGroupedByDayExpandFoldAndOpen() {
		Read_New_Activity screen = open("1001", "老北京涮肉萨尔图总店");
		assertEquals("老北京涮肉萨尔图总店", ((TextView) screen.findViewById(R.id.title_textview)).getText().toString());
		MultiColumnListView grid = ReadTest.grid(screen, R.id.list, 3);
		View today = grid.getChildAt(0);
		LocalDate now = LocalDate.now();
		// getValue runs from 1 for Monday to 7 for Sunday, so week - 1 indexes both the
		// seven-character string and the seven-entry colour table; on a Wednesday week is 3 and
		// the label must be 周三.
		int week = now.getDayOfWeek().getValue();
		assertEquals(now.toString(), text(today, R.id.text_timer));
		assertEquals("周" + "一二三四五六日".charAt(week - 1), text(today, R.id.text_week));
		assertEquals(new int[] { 0xFFFF3000, 0xFF0581F3, 0xFF008F01, 0xFF009DB0, 0xFFFF2E2E, 0xFF3F21BC, 0xFF130655 }[week - 1],
				((ColorDrawable) today.findViewById(R.id.thumbnail).getBackground()).getColor());
		// Today has two updates and the day before has one, while the third cell is already three
		// days back, so a day without news gets no cell; the label keeps the word 今天 on older days
		// and only the count changes.
		assertEquals("今天有2条更新", text(today, R.id.text_gengxin));
		assertEquals("今天有1条更新", text(grid.getChildAt(1), R.id.text_gengxin));
		assertEquals(now.minusDays(3).toString(), text(grid.getChildAt(2), R.id.text_timer));

		// Expanding today puts its two news rows under its cell: today, row, row, yesterday, three
		// days back, so 3 cells become 5.
		today.findViewById(R.id.thumbnail).performClick();
		waitUntil(() -> grid.getChildCount() == 5);
		assertEquals("双人套餐限时优惠", text(grid.getChildAt(1), R.id.text_gengxin_text));
		assertEquals("春季新品羊肉上市", text(grid.getChildAt(2), R.id.text_gengxin_text));
		assertEquals("今天有1条更新", text(grid.getChildAt(3), R.id.text_gengxin));
		// Tapping today's cell again folds it, back to 3 cells with yesterday at position 1.
		grid.getChildAt(0).findViewById(R.id.thumbnail).performClick();
		waitUntil(() -> grid.getChildCount() == 3);
		assertEquals(now.minusDays(1).toString(), text(grid.getChildAt(1), R.id.text_timer));

		// Expanding yesterday adds its one row (3 to 4), then expanding today adds two more (4 to
		// 6); yesterday's row ends at position 4, after today, today's two rows and yesterday's
		// cell.
		grid.getChildAt(1).findViewById(R.id.thumbnail).performClick();
		waitUntil(() -> grid.getChildCount() == 4);
		grid.getChildAt(0).findViewById(R.id.thumbnail).performClick();
		waitUntil(() -> grid.getChildCount() == 6);
		assertEquals("总店装修升级完成", text(grid.getChildAt(4), R.id.text_gengxin_text));
		// Position 1 is today's first news row; the intent carries that item's cid 2001 and a
		// coupon URL built from it, not the company id 1001.
		grid.getChildAt(1).findViewById(R.id.thumbnail).performClick();
		Intent wap = next(screen);
		assertEquals(Alvora_Wap.class.getName(), wap.getComponent().getClassName());
		assertEquals("2001", wap.getStringExtra("cid"));
		assertEquals("老北京涮肉萨尔图总店", wap.getStringExtra("company_name"));
		assertEquals("2", wap.getStringExtra("type"));
		assertEquals(server.url() + "wap/coupon/2001", wap.getStringExtra("wap_url"));
	}

	@Test
	public void companyWithoutNewsFails() {
		// Company 1005 has no news on the test server, so the load reports 请求失败.
		Read_New_Activity screen = open("1005", "悦心足道养生馆");
		waitForToast("请求失败");
		assertEquals(null, ((MultiColumnListView) screen.findViewById(R.id.list)).getAdapter());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}
}
