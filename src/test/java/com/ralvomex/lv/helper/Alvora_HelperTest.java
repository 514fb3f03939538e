package com.ralvomex.lv.helper;

import com.alvora.info.Constants;
import com.ralvomex.alvora.R;
import com.ralvomex.lv.app.Alvora_AppTest;

import org.junit.Test;

import testing.AppTest;

/** The home screen's helper tile, a web page with back. */
public class Alvora_HelperTest extends AppTest {

	@Test
	public void helperTileLoadsTheHelperPage() {
		Alvora_AppTest.tileLoads(R.id.helper, Alvora_Helper.class, "生活助手", Constants.helper_url);
	}
}
