/*
 * Shows the settings menu and routes each of its four entries to a screen. The back button closes
 * the menu. The other entries share one click handler that picks the target by view id. The
 * account and points entries first check the static PUser.phone: an empty value counts as not
 * logged in and opens Alvora_Login instead.
 */
package com.ralvomex.lv.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.alvora.info.PUser;
import com.ralvomex.lv.login.Alvora_Login;
import com.ralvomex.alvora.R;

public class SettingMenu extends Activity implements View.OnClickListener {
	private Button reButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alvora_set);

		reButton = (Button) findViewById(R.id.reback_btn);
		// The back button gets its own listener instead of the shared onClick, so tapping it only
		// finishes this activity.
		reButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// These four rows share this activity as their listener, and onClick tells them apart by
		// view id.
		findViewById(R.id.set_account).setOnClickListener(this);
		findViewById(R.id.set_feedback).setOnClickListener(this);
		findViewById(R.id.set_helpinfo).setOnClickListener(this);
		findViewById(R.id.set_integral).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_account:
			// This relies on PUser.phone being non-null; an empty string sends the user to log in
			// before the account screen.
			if (PUser.phone.equals("")) {
				startActivity(new Intent(this, Alvora_Login.class));
			} else {
				startActivity(new Intent(this, Alvora_PersonCenter.class));
			}
			break;
		case R.id.set_feedback:
			startActivity(new Intent(this, FeedBack.class));
			break;
		case R.id.set_helpinfo:
			startActivity(new Intent(this, Helper_Info.class));
			break;
		case R.id.set_integral:
			// This uses the same login gate as the account entry, so the points screen is reached
			// only with a non-empty phone.
			if (PUser.phone.equals("")) {
				startActivity(new Intent(this, Alvora_Login.class));
			} else {
				startActivity(new Intent(this, Alvora_Integral.class));
			}
			break;
		default:
			break;
		}
	}
}
