/*
 * Fetches the company cards for a given c_id and lists their company names. onCreate builds an
 * AES-encrypted request and starts ChainThread behind a progress dialog. The thread posts the
 * request, stores the reply's data string in nmsg and a code in what, then sends an empty message
 * to handle. handle, created with the activity, processes that message on the UI thread and closes
 * the dialog. On code 0 it parses nmsg into mBeanList for MyAdapter; code 1 shows the server's
 * message, and code 10 shows the time-out text and closes the screen.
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
import com.ralvomex.alvora.R;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the company cards for the c_id passed in the intent. A tap opens the selected card in
 * Alvora_Card.
 */
public class ChainCard extends Activity{
	/**
	 * para holds the encrypted request body; nmsg holds the reply's data string, written by
	 * ChainThread and read by handle.
	 */
	private String para,c_id,nmsg;
	private Button reBack;
	/**
	 * Reply code set by ChainThread and sent as the message's what: 0 for success, 1 for a server
	 * message, 10 for a failed request or an unreadable reply.
	 */
	private int what;
	private JSONArray mArray;
	private MyAdapter myAdapter;
	private ProgressDialog Dialog;
	private ListView chain_listview;
	private LinkedList<JSONObject> mList;
	/**
	 * Cards in display order; the item click reads from it, and positions match because MyAdapter
	 * holds this same list.
	 */
	private LinkedList<BusinessCard_Bean> mBeanList;
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is created before the thread starts, so it exists whenever a message
			// arrives.
			Dialog.dismiss();
			switch (msg.what) {
			case 0:
				try {
					// getString throws for any missing key, and the JSONException skips the rest
					// of the array and the adapter update.
					mArray = new JSONArray(nmsg);
					for(int i=0;i<mArray.length();i++){
						BusinessCard_Bean b_bean = new BusinessCard_Bean();
						JSONObject obj = mArray.optJSONObject(i);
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
						mBeanList.add(b_bean);
					}
					// The adapter gets the same list object, so cards added to mBeanList appear
					// after notifyDataSetChanged without another setBeanList.
					myAdapter.setBeanList(mBeanList);
					myAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(ChainCard.this, nmsg, Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(ChainCard.this, Constants.time_out, Toast.LENGTH_LONG).show();
				ChainCard.this.finish();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.alvora_chain);
		// The intent must carry extras with c_id, or getExtras() returns null.
		c_id = getIntent().getExtras().getString("c_id");
		System.out.println(c_id);
		chain_listview = (ListView) findViewById(R.id.chain_list);
		mList = new LinkedList<JSONObject>();
		mBeanList = new LinkedList<BusinessCard_Bean>();
		myAdapter = new MyAdapter(this);
		chain_listview.setAdapter(myAdapter);
		reBack = (Button) findViewById(R.id.reback_btn);
		reBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChainCard.this.finish();
			}
		});
		chain_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				System.out.println(mBeanList);
				BusinessCard_Bean card = mBeanList.get(position);
				Intent intent = new Intent(ChainCard.this, Alvora_Card.class);
				intent.putExtra("BusinessCard_Bean", card);
				startActivity(intent); 
			}
			
		});
		// Without a network the request is never sent, so the list stays empty while the screen
		// stays open.
		if (!Utils.checkNetWork(ChainCard.this)) {
			Toast.makeText(ChainCard.this, "网络连接失败，请检查网络设置！", Toast.LENGTH_LONG).show();
		} else {
			JSONObject msgObject = new JSONObject();
			try {
				// The request is a JSON object with action, c_id, phone and phone type. It is
				// AES-encrypted with Constants.key and Constants.iv and sent as the para form
				// field.
				msgObject.put("action", "companyinfo_sub");
				msgObject.put("c_id", c_id);
				msgObject.put("phone", PUser.phone);
				msgObject.put("phonetype", Constants.phone_type);
				try {
					this.para = "para="
							+ AES.encrypt(Constants.key, Constants.iv,
									msgObject.toString());
					Thread thread = new Thread(new ChainThread());
					// Shown before the thread starts so handleMessage can dismiss it; the last
					// argument lets the user cancel the dialog.
					Dialog = ProgressDialog.show(this,"请等待", "信息加载中，请等待...",
							true, true);
					thread.start();
				}catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs the blocking post off the UI thread and reports only through fields plus an empty
	 * message, so handle reads nmsg and what when the message arrives.
	 */
	class ChainThread implements Runnable{

		@Override
		public void run() {
			String response = UrlConnect.postUrlData(Constants.new_url,ChainCard.this.para);
			// UrlConnect.postUrlData returns the string "error" for a failed request, which is
			// reported as code 10.
			if ("error".equals(response)) {
				ChainCard.this.what = 10;
			} else {
				JSONObject mObject;
				try {
					mObject = new JSONObject(response);
					String home_result = mObject.getString("result");
					String home_msg = mObject.getString("data"); 
					if (home_result.equals("0")) { 
						ChainCard.this.what =0;
						nmsg = home_msg;
					}else{
						ChainCard.this.what =1;
						nmsg = home_msg;
					}			
				} catch (JSONException e) {
					e.printStackTrace();
					ChainCard.this.what = 10;
				}
			}
			// An unreadable reply is reported like a failed request (10).
			ChainCard.this.handle.sendEmptyMessage(what);
		}
		
	}
	
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<BusinessCard_Bean> mList;
		public MyAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * Until this is called, getCount returns 0, so the list is empty before the first
		 * successful reply.
		 */
		public void setBeanList(List<BusinessCard_Bean> mList){
			this.mList = mList;
		}
		
		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; the click handler reads cards from mBeanList instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			if(convertView == null) {
				// New rows get a Holder in their tag, and recycled rows reuse it; each row shows
				// only the company name.
				convertView = mInflater.inflate(R.layout.chaincard_item, null);
				mHolder = new Holder();
				mHolder.title = (TextView) convertView.findViewById(R.id.chain_item);
				
				convertView.setTag(mHolder);
			}else{
				mHolder = (Holder) convertView.getTag();
			}
			if(mHolder != null) {
				BusinessCard_Bean bean = mList.get(position);
				mHolder.title.setText(bean.getCompany_name());
			}
			return convertView;
		}
		
	}
	
	class Holder {
		TextView title;
	 }
}
