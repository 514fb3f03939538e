/*
 * Walks from Splash to the home screen and tests what the home screen opens. Splash logs in with
 * the phone and password saved in the "scv" preferences, awards login points and shows the
 * server's message or Constants.time_out on failure, and it goes to MainMenu in every case. On the
 * home screen the tests cover the advert flipper, the update check, the back confirmation, and
 * each tile's target logged out and logged in. An empty PUser.phone stands for nobody logged in
 * throughout.
 */
package com.ralvomex.alvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.huewu.pla.sample.internal.ImgResource;
import com.jaldevex.paipai.CaptureActivity;
import com.ralvomex.liu.travel.TravelList;
import com.ralvomex.lv.activity.Px_Activity;
import com.ralvomex.lv.app.Alvora_App;
import com.ralvomex.lv.helper.Alvora_Helper;
import com.ralvomex.lv.login.Alvora_Login;
import com.ralvomex.lv.setting.Alvora_PersonCenter;
import com.ralvomex.lv.setting.SettingMenu;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testing.AppTest;

/** From the launcher to the home screen, and what the home screen opens. */
public class StartTest extends AppTest {

	@Test
	public void splashWithoutSavedLoginOpensHome() {
		assertOpens(start(Splash.class), MainMenu.class);
		assertEquals("", PUser.phone);
	}

