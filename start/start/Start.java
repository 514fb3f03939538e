/*
 * Runs the app once as a phone would, outside the test suite. main hands the Phone class to JUnit
 * so that Robolectric's runner provides the Android environment. Phone.run starts the server with
 * a fresh key and IV, launches the manifest's launcher activity and follows the screen it opens.
 * It then waits on the home screen for the flipper and a dialog or toast, and prints the texts
 * shown. The server is stopped in a finally block whether or not a step fails.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralvomex.alvora.R;

import java.security.SecureRandom;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * The start: does what the phone would do for this app, and no more. It starts the stand-in
 * server, points the app at it, launches the manifest's launcher activity under Robolectric,
 * follows the screen it opens to the home screen and prints what that screen shows.
 * Run by the README's start command; it is not a test.
 */
public class Start {

	public static void main(String[] args) {
		// Running through JUnitCore is what lets Robolectric set up the Android classes; the
		// process exit code is 0 only if run succeeded.
		Result result = new JUnitCore().run(Phone.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Phone {
		@Test
		public void run() throws Exception {
			// Each run gets its own random 16-character key and IV for the server.
			String key = randomKey(), iv = randomKey();
			StandInServer server = StandInServer.start(key, iv);
			server.pointApp();
			try {
				Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
						.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
				// The activity class is loaded by the name in the launch intent, so no launcher
				// class is named in this code.
				Activity first = Robolectric.buildActivity(
						Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
				Intent next = waitForNext(first);
				System.out.println("launched " + first.getClass().getSimpleName() + ", which opened "
						+ next.getComponent().getShortClassName());
				ActivityController<? extends Activity> home = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
				// Delivers window focus to the home screen, which setup() alone does not do.
				home.windowFocusChanged(true);
				Activity menu = home.get();
				ViewFlipper flipper = (ViewFlipper) menu.findViewById(R.id.flipper);
				// At most 200 rounds of 100 ms (about 20 s), stopping early once the flipper is
				// flipping and a dialog or toast has appeared; after the limit it goes on and
				// prints whatever is there.
				for (int i = 0; i < 200 && !(flipper.isFlipping() && (ShadowDialog.getLatestDialog() != null
						|| ShadowToast.getLatestToast() != null)); i++) {
					idle(100);
				}
				System.out.println("home screen: " + menu.getClass().getSimpleName());
				System.out.println("login text: " + ((TextView) menu.findViewById(R.id.main_login)).getText());
				StringBuilder tiles = new StringBuilder();
				for (int id : new int[] { R.id.read, R.id.pai, R.id.liantong, R.id.card1, R.id.card, R.id.card2,
						R.id.pass, R.id.app, R.id.helper }) {
					tiles.append(texts(menu.findViewById(id))).append(" | ");
				}
				System.out.println("tiles: " + tiles);
				if (flipper.isFlipping()) {
					// Shows each advert in turn and clicks it; getNextStartedActivity removes each
					// started intent, so every round reads the intent started by its own click.
					for (int i = 0; i < flipper.getChildCount(); i++) {
						flipper.setDisplayedChild(i);
						flipper.performClick();
						Intent advert = shadowOf(menu).getNextStartedActivity();
						System.out.println("advert " + (i + 1) + ": " + advert.getStringExtra("title"));
					}
				}
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) {
					System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
				}
				if (ShadowToast.getLatestToast() != null) {
					System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
				}
			} finally {
				server.stop();
			}
		}

		/**
		 * Polls 200 times at 100 ms; peek leaves the intent queued until one is found, then get
		 * removes and returns it. If none appears, it fails with the activity's name.
		 */
		private static Intent waitForNext(Activity activity) throws InterruptedException {
			for (int i = 0; i < 200; i++) {
				Intent next = shadowOf(activity).peekNextStartedActivity();
				if (next != null) {
					return shadowOf(activity).getNextStartedActivity();
				}
				idle(100);
			}
			throw new IllegalStateException(activity.getClass().getSimpleName() + " opened no screen");
		}

		private static void idle(long millis) throws InterruptedException {
			// The real sleep gives worker threads time to run; idleFor then moves the paused main
			// looper's clock forward by the same amount, so delayed posts fall due.
			Thread.sleep(millis);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		}

		private static String texts(View view) {
			// A TextView, including a Button, returns its own text without looking inside.
			if (view instanceof TextView) {
				return ((TextView) view).getText().toString();
			}
			StringBuilder out = new StringBuilder();
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					String text = texts(group.getChildAt(i));
					if (text.length() > 0) {
						// Joins non-empty texts depth-first with single spaces; for example, a
						// group holding "A", an empty TextView and a subgroup holding "B" gives "A
						// B".
						out.append(out.length() > 0 ? " " : "").append(text);
					}
				}
			}
			return out.toString();
		}

		private static String randomKey() {
			String hex = "0123456789abcdef";
			SecureRandom random = new SecureRandom();
			StringBuilder key = new StringBuilder();
			// 16 characters, each drawn uniformly from the 16 hex digits.
			for (int i = 0; i < 16; i++) {
				key.append(hex.charAt(random.nextInt(16)));
			}
			return key.toString();
		}
	}
}
