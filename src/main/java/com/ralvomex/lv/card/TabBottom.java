/*
 * Hosts five Alvora_Card activities in a ViewFlipper inside this ActivityGroup, each started from
 * a copy of this screen's intent extras, and opens on page 1. The bottom toolbar buttons update
 * which icon looks pressed and either switch the displayed page or forward a click to the shown
 * card. Touches on the flipper pass through a GestureDetector that calls back into this class.
 * Each gesture callback returns false, so gestures never change the page. The four animation
 * methods build 500 ms horizontal slides.
 */
package com.ralvomex.lv.card;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.ralvomex.alvora.R;

/**
 * Bottom toolbar of five icon buttons over a ViewFlipper whose five pages are embedded
 * Alvora_Card activities.
 */
public class TabBottom extends ActivityGroup implements GestureDetector.OnGestureListener,
		View.OnTouchListener {
	private ImageTextButton follow, tel, address, sale, chain;
	private LocalActivityManager m_ActivityManager;
	private ViewFlipper m_ViewFlipper;
	private GestureDetector m_GestureDetector;
	private static int FLING_MIN_DISTANCE = 100;
	private static int FLING_MIN_VELOCITY = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alvora_tabbottom);
		follow = (ImageTextButton) findViewById(R.id.follow);
		tel = (ImageTextButton) findViewById(R.id.tel);
		address = (ImageTextButton) findViewById(R.id.address);
		sale = (ImageTextButton) findViewById(R.id.sale);
		chain = (ImageTextButton) findViewById(R.id.chain);
		m_ViewFlipper = (ViewFlipper) findViewById(R.id.fliper);
		m_ActivityManager = getLocalActivityManager();
		// The detector sends every gesture callback to this class; it is created before the
		// flipper's touch listener is set below.
		m_GestureDetector = new GestureDetector(this);
		// Each page hosts its own Alvora_Card instance under its own id, showing this screen's card.
		m_ViewFlipper.addView(m_ActivityManager.startActivity("0",
				new Intent(this, Alvora_Card.class).putExtras(getIntent())).getDecorView(), 0);
		m_ViewFlipper.addView(m_ActivityManager.startActivity("1",
				new Intent(this, Alvora_Card.class).putExtras(getIntent())).getDecorView(), 1);
		m_ViewFlipper.addView(m_ActivityManager.startActivity("2",
				new Intent(this, Alvora_Card.class).putExtras(getIntent())).getDecorView(), 2);
		m_ViewFlipper.addView(m_ActivityManager.startActivity("3",
				new Intent(this, Alvora_Card.class).putExtras(getIntent())).getDecorView(), 3);
		m_ViewFlipper.addView(m_ActivityManager.startActivity("4",
				new Intent(this, Alvora_Card.class).putExtras(getIntent())).getDecorView(), 4);
		m_ViewFlipper.setOnTouchListener(this);
		m_ViewFlipper.setDisplayedChild(1);
		// Being long-clickable lets the flipper's own onTouchEvent take ACTION_DOWN even when
		// onTouch returns false for it. This keeps the later move and up events of that gesture
		// coming to the listener and the detector.
		m_ViewFlipper.setLongClickable(true);
		BindListener();
	}

	/**
	 * Each handler sets its own icon to pressed and every other icon to normal, so exactly one
	 * looks selected; follow follows the card through the displayed page's own 关注 and leaves the
	 * page unchanged.
	 */
	public void BindListener() {
		follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				follow.setIcon(R.drawable.toolbar_follow_press);
				tel.setIcon(R.drawable.toolbar_tel_normal);
				address.setIcon(R.drawable.toolbar_add_normal);
				sale.setIcon(R.drawable.toolbar_sale_normal);
				chain.setIcon(R.drawable.toolbar_chain_normal);
				// The page ids 0 to 4 were chosen to equal the flipper indices, so String.valueOf
				// of the displayed index finds the activity that is showing.
				m_ActivityManager.getActivity(String.valueOf(m_ViewFlipper.getDisplayedChild()))
						.findViewById(R.id.follow).performClick();
			}
		});
		tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				follow.setIcon(R.drawable.toolbar_follow_normal);
				tel.setIcon(R.drawable.toolbar_tel_press);
				address.setIcon(R.drawable.toolbar_add_normal);
				sale.setIcon(R.drawable.toolbar_sale_normal);
				chain.setIcon(R.drawable.toolbar_chain_normal);
				m_ViewFlipper.setDisplayedChild(1);
			}
		});
		address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				follow.setIcon(R.drawable.toolbar_follow_normal);
				tel.setIcon(R.drawable.toolbar_tel_normal);
				address.setIcon(R.drawable.toolbar_add_press);
				sale.setIcon(R.drawable.toolbar_sale_normal);
				chain.setIcon(R.drawable.toolbar_chain_normal);
				m_ViewFlipper.setDisplayedChild(2);
			}
		});
		sale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				follow.setIcon(R.drawable.toolbar_follow_normal);
				tel.setIcon(R.drawable.toolbar_tel_normal);
				address.setIcon(R.drawable.toolbar_add_normal);
				sale.setIcon(R.drawable.toolbar_sale_press);
				chain.setIcon(R.drawable.toolbar_chain_normal);
				m_ViewFlipper.setDisplayedChild(2);
			}
		});
		chain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				follow.setIcon(R.drawable.toolbar_follow_normal);
				tel.setIcon(R.drawable.toolbar_tel_normal);
				address.setIcon(R.drawable.toolbar_add_normal);
				sale.setIcon(R.drawable.toolbar_sale_normal);
				chain.setIcon(R.drawable.toolbar_chain_press);
				m_ViewFlipper.setDisplayedChild(2);
			}
		});
	}

	/**
	 * Slides a view in from one full parent width to the right (+1.0) to its place (0.0) over 500
	 * ms, speeding up as it goes.
	 */
	public Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Slides a view from its place out to one parent width to the left, the matching exit for
	 * inFromRightAnimation.
	 */
	public Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Slides a view in from one parent width to the left, the reverse direction of
	 * inFromRightAnimation.
	 */
	public Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	/**
	 * Slides a view out to one parent width to the right, the exit that pairs with
	 * inFromLeftAnimation.
	 */
	public Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Whatever the detector reports as handled goes back to the flipper. With the callbacks
		// here that is false, so the flipper's own touch handling still runs.
		return m_GestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings are not acted on, so swiping does not move between pages.
		return false;
	}

}