	@Test
	public void splashLogsInWithTheSavedLogin() throws Exception {
		register("13900000001", "secret1");
		// Written with commit, which writes synchronously, so the Splash started right after finds
		// them.
		save("13900000001", "secret1");
		Splash splash = start(Splash.class);
		assertOpens(splash, MainMenu.class);
		// The login bonus shows in the toast, in PUser.level and on the server, all as 110.
		assertEquals("登录赠送您10积分", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000001", PUser.phone);
		assertEquals("110", PUser.level);
		assertEquals(110, server.points("13900000001"));
		assertTrue(PUser.qrcode_url.startsWith(server.url()));
	}

	@Test
	public void splashShowsTheServersMessageForAWrongSavedPassword() throws Exception {
		register("13900000002", "secret2");
		save("13900000002", "wrong");
		assertOpens(start(Splash.class), MainMenu.class);
		// The server's own error text is shown and nobody is logged in.
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", PUser.phone);
	}

	@Test
	public void homeShowsTheAdvertsAndOpensTheOneTapped() {
		MainMenu menu = home();
		ViewFlipper flipper = (ViewFlipper) menu.findViewById(R.id.flipper);
		// The flipper starts once the adverts have loaded, and the placeholder view is then gone.
		waitUntil(flipper::isFlipping);
		assertEquals(View.GONE, menu.findViewById(R.id.advert_first).getVisibility());
		for (int i = 0; i < 4; i++) {
			assertTrue(((android.widget.ImageView) flipper.getChildAt(i)).getDrawable() != null);
		}
		// Clicking the flipper opens the advert at its displayed index, so child 2 gives the third
		// advert's title.
		flipper.setDisplayedChild(2);
		flipper.performClick();
		Intent advert = next(menu);
		assertEquals(AdvertActivity.class.getName(), advert.getComponent().getClassName());
		assertEquals("购物满减季", advert.getStringExtra("title"));
		AdvertActivity page = start(AdvertActivity.class, advert);
		assertEquals("购物满减季", ((TextView) page.findViewById(R.id.advert_title)).getText().toString());
		assertTrue(advert.getStringExtra("content").contains("<"));
	}

	@Test
	public void updateCheckOffersANewerVersionAndInstallsIt() {
		// With the test server offering code 2, name 1.1, the home screen shows an offer naming
		// 1.1.
		server.setLatestVersion(2, "1.1", "修复问题");
		MainMenu menu = home();
		AlertDialog offer = waitForAlert();
		assertTrue(shadowOf(offer).getMessage().toString().contains("1.1"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download finishes in the background and the install intent is started on the
		// application, so the test peeks without taking it until it appears and then takes it.
		waitUntil(() -> Intent.ACTION_VIEW.equals(action(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent points at the downloaded package file, which must not be empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void updateCheckSaysUpToDateWhenNoNewerVersion() {
		home();
		// With no newer version on the test server, the check ends with this toast.
		waitForToast("当前已是最新版本");
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainMenu menu = home();
		// The key event is handed to onKeyDown directly; the negative button closes the dialog and
		// the screen keeps running.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出程序吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> !dialog.isShowing());
		assertTrue(!menu.isFinishing());
	}

	@Test
	public void tilesOpenTheirScreensWhenLoggedOut() {
		MainMenu menu = home();
		assertTile(menu, R.id.read, Copy_Read_Activity.class);
		assertTile(menu, R.id.pai, CaptureActivity.class);
		assertTile(menu, R.id.liantong, Px_Activity.class);
		assertTravel(menu, R.id.card1, "1", "美食");
		assertTravel(menu, R.id.card, "2", "休闲");
		assertTravel(menu, R.id.card2, "3", "购物");
		assertTile(menu, R.id.app, Alvora_App.class);
		assertTile(menu, R.id.helper, Alvora_Helper.class);
		assertTile(menu, R.id.alvora, SettingMenu.class);
		// Logged out, the header's four views all lead to Alvora_Login.
		for (int id : new int[] { R.id.pass, R.id.fenxiang_txt, R.id.user_head, R.id.main_login }) {
			assertTile(menu, id, Alvora_Login.class);
		}
	}

	@Test
	public void headerOpensTheUsersScreensWhenLoggedIn() throws Exception {
		loggedIn("13900000003", "secret3");
		MainMenu menu = home();
		assertEquals("13900000003", ((TextView) menu.findViewById(R.id.main_login)).getText().toString());
		assertTile(menu, R.id.pass, MyPassPortActivity.class);
		assertTile(menu, R.id.fenxiang_txt, SendSMS.class);
		assertTile(menu, R.id.user_head, Alvora_PersonCenter.class);
		assertTile(menu, R.id.main_login, SettingMenu.class);
	}

	@Test
	public void homeWithFewerAdvertsFillsTheRestWithTheDefault() {
		server.keepAdverts(2);
		MainMenu menu = home();
		ViewFlipper flipper = (ViewFlipper) menu.findViewById(R.id.flipper);
		waitUntil(flipper::isFlipping);
		for (int i = 2; i < 4; i++) {
			android.widget.ImageView slot = (android.widget.ImageView) flipper.getChildAt(i);
			// With only 2 adverts served, slots 2 and 3 keep the default advert_img drawable.
			assertEquals(R.drawable.advert_img, shadowOf(slot.getDrawable()).getCreatedFromResId());
		}
		// The default slot is tapped first, and the intent checked after carries slot 1's title,
		// 周末休闲好去处.
		flipper.setDisplayedChild(3);
		flipper.performClick();
		flipper.setDisplayedChild(1);
		flipper.performClick();
		assertEquals("周末休闲好去处", next(menu).getStringExtra("title"));
	}

	private static MainMenu home() {
		ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
		controller.windowFocusChanged(true);
		// The sizes must be set before tests use the laid-out screen.
		assertTrue(ImgResource.SCREEN_WIDTH > 0);
		return controller.get();
	}

	private static void save(String phone, String pwd) {
		RuntimeEnvironment.getApplication().getSharedPreferences("scv", Context.MODE_PRIVATE).edit()
				.putString("name", phone).putString("password", pwd).commit();
	}

	private static String action(Intent intent) {
		// peekNextStartedActivity returns null until something starts, so this returns null rather
		// than failing.
		return intent == null ? null : intent.getAction();
	}

	private static void assertTile(MainMenu menu, int id, Class<?> screen) {
		menu.findViewById(id).performClick();
		assertOpens(menu, screen);
	}

	private static void assertTravel(MainMenu menu, int id, String type, String name) {
		menu.findViewById(id).performClick();
		Intent intent = next(menu);
		assertEquals(TravelList.class.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getStringExtra("type"));
		assertEquals(name, intent.getStringExtra("name"));
	}

	@Test
	public void splashGoesHomeWhenTheLoginReplyCannotBeRead() throws Exception {
		register("13900000004", "secret4");
		save("13900000004", "secret4");
		// An HTML reply and a result "0" with an empty data object both end on home with the
		// time-out toast and nobody logged in.
		server.setReply("login", "<html>503</html>");
		assertOpens(start(Splash.class), MainMenu.class);
		assertEquals(Constants.time_out, ShadowToast.getTextOfLatestToast());
		server.setReply("login", "{\"result\":\"0\",\"data\":[{}]}");
		ShadowToast.reset();
		assertOpens(start(Splash.class), MainMenu.class);
		assertEquals(Constants.time_out, ShadowToast.getTextOfLatestToast());
		assertEquals("", PUser.phone);
	}

	@Test
	public void splashGoesHomeWhenThePointsReplyCannotBeRead() throws Exception {
		register("13900000005", "secret5");
		save("13900000005", "secret5");
		// Here the login step has already set the phone before the points reply fails, so the user
		// stays logged in though the toast reports a time-out.
		server.setReply("integrate", "<html>503</html>");
		assertOpens(start(Splash.class), MainMenu.class);
		assertEquals(Constants.time_out, ShadowToast.getTextOfLatestToast());
		assertEquals("13900000005", PUser.phone);
	}
}
