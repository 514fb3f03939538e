/*
 * Lets a user request a yzm for a phone number and then submit that phone, a new password and the
 * yzm as a findpwd request. Each button checks its input and the network, encrypts a JSON action
 * into the shared para field, shows Dialog and starts a worker. YzmThread and RegThread post para,
 * store a handle code in what and the reply's data text in nmsg, then message handle. handle
 * dismisses the dialog and toasts nmsg for code 1, or shows a timeout text and calls finish() for
 * code 10.
 */
package com.ralvomex.lv.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvora.info.Constants;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.alvora.uitil.StringUtils;
import com.alvora.uitil.Utils;
import com.ralvomex.alvora.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Alvora_Forget_Pwd extends Activity {
	private Button reback;
	private String para;
	private int what;
	private String nmsg;
	private Button get_yzm_btn;
	private Button btn_submit;
	private EditText phone_edit;
	private EditText pwd_yzm;
	private EditText new_pwd;
	
	private ProgressDialog Dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alvora_forget_pwd);
		phone_edit = (EditText)findViewById(R.id.pwd_user_edit);
		pwd_yzm = (EditText)findViewById(R.id.pwd_yzm_edit);
		new_pwd = (EditText)findViewById(R.id.pwd_passwd_edit);
		 reback = (Button)findViewById(R.id.reback_btn);
		 reback.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
			 finish();
		 	}
		 });
		 get_yzm_btn = (Button)findViewById(R.id.pwd_btn) ;
		 get_yzm_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone=phone_edit.getText().toString().trim();
				// Checks run in order, empty phone first and then connectivity, so a request is
				// built only when both pass.
				if(StringUtils.isEmpty(phone)){
					Toast.makeText(Alvora_Forget_Pwd.this, "请输入手机号", Toast.LENGTH_LONG).show();
				}else if (!Utils.checkNetWork(Alvora_Forget_Pwd.this)) {
					Toast.makeText(Alvora_Forget_Pwd.this, "网络连接失败，请检查网络设置！",
							Toast.LENGTH_LONG).show();
				}else{
					JSONObject msgObject=new JSONObject();
					try {
						msgObject.put("action", "code_findpwd");
						msgObject.put("phone", phone);
						msgObject.put("phonetype", Constants.phone_type);
						
						// Encryption runs before the thread is created; if it throws, the catch
						// prints the exception and no dialog or thread is started.
						para="para="+AES.encrypt(Constants.key, Constants.iv, msgObject.toString());
						Thread thread = new Thread(new YzmThread());
						// The dialog is shown before start() so Dialog is set by the time handle
						// calls dismiss(); the last true makes it cancelable.
						Dialog = ProgressDialog.show(
								Alvora_Forget_Pwd.this, "请等待",
								"信息加载中，请等待...", true, true);
						thread.start();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} 
					
				}
			}
		});
		 btn_submit = (Button)findViewById(R.id.pwd_submit_reg);
		 btn_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone=phone_edit.getText().toString().trim();
				String pwd=new_pwd.getText().toString().trim();
				String yzm=pwd_yzm.getText().toString().trim();
				// Values are trimmed before both the check and the request, so leading or trailing
				// spaces are never sent as part of the password or yzm.
				if(StringUtils.isEmpty(phone)||StringUtils.isEmpty(pwd)||StringUtils.isEmpty(yzm)){
					Toast.makeText(Alvora_Forget_Pwd.this, "请输入完整信息", Toast.LENGTH_LONG).show();
				}else{
					if (!Utils.checkNetWork(Alvora_Forget_Pwd.this)) {
						Toast.makeText(Alvora_Forget_Pwd.this, "网络连接失败，请检查网络设置！",
								Toast.LENGTH_LONG).show();
					}else{
						JSONObject msgObject=new JSONObject();
						try {
							// findpwd carries phone, pwd, phonetype and validcode, taken from the
							// yzm field, inside the same para envelope as the yzm request.
							msgObject.put("action", "findpwd");
							msgObject.put("phone", phone);
							msgObject.put("phonetype", Constants.phone_type);
							msgObject.put("pwd", pwd);
							msgObject.put("validcode", yzm);
							
							
							para="para="+AES.encrypt(Constants.key, Constants.iv, msgObject.toString());
							Thread thread = new Thread(new RegThread());
							Dialog = ProgressDialog.show(
									Alvora_Forget_Pwd.this, "请等待",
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
	/**
	 * Posts the findpwd para. Any parsed reply, whatever its result, becomes code 1 with the
	 * server's data text in nmsg, so the user sees the server's own message. A missing result or
	 * data key throws JSONException and gives code 10, the same as the "error" transport reply.
	 */
	class RegThread implements Runnable {
		public void run() {
			 String str = UrlConnect.postUrlData(Constants.new_url, para);
			 if ("error".equals(str)) {
				 what = 10;
			 } else {
				try {
					JSONObject mObject = new JSONObject(str);
					 String home_result = mObject.getString("result");
					 String home_msg=mObject.getString("data");
					 System.out.println("呃++++"+home_msg);
					 if (home_result.equals("0")) {
						 what = 1;
						 nmsg=home_msg;
					 } else {
						 what = 1;
						 nmsg=home_msg;
					 }
				 } catch (JSONException e) {
					 what = 10;
					 e.printStackTrace();
				 }
			 }
			 // The int in what is copied into the message here, so handle reads the code from
			 // msg.what rather than from the field.
			 handle.sendEmptyMessage(what);
		}
	}
	/**
	 * Same flow as RegThread for the code_findpwd reply; for example, {"result":"0","data":"sent"}
	 * sets what to 1 and nmsg to "sent".
	 */
	class YzmThread implements Runnable {
		public void run() {
			 String str = UrlConnect.postUrlData(Constants.new_url, para);
			 if ("error".equals(str)) {
				 what = 10;
			 } else {
				try {
					JSONObject mObject = new JSONObject(str);
					 String home_result = mObject.getString("result");
					 String home_msg=mObject.getString("data");
					 if (home_result.equals("0")) {
						 what = 1;
						 nmsg=home_msg;
					 } else {
						 what = 1;
						 nmsg=home_msg;
					 }
				 } catch (JSONException e) {
					 what = 10;
					 e.printStackTrace();
				 }
			 }
			 handle.sendEmptyMessage(what);
		}
	}
	/**
	 * Bound to the main looper when the activity is built, so toasts and finish() run on the UI
	 * thread; nmsg is read here after the worker wrote it, before sending the message.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			Dialog.dismiss();
			switch (msg.what) {
			case 1:
				Toast.makeText(Alvora_Forget_Pwd.this, nmsg, Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(Alvora_Forget_Pwd.this, Constants.time_out, Toast.LENGTH_LONG).show();
				// Code 10 closes the screen, which discards the phone, password and yzm already
				// typed.
				finish();
				break;
			}
		}
	};
}
