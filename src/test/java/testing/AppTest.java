package testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.ralvomex.alvora.Copy_Read_Activity;
import com.ralvomex.lv.card.Alvora_Card;
import com.ralvomex.lv.setting.Alvora_PersonCenter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Base of the app's tests: a fresh stand-in server for each test, the app pointed at it, no user logged in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start("0123456789abcdef", "fedcba9876543210");
		server.pointApp();
		PUser.phone = PUser.pwd = PUser.qrcode_url = PUser.headimg = "";
		PUser.nickname = PUser.sex = PUser.email = PUser.level = "";
		// flags the app keeps for the whole process; a new process starts with them false
		Copy_Read_Activity.CHANGE = Copy_Read_Activity.CHANGE_FIRST = false;
		Alvora_Card.guanzhu = false;
		Alvora_PersonCenter.headimg_changed = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets worker threads run and the main looper handle what they posted, until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		fail("condition not reached");
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The screen the activity opened next, waiting for it. */
	protected static Intent next(Activity activity) {
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void assertOpens(Activity activity, Class<?> screen) {
		Intent intent = next(activity);
		assertNotNull(intent.getComponent());
		if (!screen.getName().equals(intent.getComponent().getClassName())) {
			fail("opened " + intent.getComponent().getClassName() + ", not " + screen.getName());
		}
	}

	protected static String waitForToast() {
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the view and waits for the toast it brings. */
	protected static String tap(Activity activity, int id) {
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		return waitForToast();
	}

	/** Waits until a toast with this text has been shown (other toasts may come before or after it). */
	protected static void waitForToast(String text) {
		waitUntil(() -> ShadowToast.showedToast(text));
	}

	protected static AlertDialog waitForAlert() {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Sends one action to the stand-in the way the app does, and returns the reply. */
	protected static JSONObject post(JSONObject request) throws Exception {
		String reply = UrlConnect.postUrlData(Constants.new_url,
				"para=" + AES.encrypt(Constants.key, Constants.iv, request.toString()));
		return new JSONObject(reply);
	}

	/** Registers a user on the stand-in through code_regist and regist. */
	protected static void register(String phone, String pwd) throws Exception {
		String sent = post(new JSONObject().put("action", "code_regist").put("phone", phone)
				.put("phonetype", "1")).getString("data");
		String code = sent.substring(sent.lastIndexOf('：') + 1);
		JSONObject reply = post(new JSONObject().put("action", "regist").put("phone", phone)
				.put("pwd", pwd).put("validcode", code).put("phonetype", "1"));
		if (!"0".equals(reply.getString("result"))) {
			fail("regist: " + reply);
		}
	}

	/** Registers a user and logs them in as the app's login screens leave PUser. */
	protected static void loggedIn(String phone, String pwd) throws Exception {
		register(phone, pwd);
		JSONObject user = post(new JSONObject().put("action", "login").put("phone", phone).put("pwd", pwd)
				.put("phonetype", "1")).getJSONArray("data").getJSONObject(0);
		PUser.phone = phone;
		PUser.pwd = pwd;
		PUser.qrcode_url = user.getString("qrcodeurl");
		PUser.headimg = user.getString("headimg");
		PUser.level = user.getString("level");
	}
}
