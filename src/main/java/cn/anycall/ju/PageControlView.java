/*
 * A LinearLayout that adds no behaviour of its own; its constructor only passes the attributes to
 * its parent.
 */
package cn.anycall.ju;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PageControlView extends LinearLayout {

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
