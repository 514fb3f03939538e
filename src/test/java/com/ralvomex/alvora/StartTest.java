package com.ralvomex.alvora;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvora.info.PUser;

import org.junit.Test;

import testing.AppTest;

/** Issue 2: from the launcher to the home screen. */
public class StartTest extends AppTest {

	@Test
	public void splashWithoutSavedLoginOpensHome() {
		Splash splash = start(Splash.class);
		assertOpens(splash, MainMenu.class);
		assertEquals("", PUser.phone);
	}
}
