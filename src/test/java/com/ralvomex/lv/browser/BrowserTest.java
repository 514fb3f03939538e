/*
 * Opens the card page of card 1003, taps its address and starts Browser with the intent that tap
 * fired. It then checks the map url the browser loads, that its WebViewClient keeps the card's wap
 * url inside the view, and that refresh reloads and back finishes.
 */
package com.ralvomex.lv.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alvora.info.Constants;
import com.ralvomex.alvora.R;
import com.ralvomex.lv.card.Alvora_Card;
import com.ralvomex.lv.card.BusinessCard_Bean;
import com.ralvomex.lv.card.CardAppTest;

import org.junit.Test;

/** The in-app browser that a card's 地址 opens. */
public class BrowserTest extends CardAppTest {

	@Test
	public void loadsTheUrlInItsOwnWebViewAndRefreshes() throws Exception {
		BusinessCard_Bean b = card("1003");
		Alvora_Card card = start(Alvora_Card.class, new Intent().putExtra("BusinessCard_Bean", b));
		card.findViewById(R.id.address).performClick();
		Browser browser = start(Browser.class, next(card));
		WebView web = (WebView) browser.findViewById(R.id.webview);
		assertEquals(Constants.google_map + b.getAddress(), shadowOf(web).getLastLoadedUrl());
		// shouldOverrideUrlLoading returning false means the WebView loads that url itself instead
		// of handing it elsewhere.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, b.getWap_url()));
		browser.findViewById(R.id.refresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		browser.findViewById(R.id.reback_btn).performClick();
		assertTrue(browser.isFinishing());
	}
}
