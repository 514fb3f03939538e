/*
 * Shows the signed-in user's profile from the static PUser fields and lets the user replace the
 * head image or sign out. A new image comes from the camera or the gallery, is decoded to a
 * Bitmap, kept in PUser.uploadfile and posted as multipart form data on a worker thread. The
 * thread leaves its outcome in the what and nmsg fields and posts a message; the handler, on the
 * UI thread, closes the progress dialog and updates PUser and the image view or shows an error.
 */
package com.ralvomex.lv.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.Utils;
import com.image.cache.AsynImageLoader;
import com.ralvomex.alvora.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Alvora_PersonCenter extends Activity implements View.OnClickListener {
	//头像更换后为true，主界面据此重新加载头像
	public static boolean headimg_changed = false;
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	/**
	 * Preferences file whose "name" and "password" entries are removed on sign-out.
	 */
	private final String PREFERENCE_NAME = "scv";
	private Button reButton, exit;
	private ImageView headimg;
	private TextView nickname_value, sex_value, lv_value, phone_value, email_value;
	private AlertDialog photoDialog;
	private ProgressDialog Dialog;
	/**
	 * Set by UploadThread: 0 success, 1 rejected or unreadable reply, 10 request failed.
	 */
	private int what;
	/**
	 * The reply's "data" value; on success it becomes PUser.headimg and is loaded into the image
	 * view.
	 */
	private String nmsg;

	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is only shown when an upload starts, so every message here follows one.
			Dialog.dismiss();
			switch (msg.what) {
			case 0:
				PUser.headimg = nmsg;
				headimg_changed = true;
				new AsynImageLoader().showImageAsyn(headimg, PUser.headimg, 0);
				Toast.makeText(Alvora_PersonCenter.this, "头像上传成功",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(Alvora_PersonCenter.this, "头像上传失败",
						Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(Alvora_PersonCenter.this, Constants.time_out,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alvora_center);

		reButton = (Button) findViewById(R.id.reback_btn);
		reButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headimg = (ImageView) findViewById(R.id.headimg);
		nickname_value = (TextView) findViewById(R.id.nickname_value);
		sex_value = (TextView) findViewById(R.id.sex_value);
		lv_value = (TextView) findViewById(R.id.lv_value);
		phone_value = (TextView) findViewById(R.id.phone_value);
		email_value = (TextView) findViewById(R.id.email_value);
		exit = (Button) findViewById(R.id.exit);
		exit.setOnClickListener(this);
		findViewById(R.id.set_head_img).setOnClickListener(this);
		findViewById(R.id.lv).setOnClickListener(this);

		// Skips loading when no image address is stored, including the literal text "null".
		if (!PUser.headimg.equals("") && !PUser.headimg.equals("null")) {
			new AsynImageLoader().showImageAsyn(headimg, PUser.headimg, 0);
		}
	}

	/**
	 * Refreshed on every resume, not only on create, so changes to PUser made while this screen
	 * was hidden appear on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		nickname_value.setText(PUser.nickname);
		sex_value.setText(PUser.sex);
		lv_value.setText(PUser.level);
		phone_value.setText(PUser.phone);
		email_value.setText(PUser.email);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_head_img:
			showPhotoDialog();
			break;
		case R.id.lv:
			startActivity(new Intent(this, Jf_Info.class));
			break;
		case R.id.exit:
			// Sign-out empties these user fields in memory and drops the saved login, then closes
			// the screen.
			PUser.phone = "";
			PUser.pwd = "";
			PUser.qrcode_url = "";
			PUser.headimg = "";
			PUser.nickname = "";
			PUser.sex = "";
			PUser.email = "";
			PUser.level = "";
			SharedPreferences.Editor editor = getSharedPreferences(
					PREFERENCE_NAME, MODE_PRIVATE).edit();
			editor.remove("name");
			editor.remove("password");
			editor.commit();
			finish();
			break;
		default:
			break;
		}
	}

	private void showPhotoDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
		// A new dialog is built on each tap; each button dismisses it before acting.
		photoDialog = new AlertDialog.Builder(this).setView(view).create();
		view.findViewById(R.id.btn_take_photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						photoDialog.dismiss();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, TAKE_PHOTO);
					}
				});
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						photoDialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, PICK_PHOTO);
					}
				});
		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						photoDialog.dismiss();
					}
				});
		photoDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker, or one returning no Intent, leaves everything as it was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == TAKE_PHOTO) {
			// With no output location in the request, the camera app returns only a small
			// thumbnail Bitmap in the "data" extra.
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == PICK_PHOTO) {
			Uri uri = data.getData();
			try {
				// A failure to open or decode the chosen image leaves bitmap null, and the check
				// below then ends the method quietly.
				InputStream in = getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bitmap == null) {
			return;
		}
		PUser.uploadfile = bitmap;
		// The file name joins phone and current milliseconds: phone 123 at 456 ms gives
		// 123_456.jpg.
		PUser.imagename = PUser.phone + "_" + System.currentTimeMillis() + ".jpg";
		// Without a network the image stays in PUser.uploadfile but nothing is sent.
		if (!Utils.checkNetWork(this)) {
			Toast.makeText(this, "网络连接失败，请检查网络设置！", Toast.LENGTH_LONG).show();
		} else {
			Thread thread = new Thread(new UploadThread());
			// The dialog is cancelable, but cancelling only hides it; the upload runs on and the
			// handler still reports the result.
			Dialog = ProgressDialog.show(this, "请等待", "头像上传中，请等待...", true, true);
			thread.start();
		}
	}

	class UploadThread implements Runnable {
		@Override
		public void run() {
			String response = uploadHead();
			if ("error".equals(response)) {
				what = 10;
			} else {
				try {
					JSONObject mObject = new JSONObject(response);
					String result = mObject.getString("result");
					// "data" is read before "result" is checked, so a reply without "data" counts
					// as a failure (1) even when result is "0".
					nmsg = mObject.getString("data");
					if (result.equals("0")) {
						what = 0;
					} else {
						what = 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					what = 1;
				}
			}
			handle.sendEmptyMessage(what);
		}
	}

	//以multipart/form-data方式上传头像：phone、phonetype和文件uploadfile
	private String uploadHead() {
		// Example: at 12345 ms the boundary is ----alvora12345, each part opens with
		// ------alvora12345 and the body ends with ------alvora12345--.
		String boundary = "----alvora" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			ByteArrayOutputStream img = new ByteArrayOutputStream();
			// The whole JPEG at quality 90 is built in memory before connecting, so encoding
			// finishes before any request is made.
			PUser.uploadfile.compress(Bitmap.CompressFormat.JPEG, 90, img);

			conn = (HttpURLConnection) new URL(Constants.image_url).openConnection();
			// Connect timeout 10 s and read timeout 20 s, set here rather than taken from
			// UrlConnect.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			writeField(out, boundary, "phone", PUser.phone);
			writeField(out, boundary, "phonetype", Constants.phone_type);
			// The file part carries the generated image name and declares image/jpeg, matching the
			// JPEG bytes written next.
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"uploadfile\"; filename=\""
					+ PUser.imagename + "\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			out.write(img.toByteArray());
			// The closing boundary ends with two extra dashes, marking the last part.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Any exception, from compression, connection or writing, turns into "error", which
			// UploadThread maps to 10.
			return UrlConnect.reply(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void writeField(OutputStream out, String boundary, String name,
			String value) throws IOException {
		// The value is written as it is, with no escaping; a null value becomes the text "null"
		// through string concatenation.
		out.write(("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ value + "\r\n").getBytes("UTF-8"));
	}
}
