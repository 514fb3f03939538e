/*
 * Loads one company's coupon list from the server and shows it as a list; tapping a row opens
 * MyCouponsDetail for that coupon. onCreate builds a JSON request, encrypts it with AES into the
 * para form field, shows a progress dialog and starts PrivilegeThread. The worker posts para,
 * stores a result code in what and the reply's data string in nmsg, then messages handle. On the
 * main thread, handle parses nmsg into MyElectronicCoupon_Bean objects in mBeanList, which is the
 * same list the adapter reads and the click listener indexes.
 */
package com.ralvomex.lv.card;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.alvora.uitil.Utils;
import com.ralvomex.alvora.MyCouponsDetail;
import com.ralvomex.alvora.R;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alvora_Privilege extends Activity {
	private ProgressDialog Dialog;
	private int what;
	private String nmsg;
	private String para;
	private String c_id;
	private Button reBack;
	private ListView privilege_list;
	private MyAdapter myAdapter;
	private LinkedList<JSONObject> mList;
	private LinkedList<MyElectronicCoupon_Bean> mBeanList;
	
	/**
	 * Made with the no-argument constructor during field setup, so it is bound to the main
	 * thread's looper and handleMessage can touch views. The message carries only the code; the
	 * payload is read from nmsg, which the worker sets before sending.
	 */
	Handler handle = new Handler(){
		public void handleMessage(Message msg) {
			// Dialog is always assigned in onCreate before the worker starts, so it exists by the
			// time any message arrives.
			Dialog.dismiss();
			switch (msg.what) {
			case 0:
				JSONArray mArray;	
				try {					
					// On success nmsg is the reply's data value, and it must be a JSON array of
					// coupon objects.
					mArray = new JSONArray(nmsg);
					for(int i=0;i<mArray.length();++i){						
						MyElectronicCoupon_Bean b_bean = new MyElectronicCoupon_Bean();
						JSONObject obj = mArray.optJSONObject(i);
						// getString throws JSONException on a missing key, which skips the rest of
						// the array and the adapter refresh below; beans added before that stay in
						// mBeanList.
						b_bean.setId(obj.getString("id"));
						b_bean.setTitle(obj.getString("title"));
						b_bean.setContent(obj.getString("content"));
						b_bean.setLimitinfo(obj.getString("limitinfo"));
						b_bean.setB_time(obj.getString("b_time"));
						b_bean.setE_time(obj.getString("e_time"));
						b_bean.setCode_url(obj.getString("code_url"));
						b_bean.setPic_url(obj.getString("pic_url"));
						b_bean.setCode(obj.getString("code"));
						b_bean.setCount(obj.getString("count"));
						b_bean.setCompany_name(obj.getString("company_name"));
						b_bean.setFixttelphone(obj.getString("fixttelphone"));
						mBeanList.add(b_bean);
					}
					// Hands over the activity's own list, so the adapter and the item click
					// listener read the same rows by the same positions.
					myAdapter.setBeanList(mBeanList);
					myAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// A non-zero server result shows the server's data text directly as the message.
				Toast.makeText(Alvora_Privilege.this, nmsg, Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(Alvora_Privilege.this, Constants.time_out,Toast.LENGTH_LONG).show();
				// A failed or unreadable reply closes the screen after the timeout toast.
				Alvora_Privilege.this.finish();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alvora_privilege);

		// Requires the starting intent to carry extras; c_id becomes the cid field of the request.
		c_id = getIntent().getExtras().getString("c_id");
		privilege_list = (ListView) findViewById(R.id.list_privilege);
		mList = new LinkedList<JSONObject>();
		mBeanList = new LinkedList<MyElectronicCoupon_Bean>();
		myAdapter = new MyAdapter(this);
		privilege_list.setAdapter(myAdapter);
		reBack = (Button)findViewById(R.id.reback_btn);
		reBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Alvora_Privilege.this.finish();
			}
		});
		
		privilege_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				System.out.println(mBeanList);
				// arg2 is the clicked position and indexes mBeanList directly, which matches the
				// adapter because both use the same list.
				MyElectronicCoupon_Bean coupon = mBeanList.get(arg2);
				Intent intent = new Intent(Alvora_Privilege.this,MyCouponsDetail.class);
				// Passed through the extra overloads, so the bean type must be Serializable or
				// Parcelable.
				intent.putExtra("MyElectronicCoupon_Bean", coupon);
				startActivity(intent);
			}
		});
		
		// Without a network only a toast is shown, so no dialog appears, no request is made and
		// the list stays empty.
		if(!Utils.checkNetWork(this)){
			Toast.makeText(this, "网络连接失败，请检查网络设置！", Toast.LENGTH_LONG).show();
		}else{
			JSONObject msgObject = new JSONObject();
			try {
				msgObject.put("action", "companycoupon");
				msgObject.put("s", "1");
				msgObject.put("n", "60");
				msgObject.put("cid", c_id);
				msgObject.put("phone", PUser.phone);
				msgObject.put("phonetype", Constants.phone_type);
				try {					
					// The whole JSON request is AES-encrypted with the shared key and IV and sent
					// as the single form field para.
					para = "para=" + AES.encrypt(Constants.key,Constants.iv,msgObject.toString());
					Thread thread=new Thread(new PrivilegeThread());
					// The dialog is shown before the thread starts so that the handler's dismiss
					// always has a dialog to close; it is indeterminate and cancelable.
					Dialog = ProgressDialog.show(Alvora_Privilege.this, "请等待", "信息加载中，请等待...", true,true);
					thread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private List<MyElectronicCoupon_Bean> mList;
		
		public MyAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		
		public void setBeanList(List<MyElectronicCoupon_Bean> mList){
			this.mList = mList;
		}
		@Override
		public int getCount() {
			// Reports zero rows until setBeanList has been called.
			return (mList == null) ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder caching: a new row view is inflated and tagged once, and recycled views reuse
			// the tagged TextView.
			Holder mHolder = null;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.alvora_privilege_item, null);
				mHolder = new Holder();
				mHolder.title = (TextView)convertView.findViewById(R.id.text);				
				convertView.setTag(mHolder);
			}else{
				mHolder = (Holder) convertView.getTag();
			}
			if(mHolder != null){
				MyElectronicCoupon_Bean bean = mList.get(position);
				mHolder.title.setText(bean.getTitle());
				// Picks a rounded, top, bottom or plain row background by position. With one row
				// it is round; with two rows they are top then bottom; with three or more, for
				// example three, positions 0, 1 and 2 get top, rect and bottom.
				if (mList.size() == 1) {
					setBackgroundDrawable(convertView, R.drawable.list_round_selector);
				} else if (mList.size() == 2) {
					if (position == 0) {
						setBackgroundDrawable(convertView,
								R.drawable.list_top_selector);
					} else if (position == mList.size() - 1) {
						setBackgroundDrawable(convertView,
								R.drawable.list_bottom_selector);
					}
				} else if (position == 0) {
					setBackgroundDrawable(convertView,
							R.drawable.list_top_selector);
				} else if (position == mList.size() - 1) {
					setBackgroundDrawable(convertView,
							R.drawable.list_bottom_selector);
				} else {
					setBackgroundDrawable(convertView,
							R.drawable.list_rect_selector);
				}
			}			
			return convertView;
		}		
	}
	
	/**
	 * Looks up the drawable resource and sets it as the view's background.
	 */
	private void setBackgroundDrawable(View view, int resID) {
		view.setBackgroundDrawable(getResources().getDrawable(resID));
	}
	
	class Holder{
		TextView title;
	}
	
	class PrivilegeThread implements Runnable{
		@Override
		public void run() {
			// UrlConnect reports failure with the literal string error, which maps to code 10.
			String response = UrlConnect.postUrlData(Constants.new_url,para);
			if("error".equals(response)){
				Alvora_Privilege.this.what = 10;
			}else{
				try {
					JSONObject mObject = new JSONObject(response);
					// The reply must be a JSON object with result and data strings; a missing key
					// or malformed body also maps to code 10.
					String home_result = mObject.getString("result");
					String home_msg = mObject.getString("data");
					// Only result 0 counts as success, and any other value is treated as a server
					// message to show.
					if(home_result.equals("0")){
						Alvora_Privilege.this.what = 0;
						Alvora_Privilege.this.nmsg = home_msg;
					}else{
						Alvora_Privilege.this.what = 1;
						Alvora_Privilege.this.nmsg = home_msg;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Alvora_Privilege.this.what = 10;
				}
			}
			// Messages the handler with code 0 (list), 1 (server message) or 10 (failed or unreadable reply).
			handle.sendEmptyMessage(what);
		}
		
	}
	
}
