/*
 * Shows a fixed web page under a title in a ProgressWebView with JavaScript on; links open in the
 * same view and the back button closes the screen. pageTitle and pageUrl default to the helper
 * page and are read only in onCreate, so a subclass sets its own in the constructor.
 */
package com.ralvomex.lv.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.alvora.info.Constants;
import com.ralvomex.alvora.R;

public class Alvora_Helper extends Activity {
	/** The page shown, with its title; Alvora_App shows the mall the same way. */
	protected String pageTitle = "生活助手";
	protected String pageUrl = Constants.helper_url;
	private Button reButton;
	private TextView title;
	private ProgressWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alvora_helper_info);
		title = (TextView) findViewById(R.id.help_info);
		title.setText(pageTitle);

		reButton = (Button) findViewById(R.id.reback_btn);
		reButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The layout's webview must be a ProgressWebView or this cast fails; the WebViewClient set
		// below leaves its progress bar working, since the bar is driven by the WebChromeClient.
		webView = (ProgressWebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		webView.loadUrl(pageUrl);
	}
}
