/*
 * Shows one advert full screen: the "title" extra goes into the header text, and the WebView
 * renders the "content" extra as an HTML string instead of fetching it from a URL. The left header
 * button closes the screen.
 */
package com.ralvomex.alvora;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class AdvertActivity extends Activity {
	private Button reButton;
	private TextView advert_title;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.advertactivity);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");

		reButton = (Button) findViewById(R.id.title_left_btn);
		reButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		advert_title = (TextView) findViewById(R.id.advert_title);
		advert_title.setText(title);
		webView = (WebView) findViewById(R.id.webview);
		// With a null base URL only absolute links and image sources inside the content can load;
		// relative ones have no page address to resolve against.
		webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}
}
