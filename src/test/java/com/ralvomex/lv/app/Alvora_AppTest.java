/*
 * Checks the home screen's mall tile. The tile must open Alvora_App, which shows its title, loads
 * Constants.app_url in a ProgressWebView and has a back button that finishes the screen. tileLoads
 * holds the whole flow, so other tile tests can reuse it with their own tile, screen, title and
 * url.
 */
package com.ralvomex.lv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvora.info.Constants;
import com.ralvomex.alvora.MainMenu;
import com.ralvomex.alvora.R;
import com.ralvomex.lv.helper.ProgressWebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AppTest;

/** The home screen's mall tile, a web page with back. */
public class Alvora_AppTest extends AppTest {

	/** Taps the home tile, starts the screen it opens and checks the page it loads. */
	public static void tileLoads(int tile, Class<? extends Activity> screen, String title, String url) {
		MainMenu home = Robolectric.buildActivity(MainMenu.class).setup().windowFocusChanged(true).get();
		home.findViewById(tile).performClick();
		Intent i = next(home);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// Built from the tile's own intent, so any extras the tile adds reach the screen.
		Activity a = Robolectric.buildActivity(screen, i).setup().get();
		assertEquals(title, ((TextView) a.findViewById(R.id.help_info)).getText().toString());
		WebView web = (WebView) a.findViewById(R.id.webview);
		// The web view must be the ProgressWebView subclass, not a plain WebView.
		assertTrue(web instanceof ProgressWebView);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		a.findViewById(R.id.reback_btn).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void appTileLoadsTheMall() {
		tileLoads(R.id.app, Alvora_App.class, "手机商城", Constants.app_url);
	}
}
