/*
 * Shows one coupon passed in the launching intent and lets a logged-in user collect it. onCreate
 * fills the title, image, validity dates, limit text and HTML body from the coupon bean. The body
 * is rendered on a worker thread because imgGetter fetches its pictures over the network. Pressing
 * collect either opens the login screen or calls json_collect_Request, which stores the encrypted
 * request in collect_para, shows a progress dialog and starts UpdateStatusThread. That thread
 * posts to the server and reports back through handle with code 0, 9 or 10, and handle dismisses
 * the dialog before showing the outcome.
 */
package com.ralvomex.alvora;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.image.cache.AsynImageLoader;
import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.ralvomex.lv.card.MyElectronicCoupon_Bean;
import com.ralvomex.lv.login.Alvora_Login;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * 优惠券详情
 * 
 */
@TargetApi(9)
public class MyCouponsDetail extends Activity {
	private MyElectronicCoupon_Bean myElectronicCoupon_Bean;
	Button leftbt;
	private Button collect;
	private ImageView pri_img;
	private TextView pri_title;
	private TextView pri_btime;
	private TextView pri_limit;
	private TextView pri_content;
	private ImageView pri_code;
	private RelativeLayout relativeLayout;
	TextView titleTextView;

	/** 请求数据 */
	private String collect_para;
	private ProgressDialog Dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String version = GetSystemVersion();
		// Only the first three characters are parsed, so "4.4.2" yields 4.4 and turns on the
		// policies below, while "2.3.7" yields 2.3, which is not above 2.3, so no policy is set.
		float fv = Float.valueOf(version.substring(0, Math.min(3, version.length())).trim());
		if (fv > 2.3) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		}
		super.onCreate(savedInstanceState);
		//android 标题栏隐藏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_coupons_detail);

		Intent intent = getIntent();
		// The launching intent must carry the bean under this key, because every later field and
		// the collect request read from it.
		myElectronicCoupon_Bean = (MyElectronicCoupon_Bean) intent.getExtras()
				.get("MyElectronicCoupon_Bean");

		titleTextView = (TextView) findViewById(R.id.title_textview);
		titleTextView.setText(myElectronicCoupon_Bean.getCompany_name());
		leftbt = (Button) findViewById(R.id.title_left_btn);
		leftbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pri_img = (ImageView) findViewById(R.id.pri_img);
		AsynImageLoader ail = new AsynImageLoader();
		// Loads the coupon picture asynchronously into pri_img from the bean's URL.
		ail.showImageAsyn(pri_img,myElectronicCoupon_Bean.getPic_url(), 
				0);

		pri_title = (TextView) findViewById(R.id.pri_title);
		pri_title.setText(myElectronicCoupon_Bean.getTitle());

		pri_btime = (TextView) findViewById(R.id.pri_time);
		// Shown as the begin time, a hyphen, then the end time.
		pri_btime.setText(myElectronicCoupon_Bean.getB_time() + "-"
				+ myElectronicCoupon_Bean.getE_time());

		pri_limit = (TextView) findViewById(R.id.pri_limit);
		pri_limit.setText(myElectronicCoupon_Bean.getLimitinfo());

		pri_content = (TextView) findViewById(R.id.pri_content);
		// imgGetter downloads the content's images, so the HTML is read off the UI thread.
		new Thread(new Runnable() {
			public void run() {
				final Spanned content = Html.fromHtml(myElectronicCoupon_Bean.getContent(),
						imgGetter, tagHandler);
				runOnUiThread(new Runnable() {
					public void run() {
						pri_content.setText(content);
					}
				});
			}
		}).start();

		pri_code = (ImageView) findViewById(R.id.code);
		// The code image stays hidden on this screen.
		pri_code.setVisibility(View.GONE);

		relativeLayout = (RelativeLayout) findViewById(R.id.helper_bottom);

		collect = (Button) findViewById(R.id.collect);
		collect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty phone number is taken to mean no user is logged in, so the login screen
				// opens instead of a request being sent.
				if ("".equals(PUser.phone)) {
					Intent intent = new Intent(MyCouponsDetail.this,
							Alvora_Login.class);
					startActivity(intent);
				} else {
					json_collect_Request();
				}
			}
		});
	}

	// 解析HTML图片显示
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		// Fetches the image at source synchronously and sizes it to the bitmap's intrinsic width
		// and height. Any failure yields null, so Html shows no picture for that tag. It must run
		// off the UI thread because it does network I/O.
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);
				try {
					InputStream in = url.openStream();
					Bitmap bm = BitmapFactory.decodeStream(in);
					in.close();
					drawable = new BitmapDrawable(bm);
				} catch (Exception e) {
					System.out.println(e);
					e.printStackTrace();
				}
			} catch (Exception e) {
				return null;
			}
			if (drawable == null) {
				return null;
			}
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	/**
	 * Does nothing, so tags that Html does not handle itself get no styling and only their text
	 * remains.
	 */
	Html.TagHandler tagHandler = new Html.TagHandler() {
		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
		}
	};

	/**
	 * 请求json数据，收藏
	 */
	public void json_collect_Request() {
		JSONObject msgObject = new JSONObject();
		try {
			msgObject.put("action", "couponcollect");
			msgObject.put("cid", myElectronicCoupon_Bean.getId());
			msgObject.put("phonetype", Constants.phone_type);
			msgObject.put("phone", PUser.phone);
			// 加密
			collect_para = "para=" + AES.encrypt(Constants.key, Constants.iv, msgObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog is indeterminate and can be cancelled by the user; handle dismisses it when
		// the worker reports.
		Dialog = ProgressDialog.show(MyCouponsDetail.this, "请等待",
				"信息加载中，请等待...", true, true);
		Thread thread = new Thread(new UpdateStatusThread());
		thread.start();
	}

	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			// Code 0 means collected. Code 9 covers any non-"0" result and is shown as a duplicate
			// collect. Code 10 means a network or parsing failure and also closes the screen.
			Dialog.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(MyCouponsDetail.this, "收藏优惠券成功", Toast.LENGTH_LONG).show();
				break;
			case 9:
				Toast.makeText(MyCouponsDetail.this, "不可以重复收藏", Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(MyCouponsDetail.this, Constants.time_out, Toast.LENGTH_LONG)
						.show();
				finish();
				break;
			}
		};
	};

	class UpdateStatusThread implements Runnable {
		public void run() {
			String str = UrlConnect.postUrlData(Constants.new_url, collect_para);
			// postUrlData signals failure by returning the string "error", which maps to code 10,
			// as does a reply that is not valid JSON.
			if ("error".equals(str)) {
				handle.sendEmptyMessage(10);
			} else {
				try {
					// 解析json
					JSONObject mObject = new JSONObject(str);
					String result = mObject.getString("result");
					// Only result "0" counts as success; for example "1" sends code 9.
					if ("0".equals(result)) {
						handle.sendEmptyMessage(0);
					} else {
						handle.sendEmptyMessage(9);
					}
					String msg = mObject.optString("data");
					System.out.println("msg=" + msg);
				} catch (JSONException e) {
					e.printStackTrace();
					handle.sendEmptyMessage(10);
				}
			}
		}
	}

	public static String GetSystemVersion() {
		// Returns the release string, such as "4.4.2", that onCreate parses.
		return Build.VERSION.RELEASE;
	}

}
