package com.alvora.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Px_Activity's superclass: asks for no title bar.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
