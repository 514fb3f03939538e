/*
 * Shows the login screen: it sends the typed user id and password to the server and displays the
 * server's message. When a network is available, tapping login shows a cancelable progress dialog
 * and starts GetLogin. GetLogin builds a JSON login request with PUser.phone and
 * Constants.phone_type, encrypts it with AES, posts it and passes the raw reply to handler under
 * "AViewImageData". On the main thread the handler dismisses the progress dialog, decrypts and
 * parses the reply, and toasts its "msg". The forgot-password link opens ForgetPassword pre-filled
 * with the typed user name. The back key asks for confirmation before leaving the app.
 */
package com.ralvomex.alvora;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.BusinessHelper;
import com.alvora.uitil.AES;
import com.alvora.uitil.SearchWather;
import com.alvora.uitil.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	
	
	private Button leftbt;
	private Button rightbt;
	private EditText Pwd;
	private ProgressDialog progressDialog = null;

	private EditText userName;
	private Button loginBtn;

	/**
	 * Static reference to the most recently created instance. The login click listener passes it
	 * to the network check.
	 */
	public static Activity ac;

	 String Pwds;
	String userNames;
	 BusinessHelper helper;
	int i = 0;
	TextView zhanghu_TextView;
	TextView mima_TextView;
	TextView titleTextView;
	TextView forgetPass;
	BusinessHelper date;
	Bundle bundle;
	SharedPreferences.Editor sharedata;
	
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {

				// progressDialog is assigned before the worker thread starts, so it is set when
				// any reply arrives.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String str = AES.decrypt(Constants.key,
						Constants.iv, msg.getData()
								.getString("AViewImageData"));
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				String s_msg = json.getString("msg");
				 
				if (s_result.equals("0")) {
					
					// On success these four keys must all be present. A missing one throws
					// JSONException and shows the time_out toast instead of the server message.
					String userid = json.getString("userid");
					String names = json.getString("names");
					String classid = json.getString("classid");
					 String photo = json.getString("photo");
						Toast.makeText(LoginActivity.this, s_msg, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(LoginActivity.this, s_msg, Toast.LENGTH_SHORT).show();
				}
				
			} catch (UnsupportedEncodingException e) {
				 
				// A decoding failure is only logged, but the progress dialog was already dismissed
				// above.
				e.printStackTrace();
			}catch (JSONException e) {
				// Also covers a reply that is not valid JSON or lacks "result" or "msg".
				Toast.makeText(LoginActivity.this, Constants.time_out, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} catch (Exception e) {
				Toast.makeText(LoginActivity.this, Constants.time_out, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}
	};

	// 获取焦点
	@Override
	protected void onResume() {
		 
		super.onResume();
	}

	// 失去焦点
	@Override
	public void onPause() {
		 
		super.onPause();

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.login);
		ac = this;
		titleTextView = (TextView) findViewById(R.id.title_textview);
		titleTextView.setText(R.string.login_name);
		forgetPass = (TextView) findViewById(R.id.wangjimima);
		// Underlines the forgot-password text by setting the paint flag directly.
		forgetPass.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(LoginActivity.this, ForgetPassword.class);
				// Passes the user name field as the phone number that ForgetPassword pre-fills.
				intent.putExtra("phone", userName.getText().toString());
				startActivity(intent);
			}
		});
		leftbt = (Button) findViewById(R.id.title_left_btn);
		leftbt.setVisibility(View.GONE);
		rightbt = (Button) findViewById(R.id.title_right_btn);
		rightbt.setVisibility(View.GONE);
		
		
		userName = (EditText) this.findViewById(R.id.login_usernameinput);
		Pwd = (EditText) this.findViewById(R.id.login_pwdInput);
		userName.addTextChangedListener(new SearchWather(userName));
		Pwd.addTextChangedListener(new SearchWather(Pwd));
		
		loginBtn = (Button) this.findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(ac)) {
						// The arguments make the dialog indeterminate and cancelable. The user can
						// dismiss it before the reply arrives.
						progressDialog = ProgressDialog.show(LoginActivity.this,
								"请稍等...", "登录中...", true, true);
						Thread thread = new Thread(new GetLogin());
						thread.start();

				} else {
					Toast.makeText(getApplicationContext(),
							"网络连接错误，请稍后在试。", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Back is consumed and opens a confirmation dialog. Cancel leaves the screen as it is.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Builder builder = new Builder(LoginActivity.this);
			builder.setTitle("提示");
			builder.setMessage("您确定要退出程序吗？");
			builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Above API level 7 it brings up the home screen and then ends the process
					// with System.exit. At level 7 and below it calls
					// ActivityManager.restartPackage.
					if (Build.VERSION.SDK_INT > 7) {
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
						System.exit(0);
					} else {// android2.1
						ActivityManager am = (ActivityManager) LoginActivity.this
								.getSystemService(Context.ACTIVITY_SERVICE);
						am.restartPackage(getPackageName());
					}
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			 
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Shows a message whose confirm button leaves the app in the same two ways as the back-key
	 * dialog. The builder uses getParent() as its context.
	 */
	private void showDialog(String mess) {
		 
		new AlertDialog.Builder(getParent())
				.setTitle("信息")
				.setMessage(mess)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (Build.VERSION.SDK_INT > 7) {
									Intent startMain = new Intent(Intent.ACTION_MAIN);
									startMain.addCategory(Intent.CATEGORY_HOME);
	                                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                                startActivity(startMain);
									System.exit(0);
								} else {// android2.1
									ActivityManager am = (ActivityManager) LoginActivity.this
											.getSystemService(Context.ACTIVITY_SERVICE);
									am.restartPackage(getPackageName());
								}
							}
						}).show();
	}


	/*
	 * 登录
	 */
	class GetLogin extends Thread implements Runnable {
		@Override
		public void run() {
			 
			super.run();
			try {
				JSONObject msgObject = new JSONObject();
				msgObject.put("action", "login");
				// User id and password are sent exactly as typed, without trimming.
				msgObject.put("uid", userName.getText().toString());
				msgObject.put("pwd", Pwd.getText().toString());
				// The phone value comes from the static PUser.phone, not from the screen.
				msgObject.put("phone", PUser.phone);
				msgObject.put("phonetype", Constants.phone_type);
				String para = "para=" + AES.encrypt(Constants.key,
						Constants.iv, msgObject.toString());
				String str = Utils.postUrlData(Constants.new_url, para);
				
				Message msg = handler.obtainMessage();
				bundle = new Bundle();
				bundle.putString("AViewImageData", str);
				msg.setData(bundle);
				handler.sendMessage(msg);
				 
			} catch (JSONException e) {
				// The empty message has no "AViewImageData", so the handler decrypts null and
				// reports the failure from its catch branches.
				handler.sendEmptyMessage(0);
				e.printStackTrace();
			}
			catch (Exception e) {
				handler.sendEmptyMessage(0);
				e.printStackTrace();
			}
		}
	}

	
	

}
