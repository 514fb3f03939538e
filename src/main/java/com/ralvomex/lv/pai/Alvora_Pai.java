/*
 * Looks up a business card by the wap_url passed in the launching intent, then opens the card
 * screen for it. onCreate encrypts a wapurl_search request and starts PaiThread behind a progress
 * dialog. The worker stores its outcome in the shared what and nmsg fields and posts what to
 * handle, which dismisses the dialog and acts on the code.
 */
package com.ralvomex.lv.pai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.alvora.info.Constants;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.alvora.uitil.Utils;
import com.ralvomex.lv.card.BusinessCard_Bean;
import com.ralvomex.lv.card.Alvora_Card;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alvora_Pai extends Activity {
	private String para;
	private String wap_url;
	private ProgressDialog Dialog;
	private String nmsg;
	private int what;
	private JSONArray mArray;
	/**
	 * Created without a Looper argument, so it runs on the thread that built the activity. Codes:
	 * 10 means transport or parse failure, 0 means success with nmsg holding a JSON array, and 1
	 * means a server refusal with nmsg holding its message.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			Dialog.dismiss();
			switch (msg.what) {
			case 10:
				Toast.makeText(Alvora_Pai.this, Constants.time_out,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case 0:
				try {
					// Only the first array element is used. getString throws if any listed key is
					// missing, which lands in the catch, so the activity stays open with the
					// dialog gone.
					mArray = new JSONArray(nmsg);
					BusinessCard_Bean b_bean = new BusinessCard_Bean();
					JSONObject obj=mArray.optJSONObject(0);
					b_bean.setId(obj.getString("id"));
					b_bean.setName(obj.getString("name"));
					b_bean.setCompany_name(obj.getString("company_name"));
					b_bean.setCreate_at(obj.getString("create_at"));
					b_bean.setProvinces(obj.getString("provinces"));
					b_bean.setAddress(obj.getString("address"));
					b_bean.setFixttelphone(obj.getString("fixttelphone"));
					b_bean.setTelphone(obj.getString("telphone"));
					b_bean.setStatus(obj.getString("status"));
					b_bean.setType(obj.getString("type"));
					b_bean.setC_id(obj.getString("c_id"));
					b_bean.setQq(obj.getString("qq"));
					b_bean.setMsn(obj.getString("msn"));
					b_bean.setMail(obj.getString("mail"));
					b_bean.setCard_identity(obj.getString("card_identity"));
					b_bean.setLogo_url(obj.getString("logo_url"));
					b_bean.setWap_url(obj.getString("wap_url"));
					Intent intent = new Intent(Alvora_Pai.this,
							Alvora_Card.class);
					// The whole bean travels as one extra under the key BusinessCard_Bean.
					// finish() then removes this screen from the back stack.
					intent.putExtra("BusinessCard_Bean", b_bean);
					startActivity(intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// Unlike code 10, a refusal keeps the activity open, so the user sees the server's
				// own text.
				Toast.makeText(Alvora_Pai.this, nmsg, Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// getExtras() must be non-null, so the caller has to supply at least one extra.
		wap_url = this.getIntent().getExtras().getString("wap_url");

		if (!Utils.checkNetWork(this)) {
			Toast.makeText(this, "网络连接失败，请检查网络设置！",
					Toast.LENGTH_LONG).show();

		} else {
			JSONObject msgObject = new JSONObject();
			try {
				msgObject.put("action", "wapurl_search");
				msgObject.put("wap_url", wap_url);

				try {
					// The body is para= followed by the AES ciphertext of the JSON text, using the
					// shared key and iv from Constants.
					para = "para="
							+ AES.encrypt(Constants.key, Constants.iv, msgObject
									.toString());
					Thread thread = new Thread(new PaiThread());
					// Assigned before the worker can post, because handleMessage dismisses this
					// dialog first thing.
					Dialog = ProgressDialog.show(Alvora_Pai.this, "请等待",
							"信息加载中，请等待...", true, true);
					thread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class PaiThread implements Runnable {
		@Override
		public void run() {
			String response = UrlConnect.postUrlData(Constants.new_url,
					para);
			// postUrlData signals network failure with the literal string error. That is mapped to
			// 10, the same code used when the reply is not the expected JSON.
			if ("error".equals(response)) {
				what = 10;
			} else {
				try {
					JSONObject mObject = new JSONObject(response);
					String home_result = mObject.getString("result");
					String home_msg = mObject.getString("data");
					// Only the string 0 counts as success. Any other result value goes to code 1
					// and carries the data text as the message.
					if (home_result.equals("0")) {
						what = 0;
						nmsg = home_msg;
					} else {
						what = 1;
						nmsg = home_msg;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					what = 10;
				}
			}
			handle.sendEmptyMessage(what);
		}
	}

}
