/*
 * Shows the user's QR code image, which loads asynchronously from PUser.qrcode_url, and wires
 * three title buttons. The left button closes the screen, the setting button opens
 * Alvora_PersonCenter, and the coupons button opens Coupons_Business_Info_Activity. It holds no
 * state beyond the button references.
 */
package com.ralvomex.alvora;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.image.cache.AsynImageLoader;
import com.alvora.info.PUser;
import com.ralvomex.lv.setting.Alvora_PersonCenter;
import com.ralvomex.pepe.coupons.Coupons_Business_Info_Activity;

public class MyPassPortActivity extends Activity {
	Button leftbt, rightbt,btn_coupon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_pass_port);
		ImageView erweima = (ImageView) this.findViewById(R.id.image_erweima);
		// The loader is local, so each onCreate starts a new load.
		final AsynImageLoader asynImageLoader = new AsynImageLoader();
		asynImageLoader.showImageAsyn(erweima, PUser.qrcode_url,
				0);
		leftbt = (Button) this.findViewById(R.id.title_left_btn);
		leftbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		rightbt = (Button) this.findViewById(R.id.setting);
		rightbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_b2 = new Intent(MyPassPortActivity.this,
						Alvora_PersonCenter.class);
				startActivity(intent_b2);

			}
		});
		
		btn_coupon = (Button)this.findViewById(R.id.btn_coupons);
		btn_coupon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyPassPortActivity.this,Coupons_Business_Info_Activity.class);
				startActivity(intent);
				
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}

}
