/*
 * Shows the page from the wap_url extra in an embedded ProgressWebView, with a back button, an SMS
 * share button and, unless type is "1", a download button that sends a couponcollect request. Both
 * the share and the download buttons send a user whose PUser.phone is empty to Alvora_Login
 * instead. The coupon path runs json_wap_Request on the UI thread to build the encrypted wap_para
 * and starts UpdateStatusThread to post it. That thread reports back through handle with code 0, 9
 * or 10, and handle dismisses Dialog and shows a toast.
 */
package com.ralvomex.lv.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.ralvomex.lv.login.Alvora_Login;
import com.ralvomex.alvora.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Alvora_Wap extends Activity {
	private ProgressWebView webView;
	private Button reBack_btn ;
	private Button download;
	private String cid;
	private String wap_para;
	private ProgressDialog Dialog;
	private String msg;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		cid = intent.getStringExtra("cid");
		System.out.println(cid);
		String company_name = intent.getStringExtra("company_name");
		String type = intent.getStringExtra("type");
		String wap_url = intent.getStringExtra("wap_url");
		// Only when type is not "1" is the download button looked up and wired; with type "1" the
		// download field stays null.
		if("1".equals(type)){
			setContentView(R.layout.alvora_wap1);
		}else{
			setContentView(R.layout.alvora_wap);
			download = (Button)findViewById(R.id.download);
			download.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty PUser.phone routes to Alvora_Login, and only a non-empty phone
					// triggers the coupon request.
					if ("".equals(PUser.phone)) {
						Intent intent = new Intent(Alvora_Wap.this,
								Alvora_Login.class);
						startActivity(intent);
					} else {
						json_wap_Request();
					}
				}
			});
		}
		TextView textView = (TextView)findViewById(R.id.textview);
		textView.setText(company_name);
		webView = (ProgressWebView)findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){   
            @Override   
            public boolean shouldOverrideUrlLoading(WebView view, String url)   
            {   
                return false;//否则点击链接不会再此WebView中跳转   
            }   
        });
		webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                // Downloads are handed to whichever app handles ACTION_VIEW for the URL; only http
                // and https URLs are forwarded, and any other scheme is dropped without feedback.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url)));
                }
            }
        });  
		// The URL loads after the client and the download listener are set, so the first page
		// already uses both.
		webView.loadUrl(wap_url);

		reBack_btn = (Button)findViewById(R.id.reback_btn);
		reBack_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button fenxiang = (Button)findViewById(R.id.fenxiang_btn);
		fenxiang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("".equals(PUser.phone)) {
					Intent intent = new Intent(Alvora_Wap.this,
							Alvora_Login.class);
					startActivity(intent);
				} else {
					// wap_url is the local read in onCreate, captured by this listener; the text
					// embeds the current phone and that URL.
					String smsbody = "您的好友" + PUser.phone+"邀您共同关注【沃行大庆】热点新闻，点击进入"+wap_url;
					// An smsto: URI with no number opens the SMS composer without a recipient, and
					// sms_body pre-fills the message text.
					Uri smsToUri = Uri.parse("smsto:");
					Intent intent = new Intent(
							android.content.Intent.ACTION_SENDTO, smsToUri);
					intent.putExtra("sms_body", smsbody);
					startActivity(intent);
				}
			}
		});
		
	}
	
	/**
	 * Builds the couponcollect JSON from cid, the current phone and phonetype, and encrypts it
	 * into wap_para as a para= form field before any thread exists.
	 */
	public void json_wap_Request() {
		JSONObject msgObject = new JSONObject();
		try {
			msgObject.put("action", "couponcollect");
			msgObject.put("cid", cid);
			msgObject.put("phone", PUser.phone);
			msgObject.put("phonetype", Constants.phone_type);

			wap_para = "para="
					+ AES.encrypt(Constants.key, Constants.iv,
							msgObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Dialog is assigned before the thread starts because handle dismisses it on every reply;
		// the final true lets the user cancel it with back.
		Dialog = ProgressDialog.show(Alvora_Wap.this, "请等待",
				"信息加载中，请等待...", true, true);
		Thread thread = new Thread(new UpdateStatusThread());
		thread.start();
	}

	/**
	 * Posts wap_para off the UI thread and maps the reply to a handle code: 10 for the "error"
	 * string or unparsable JSON, 0 when result is "0", and 9 for any other result.
	 */
	class UpdateStatusThread implements Runnable {
		public void run() {
			String str = UrlConnect.postUrlData(Constants.new_url, wap_para);
			if ("error".equals(str)) {
				handle.sendEmptyMessage(10);
			} else {
				try {
					JSONObject mObject = new JSONObject(str);
					String result = mObject.getString("result");
					if ("0".equals(result)) {
						handle.sendEmptyMessage(0);
					} else {
						handle.sendEmptyMessage(9);
					}
					String msg = mObject.optString("data");
					System.out.println("msg="+msg);
				} catch (JSONException e) {
					e.printStackTrace();
					handle.sendEmptyMessage(10);
				}
			}
		}
	}
	
	/**
	 * Created during construction on the UI thread, so its messages run on the main looper, where
	 * toasts and finish() are allowed; for example, a reply of {"result":"1"} arrives as code 9
	 * and shows the second toast.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			Dialog.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(Alvora_Wap.this, "收藏优惠券成功", Toast.LENGTH_LONG).show();
				break;
			case 9:
				Toast.makeText(Alvora_Wap.this,"不可以重复收藏", Toast.LENGTH_LONG).show();
				break;
			// Only code 10 also closes the page, after the timeout text.
			case 10:
				Toast.makeText(Alvora_Wap.this,Constants.time_out, Toast.LENGTH_LONG).show();
				finish();
				break;
			}
		}
	};
}
