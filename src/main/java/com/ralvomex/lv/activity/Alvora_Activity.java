package com.ralvomex.lv.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralvomex.alvora.R;
import com.ralvomex.lv.browser.Browser;

/** An activity's page from the recommend list: the Browser with the activity's title above it. */
public class Alvora_Activity extends Browser {

	public Alvora_Activity() {
		layout = R.layout.alvora_action;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.action_title)).setText(getIntent().getStringExtra("title"));
	}
}
