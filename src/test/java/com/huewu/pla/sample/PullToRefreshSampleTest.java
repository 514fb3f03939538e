/*
 * Opens the multi-column sample screen and checks its first two generated cells: their labels,
 * their width as half of the screen less a 20 margin, and the second cell being 10 taller.
 */
package com.huewu.pla.sample;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.sample.internal.ImgResource;
import com.ralvomex.alvora.R;
import com.ralvomex.alvora.ReadTest;

import org.junit.Test;

import testing.AppTest;

/** The multi-column sample screen. */
public class PullToRefreshSampleTest extends AppTest {

	@Test
	public void showsTheGeneratedCells() {
		ReadTest.home();
		PullToRefreshSampleActivity screen = start(PullToRefreshSampleActivity.class, new Intent());
		MultiColumnListView grid = ReadTest.grid(screen, R.id.list, 20);
		TextView first = (TextView) ((FrameLayout) grid.getChildAt(0)).getChildAt(0);
		assertEquals("1", first.getText().toString());
		// Two columns share the screen width less 20, and >> 1 halves it; a width of 720 would
		// give each cell 350.
		assertEquals((ImgResource.SCREEN_WIDTH - 20) >> 1, first.getWidth());
		TextView second = (TextView) ((FrameLayout) grid.getChildAt(1)).getChildAt(0);
		assertEquals("2", second.getText().toString());
		// Each generated cell is expected to be 10 taller than the one before it.
		assertEquals(first.getHeight() + 10, second.getHeight());
	}
}
