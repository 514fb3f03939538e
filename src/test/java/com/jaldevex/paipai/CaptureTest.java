/*
 * Tests the QR scan path end to end. It feeds synthetic camera frames to CaptureActivity, hands
 * the decoded text to Alvora_Pai as "wap_url", and follows that to the Alvora_Card it opens. frame
 * and scan build that path, and the tests reuse scan for a known and an unknown card id. Two
 * further tests cover MyTextView opening only the touched link, and Alvora_Pai closing when the
 * server's reply cannot be read.
 */
package com.jaldevex.paipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alvora.info.Constants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralvomex.alvora.R;
import com.ralvomex.lv.card.Alvora_Card;
import com.ralvomex.lv.card.BusinessCard_Bean;
import com.ralvomex.lv.pai.Alvora_Pai;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import testing.AppTest;

/** 扫一扫 reads a card's QR code from the camera preview and opens that card. */
public class CaptureTest extends AppTest {

	/** A 640x480 NV21 preview frame: white, with the QR code of text in the middle (or nothing). */
	static byte[] frame(String text) throws Exception {
		// NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane, so a
		// 640x480 frame is 640*480*3/2 = 460800 bytes.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// Filling every byte with 255 makes the luma plane read as white, so only the pixels
		// cleared below form dark modules.
		Arrays.fill(nv21, (byte) 255);
		if (text != null) {
			// The code is rendered as a 400x400 matrix, which fits inside the 480-row frame.
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
			for (int y = 0; y < 400; y++) {
				for (int x = 0; x < 400; x++) {
					if (qr.get(x, y)) {
						// Only the luma plane is written, in row-major order at y*640+x; the
						// offsets centre the square: (480-400)/2 = 40 rows down and (640-400)/2 =
						// 120 columns across.
						nv21[(y + 40) * 640 + x + 120] = 0;
					}
				}
			}
		}
		return nv21;
	}

	static Intent scan(String text) throws Exception {
		CaptureActivity capture = start(CaptureActivity.class, new Intent());
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// A blank frame goes first to show that a frame with no code starts nothing and leaves the
		// capture screen open.
		shadowOf(camera).invokePreviewCallback(frame(null));
		assertNull(shadowOf(capture).getNextStartedActivity());
		assertFalse(capture.isFinishing());
		// The frame with the code must start Alvora_Pai carrying the exact decoded text, and the
		// capture screen must finish.
		shadowOf(camera).invokePreviewCallback(frame(text));
		Intent pai = next(capture);
		assertEquals(Alvora_Pai.class.getName(), pai.getComponent().getClassName());
		assertEquals(text, pai.getStringExtra("wap_url"));
		assertTrue(capture.isFinishing());
		return pai;
	}

	@Test
	public void cardsCodeOpensTheCard() throws Exception {
		// Card id 1003 behind the self_card prefix is one the test server knows, so Alvora_Pai
		// passes its bean on to Alvora_Card.
		Alvora_Pai pai = start(Alvora_Pai.class, scan(Constants.self_card + "1003"));
		Intent opened = next(pai);
		assertEquals(Alvora_Card.class.getName(), opened.getComponent().getClassName());
		assertEquals("绿茵阁西餐厅", ((BusinessCard_Bean) opened.getSerializableExtra("BusinessCard_Bean")).getCompany_name());
		Alvora_Card card = start(Alvora_Card.class, opened);
		// This checks that the company name from the bean is what the card screen itself shows.
		assertEquals("绿茵阁西餐厅", ((android.widget.TextView) card.findViewById(R.id.company_name)).getText().toString());
	}

	@Test
	public void unknownCodeGetsTheServersMessage() throws Exception {
		// Id 9999 is unknown to the server, so the scan ends in the server's not-found toast
		// instead of a card.
		start(Alvora_Pai.class, scan(Constants.self_card + "9999"));
		waitForToast("未找到该商家");
	}

	@Test
	public void linkTextOpensTheTouchedLinkOnly() {
		MyTextView text = new MyTextView(RuntimeEnvironment.getApplication(), null);
		text.setText(Html.fromHtml("<a href=\"http://a.example/1\">one</a> and <a href=\"http://a.example/2\">two</a>"),
				TextView.BufferType.SPANNABLE);
		// The view is measured at an exact width of 600 with an unbounded height and then laid
		// out, so getLayout has line positions to aim the touch with.
		text.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		text.layout(0, 0, 600, text.getMeasuredHeight());
		Layout layout = text.getLayout();
		// x is taken one character into "two" and y is half of the first line's bottom, so the
		// touch falls inside the second link and nowhere near the first.
		float x = layout.getPrimaryHorizontal(text.getText().toString().indexOf("two") + 1);
		long t = SystemClock.uptimeMillis();
		text.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, layout.getLineBottom(0) / 2f, 0));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://a.example/2", opened.getDataString());
		// A second empty poll shows that exactly one activity was started, for the touched link
		// only.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void unreadableReplyClosesTheScanResult() throws Exception {
		// An HTML error page in place of the expected reply makes Alvora_Pai show the time-out
		// toast and finish.
		server.setReply("wapurl_search", "<html>503</html>");
		Alvora_Pai pai = start(Alvora_Pai.class, new Intent().putExtra("wap_url", Constants.self_card + "1003"));
		waitForToast(Constants.time_out);
		assertTrue(pai.isFinishing());
	}
}
