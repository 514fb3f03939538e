/*
 * Draws a bitmap icon centred horizontally at the top of the button, then shifts the canvas down
 * so the normal button text is painted below it. The icon comes from an "icon" attribute in the
 * namespace field and can be replaced later with either setIcon overload.
 */
package com.ralvomex.lv.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralvomex.alvora.R;

public class ImageTextButton extends Button {
	private Bitmap bitmap;
	private final String namespace = "http://www.baidu.com/";
	private int resourceId = 1;

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		// Falls back to frame_internet_press when the layout gives no icon attribute.
		resourceId = attrs.getAttributeResourceValue(namespace, "icon", R.drawable.frame_internet_press);
		bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Shifting right by one halves the spare width: a 100-pixel button with a 40-pixel bitmap
		// gives left 30.
		int left = (getMeasuredWidth() - bitmap.getWidth()) >> 1;
		int top = 0;
		canvas.drawBitmap(bitmap, left, top, null);
		// Moves the text down by half the height minus the text size; a button 80 pixels high with
		// text size 20 moves it 20 pixels.
		canvas.translate(0f, (getMeasuredHeight() >> 1) - (int) getTextSize());
		super.onDraw(canvas);
	}

	// 用于提供新的Icon的方法
	public void setIcon(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	// 用于提供新的Icon的方法
	public void setIcon(int resourceId) {
		this.bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		invalidate();
	}
}
