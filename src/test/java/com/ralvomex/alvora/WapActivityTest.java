package com.ralvomex.alvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testing.AppTest;

/** The WAP page and the subscribe screen, both started by Intent. */
public class WapActivityTest extends AppTest {

	@Test
	public void wapActivityLoadsItsWapPage() {
		WapActivity screen = start(WapActivity.class, new Intent(RuntimeEnvironment.getApplication(), WapActivity.class));
		String url = shadowOf((WebView) screen.findViewById(R.id.webView01)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://wap."));
	}

	@Test
	public void subscribeScreenShowsItsLayoutAndMenu() {
		MySubscribeActivity screen = start(MySubscribeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MySubscribeActivity.class));
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		// The content view's first child is the layout root, whose first child is the title text.
		assertEquals("我的订阅", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
		// PopupMenu only supplies an empty Menu; onCreatePanelMenu fills it and returns true when
		// it is to be shown.
		Menu menu = new PopupMenu(screen, content).getMenu();// a menu as the window builds it
		assertTrue(screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertEquals(1, menu.size());
		assertEquals("设置", menu.getItem(0).getTitle().toString());
	}
}
