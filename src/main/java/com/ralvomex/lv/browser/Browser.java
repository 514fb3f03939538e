/*
 * Shows the page named by the "url" extra in a WebView with JavaScript on, with a back button that
 * closes the screen and a refresh button that reloads the current page. A subclass changes the
 * layout field in its constructor, which runs before onCreate reads it.
 */
package com.ralvomex.lv.browser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralvomex.alvora.R;

public class Browser extends Activity {
	/** The layout holding reback_btn, refresh and webview; Alvora_Activity gives its own. */
	protected int layout = R.layout.alvora_browser;
	private Button reButton, refresh;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The chosen layout must contain views with the ids reback_btn, refresh and webview, or
		// the lookups below return null.
		setContentView(layout);
		String url = getIntent().getStringExtra("url");

		reButton = (Button) findViewById(R.id.reback_btn);
		reButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;//页面在本WebView中打开
			}
		});
		refresh = (Button) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		webView.loadUrl(url);
	}
}
