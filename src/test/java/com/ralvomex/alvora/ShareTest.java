/*
 * Tests SendSMS, which sends an invitation holding the logged-in user's phone. Sending first
 * reports the share to the test server for 10 points, and only then sends the SMS. A number that
 * is not eleven digits sends nothing, and neither does an unreadable server reply. A number can be
 * picked from the contacts, which the Contacts provider answers, and MyPassPortActivity shows the
 * QR code and opens settings and coupons. Each share resets the recorded SMS and toasts first, so
 * a check sees only what happened after that point.
 */
package com.ralvomex.alvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.image.cache.PicUtil;
import com.ralvomex.lv.setting.Alvora_PersonCenter;
import com.ralvomex.pepe.coupons.Coupons_Business_Info_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import testing.AppTest;

/** Sharing the app by SMS for points, and the passport screen. */
public class ShareTest extends AppTest {

	/** The phone's contacts, as the contacts picker's result is read back: contact 7 with one number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Two kinds of query are answered. The phone-number URI gets one number, only when the
		 * selection names contact 7, and an empty cursor otherwise. Any other URI gets a single
		 * contact row, id 7 named 老李, so a picked contact URI ending in 7 resolves to 13911112222.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				// Spaces are dropped first so both "contact_id = 7" and "contact_id=7" match.
				if (selection.replace(" ", "").equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=7")) {
					cursor.addRow(new Object[] { "13911112222" });
				}
				return cursor;
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.PhoneLookup.DISPLAY_NAME });
			cursor.addRow(new Object[] { "7", "老李" });
			return cursor;
		}

		/**
		 * onCreate returns true so the provider registers; the write operations are no-ops.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static ShadowSmsManager sms() {
		// The shadow of the default SmsManager records the last text message sent, which the tests
		// read back.
		return shadowOf(SmsManager.getDefault());
	}

	/** Opens SendSMS as MainMenu's share button does, with the number typed (or none). */
	private static SendSMS share(String number) {
		// The recorded message is cleared first, so the null checks below speak only of this test.
		sms().clearLastSentTextMessageParams();
		SendSMS send = start(SendSMS.class);
		if (number != null) {
			((EditText) send.findViewById(R.id.myEditText1)).setText(number);
		}
		// Toasts raised while the screen opens are dropped, so waits below see only toasts from
		// sending.
		ShadowToast.reset();
		return send;
	}

	@Test
	public void sharingToATypedNumberGivesPointsAndSendsTheInvitation() throws Exception {
		loggedIn("13800000001", "secret1");
		SendSMS send = share("13911112222");
		String invitation = ((EditText) send.findViewById(R.id.myEditText2)).getText().toString();
		// The invitation is passed as the failure message so a mismatch shows the whole text.
		assertTrue(invitation, invitation.contains("13800000001"));
		send.findViewById(R.id.myButton1).performClick();
		waitForToast("分享成功,赠送您10积分！");
		// Both the server's points and PUser.level read 110 after the 10-point share bonus, so
		// level holds the refreshed point total.
		assertEquals(110, server.points("13800000001"));
		assertEquals("110", PUser.level);
		assertEquals("13911112222", server.lastShare());
		assertEquals("13911112222", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(invitation, sms().getLastSentTextMessageParams().getText());
	}

	@Test
	public void aNumberThatIsNotElevenDigitsSendsNothing() throws Exception {
		loggedIn("13800000001", "secret1");
		// Seven digits fail the eleven-digit check before any request or SMS.
		SendSMS send = share("1391111");
		send.findViewById(R.id.myButton1).performClick();
		waitUntil(() -> "请正确输入手机号码！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(sms().getLastSentTextMessageParams());
	}

	@Test
	public void anUnreadableShareReplySendsNothing() throws Exception {
		loggedIn("13800000001", "secret1");
		// An HTML reply to share_software cannot be parsed, so the screen reports
		// Constants.time_out and the SMS is not sent.
		server.setReply("share_software", "<html>503</html>");
		SendSMS send = share("13911112222");
		assertEquals(Constants.time_out, tap(send, R.id.myButton1));
		assertNull(sms().getLastSentTextMessageParams());
	}

	@Test
	public void aNumberPickedFromTheContactsFillsTheField() throws Exception {
		loggedIn("13800000001", "secret1");
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		SendSMS send = share(null);
		send.findViewById(R.id.mButton2).performClick();
		IntentForResult picker = shadowOf(send).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
		// The picker's result carries the URI of contact 7, which the provider above resolves to
		// its one number.
		shadowOf(send).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("13911112222", ((EditText) send.findViewById(R.id.myEditText1)).getText().toString());
		send.findViewById(R.id.myButton1).performClick();
		waitForToast("分享成功,赠送您10积分！");
		assertEquals("13911112222", sms().getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void passportShowsTheQrCodeAndOpensSettingsAndCoupons() throws Exception {
		loggedIn("13800000001", "secret1");
		MyPassPortActivity pass = start(MyPassPortActivity.class);
		ImageView qr = (ImageView) pass.findViewById(R.id.image_erweima);
		// The same URL is fetched here, and sameAs compares pixels, so the view must show exactly
		// the image the server gives.
		Bitmap served = PicUtil.getbitmap(PUser.qrcode_url);
		waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) qr.getDrawable()).getBitmap().sameAs(served));
		pass.findViewById(R.id.setting).performClick();
		assertOpens(pass, Alvora_PersonCenter.class);
		pass.findViewById(R.id.btn_coupons).performClick();
		assertOpens(pass, Coupons_Business_Info_Activity.class);
	}
}
