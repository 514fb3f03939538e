/*
 * Takes a new password twice for the phone number passed in the launching intent, checks it on the
 * device and asks the server to set it. changepassword checks the length and that both entries
 * match, then starts a ChangePass worker. The worker builds a JSON request, encrypts it with AES
 * using Constants.key and Constants.iv, posts it, and hands the raw reply to handler in a Bundle
 * under "AViewData". The handler decrypts and parses the reply on the main thread, shows a dialog
 * through execute and toasts the server message. Every dialog built by dialog closes the screen
 * when it is confirmed.
 */
package com.ralvomex.alvora;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Toast;

import com.alvora.info.Constants;
import com.alvora.uitil.AES;
import com.alvora.uitil.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassChange extends Activity {

	/**
	 * Written by changepassword on the main thread and read later by the ChangePass worker when it
	 * builds the request.
	 */
	String newpassword, repeatnewpassword;
	String para = "";
	public String pwd;
	Bundle bundle;
	private Context mContext;  
	public String phonedata;
	public EditText newedit;
	public EditText repeatnewedit; 
	public Button pw_bakc;
	public Button pw_submit;
	public CheckBox m_CheckBox1;
	AlertDialog pdialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.forget_pass_change);
		mContext = this;
		// The launching intent must carry extras. The "phone" value identifies the account in the
		// request.
		phonedata = this.getIntent().getExtras().getString("phone");

		Button lButton = (Button) findViewById(R.id.title_left_btn);
		Button rightButton = (Button) findViewById(R.id.title_right_btn);
		rightButton.setVisibility(View.GONE);
		lButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
		newedit = (EditText) this.findViewById(R.id.new_password_input);
		repeatnewedit = (EditText) this.findViewById(R.id.repeatnew_password_input);
		
	
		
		pw_submit = (Button) this.findViewById(R.id.pw_submit);
		pw_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					changepassword();
				} catch (Exception e) {
					 
					e.printStackTrace();
				}
			}
		});
		m_CheckBox1 = (CheckBox) findViewById(R.id.checkBox1);
		m_CheckBox1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked) {
					newedit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					repeatnewedit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					newedit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					repeatnewedit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			} 
		});
	}

	public void changepassword() {
		

		newpassword = newedit.getText().toString().trim();
		repeatnewpassword = repeatnewedit.getText().toString().trim();
		// Length is measured after trimming, so "  abc123  " counts as 6 characters and passes.
		// Surrounding spaces never reach the server.
		if (newpassword.length() < 6 || newpassword.length() > 16) {
			Toast.makeText(getApplicationContext(), "密码长度为6-16位,请重新输入",
					Toast.LENGTH_LONG).show();
		} else {
			// Both values are already trimmed, so entries that differ only in outer spaces count
			// as equal.
			if (!repeatnewpassword.equals(newpassword)) {
				Toast.makeText(getApplicationContext(), "两次新密码输入不一致！请重新输入",
						Toast.LENGTH_LONG).show();
			} else {
				if (Utils.isNetworkAvailable(this)) { // 如果有网 
					try {
						// ChangePass is itself a Thread, but here it is only used as the Runnable
						// of a new Thread. Only the outer thread is started.
						Thread thread = new Thread(new ChangePass());
						thread.start();
					} catch (Exception e) {
						 
						e.printStackTrace();
					} 
				} else {
					Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}
	class ChangePass extends Thread implements Runnable {
		@Override
		public void run() {
			 
			// ChangePass was built without a target Runnable, so Thread.run here does nothing
			// before the request is built.
			super.run();
			try {
				JSONObject msgObject = new JSONObject();
				msgObject.put("action", "new_password");
				msgObject.put("phone", phonedata);
				msgObject.put("phonetype", Constants.phone_type);
				msgObject.put("newpwd", newpassword);
				msgObject.put("re_newpwd", repeatnewpassword);
				// The server receives a single form field "para" that holds the encrypted JSON
				// text.
				String para = "para=" + AES.encrypt(Constants.key,
						Constants.iv, msgObject.toString());
				String str = Utils.postUrlData(Constants.new_url, para);

				// The handler was created on the main thread, so the message and its Bundle are
				// handled there, where touching the views is allowed.
				Message msg = handler.obtainMessage();
				bundle = new Bundle();
				bundle.putString("AViewData", str);
				msg.setData(bundle);
				handler.sendMessage(msg);
				 
			} catch (JSONException e) {
				// An empty message has no "AViewData" entry, so the handler reads null for the
				// reply and ends in one of its catch branches.
				handler.sendEmptyMessage(0);
				e.printStackTrace();
			}
			catch (Exception e) {
				handler.sendEmptyMessage(0);
				e.printStackTrace();
			}
		}
	}

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try { 
				String str = AES.decrypt(Constants.key,
						Constants.iv, msg.getData()
								.getString("AViewData"));
				JSONObject json = new JSONObject(str);
				// execute shows the success dialog only for result "0" and the failure dialog for
				// any other value. The toasts below repeat the server "msg" only for results 0, 1
				// and 2.
				execute(json.getString("result"));
				if (json.getString("result").equals("0")){
					Toast.makeText(mContext, json.getString("msg"),
							Toast.LENGTH_LONG).show();
				}
				if (json.getString("result").equals("1")) {
					Toast.makeText(mContext,json.getString("msg"),
							Toast.LENGTH_LONG).show();
				}
				if (json.getString("result").equals("2")) {
					Toast.makeText(mContext, json.getString("msg"),
							Toast.LENGTH_LONG).show();
				}
			} catch (UnsupportedEncodingException e) {
				 
				e.printStackTrace();
			}catch (JSONException e) {
				// A reply that fails to parse, or lacks "result" or "msg", gives the failure
				// dialog. Confirming it closes the screen.
				dialog("密码修改失败").show();
				e.printStackTrace();
			} catch (Exception e) {
				dialog("密码修改失败").show();
				e.printStackTrace();
			}
		}
	};
	protected void execute(String result) {
		 
		if (result != null) {
			if (result.equals("0")) {
				dialog("密码修改成功,请重新登录").show();
			} else {
				dialog("密码修改失败").show();
			}
		}
	}
	/**
	 * Builds the dialog without showing it, so callers must call show(). Its confirm button
	 * dismisses the dialog and finishes this activity, which returns to the previous screen.
	 */
	public AlertDialog dialog(String str) {
		 
		Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("提示").setMessage(str)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		return alert.create();
	}
}
