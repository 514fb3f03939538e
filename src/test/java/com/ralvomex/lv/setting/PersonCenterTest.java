/*
 * Robolectric tests of Alvora_PersonCenter against the test server that AppTest starts before each
 * test. Each test logs a user in through loggedIn, starts the screen and drives it through its
 * views. Avatar uploads are exercised by answering the camera or gallery request with
 * receiveResult, then checking the bytes the server stored and the bitmap the screen shows.
 * Sign-out is checked by its effect on PUser and on the "scv" preferences. The helper methods
 * build test bitmaps, read what an ImageView shows and open the photo dialog.
 */
package com.ralvomex.lv.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvora.info.PUser;
import com.ralvomex.alvora.MainMenu;
import com.ralvomex.alvora.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import testing.AppTest;

/** The person centre, its avatar upload, points row and sign-out. */
public class PersonCenterTest extends AppTest {

	/**
	 * Builds a solid-colour bitmap of the given size; the tests tell uploads apart only by width
	 * (48 from the camera, 30 from the gallery).
	 */
	static Bitmap photo(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 40, 40));
		return b;
	}

	/** The bitmap an ImageView shows, or null. */
	static Bitmap shown(ImageView v) {
		// Returns null for anything but a BitmapDrawable, so the waitUntil lambdas can keep
		// polling while the image is still loading.
		Drawable d = v.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** Taps set_head_img, then the dialog's button, and returns the host app's request. */
	private static IntentForResult choose(Activity a, int button) {
		a.findViewById(R.id.set_head_img).performClick();
		waitForAlert().findViewById(button).performClick();
		// Takes the recorded request off Robolectric's queue, so each call needs a fresh tap on
		// set_head_img.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	@Test
	public void showsTheUserAndTheUploadedHeadAfterATakenPhoto() throws Exception {
		// loggedIn fills only phone, pwd, qrcode_url, headimg and level, so the next three profile
		// fields are set by hand.
		loggedIn("13800000001", "secret1");
		PUser.nickname = "小王";
		PUser.sex = "男";
		PUser.email = "w@example.com";
		// MainMenu is set up first so it can be restarted later, showing whether the home screen
		// picks up the new head image.
		ActivityController<MainMenu> home = Robolectric.buildActivity(MainMenu.class).setup();
		waitForToast("当前已是最新版本");
		// Clears the version toast so the later waitForToast for the upload cannot be satisfied by
		// it.
		ShadowToast.reset();
		home.pause().stop();
		Alvora_PersonCenter center = start(Alvora_PersonCenter.class);
		assertEquals("小王", ((TextView) center.findViewById(R.id.nickname_value)).getText().toString());
		assertEquals("男", ((TextView) center.findViewById(R.id.sex_value)).getText().toString());
		// The expected level is the one the server's login reply left in PUser.level.
		assertEquals("100", ((TextView) center.findViewById(R.id.lv_value)).getText().toString());
		assertEquals("13800000001", ((TextView) center.findViewById(R.id.phone_value)).getText().toString());
		assertEquals("w@example.com", ((TextView) center.findViewById(R.id.email_value)).getText().toString());

		IntentForResult camera = choose(center, R.id.btn_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera result carries the picture as a Bitmap in the "data" extra, as an
		// ACTION_IMAGE_CAPTURE thumbnail does.
		shadowOf(center).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", photo(48, 32)));
		waitForToast("头像上传成功");
		byte[] stored = server.headImage("13800000001");
		assertNotNull(stored);
		// Decoding the stored bytes and finding width 48 shows that the server received the taken
		// picture at its own size.
		assertEquals(48, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
		assertTrue(PUser.headimg, PUser.headimg.startsWith(server.url()));
		// AppTest resets this static flag before every test, so true here can only come from this
		// upload.
		assertTrue(Alvora_PersonCenter.headimg_changed);
		ImageView head = (ImageView) center.findViewById(R.id.headimg);
		waitUntil(() -> shown(head) != null && shown(head).getWidth() == 48);

		// Returning to home runs its restart, start and resume callbacks; user_head must then load
		// the 48-wide image.
		home.restart().start().resume();
		ImageView userHead = (ImageView) home.get().findViewById(R.id.user_head);
		waitUntil(() -> shown(userHead) != null && shown(userHead).getWidth() == 48);
	}

	@Test
	public void aPickedPhotoIsUploadedAndACancelledOneIsNot() throws Exception {
		loggedIn("13800000001", "secret1");
		Alvora_PersonCenter center = start(Alvora_PersonCenter.class);
		IntentForResult gallery = choose(center, R.id.btn_pick_photo);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		// A cancelled pick carries no data; one idle pass lets any posted work run before checking
		// that nothing reached the server.
		shadowOf(center).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, server.headImage("13800000001"));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo(30, 20).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The shadow content resolver serves these PNG bytes of a 30×20 bitmap when the app opens
		// the picked uri.
		shadowOf(center.getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream(png.toByteArray()));
		gallery = choose(center, R.id.btn_pick_photo);
		shadowOf(center).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		waitForToast("头像上传成功");
		byte[] stored = server.headImage("13800000001");
		assertEquals(30, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
		// A second instance of the screen must show the 30-wide head on creation, not only the
		// instance that uploaded it.
		ImageView head = (ImageView) start(Alvora_PersonCenter.class).findViewById(R.id.headimg);
		waitUntil(() -> shown(head) != null && shown(head).getWidth() == 30);
	}

	@Test
	public void pointsRowOpensTheRulesAndExitSignsOut() throws Exception {
		loggedIn("13800000001", "secret1");
		Alvora_PersonCenter center = start(Alvora_PersonCenter.class);
		// The preferences are filled so the exit step can show they are cleared.
		center.getSharedPreferences("scv", Activity.MODE_PRIVATE).edit().putString("name", "13800000001")
				.putString("password", "secret1").commit();
		center.findViewById(R.id.lv).performClick();
		assertOpens(center, Jf_Info.class);
		center.findViewById(R.id.exit).performClick();
		// Exit finishes the screen and empties the four PUser fields and every key in "scv".
		assertTrue(center.isFinishing());
		assertEquals("", PUser.phone);
		assertEquals("", PUser.pwd);
		assertEquals("", PUser.level);
		assertEquals("", PUser.qrcode_url);
		assertTrue(center.getSharedPreferences("scv", Activity.MODE_PRIVATE).getAll().isEmpty());
	}
}
