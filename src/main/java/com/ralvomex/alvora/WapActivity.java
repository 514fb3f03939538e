/*
 * Opens a screen whose WebView loads one fixed mobile web page as soon as the activity is created.
 */
package com.ralvomex.alvora;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wap);
		WebView mWebView01 = (WebView) findViewById(R.id.webView01);
		String url = "http://wap.17wo.cn/application/App.action";
		mWebView01.loadUrl(url);
	}
}
