package com.ralvomex.lv.app;

import com.alvora.info.Constants;
import com.ralvomex.lv.helper.Alvora_Helper;

/** 手机商城: the mall's page, shown as Alvora_Helper shows its own. */
public class Alvora_App extends Alvora_Helper {
	public Alvora_App() {
		pageTitle = "手机商城";
		pageUrl = Constants.app_url;
	}
}
