/*
 * Lays its children side by side in one horizontal strip and moves between them by scrolling the
 * whole view, animated by a Scroller. snapToScreen records the target screen and starts the
 * animation, computeScroll then steps the scroll position each frame, and onLayout puts the view
 * back on the target screen after any layout that happens while no animation runs.
 */
package com.ralvomex.alvora;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右菜单滑动容器：子 View 从左到右为 0 左菜单、1 主体、2 右菜单。
 * 主体占满一屏，两侧菜单用自己的宽度；打开时显示主体（第 1 屏）。
 */
public class SlidingMenuView extends ViewGroup {

	private Scroller mScroller;
	/**
	 * Starts on 1 so the first layout scrolls straight to the main view.
	 */
	private int mCurScreen = 1;

	public SlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpec = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int childWidthSpec;
			// The main view is forced to exactly the container width; the menus take their own
			// layout width, measured against that same width.
			if (i == 1) {
				childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			} else {
				childWidthSpec = getChildMeasureSpec(
						MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0,
						child.getLayoutParams().width);
			}
			child.measure(childWidthSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), b - t);
			left += child.getMeasuredWidth();
		}
		// Skipped while the Scroller is running, so a relayout does not cut a slide short.
		if (mScroller.isFinished()) {
			scrollTo(getScreenX(mCurScreen), 0);
		}
	}

	/** 第 whichScreen 屏左边缘的滚动位置 */
	private int getScreenX(int whichScreen) {
		int count = getChildCount();
		if (count == 0) {
			return 0;
		}
		// Example: left menu 200 px, screen 480 px, right menu 200 px gives lefts 0, 200 and 680
		// and maxX 880 - 480 = 400; screen 0 maps to 0, screen 1 to 200, screen 2 to min(680, 400)
		// = 400, so the right menu ends at the screen edge.
		int maxX = getChildAt(count - 1).getRight() - getWidth();
		int x = getChildAt(Math.min(whichScreen, count - 1)).getLeft();
		return Math.max(0, Math.min(x, maxX));
	}

	/** 滑到第 whichScreen 屏：0 左菜单，1 主体，2 右菜单 */
	public void snapToScreen(int whichScreen) {
		mCurScreen = whichScreen;
		int delta = getScreenX(whichScreen) - getScrollX();
		// Slides from the current offset to the target in 300 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
