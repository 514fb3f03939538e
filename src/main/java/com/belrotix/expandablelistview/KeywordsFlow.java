/*
 * Shows queued keywords as TextViews of random size and colour, one per horizontal band of the
 * view. feedKeyword and rubKeywords edit a queue. go2Show rebuilds the children from that queue,
 * records one random horizontal fraction per child in positions, and starts an animation on each
 * child. onLayout then places child i in band i at its recorded fraction, so each child's index
 * must match its entry in positions.
 */
package com.belrotix.expandablelistview;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 关键词云：最多 10 个关键词以 TextView 散布在自身区域里，带飞入/飞出动画。
 * 空白处的触摸不处理，交给 Activity。
 */
public class KeywordsFlow extends FrameLayout {

	private static final int MAX = 10;
	private static final int ANIMATION_IN = 1;

	private static final int[] COLORS = { Color.rgb(0xCC, 0x33, 0x00),
			Color.rgb(0x00, 0x66, 0xCC), Color.rgb(0x33, 0x99, 0x33),
			Color.rgb(0x99, 0x33, 0xCC), Color.rgb(0xFF, 0x66, 0x00) };

	private List<String> keywords = new ArrayList<String>();
	/** 每个显示中的关键词横向位置（0..1，占可用宽度的比例） */
	private List<Float> positions = new ArrayList<Float>();
	private long duration;
	private OnClickListener itemClickListener;
	private Random random = new Random();

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(OnClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Once 10 keywords are queued, further ones are dropped and false is returned.
	 */
	public boolean feedKeyword(String keyword) {
		if (keywords.size() >= MAX) {
			return false;
		}
		keywords.add(keyword);
		return true;
	}

	public void rubKeywords() {
		// Clears only the queue; the views already shown stay until the next go2Show.
		keywords.clear();
	}

	/** 用已投放的关键词替换当前显示的，animType 1 飞入，2 飞出 */
	public void go2Show(int animType) {
		removeAllViews();
		positions.clear();
		for (int i = 0; i < keywords.size(); i++) {
			TextView txt = new TextView(getContext());
			txt.setText(keywords.get(i));
			// nextInt(9) yields 0..8, so sizes run from 14 to 22 sp.
			txt.setTextSize(14 + random.nextInt(9));
			txt.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			txt.setOnClickListener(itemClickListener);
			positions.add(random.nextFloat());
			addView(txt, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			txt.startAnimation(getAnimation(animType));
		}
	}

	private Animation getAnimation(int animType) {
		// Any type other than 1 starts the scale at twice full size.
		float from = animType == ANIMATION_IN ? 0f : 2f;
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(from, 1f, from, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		// duration stays 0 until setDuration is called.
		set.setDuration(duration);
		return set;
	}

	/** 每个关键词占一行，行内横向位置随机 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int width = right - left;
		int height = bottom - top;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int w = Math.min(child.getMeasuredWidth(), width);
			int h = child.getMeasuredHeight();
			int x = (int) ((width - w) * positions.get(i));
			// Each band is height/count tall and the child is centred in its band: height 500,
			// count 5 and a child 40 tall give y = 100*i + 30.
			int y = height * i / count + Math.max(0, height / count - h) / 2;
			child.layout(x, y, x + w, y + h);
		}
	}
}
