/*
 * Shows two paged coupon lists from the server, one requested with type 0 and one with type 1, on
 * two tabs. onCreate builds encrypted request strings for page 1 of both lists, then a worker
 * thread posts them, fills the full lists and sends message 0. On message 0 the handler builds the
 * views and adapters. When a list's load-more listener fires, it builds the next page's request,
 * and a worker thread fills that list's load buffer, which the handler appends. Worker threads
 * only write the shared lists and send messages, and only the handler, on the main thread, touches
 * views and the dialog.
 */
package com.ralvomex.alvora;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.sample.PullToRefreshSampleActivity;
import com.huewu.pla.sample.internal.ImageWrapper;
import com.huewu.pla.sample.internal.ImgResource;
import com.huewu.pla.sample.internal.SimpleViewBuilder;
import com.lurencun.android.adapter.AbstractAdapter;
import com.lurencun.android.adapter.CommonAdapter;
import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.ralvomex.lv.card.MyElectronicCoupon_Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyElectronicCoupons extends Activity {
	
	/**
	 * Compared with the selected menu item's id in onOptionsItemSelected.
	 */
	public static final int PULL_TO_REFRESH_ID = 1008611;
	private AbstractAdapter<ImageWrapper> my_youhui_adapter = null;
	private MultiColumnListView my_youhui_waterfallView = null;
	private SimpleViewBuilder my_youhui_simpleViewBuilder;
	private AbstractAdapter<ImageWrapper> my_guoqi_adapter = null;
	private MultiColumnListView my_guoqi_waterfallView = null;
	private SimpleViewBuilder my_guoqi_simpleViewBuilder;
	private Button leftbt;
	private ProgressDialog Dialog;
	/**
	 * The full lists hold every loaded page of each type: the builders keep these same lists, so
	 * setData2 appends each extra page to them. Adapters are built from them and refresh removes
	 * from them.
	 */
	private ArrayList<MyElectronicCoupon_Bean> my_youhui_list = null;
	private ArrayList<MyElectronicCoupon_Bean> my_guoqi_list = null;
	/**
	 * The load buffers hold only the most recent extra page of each type: the Parse2 methods clear
	 * them before each fetch.
	 */
	private ArrayList<MyElectronicCoupon_Bean> my_youhui_list_load = null;
	private ArrayList<MyElectronicCoupon_Bean> my_guoqi_list_load = null;
	private String my_youhui_para;
	private String my_guoqi_para;
	/**
	 * Sent as "n", the number of items requested per page.
	 */
	private int page_n = 20;
	/**
	 * Sent as "s"; starts at 1 and is incremented before each load-more request.
	 */
	private int youhui_page = 1;
	/**
	 * Stays 0 until message 11 sets it to the current page. After that, youhui_page equals it and
	 * load-more stops. Example: page 3 returns a non-zero result, so both become 3 and the next
	 * onLoadMore does nothing.
	 */
	private int youhui_page_MAX;
	private int guoqi_page = 1;
	private int guoqi_page_MAX;
	/**
	 * Both initial requests can each send message 10, so this flag makes the timeout toast and
	 * finish happen once.
	 */
	private boolean error;
	
	/**
	 * Created during construction on the main thread, so messages from worker threads run here on
	 * the UI thread.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses the dialog most recently assigned to Dialog. A failed
			// load-more sends 11 or 12 and then 1 or 2, so this runs twice for that load.
			Dialog.dismiss();
			switch (msg.what) {
			case 0:
				// Views are built only after the initial thread has filled both full lists.
				init();
				break;
			case 1:
				// Wraps only the new page's items and appends them. onLoadMoreComplete then lets
				// the list fire load-more again. After an end-of-data message the buffer is empty
				// here.
				my_youhui_simpleViewBuilder.setData2(my_youhui_list_load);
				my_youhui_adapter.add(my_youhui_simpleViewBuilder.setImageWrapper(my_youhui_list_load.size()));
				my_youhui_waterfallView.onLoadMoreComplete();
				break;
			case 2:
				my_guoqi_simpleViewBuilder.setData2(my_guoqi_list_load);
				my_guoqi_adapter.add(my_guoqi_simpleViewBuilder.setImageWrapper(my_guoqi_list_load.size()));
				my_guoqi_waterfallView.onLoadMoreComplete();
				break;
			case 10:
				if(!error){
					error = true;
					Toast.makeText(MyElectronicCoupons.this, Constants.time_out, Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			case 11:
				// Marks the current page as the last one for this list (see youhui_page_MAX).
				youhui_page_MAX = youhui_page;
				Toast.makeText(MyElectronicCoupons.this, "我的优惠凭证已没有更新", Toast.LENGTH_LONG).show();
				break;
			case 12:
				guoqi_page_MAX = guoqi_page;
				Toast.makeText(MyElectronicCoupons.this, "已过期优惠凭证没有更新", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_electronic_coupons);
		// Lists are created before any request so the worker threads and handler never see them
		// null.
		my_youhui_list = new ArrayList<MyElectronicCoupon_Bean>();
		my_guoqi_list = new ArrayList<MyElectronicCoupon_Bean>();
		my_youhui_list_load = new ArrayList<MyElectronicCoupon_Bean>();
		my_guoqi_list_load = new ArrayList<MyElectronicCoupon_Bean>();
		// The request strings must be set before the thread starts, because UpdateStatusThread
		// reads them.
		json_my_youhui_Request(youhui_page);
		json_my_guoqi_Request(guoqi_page);
		
		leftbt = (Button) findViewById(R.id.title_left_btn);
		leftbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Shown before the thread starts so the handler's dismiss on message 0 or 10 has a dialog
		// to close; the last argument lets the user cancel it.
		Dialog = ProgressDialog.show(MyElectronicCoupons.this, "请等待", "信息加载中，请等待...",
				true, true);
		Thread thread = new Thread(new UpdateStatusThread());
		thread.start();
	}
	
	/**
	 * Runs once, from message 0. initAdapter must run before setAdapter so the adapters exist.
	 */
	public void init(){
		my_youhui_waterfallView = (MultiColumnListView) findViewById(R.id.list);
		my_guoqi_waterfallView = (MultiColumnListView) findViewById(R.id.list1);
		initAdapter();
		my_youhui_waterfallView.setAdapter(my_youhui_adapter);
		my_guoqi_waterfallView.setAdapter(my_guoqi_adapter);
		my_youhui_waterfallView.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if(youhui_page != youhui_page_MAX){
					youhui_page++;
					// Rebuilds my_youhui_para for the new page before the thread reads it. Dialog
					// is then replaced so the handler dismisses this new one.
					json_my_youhui_Request(youhui_page);
					Dialog = ProgressDialog.show(MyElectronicCoupons.this, "请等待", "信息加载中，请等待...",
							true, true);
					Thread thread = new Thread(new UpdateStatus_youhui_Thread());
					thread.start();
				}
			}
		});
		
		my_guoqi_waterfallView.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if(guoqi_page != guoqi_page_MAX){
					guoqi_page++;
					json_my_guoqi_Request(guoqi_page);
					Dialog = ProgressDialog.show(MyElectronicCoupons.this, "请等待", "信息加载中，请等待...",
							true, true);
					Thread thread = new Thread(new UpdateStatus_guoqi_Thread());
					thread.start();
				}
			}
		});
		
		TabHost tabs = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required before addTab when the TabHost is found by id rather than hosted by
		// a TabActivity.
		tabs.setup();
		TabHost.TabSpec spec = tabs.newTabSpec("Tag1");
		// Tab 0 shows the type-0 list (R.id.list), and tab 1 shows the type-1 list (R.id.list1).
		// Indicators are empty and the tab look comes from background resources.
		spec.setContent(R.id.list);
		spec.setIndicator("");
		tabs.addTab(spec);
		spec = tabs.newTabSpec("Tag2");
		spec.setContent(R.id.list1);
		spec.setIndicator("");
		tabs.addTab(spec);
		tabs.setCurrentTab(0);
		tabs.getTabWidget().getChildAt(0).setBackgroundResource(R.layout.tab_mypre);
		tabs.getTabWidget().getChildAt(1).setBackgroundResource(R.layout.tab_usedpre);
		TabWidget tabWidget = tabs.getTabWidget();
		tabWidget.setStripEnabled(false);
		for (int i = 0 ; i < tabWidget.getChildCount() ; i++)
		{
			View child = tabWidget.getChildAt(i);
			// Each tab is one twentieth of the screen height, so a 1280-pixel screen gives
			// 64-pixel tabs.
			child.getLayoutParams().height = (ImgResource.SCREEN_HEIGHT / 20);
		}
	}
	
	   /**
	    * Builds the JSON body (action, page "s", size "n", phone, phone type, type 0),
	    * AES-encrypts it with the shared key and iv and prefixes "para=". If encryption or JSON
	    * fails, the stack trace is printed and my_youhui_para keeps its previous value, which is
	    * null on the first call.
	    */
	   public void json_my_youhui_Request(int page){
			JSONObject msgObject =  new JSONObject();	
			try {
				msgObject.put("action", "collect");
				msgObject.put("s", page);
				msgObject.put("n", page_n);
				msgObject.put("phone", PUser.phone);
				msgObject.put("phonetype", Constants.phone_type);
				msgObject.put("type", 0);
				my_youhui_para ="para="+ AES.encrypt(Constants.key, Constants.iv,msgObject.toString());
			}
			catch (JSONException e) {
				e.printStackTrace();
			} 
			catch(Exception e){
				e.printStackTrace();
			}
	   }
	   
	   /**
	    * Same as json_my_youhui_Request but with type 1, writing my_guoqi_para.
	    */
	   public void json_my_guoqi_Request(int page){
			JSONObject msgObject =  new JSONObject();	
			try {
				msgObject.put("action", "collect");
				msgObject.put("s", page);
				msgObject.put("n", page_n);
				msgObject.put("phone", PUser.phone);
				msgObject.put("phonetype", Constants.phone_type);
				msgObject.put("type", 1);
				my_guoqi_para ="para="+ AES.encrypt(Constants.key, Constants.iv,msgObject.toString());
			}
			catch (JSONException e) {
				e.printStackTrace();
			} 
			catch(Exception e){
				e.printStackTrace();
			}
	   }
	  
	  /**
	   * Runs on a worker thread and blocks on the POST. The string "error" from postUrlData, or a
	   * reply that cannot be read, means a failed request and sends message 10. A result of "0" means data holds a JSON array of
	   * coupons; any other result means data is an object whose msg is printed. Items are appended
	   * to my_youhui_list without clearing it.
	   */
	  public void json_youhui_Parse(String para) {
		    String str = UrlConnect.postUrlData(Constants.new_url, para);
		    if("error".equals(str)){
		    	handle.sendEmptyMessage(10);
		    }else{
			    try {
			    	JSONObject mObject = new JSONObject(str);
			    	String result = mObject.getString("result");
				    String msg = mObject.getString("data");
				    if("0".equals(result)){
					    JSONArray mArray = new JSONArray(msg);
					    for (int i = 0; i < mArray.length(); i++) {
							JSONObject obj = mArray.optJSONObject(i);
							MyElectronicCoupon_Bean myElectronicCoupon_Bean = new MyElectronicCoupon_Bean();
							// Every key must be present, or getString throws JSONException. That
							// ends the loop and sends 10, as a failed request does.
							myElectronicCoupon_Bean.setId(obj.getString("id"));
							myElectronicCoupon_Bean.setPhone(obj.getString("phone"));
							myElectronicCoupon_Bean.setTitle(obj.getString("title"));
							myElectronicCoupon_Bean.setContent(obj.getString("content"));
							myElectronicCoupon_Bean.setLimitinfo(obj.getString("limitinfo"));
							myElectronicCoupon_Bean.setB_time(obj.getString("b_time"));
							myElectronicCoupon_Bean.setE_time(obj.getString("e_time"));
							myElectronicCoupon_Bean.setCode_url(obj.getString("code_url"));
							myElectronicCoupon_Bean.setPic_url(obj.getString("pic_url"));
							myElectronicCoupon_Bean.setCode(obj.getString("code"));
							myElectronicCoupon_Bean.setCount(obj.getString("count"));
							myElectronicCoupon_Bean.setCompany_name(obj.getString("company_name"));
							myElectronicCoupon_Bean.setAddress(obj.getString("address"));
							myElectronicCoupon_Bean.setFixttelphone(obj.getString("fixttelphone"));
							my_youhui_list.add(myElectronicCoupon_Bean);
					    }
				    }else{
				    	 JSONObject mObject_error = new JSONObject(msg);
						 System.out.println(mObject_error.getString("msg"));
				    }
			    } catch (JSONException e) {
				e.printStackTrace();
				handle.sendEmptyMessage(10);
			    }
		    }
	  }
	  
	  /**
	   * Same parsing as json_youhui_Parse, but the result goes to the cleared load buffer, so
	   * message 1 appends only this page. A non-zero result or bad JSON sends 11 to mark the end
	   * of data. A failed request sends only 10.
	   */
	  public void json_youhui_Parse2(String para) {
		    my_youhui_list_load.clear();
		    String str = UrlConnect.postUrlData(Constants.new_url, para);
		    if("error".equals(str)){
		    	handle.sendEmptyMessage(10);
		    }else{
			    try {
			    	JSONObject mObject = new JSONObject(str);
			    	String result = mObject.getString("result");
				    String msg = mObject.getString("data");
				    if("0".equals(result)){
					    JSONArray mArray = new JSONArray(msg);
					    for (int i = 0; i < mArray.length(); i++) {
							JSONObject obj = mArray.optJSONObject(i);
							MyElectronicCoupon_Bean myElectronicCoupon_Bean = new MyElectronicCoupon_Bean();
							myElectronicCoupon_Bean.setId(obj.getString("id"));
							myElectronicCoupon_Bean.setPhone(obj.getString("phone"));
							myElectronicCoupon_Bean.setTitle(obj.getString("title"));
							myElectronicCoupon_Bean.setContent(obj.getString("content"));
							myElectronicCoupon_Bean.setLimitinfo(obj.getString("limitinfo"));
							myElectronicCoupon_Bean.setB_time(obj.getString("b_time"));
							myElectronicCoupon_Bean.setE_time(obj.getString("e_time"));
							myElectronicCoupon_Bean.setCode_url(obj.getString("code_url"));
							myElectronicCoupon_Bean.setPic_url(obj.getString("pic_url"));
							myElectronicCoupon_Bean.setCode(obj.getString("code"));
							myElectronicCoupon_Bean.setCount(obj.getString("count"));
							myElectronicCoupon_Bean.setCompany_name(obj.getString("company_name"));
							myElectronicCoupon_Bean.setAddress(obj.getString("address"));
							myElectronicCoupon_Bean.setFixttelphone(obj.getString("fixttelphone"));
							my_youhui_list_load.add(myElectronicCoupon_Bean);
					    }
				    }else{
				    	 JSONObject mObject_error = new JSONObject(msg);
						 System.out.println(mObject_error.getString("msg"));
						 handle.sendEmptyMessage(11);
				    }
			    } catch (JSONException e) {
				e.printStackTrace();
				handle.sendEmptyMessage(11);
			    }
		    }
	  }
	  
	  /**
	   * Same as json_youhui_Parse but fills my_guoqi_list from my_guoqi_para.
	   */
	  public void json_guoqi_Parse(String para) {
		    String str = UrlConnect.postUrlData(Constants.new_url, para);
		    if("error".equals(str)){
		    	handle.sendEmptyMessage(10);
		    }else{
			    try {
			    	JSONObject mObject = new JSONObject(str);
			    	String result = mObject.getString("result");
				    String msg = mObject.getString("data");
				    if("0".equals(result)){
					    JSONArray mArray = new JSONArray(msg);
					    for (int i = 0; i < mArray.length(); i++) {
							JSONObject obj = mArray.optJSONObject(i);
							MyElectronicCoupon_Bean myElectronicCoupon_Bean = new MyElectronicCoupon_Bean();
							myElectronicCoupon_Bean.setId(obj.getString("id"));
							myElectronicCoupon_Bean.setPhone(obj.getString("phone"));
							myElectronicCoupon_Bean.setTitle(obj.getString("title"));
							myElectronicCoupon_Bean.setContent(obj.getString("content"));
							myElectronicCoupon_Bean.setLimitinfo(obj.getString("limitinfo"));
							myElectronicCoupon_Bean.setB_time(obj.getString("b_time"));
							myElectronicCoupon_Bean.setE_time(obj.getString("e_time"));
							myElectronicCoupon_Bean.setCode_url(obj.getString("code_url"));
							myElectronicCoupon_Bean.setPic_url(obj.getString("pic_url"));
							myElectronicCoupon_Bean.setCode(obj.getString("code"));
							myElectronicCoupon_Bean.setCount(obj.getString("count"));
							myElectronicCoupon_Bean.setCompany_name(obj.getString("company_name"));
							myElectronicCoupon_Bean.setAddress(obj.getString("address"));
							myElectronicCoupon_Bean.setFixttelphone(obj.getString("fixttelphone"));
							my_guoqi_list.add(myElectronicCoupon_Bean);
					    }
				    }else{
				    	 JSONObject mObject_error = new JSONObject(msg);
						 System.out.println(mObject_error.getString("msg"));
				    }
			    } catch (JSONException e) {
				e.printStackTrace();
				handle.sendEmptyMessage(10);
			    }
		    }
	  }
	  
	  /**
	   * Same as json_youhui_Parse2 for the type-1 list, sending 12 at end of data.
	   */
	  public void json_guoqi_Parse2(String para) {
		    my_guoqi_list_load.clear();
		    String str = UrlConnect.postUrlData(Constants.new_url, para);
		    if("error".equals(str)){
		    	handle.sendEmptyMessage(10);
		    }else{
			    try {
			    	JSONObject mObject = new JSONObject(str);
			    	String result = mObject.getString("result");
				    String msg = mObject.getString("data");
				    if("0".equals(result)){
					    JSONArray mArray = new JSONArray(msg);
					    for (int i = 0; i < mArray.length(); i++) {
							JSONObject obj = mArray.optJSONObject(i);
							MyElectronicCoupon_Bean myElectronicCoupon_Bean = new MyElectronicCoupon_Bean();
							myElectronicCoupon_Bean.setId(obj.getString("id"));
							myElectronicCoupon_Bean.setPhone(obj.getString("phone"));
							myElectronicCoupon_Bean.setTitle(obj.getString("title"));
							myElectronicCoupon_Bean.setContent(obj.getString("content"));
							myElectronicCoupon_Bean.setLimitinfo(obj.getString("limitinfo"));
							myElectronicCoupon_Bean.setB_time(obj.getString("b_time"));
							myElectronicCoupon_Bean.setE_time(obj.getString("e_time"));
							myElectronicCoupon_Bean.setCode_url(obj.getString("code_url"));
							myElectronicCoupon_Bean.setPic_url(obj.getString("pic_url"));
							myElectronicCoupon_Bean.setCode(obj.getString("code"));
							myElectronicCoupon_Bean.setCount(obj.getString("count"));
							myElectronicCoupon_Bean.setCompany_name(obj.getString("company_name"));
							myElectronicCoupon_Bean.setAddress(obj.getString("address"));
							myElectronicCoupon_Bean.setFixttelphone(obj.getString("fixttelphone"));
							my_guoqi_list_load.add(myElectronicCoupon_Bean);
					    }
				    }else{
				    	 JSONObject mObject_error = new JSONObject(msg);
						 System.out.println(mObject_error.getString("msg"));
						 handle.sendEmptyMessage(12);
				    }
			    } catch (JSONException e) {
				e.printStackTrace();
				handle.sendEmptyMessage(12);
			    }
		    }
	  }
	  
	/**
	 * Runs both initial fetches one after the other, then sends 0 whatever their outcome.
	 */
	class UpdateStatusThread implements Runnable {
		public void run() {
			json_youhui_Parse(my_youhui_para);
			json_guoqi_Parse(my_guoqi_para);
			handle.sendEmptyMessage(0);
		}
	}
	
	class UpdateStatus_youhui_Thread implements Runnable {
		public void run() {
			// Message 1 follows whether or not the fetch succeeded.
			json_youhui_Parse2(my_youhui_para);
			handle.sendEmptyMessage(1);
		}
	}
	
	class UpdateStatus_guoqi_Thread implements Runnable {
		public void run() {
			// Message 2 follows whether or not the fetch succeeded.
			json_guoqi_Parse2(my_guoqi_para);
			handle.sendEmptyMessage(2);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled, even when its id does not match.
		if (item.getItemId() == PULL_TO_REFRESH_ID) {
			Intent intent = new Intent(MyElectronicCoupons.this, PullToRefreshSampleActivity.class);
			startActivity(intent);
		}
		return true;
	}

	/**
	 * del_id is a list index, because ArrayList.remove(int) removes by position; for example, 2
	 * removes the third item. The full list is then rewrapped and replaces the adapter's whole
	 * content.
	 */
	public void refresh(int del_id, boolean guoqi) {
		if(guoqi){
			my_guoqi_list.remove(del_id);
			my_guoqi_simpleViewBuilder.setData(my_guoqi_list);
			my_guoqi_adapter.update(my_guoqi_simpleViewBuilder.setImageWrapper());
		}else{
			my_youhui_list.remove(del_id);
			my_youhui_simpleViewBuilder.setData(my_youhui_list);
			my_youhui_adapter.update(my_youhui_simpleViewBuilder.setImageWrapper());
		}
    }
	
	protected void initAdapter() {
		// The type-0 builder gets false and the type-1 builder gets true. Both receive this
		// activity, and each is fed its full list before the adapter is filled.
		my_youhui_simpleViewBuilder = new SimpleViewBuilder(false, MyElectronicCoupons.this, this);
		my_youhui_simpleViewBuilder.setData(my_youhui_list);
		my_youhui_adapter = new CommonAdapter<ImageWrapper>(getLayoutInflater(), my_youhui_simpleViewBuilder);
		my_youhui_adapter.update(my_youhui_simpleViewBuilder.setImageWrapper());
		
		my_guoqi_simpleViewBuilder = new SimpleViewBuilder(true, MyElectronicCoupons.this, this);
		my_guoqi_simpleViewBuilder.setData(my_guoqi_list);
		my_guoqi_adapter = new CommonAdapter<ImageWrapper>(getLayoutInflater(), my_guoqi_simpleViewBuilder);
		my_guoqi_adapter.update(my_guoqi_simpleViewBuilder.setImageWrapper());
	}
	
	

}
