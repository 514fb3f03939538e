/*
 * Shows the help page: the header shows the installed versionName after a fixed prefix, a back
 * button closes the screen, and a JavaScript-enabled ProgressWebView loads
 * Constants.help_info_url.
 */
package com.ralvomex.lv.setting;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alvora.info.Constants;
import com.ralvomex.lv.helper.ProgressWebView;
import com.ralvomex.alvora.R;

public class Helper_Info extends Activity {
	private Button reButton;
	private TextView helper_info;
	private ProgressWebView webView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alvora_helper_info);
		try {
			// Asks for its own package, so NameNotFoundException is only caught for the compiler.
			// If it did occur, the header would keep its layout text.
			PackageInfo info = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			helper_info = (TextView) findViewById(R.id.help_info);
			helper_info.setText("沃行大庆版本：" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		reButton = (Button) findViewById(R.id.reback_btn);
		reButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		webView = (ProgressWebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(Constants.help_info_url);
	}
}
