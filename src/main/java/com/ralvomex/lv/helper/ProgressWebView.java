/*
 * Tracks page load progress through the WebChromeClient it installs in its constructor and draws
 * it in onDraw as a bar across the top of the visible area. Replacing that WebChromeClient later
 * would stop the updates.
 */
package com.ralvomex.lv.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 带加载进度条的 WebView：进度由自己的 WebChromeClient 得到，在顶部画一条细进度条，
 * 加载完成后不再画。调用者换掉 WebViewClient 不影响进度条。
 */
public class ProgressWebView extends WebView {

	/**
	 * Starts at 100 so nothing is drawn before the first load reports progress.
	 */
	private int progress = 100;
	private int barHeight;
	private Paint paint = new Paint();

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 3 dp in pixels: density 2.0 gives 6 px.
		barHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
		paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress = newProgress;
				invalidate();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (progress < 100) {
			int left = getScrollX();
			int top = getScrollY();
			// Multiplying before dividing keeps the fraction: width 720 at 40 gives 288 px, where
			// 40 / 100 in int would be 0. The scroll offsets keep the bar at the top of what is
			// visible.
			canvas.drawRect(left, top, left + getWidth() * progress / 100,
					top + barHeight, paint);
		}
	}
}
