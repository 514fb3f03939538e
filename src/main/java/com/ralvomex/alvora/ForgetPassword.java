/*
 * Handles the first step of password recovery: it asks the server for a verification code for a
 * phone number. Once the code the user typed matches the one the server returned, it opens
 * ForgetPassChange with that phone. GetCode runs off the main thread, posts an AES-encrypted JSON
 * request and hands the raw reply to handler under "AViewImageData". The handler decrypts the
 * reply, stores the returned code in s_code and fills it into the code field. checkfun compares
 * the typed code with s_code, so the next step can only open after a successful code request on
 * this instance.
 */
package com.ralvomex.alvora;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvora.info.Constants;
import com.alvora.net.BusinessHelper;
import com.alvora.uitil.AES;
import com.alvora.uitil.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends Activity{
	private Button leftbt;
	private Button rightbt;
	private ProgressDialog progressDialog=null;
	
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static Activity ac;
	
	TextView titleTextView;

	private LinearLayout mLinearLayout;

	private Button getCodeBtn;
	private Button nextBtn;
	private EditText PhoneEditText;
	String Phone ;
	
	private EditText VerificationCode;
	String Code ;
	/**
	 * Code from the last successful server reply. It stays null until then, which makes every
	 * typed code fail the match in checkfun.
	 */
	String s_code;
	BusinessHelper date;
	
	BusinessHelper helper;
	
	
	int i = 0;
	
	Bundle bundle;
	
	String phonedata;
	 
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Re-enables the button that GetCode disabled when its request started.
			getCodeBtn.setClickable(true);
			try {
				String str = AES.decrypt(Constants.key,
						Constants.iv, msg.getData()
								.getString("AViewImageData"));
				JSONObject json = new JSONObject(str);
	
				String s_result = json.getString("result");
				// "data" is read as a string and parsed again. It carries "code" when result is
				// "0" and "msg" otherwise.
				JSONObject s_data = new JSONObject(json.getString("data"));
				
				if (s_result.equals("0")) {
					s_code = s_data.getString("code");
					VerificationCode.setText(s_code);
				  
				} else {
					Toast.makeText(getApplicationContext(), s_data.getString("msg"),
							Toast.LENGTH_LONG).show();
				}
			} catch (UnsupportedEncodingException e) {
				 
				e.printStackTrace();
			}catch (JSONException e) {
				// Parse errors, including a missing "data", "code" or "msg", are shown with the
				// Constants.time_out text.
				Toast.makeText(getApplicationContext(), Constants.time_out, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), Constants.time_out, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

		}
	};
	

	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.forget_password);
		ac = this;
		titleTextView = (TextView) findViewById(R.id.title_textview);
		titleTextView.setText(R.string.login_name);
		leftbt = (Button) findViewById(R.id.title_left_btn);
		leftbt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightbt = (Button) findViewById(R.id.title_right_btn);
		rightbt.setVisibility(View.GONE);
	  
		
		PhoneEditText = (EditText) this.findViewById(R.id.phone_input);
		VerificationCode = (EditText) this.findViewById(R.id.verification_code_input);

		// Pre-filled with the user name typed on the login screen, which LoginActivity passes as
		// "phone".
		phonedata = this.getIntent().getExtras().getString("phone");
		PhoneEditText.setText(phonedata);
		

		
		getCodeBtn = (Button) this.findViewById(R.id.getCodeBtn);
		getCodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap starts another request thread. Each successful reply overwrites s_code.
				Thread thread = new Thread(new GetCode());
				 
					thread.start();

			}
		});
		
		nextBtn = (Button) this.findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				checkfun();

			}
		});
	}
	public void checkfun() {
		Phone = PhoneEditText.getText().toString().trim();
		Code = VerificationCode.getText().toString().trim();
		if (Phone.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入您的手机号！",
					Toast.LENGTH_LONG).show();
		} else if (Phone.length() < 11&&Phone.length()>0) {
			Toast.makeText(getApplicationContext(), "手机号错误,请重新输入",
					Toast.LENGTH_LONG).show();
		} else 
			if (Code.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入验证码！",
					Toast.LENGTH_LONG).show();
		} else if(!Code.equals(s_code)) {
			Toast.makeText(getApplicationContext(), "请输入正确的验证码！",
					Toast.LENGTH_LONG).show();
		}else {
			Intent intent = new Intent(this, ForgetPassChange.class);
			// Passes the field text untrimmed, while the checks above used the trimmed value.
			intent.putExtra("phone", PhoneEditText.getText().toString());
			startActivity(intent);
			 
		}
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 

		// Back closes only this screen and consumes the key event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish(); 
			 
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	

	
	/*
	 * 获取验证码
	 */
	class GetCode extends Thread implements Runnable {
		@Override
		public void run() {
			 
			super.run();
			 
				// Stays disabled until handler receives a reply.
				getCodeBtn.setClickable(false);
			 
			try {
				JSONObject msgObject = new JSONObject();
				msgObject.put("action", "code_findpwd");
				msgObject.put("phonetype", Constants.phone_type);
				msgObject.put("phone", PhoneEditText.getText().toString()
						.trim());
				String para = "para=" + AES.encrypt(Constants.key,
						Constants.iv, msgObject.toString());
				String str = Utils.postUrlData(Constants.new_url, para);
				System.out.println("str------>"+str);
				Message msg = handler.obtainMessage();
				bundle = new Bundle();
				bundle.putString("AViewImageData", str);
				msg.setData(bundle);
				handler.sendMessage(msg);
			 
			} catch (JSONException e) {
				 
				// Failures are only logged. No message is posted to handler, so handler does not
				// run for this request.
				e.printStackTrace();
			}
			catch (Exception e) {
				 
				e.printStackTrace();
			}

		}
	}
	
	
	
	
}
