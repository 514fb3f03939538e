package com.ralvomex.lv.setting;

import android.app.Activity;

/**
 * TravelDetail's superclass: a plain Activity that sets no content.
 */
public class BaseActivity extends Activity {
}
