/*
 * Hosts two tabbed child activities under a custom title bar: the first tab embeds
 * Business_Info_Activity, the second embeds Coupons_Info_Activity, and the first is selected at
 * start. onCreate hides the window title and inflates the layout before init() sets up the
 * TabHost, sizes the tab strip and attaches the back and search buttons.
 */
package com.ralvomex.pepe.coupons;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.huewu.pla.sample.internal.ImgResource;
import com.ralvomex.alvora.BusinessCardHolder_Search;
import com.ralvomex.alvora.R;

public class Coupons_Business_Info_Activity extends TabActivity {
	public static final String TAB_COUPONS = "tabcoupons";
	public static final String TAB_BUSINESS = "tabbusiness";
	private RadioGroup group;
	private Button backButton;
	private ImageButton searchButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupons_business_info_activity);
		init();
	}

	private void init() {
		TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required before addTab when the TabHost is found with findViewById instead of
		// getTabHost().
		mTabHost.setup();
		mTabHost.addTab(mTabHost.newTabSpec(TAB_COUPONS).setContent(new Intent(Coupons_Business_Info_Activity.this, Business_Info_Activity.class)).setIndicator(""));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_BUSINESS).setContent(new Intent(Coupons_Business_Info_Activity.this, Coupons_Info_Activity.class)).setIndicator(""));

		mTabHost.setCurrentTab(0);
		mTabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.layout.tab_usedpre);
		mTabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.layout.tab_mypre);
		TabWidget tabWidget = mTabHost.getTabWidget();
		tabWidget.setStripEnabled(false);
		// Each tab indicator gets a fixed height of one twentieth of ImgResource.SCREEN_HEIGHT,
		// using integer division. A screen height of 800 gives 40 pixels, and 810 also gives 40.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View child = tabWidget.getChildAt(i);
			child.getLayoutParams().height = ImgResource.SCREEN_HEIGHT / 20;
		}
		backButton = (Button) findViewById(R.id.title_left_btn);
		// Back only finishes this host activity and sets no result for the caller.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		searchButton = (ImageButton) findViewById(R.id.title_search);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Search opens BusinessCardHolder_Search on top of this activity and leaves the
				// tabs as they are.
				Intent intent = new Intent(Coupons_Business_Info_Activity.this,
						BusinessCardHolder_Search.class);
				startActivity(intent);

			}
		});

	}
}
