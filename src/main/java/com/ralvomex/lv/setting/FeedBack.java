/*
 * Sends the user's written feedback to the server. The submit button trims the text, rejects empty
 * input and checks for a network connection. It then encrypts a feedback_add request and runs
 * LoginThread behind a progress dialog. The worker writes the shared what and nmsg fields and
 * posts what to handle, which dismisses the dialog and shows a fixed success or failure toast.
 */
package com.ralvomex.lv.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.alvora.uitil.StringUtils;
import com.alvora.uitil.Utils;
import com.ralvomex.alvora.R;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBack extends Activity {

	private Button reback_btn,submit_btn;
	private EditText feedback_edit;
	private String para;
	private ProgressDialog Dialog;
	private int what;
	private String nmsg;
	/**
	 * Unlike the other screens, a timeout (code 10) does not finish the activity, so the text
	 * stays in the box for another try. nmsg is not shown here; both outcomes use fixed strings.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			Dialog.dismiss();
			switch (msg.what) {
			case 10:
				Toast.makeText(FeedBack.this, Constants.time_out,
						Toast.LENGTH_LONG).show();
				break;
			case 0:
				Toast.makeText(FeedBack.this, "提交成功",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(FeedBack.this, "提交失败", Toast.LENGTH_LONG)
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
		setContentView(R.layout.alvora_feedback);
		
		feedback_edit=(EditText) findViewById(R.id.feedback);
		
		reback_btn = (Button) findViewById(R.id.reback_btn);
		reback_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		submit_btn=(Button) this.findViewById(R.id.savesv);
		submit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				String content=feedback_edit.getText().toString().trim();
				// The check runs on the trimmed text, so input that is only whitespace counts as
				// empty.
				if (StringUtils.isEmpty(content)) {
					Toast.makeText(FeedBack.this, "请填写内容", Toast.LENGTH_SHORT).show();
				} else {				
				if (!Utils.checkNetWork(FeedBack.this)) {
					Toast.makeText(FeedBack.this, "网络连接失败，请检查网络设置！",
							Toast.LENGTH_LONG).show();
				} else {
					JSONObject msgObject = new JSONObject();
					try {
						msgObject.put("action", "feedback_add");
						msgObject.put("phone", PUser.phone);
						msgObject.put("phonetype", Constants.phone_type);
						// The one-argument URLEncoder.encode uses the platform default charset.
						// The server therefore receives percent-encoded text inside the encrypted
						// JSON.
						msgObject.put("content",
								URLEncoder.encode(content));

						para = "para="
								+ AES.encrypt(Constants.key, Constants.iv, msgObject
										.toString());
						// Every tap that passes both checks builds a fresh para and starts a new
						// thread.
						Thread thread = new Thread(new LoginThread());
						Dialog = ProgressDialog.show(FeedBack.this, "请等待",
								"信息加载中，请等待...", true, true);
						thread.start();
						
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			  }
			}
		});
	}
	
	class LoginThread implements Runnable {
		@Override
		public void run() {
			String response = UrlConnect.postUrlData(Constants.new_url,
					para);
			// error is postUrlData's failure signal. A reply that is not JSON, or lacks the result
			// or data key, also ends as code 10.
			if ("error".equals(response)) {
				what = 10;
			} else {
				try {
					JSONObject mObject = new JSONObject(response);
					String home_result = mObject.getString("result");
					String home_msg = mObject.getString("data");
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
			handle.sendEmptyMessage(what);
		}
	}
}
