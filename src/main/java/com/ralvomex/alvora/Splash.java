/*
 * Shows a welcome image fading in over two seconds, then either opens MainMenu directly or, when a
 * saved phone and password exist and the network is up, logs in automatically first. The login
 * request is AES-encrypted and posted on a background thread. That thread stores its outcome in
 * the shared fields what and nmsg and posts the code to handle on the main thread. Code 0 fills
 * the static PUser fields and starts a second thread for the integrate request, whose result
 * arrives the same way. Codes 1, 2 and 10 each open MainMenu and finish this activity.
 */
package com.ralvomex.alvora;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.alvora.uitil.StringUtils;
import com.alvora.uitil.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页面
 */
public class Splash extends Activity {
	private ProgressDialog Dialog;
	/**
	 * Code passed from the worker threads to handle: 0 means login accepted, 1 shows nmsg then
	 * opens the menu, 2 only opens the menu, and 10 reports a network or parse failure as a
	 * timeout.
	 */
	private int what;
	private String para;
	/**
	 * The "data" string of the last server reply: after a successful login it holds JSON array
	 * text that handle parses, otherwise it is shown as a toast.
	 */
	private String nmsg;
	private String phone;
	private String pwd;
	private String integrate_para;
	private final String PREFERENCE_NAME = "scv";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		// Missing keys default to empty strings, which makes the animation end go straight to
		// MainMenu without logging in.
		SharedPreferences sPreferences = getSharedPreferences(PREFERENCE_NAME,
				MODE_PRIVATE);
		phone = sPreferences.getString("name", "");
		pwd = sPreferences.getString("password", "");

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(2000);
		findViewById(R.id.ImageView01).startAnimation(alphaAnimation);
		// All navigation is driven from the end callback, so nothing leaves this screen before the
		// two-second fade finishes.
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(pwd)) {
					Intent intent = new Intent(Splash.this, MainMenu.class);
					startActivity(intent);
					Splash.this.finish();
				} else {
					// 判断网络是否连接
					boolean isNetWork = Utils.checkNetWork(Splash.this);
					if (!isNetWork) {
						Toast.makeText(Splash.this, "网络连接失败，请检查网络设置！",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent(Splash.this, MainMenu.class);
						startActivity(intent);
						Splash.this.finish();
					} else {
						JSONObject msgObject = new JSONObject();
						try {
							msgObject.put("action", "login");
							msgObject.put("phone", phone);
							msgObject.put("phonetype", Constants.phone_type);
							msgObject.put("pwd", pwd);
							// The body is a single form field "para" carrying the encrypted JSON;
							// if building or encrypting throws, the exception is only printed and
							// no request is sent.
							para = "para="
									+ AES.encrypt(Constants.key, Constants.iv,
											msgObject.toString());
							Thread thread = new Thread(new LoginThread());
							thread.start();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {

			}
		});
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may show
	 * toasts and start activities.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// Every array element overwrites the same static PUser fields, so the last one
					// wins, and each element starts its own integrate thread.
					JSONArray mArray = new JSONArray(nmsg);
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject obj = mArray.optJSONObject(i);
						PUser.phone = obj.getString("phone");
						// The password comes from the saved preferences, not from the reply.
						PUser.pwd = pwd;
						PUser.qrcode_url = obj.getString("qrcodeurl");
						PUser.headimg = obj.getString("headimg");
						PUser.nickname = obj.getString("nickname");
						if (StringUtils.isEmpty(PUser.nickname)) {
							PUser.nickname = "";
						}
						PUser.sex = obj.getString("sex");
						if (StringUtils.isEmpty(PUser.sex)) {
							PUser.sex = "";
						}
						PUser.email = obj.getString("email");
						if (StringUtils.isEmpty(PUser.email)) {
							PUser.email = "";
						}
						PUser.level = obj.getString("level");
						if (StringUtils.isEmpty(PUser.level)) {
							PUser.level = "";
						}
						JSONObject msgObject = new JSONObject();
						try {
							msgObject.put("action", "integrate");
							msgObject.put("phone", obj.getString("phone"));
							msgObject.put("phonetype", Constants.phone_type);
							msgObject.put("id", "2");
							msgObject.put("type", "0");
							integrate_para = "para="
									+ AES.encrypt(Constants.key, Constants.iv,
											msgObject.toString());
							Thread thread = new Thread(new Inte_login());
							thread.start();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					// Malformed login data takes the same path as a network failure.
					sendEmptyMessage(10);
					e.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(Splash.this, nmsg, Toast.LENGTH_LONG).show();
				Intent intent = new Intent(Splash.this, MainMenu.class);
				startActivity(intent);
				Splash.this.finish();
				break;
			case 2:
				Intent intent2 = new Intent(Splash.this, MainMenu.class);
				startActivity(intent2);
				Splash.this.finish();
				break;
			case 10:
				Toast.makeText(Splash.this, Constants.time_out,
						Toast.LENGTH_LONG).show();
				Intent intent3 = new Intent(Splash.this, MainMenu.class);
				startActivity(intent3);
				Splash.this.finish();
				break;
			default:
				break;
			}
		};
	};

	class LoginThread implements Runnable {

		@Override
		public void run() {
			String str = UrlConnect.postUrlData(Constants.new_url, para);
			// postUrlData signals a failed request by returning the literal "error".
			if ("error".equals(str)) {
				what = 10;
			} else {
				try {
					JSONObject mObject = new JSONObject(str);
					String home_result = mObject.getString("result");
					String home_msg = mObject.getString("data");
					// Only result "0" counts as success; any other result sends its data text to
					// be shown via code 1.
					if (home_result.equals("0")) {
						what = 0;
						nmsg = home_msg;
					} else {
						what = 1;
						nmsg = home_msg;
					}
				} catch (JSONException e) {
					what = 10;
					e.printStackTrace();
				}
			}
			// what and nmsg are written before the message is sent, so handle reads this thread's
			// values.
			handle.sendEmptyMessage(what);
		}
	}

	class Inte_login implements Runnable {

		@Override
		public void run() {
			String str = UrlConnect.postUrlData(Constants.new_url, integrate_para);
			if ("error".equals(str)) {
				what = 10;
			} else {
				try {
					JSONObject mObject = new JSONObject(str);
					String home_result = mObject.getString("result");
					String home_msg = mObject.getString("data");
					if (home_result.equals("0")) {
						// On success the "integrate" value replaces PUser.level and code 1 shows
						// the data text; any other result opens the menu silently via code 2.
						String home_inte = mObject.getString("integrate");
						what = 1;
						nmsg = home_msg;
						PUser.level = home_inte;
					} else {
						what = 2;
						nmsg = home_msg;
					}
				} catch (JSONException e) {
					what = 10;
					e.printStackTrace();
				}
			}
			handle.sendEmptyMessage(what);
		}
	}
}
