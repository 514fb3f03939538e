/*
 * Android screen that signs a user in or registers one by phone number and password. Each button
 * builds a JSON request, encrypts it with AES into a "para=" form body, shows a progress dialog
 * and posts the body from a worker thread. The worker parses the reply, stores a result code in
 * the shared field what and the reply text in nmsg, then sends an empty message to the handler on
 * the main thread. The handler closes the dialog and acts on the code: a successful login saves
 * the credentials, fills the static PUser fields and starts a second request for points, and a
 * successful registration fills PUser with defaults and closes the screen.
 */
package com.ralvomex.lv.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.alvora.uitil.StringUtils;
import com.alvora.uitil.Utils;
import com.ralvomex.alvora.R;
import com.ralvomex.alvora.Copy_Read_Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alvora_Login extends Activity{
	private LinearLayout login_layout;
	private LinearLayout reg_layout;
	private Button btn_login;
	private Button btn_reg;
	private Button submit_login;
	private Button submit_reg;
	private Button	yzm_btn;
	private Button reback_btn;
	private TextView forget_pwd;
	private EditText phone_edit,pwd_edit,yzm_edit;
	private EditText reg_phone_edit,reg_pwd_edit;
	/**
	 * para holds the encrypted body for whichever of the three buttons was pressed last, and the
	 * worker reads it only when it runs. integrate_para is a separate field because the points
	 * request is built while a login reply is being handled.
	 */
	private String para,integrate_para;
	private ProgressDialog Dialog;
	private final String PREFERENCE_NAME = "scv";  
 	/**
 	 * Result code set by the workers and switched on by the handler: 0 login ok, 1 show nmsg and
 	 * stay, 2 registration ok, 3 points ok, 4 points failed, 10 no usable reply.
 	 */
 	private int what;
 	/**
 	 * Reply text from the last worker: a JSON array string for code 0, a QR code URL for code 2,
 	 * otherwise a message to show.
 	 */
 	private String nmsg;
 	
 	/**
 	 * Created in a field initializer during construction on the main thread, so handleMessage runs
 	 * on that thread and may touch views and toasts.
 	 */
 	Handler handle=new Handler() {
 		
 		public void handleMessage(Message msg) {
 			// Dialog is assigned by the button click before its worker starts, so it is set
 			// whenever a reply arrives.
 			Dialog.dismiss();
 			SharedPreferences sharedPreferences = getSharedPreferences(
 					PREFERENCE_NAME, MODE_PRIVATE);
 			switch (msg.what) {
 			case 0:
 				Copy_Read_Activity.CHANGE=true;
 				SharedPreferences.Editor editor1 = sharedPreferences.edit();
 				editor1.putString("name", phone_edit.getText().toString());
 				editor1.putString("password", pwd_edit.getText().toString());
 				editor1.commit();
 				JSONArray mArray;
				try {
					// Each array element overwrites the same PUser fields, so the last element
					// wins, and one points thread starts per element; an array of two objects
					// starts two Inte_login threads.
					mArray = new JSONArray(nmsg);
					for (int i = 0; i < mArray.length(); i++) {
	 					JSONObject obj = mArray.optJSONObject(i);
						// getString throws JSONException for a missing key, which skips to the
						// outer catch and leaves the remaining elements and the points request
						// undone.
						PUser.phone = obj.getString("phone");
	 					// The password is taken from the input field, not from the reply.
	 					PUser.pwd = pwd_edit.getText().toString().trim();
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
	 						// The phone number here comes from the server reply rather than the
	 						// input field.
	 						integrate_para = "para="+ AES.encrypt(Constants.key,
	 								Constants.iv, msgObject.toString());
	 						Thread thread = new Thread(new Inte_login());
	 						thread.start();
	 					} catch (JSONException e) {
	 						e.printStackTrace();
	 					} catch (Exception e) {
	 						e.printStackTrace();
	 					}
	 				}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
 				
 				break;
 			case 1:
 				// Shows the server's message and keeps the screen open so the user can retry.
 				Toast.makeText(Alvora_Login.this, nmsg, Toast.LENGTH_LONG).show();
 				break;
 			case 2:
 				SharedPreferences.Editor editor = sharedPreferences.edit();
 				editor.putString("name", reg_phone_edit.getText().toString());
 				editor.putString("password", reg_pwd_edit.getText().toString());
 				editor.commit();
 				PUser.phone = reg_phone_edit.getText().toString().trim();
 				PUser.pwd = reg_pwd_edit.getText().toString().trim();
	 			// On registration the reply's data string is stored as the QR code URL, and level
	 			// is fixed at "100" to match the toast below.
	 			PUser.qrcode_url = nmsg;
	 			PUser.headimg = "";
	 			PUser.nickname = "";
	 			PUser.sex = "";
	 			PUser.email = "";
	 			PUser.level = "100";
	 			Toast.makeText(Alvora_Login.this, "首次注册赠送您100积分！", Toast.LENGTH_LONG).show();
				finish();
 				break;
 			// PUser.level has already been set from the reply's integrate value by Inte_login
 			// before this message arrives.
 			case 3:
 				Toast.makeText(Alvora_Login.this, nmsg, Toast.LENGTH_LONG).show();
 				finish();
 				break;
 			case 4:
 				finish();
 				break;
 			// Network or parse failure shows the timeout text and closes the screen instead of
 			// allowing a retry.
 			case 10:
 				Toast.makeText(Alvora_Login.this, Constants.time_out, Toast.LENGTH_LONG).show();
 				finish();
 				break;
 			default:
 				break;
 			}
 		};
 		
 	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alvora_login);
		phone_edit=(EditText)findViewById(R.id.login_user_edit);
		pwd_edit=(EditText)findViewById(R.id.login_passwd_edit);
		yzm_edit=(EditText)findViewById(R.id.login_yzm_edit);
		submit_login=(Button)findViewById(R.id.submit_btn);
		submit_reg=(Button)findViewById(R.id.submit_reg);
		yzm_btn=(Button)findViewById(R.id.yzm_btn);
		reg_phone_edit=(EditText)findViewById(R.id.login_reg_user_edit);
		reg_pwd_edit=(EditText)findViewById(R.id.login_reg_passwd_edit);
		forget_pwd=(TextView)findViewById(R.id.forget_pwd);
		forget_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Alvora_Login.this,Alvora_Forget_Pwd.class));
			}
		});
		reback_btn=(Button)findViewById(R.id.reback_btn);
		reback_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		login_layout=(LinearLayout)findViewById(R.id.l);
		reg_layout=(LinearLayout)findViewById(R.id.r);
		btn_login=(Button)findViewById(R.id.login_btn);
		btn_reg=(Button)findViewById(R.id.reg_btn);
		// The two header buttons act as tabs: each shows its own form, hides the other and swaps
		// both header backgrounds so the active tab looks selected.
		btn_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login_layout.setVisibility(View.VISIBLE);
				reg_layout.setVisibility(View.GONE);
				btn_login.setBackgroundResource(R.drawable.selector_header_login);
				btn_reg.setBackgroundResource(R.drawable.selector_header_reg);
			}
		});
		btn_reg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login_layout.setVisibility(View.GONE);
				reg_layout.setVisibility(View.VISIBLE);
				btn_login.setBackgroundResource(R.drawable.selector_reg_login);
				btn_reg.setBackgroundResource(R.drawable.selector_reg_reg);
			}
		});
		submit_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone=phone_edit.getText().toString().trim();
				String pwd=pwd_edit.getText().toString().trim();
				// The values are trimmed first, so input made only of spaces counts as missing.
				if(StringUtils.isEmpty(phone)||StringUtils.isEmpty(pwd)){
					Toast.makeText(Alvora_Login.this, "请输入完整信息", Toast.LENGTH_LONG).show();
				}else{
					if(!Utils.checkNetWork(Alvora_Login.this)){
						Toast.makeText(Alvora_Login.this, "网络连接失败，请检查网络设置！", Toast.LENGTH_LONG).show();
					}
					else{
						JSONObject msgObject = new JSONObject();
						try {
							msgObject.put("action", "login");
							msgObject.put("phone", phone);
							msgObject.put("phonetype", Constants.phone_type);
							msgObject.put("pwd", pwd);
							para = "para="
									+ AES.encrypt(Constants.key,
											Constants.iv, msgObject.toString());
							Thread thread = new Thread(new LoginThread());
							// The dialog is cancelable, so the user can close it while the worker
							// keeps running and its reply is still handled.
							Dialog=ProgressDialog.show(Alvora_Login.this, "请等待", "信息加载中，请等待...", true, true);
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
		// Requests a verification code for the phone entered in the registration form; the reply
		// only ever produces a toast.
		yzm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone=reg_phone_edit.getText().toString().trim();
				if(StringUtils.isEmpty(phone)){
					Toast.makeText(Alvora_Login.this, "请输入手机号", Toast.LENGTH_LONG).show();
				}else{
					if(!Utils.checkNetWork(Alvora_Login.this)){
						Toast.makeText(Alvora_Login.this, "网络连接失败，请检查网络设置！", Toast.LENGTH_LONG).show();
					}
					else{
						JSONObject msgObject = new JSONObject();
						try {
							msgObject.put("action", "code_regist");
							msgObject.put("phone", phone);
							msgObject.put("phonetype", Constants.phone_type);
							para = "para="
									+ AES.encrypt(Constants.key,
											Constants.iv, msgObject.toString());
							Thread thread = new Thread(new YzmThread());
							Dialog=ProgressDialog.show(Alvora_Login.this, "请等待", "信息加载中，请等待...", true, true);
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
		submit_reg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone=reg_phone_edit.getText().toString().trim();
				String pwd=reg_pwd_edit.getText().toString().trim();
				String yzm=yzm_edit.getText().toString().trim();
				// All three registration fields, including the verification code, must be filled
				// before anything is sent.
				if(StringUtils.isEmpty(phone)||StringUtils.isEmpty(pwd)||StringUtils.isEmpty(yzm)){
					Toast.makeText(Alvora_Login.this, "请输入完整信息", Toast.LENGTH_LONG).show();
				}else{
					if(!Utils.checkNetWork(Alvora_Login.this)){
						Toast.makeText(Alvora_Login.this, "网络连接失败，请检查网络设置！", Toast.LENGTH_LONG).show();
					}
					else{
						JSONObject msgObject = new JSONObject();
						try {
							msgObject.put("action", "regist");
							msgObject.put("phone", phone);
							msgObject.put("phonetype", Constants.phone_type);
							msgObject.put("pwd", pwd);
							msgObject.put("validcode", yzm);
							para = "para="
									+ AES.encrypt(Constants.key,
											Constants.iv, msgObject.toString());
							Thread thread = new Thread(new RegThread());
							Dialog=ProgressDialog.show(Alvora_Login.this, "请等待", "信息加载中，请等待...", true, true);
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
	 * Both branches set code 1, so success and failure alike just show the server's message.
	 */
	class YzmThread implements Runnable {
		public void run() {
			String str = UrlConnect.postUrlData(Constants.new_url, para);
			// postUrlData's literal "error" string is treated as the failure marker; any other
			// text is parsed as JSON.
			if ("error".equals(str)) {
				what = 10;
			} else {
				try {
					// The reply must carry both result and data keys; a missing key or text that
					// is not JSON gives code 10.
					JSONObject mObject = new JSONObject(str);
					String home_result = mObject.getString("result");
					String home_msg = mObject.getString("data");
					// Only result "0" counts as success; any other value, including a number other
					// than 0, is shown as an error message.
					if (home_result.equals("0")) {
						what = 1;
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
	class LoginThread implements Runnable {
		public void run() {
			String str = UrlConnect.postUrlData(Constants.new_url, para);
			if ("error".equals(str)) {
				what = 10;
			} else {
				try {
					JSONObject mObject = new JSONObject(str);
					String home_result = mObject.getString("result");
					String home_msg = mObject.getString("data");
					// Code 0 passes the data array to the handler, which stores the profile and
					// starts the points request.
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
	class RegThread implements Runnable {
		public void run() {
			String str = UrlConnect.postUrlData(Constants.new_url, para);
			if ("error".equals(str)) {
				what = 10;
			} else {
				try {
					JSONObject mObject = new JSONObject(str);
					String home_result = mObject.getString("result");
					String home_msg = mObject.getString("data");
					System.out.println("张++++"+home_msg);
					if (home_result.equals("0")) {
						// Code 2 makes the handler save the registration credentials and close the
						// screen.
						what = 2;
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
	//首页登陆下的积分
			class Inte_login implements Runnable {
				public void run() {
					// Sends the body built by the handler's code 0 branch, so it runs only after a
					// successful login reply.
					String str = UrlConnect.postUrlData(Constants.new_url, integrate_para);
					if ("error".equals(str)) {
						what=10;
					} else {
						try {
							JSONObject mObject = new JSONObject(str);
							String home_result = mObject.getString("result");
							String home_msg = mObject.getString("data");
							// On success the integrate value becomes PUser.level, replacing the
							// level read from the login reply.
							if (home_result.equals("0")) {
								String home_inte = mObject.getString("integrate");
								what=3;
								nmsg=home_msg;
								PUser.level = home_inte;
							}else{
								what=4;
								nmsg=home_msg;
							}
						} catch (JSONException e) {
							what=10;
							e.printStackTrace();
						}
					}
					handle.sendEmptyMessage(what);

				}
			}
	
	/**
	 * Closes the screen on the first back press and ignores auto-repeats; it returns false for
	 * every key without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
