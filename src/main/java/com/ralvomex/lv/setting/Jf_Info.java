/*
 * Reuses the help-screen layout to show the points rules page. It gives the header a fixed title,
 * wires the back button to finish, and loads Constants.jf_info_url in a JavaScript-enabled
 * ProgressWebView.
 */
package com.ralvomex.lv.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alvora.info.Constants;
import com.ralvomex.lv.helper.ProgressWebView;
import com.ralvomex.alvora.R;

public class Jf_Info extends Activity {
	private Button reButton;
	private TextView helper_info;
	private ProgressWebView webView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alvora_helper_info);
		// Same view IDs as Helper_Info because the layout is shared; only the header text and the
		// URL differ.
		helper_info = (TextView) findViewById(R.id.help_info);
		helper_info.setText("积分规则");

		reButton = (Button) findViewById(R.id.reback_btn);
		reButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		webView = (ProgressWebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(Constants.jf_info_url);
	}
}
