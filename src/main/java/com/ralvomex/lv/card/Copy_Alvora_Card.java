/*
 * Shows one business card passed in the launching Intent, loads its logo asynchronously and routes
 * each button tap to sharing by SMS, following, dialing, a map page in Browser, chain cards or
 * offers. Share and follow send users with an empty PUser.phone to the login screen first.
 * Following builds a JSON request, AES-encrypts it into para, posts it on a background
 * FollowThread and passes a result code plus nmsg to the main-thread Handler. That Handler closes
 * the progress dialog and shows the outcome. The static guanzhu flag is set only after a
 * successful follow started with genggai_guanzhu true.
 */
package com.ralvomex.lv.card;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.image.cache.AsynImageLoader;
import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.alvora.uitil.StringUtils;
import com.alvora.uitil.Utils;
import com.ralvomex.lv.browser.Browser;
import com.ralvomex.lv.login.Alvora_Login;
import com.ralvomex.alvora.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Copy_Alvora_Card extends Activity implements OnClickListener {
	private BusinessCard_Bean businessCard_Bean;
	private Button reBack,share,follow,tel,address,sale,chain;
	private ImageView logo_img;
	private TextView company_name,telphone,add;
	private String para,nmsg;
	/**
	 * Static, so it is shared by every instance; the handler sets it true after a successful
	 * follow when genggai_guanzhu was passed as true, and nothing here resets it.
	 */
	public static boolean guanzhu;
	private boolean genggai_guanzhu; // 点击关注按钮是否更改
	private ProgressDialog Dialog;
	/**
	 * Result code that FollowThread writes and sends as the message: 0 for success, 3 when the
	 * server refuses, 10 for a network or parse failure.
	 */
	private int what;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alvora_card);
		Intent intent = getIntent();
		genggai_guanzhu = intent.getBooleanExtra("genggai_guanzhu", false);
		// The bean must be in the extras; if it is missing, the first getter call below fails.
		businessCard_Bean = (BusinessCard_Bean) intent.getExtras().get("BusinessCard_Bean");
		System.out.println(genggai_guanzhu);
		reBack = (Button) findViewById(R.id.reback_btn);
		share = (Button)findViewById(R.id.share);
		follow = (Button)findViewById(R.id.follow);
		tel = (Button)findViewById(R.id.tel);
		address = (Button)findViewById(R.id.address);
		sale = (Button)findViewById(R.id.sale);
		chain = (Button)findViewById(R.id.chain);
		logo_img = (ImageView)findViewById(R.id.head);
		// Falls back to the default drawable when the logo URL is empty or equals the fixed
		// address compared here.
		if(!StringUtils.isEmpty(businessCard_Bean.getLogo_url()) && !businessCard_Bean.getLogo_url().equals("http://dqtg.example/")){
			new AsynImageLoader().showImageAsyn(logo_img, businessCard_Bean.getLogo_url(),0);
		}else{
			logo_img.setBackgroundResource(R.drawable.default_image);
		}
		company_name = (TextView)findViewById(R.id.company_name);
		company_name.setText(businessCard_Bean.getCompany_name());
		telphone = (TextView)findViewById(R.id.telphone);
		telphone.setText(businessCard_Bean.getFixttelphone());
		add = (TextView)findViewById(R.id.add);
		add.setText(businessCard_Bean.getAddress());
		reBack.setOnClickListener(this);
		share.setOnClickListener(this);
		follow.setOnClickListener(this);
		tel.setOnClickListener(this);
		address.setOnClickListener(this);
		sale.setOnClickListener(this);
		chain.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reback_btn:
			this.finish();
			break;
		case R.id.share:  //分享给朋友
			// An empty phone number in PUser means no user is logged in, so the login screen opens
			// instead of sharing.
			if("".equals(PUser.phone)) {
				Intent intent = new Intent(Copy_Alvora_Card.this,Alvora_Login.class);
				this.startActivity(intent);
			}else {
				String smsbody="尊敬的用户！您的好友"+PUser.phone+",邀请您一起加入商家名片,点击链接进入"+businessCard_Bean.getWap_url();
				Uri smsToUri = Uri.parse("smsto:");
				// ACTION_SENDTO with a bare smsto: URI opens the messaging app with no recipient,
				// and sms_body pre-fills the text.
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", smsbody);
				this.startActivity(intent);
			}
			break;
		case R.id.follow:  //关注
			if("".equals(PUser.phone)) {
				Intent intent = new Intent(Copy_Alvora_Card.this,Alvora_Login.class);
				this.startActivity(intent);
			}else {
				if(Utils.checkNetWork(Copy_Alvora_Card.this)) {
					JSONObject msgObject = new JSONObject();
					try {
						msgObject.put("action", "add_client_card");
						msgObject.put("c_id",businessCard_Bean.getId());
						msgObject.put("wap_url",businessCard_Bean.getWap_url());
						msgObject.put("phone", PUser.phone);
						msgObject.put("phonetype",Constants.phone_type);
						// para is a field so FollowThread can read it, which means it must be
						// assigned before thread.start().
						para="para="+AES.encrypt(Constants.key, Constants.iv, msgObject.toString());
						Thread thread = new Thread(new FollowThread());
						// The dialog is shown before the thread starts, so the handler's dismiss
						// always has a dialog to close.
						Dialog=ProgressDialog.show(this, "请等待","信息加载中，请等待...",true,true);
						thread.start();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					Toast.makeText(this, "网络连接失败，请检查网络设置！", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.tel:  //拨打电话
			// ACTION_DIAL only fills in the dialer; the user still has to place the call.
			Uri uri = Uri.parse("tel:"+businessCard_Bean.getFixttelphone());  
			Intent intent_tel = new Intent(Intent.ACTION_DIAL,uri);  
			this.startActivity(intent_tel); 
			break;
		case R.id.address: //获取地址
			Intent intent_address = new Intent(this,Browser.class);
			// The address text is appended directly to Constants.google_map, and the resulting
			// page opens in the in-app Browser.
			intent_address.putExtra("url",Constants.google_map+businessCard_Bean.getAddress());
			this.startActivity(intent_address);
			break;
		case R.id.chain: //连锁
			Intent intent_chain = new Intent(this,ChainCard.class);
			intent_chain.putExtra("c_id", businessCard_Bean.getId());
			this.startActivity(intent_chain);
			break;
		case R.id.sale: //优惠
			Intent intent_sale = new Intent(this,Alvora_Privilege.class);
			intent_sale.putExtra("c_id", businessCard_Bean.getId());
			this.startActivity(intent_sale);
			break;
		default:
			break;
		}
	}
	//关注
	class  FollowThread implements  Runnable {
		@Override
		public void run() {
             // Runs off the main thread; a reply of exactly "error" from postUrlData is handled
             // like a network failure.
             String str = UrlConnect.postUrlData(Constants.new_url,para);
             if("error".equals(str))
            	 what=10;
            else{
                try {
				   // The reply must be JSON with result and data fields, and a missing field maps
				   // to code 10. For example, {"result":"0","data":"ok"} gives what=0 and
				   // nmsg="ok".
				   JSONObject mObject = new JSONObject(str);
				   String  home_result = mObject.getString("result");
				   String  home_msg = mObject.getString("data");
				     if(home_result.equals("0")){
				    	 what=0;
				    	 nmsg = home_msg;
				     }else{
				    	 what=3;
				    	 nmsg = home_msg;
				     }
				}catch (JSONException e) {
					e.printStackTrace();
					what=10;
				}
              }
             // The message carries only the code; the handler reads nmsg from the field.
             handle.sendEmptyMessage(what);
		}
	}
	
	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread and can
	 * show toasts.
	 */
	Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Dialog.dismiss();
			switch (msg.what) {
			case 0:
				if(genggai_guanzhu){
					guanzhu = true;
				}
				Toast.makeText(Copy_Alvora_Card.this, nmsg, Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(Copy_Alvora_Card.this, nmsg, Toast.LENGTH_LONG).show();
				break;
			// Code 10 also closes this screen after showing the toast.
			case 10:
				Toast.makeText(Copy_Alvora_Card.this, Constants.time_out, Toast.LENGTH_LONG).show();
				Copy_Alvora_Card.this.finish();
				break;
			}
		}
	};
}
