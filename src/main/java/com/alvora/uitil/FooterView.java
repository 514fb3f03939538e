/*
 * A list footer that shows one of two states. In the idle "load more" state its button is visible;
 * in the loading state a spinner shows. status records which state is shown.
 */
package com.alvora.uitil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvomex.alvora.R;

/**
 * The list footer. Status 1: "点击加载更多"; status 2: loading.
 */
public class FooterView extends FrameLayout {

	private int status = 1;
	private ProgressBar loading;
	private TextView text;
	private Button button;

	public FooterView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_list_no_connect, this, true);
		setId(R.id.foot_view_layout);
		loading = (ProgressBar) findViewById(R.id.footer_loading);
		text = (TextView) findViewById(R.id.footview_text);
		button = (Button) findViewById(R.id.footview_button);
		setStatus(1);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
		// Only 2 means loading; every other value shows the idle state.
		if (status == 2) {
			loading.setVisibility(View.VISIBLE);
			text.setText("正在加载...");
			button.setVisibility(View.GONE);
		} else {
			loading.setVisibility(View.GONE);
			text.setText("点击加载更多");
			button.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);
		// The same listener gets taps on the whole footer and on its button.
		button.setOnClickListener(l);
	}
}
