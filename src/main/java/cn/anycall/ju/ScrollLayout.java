/*
 * Pages its children horizontally. onMeasure sizes every child to the full container, onLayout
 * puts child i at i widths from the left, and the scroll offset picks which child shows. Touches
 * drag the offset directly, and on release snapToScreen starts a Scroller animation toward a page
 * chosen from the fling speed or the nearest page, which computeScroll then plays frame by frame.
 * Layout, touch handling and snapping all share mCurScreen. The listener hears each page change as
 * soon as the snap starts, before the animation ends.
 */
package cn.anycall.ju;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 分屏滑动容器：每个子 View 占满一屏，横向滑动一次翻一屏，并报告新的屏序号。
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * Fling speed in pixels per second, as computed by computeCurrentVelocity(1000). Above it a
	 * release turns the page however far the finger dragged.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the page shown or being snapped to; onLayout and snapToScreen keep it within
	 * 0..childCount-1.
	 */
	private int mCurScreen = 0;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mDownX;
	private boolean mDragging = false;
	private OnScreenChangeListenerDataLoad onScreenChangeListenerDataLoad;

	public interface OnScreenChangeListenerDataLoad {
		void onScreenChange(int currentIndex);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenChangeListenerDataLoad(
			OnScreenChangeListenerDataLoad onScreenChangeListenerDataLoad) {
		this.onScreenChangeListenerDataLoad = onScreenChangeListenerDataLoad;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Slots are indexed by child position, so a GONE child still leaves its page-wide
				// gap.
				child.layout(i * width, 0, (i + 1) * width, height);
			}
		}
		if (mCurScreen > count - 1) {
			mCurScreen = Math.max(count - 1, 0);
		}
		// While a snap animation runs, layout leaves the offset alone so computeScroll can finish
		// the animation.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	/** 滑到第 whichScreen 屏，屏序号变了就通知监听者 */
	private void snapToScreen(int whichScreen) {
		// With no children the upper bound is -1 and the outer max turns it into 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration is twice the distance in milliseconds, so a 480 px move takes 960 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		boolean changed = whichScreen != mCurScreen;
		mCurScreen = whichScreen;
		invalidate();
		if (changed && onScreenChangeListenerDataLoad != null) {
			onScreenChangeListenerDataLoad.onScreenChange(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Asks for another frame, so this runs again until computeScrollOffset reports the
			// scroller done.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastMotionX = mDownX;
			// A touch that lands mid-animation is intercepted at once, so the user can catch the
			// moving page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving right gives a negative delta and scrolls toward earlier pages; newX
			// is then clamped between the first and last page.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxX = (getChildCount() - 1) * getWidth();
			int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity is a rightward fling and goes back one page; the mCurScreen
			// checks stop a fling past either end.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				int width = getWidth();
				// Otherwise the nearest page wins: width 480 and scrollX 300 give (300+240)/480 =
				// 1.
				snapToScreen(width == 0 ? mCurScreen : (getScrollX() + width / 2) / width);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
