/*
 * Shows a fixed layout and fills the options menu from a menu resource; it has no behaviour beyond
 * that.
 */
package com.ralvomex.alvora;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class MySubscribeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_subscribe);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_my_subscribe, menu);
		return true;
	}

}
