/*
 * Shows three tabbed waterfall lists of subscription items, each filled page by page from an
 * encrypted JSON service: a recommended list, the user's own list (only when PUser.phone is set),
 * and a company listing. For each list, a request builder encrypts a query into a "para" field. A
 * parse method posts that field and fills five parallel lists, and a Runnable runs the parse on a
 * background thread and then posts a code to the Handler. The Handler dismisses the shared
 * progress dialog and then builds the adapters, appends a page, records the last page, or exits on
 * a network error. The builder must always run before its thread starts, because the thread reads
 * the para field the builder wrote.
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
import com.huewu.pla.sample.internal.SimpleViewBuilder2;
import com.lurencun.android.adapter.AbstractAdapter;
import com.lurencun.android.adapter.CommonAdapter;
import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.ralvomex.lv.login.Alvora_Login;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network call runs on a worker thread. All view and adapter changes happen in the Handler,
 * which is created with the activity and so handles messages on the main thread.
 */
public class Copy_Read_Activity extends Activity {
	
	//瀑布流
	protected AbstractAdapter<ImageWrapper> read_sub_mAdapter = null;
	/**
	 * Each adapter is assigned only in initAdapter, so it stays null until message 0 has been
	 * handled; load-more messages before that point would find no adapter.
	 */
	protected AbstractAdapter<ImageWrapper> read_my_mAdapter = null;
	protected AbstractAdapter<ImageWrapper> search_company_mAdapter = null;
	private MultiColumnListView read_sub_mWaterfallView = null;
	private MultiColumnListView read_my_mWaterfallView = null;
	private MultiColumnListView search_company_mWaterfallView = null;
	
	//推荐订阅参数
	private String read_sub_para;
	/**
	 * The five lists of a group are parallel: index i in cid, company_name, logo_url, pic_url and
	 * title together describe one item, so they must always be added to and cleared together.
	 */
	private ArrayList read_sub_cid ;
	private ArrayList read_sub_company_name ;
	private ArrayList read_sub_logo_url ;
	private ArrayList read_sub_pic_url ;
	private ArrayList read_sub_title ;
	/**
	 * The _load lists hold only the most recent page fetched by load-more; they are cleared at the
	 * start of each Parse2 call and handed to the builder's getData2.
	 */
	private ArrayList read_sub_cid_load ;
	private ArrayList read_sub_company_name_load ;
	private ArrayList read_sub_logo_url_load ;
	private ArrayList read_sub_pic_url_load ;
	private ArrayList read_sub_title_load ;
	/**
	 * Pages start at 1, and the page number is sent to the server as the "s" field.
	 */
	private int read_sub_page = 1;//当前页码
	/**
	 * Stays 0 until message 11 copies the current page into it. Load-more stops once page equals
	 * it: if pages 1–3 returned data and page 4 failed, MAX becomes 4 while page is 4, so the next
	 * onLoadMore sends nothing.
	 */
	private int read_sub_page_MAX;//最大页码	
	
	//我的订阅参数
	public static boolean CHANGE;//是否订阅有更改
	public static boolean CHANGE_FIRST;
	private String read_my_para;
	private ArrayList read_my_cid ;
	private ArrayList read_my_company_name ;
	private ArrayList read_my_logo_url ;
	private ArrayList read_my_pic_url ;
	private ArrayList read_my_title ;
	private ArrayList read_my_cid_load ;
	private ArrayList read_my_company_name_load ;
	private ArrayList read_my_logo_url_load ;
	private ArrayList read_my_pic_url_load ;
	private ArrayList read_my_title_load ;
	private int read_my_page = 1;//当前页码
	private int read_my_page_MAX;//最大页码	
	
	//搜索企业订阅参数
	private String search_company_para;
	private ArrayList search_company_cid ;
	private ArrayList search_company_company_name ;
	private ArrayList search_company_logo_url ;
	private ArrayList search_company_pic_url ;
	private ArrayList search_company_title ;
	private ArrayList search_company_cid_load ;
	private ArrayList search_company_company_name_load ;
	private ArrayList search_company_logo_url_load ;
	private ArrayList search_company_pic_url_load ;
	private ArrayList search_company_title_load ;
	private int search_company_page = 1;//当前页码
	private int search_company_page_MAX;//最大页码	
	/**
	 * Number of items asked for per page, sent as the "n" field in every request.
	 */
	private int page_n = 20;//每一页条数
	/**
	 * One view builder per tab. Each receives list data through getData or getData2 and turns it
	 * into ImageWrapper items for its adapter.
	 */
	private SimpleViewBuilder2 tuijian_dingyue;
	private SimpleViewBuilder2 my_dingyue;
	private SimpleViewBuilder2 guanfang_dingyue;
	/**
	 * Id of the last tab chosen through the tab listener; it stays empty until the user switches
	 * tabs, so onResume does nothing before that.
	 */
	private String tag="";
	/**
	 * Makes the time-out toast and finish() happen only once, because the startup thread alone can
	 * send message 10 up to three times.
	 */
	private boolean error;

	/**
	 * One dialog shared by every load, so the Handler always dismisses whichever dialog was shown
	 * most recently.
	 */
	private ProgressDialog Dialog;	
	Button leftbt;
	/**
	 * Menu item id checked in onOptionsItemSelected.
	 */
	public static final int PULL_TO_REFRESH_ID = 1008611;
	@Override
	protected void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE); 	
		setContentView(R.layout.activity_read);
		// All thirty lists must exist before the first worker thread starts, since the parse
		// methods add to them directly.
		read_sub_cid = new ArrayList();
		read_sub_company_name = new ArrayList();
		read_sub_logo_url = new ArrayList();
		read_sub_pic_url = new ArrayList();
		read_sub_title = new ArrayList();
		read_sub_cid_load = new ArrayList();
		read_sub_company_name_load = new ArrayList();
		read_sub_logo_url_load = new ArrayList();
		read_sub_pic_url_load = new ArrayList();
		read_sub_title_load = new ArrayList();
		read_my_cid = new ArrayList();
		read_my_company_name = new ArrayList();
		read_my_logo_url = new ArrayList();
		read_my_pic_url = new ArrayList();
		read_my_title = new ArrayList();
		read_my_cid_load = new ArrayList();
		read_my_company_name_load = new ArrayList();
		read_my_logo_url_load = new ArrayList();
		read_my_pic_url_load = new ArrayList();
		read_my_title_load = new ArrayList();
		search_company_cid = new ArrayList();
		search_company_company_name = new ArrayList();
		search_company_logo_url = new ArrayList();
		search_company_pic_url = new ArrayList();
		search_company_title = new ArrayList();
		search_company_cid_load = new ArrayList();
		search_company_company_name_load = new ArrayList();
		search_company_logo_url_load = new ArrayList();
		search_company_pic_url_load = new ArrayList();
		search_company_title_load = new ArrayList();
		// Builds the first-page para for each list before the startup thread below reads them. The
		// my-subscription request is skipped without a phone, and UpdateStatusThread makes the
		// same check so it never posts the unset field.
		json_read_sub_Request(read_sub_page);
		if(!PUser.phone.equals("")){
		 json_read_my_Request(read_my_page);			
		}
		json_search_company_Request(search_company_page);
		leftbt= (Button) findViewById(R.id.title_left_btn);
		leftbt.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	        finish();
	      }
	    });
		read_sub_mWaterfallView = (MultiColumnListView) this.findViewById(R.id.list);
		read_my_mWaterfallView = (MultiColumnListView) this.findViewById(R.id.list1);
		search_company_mWaterfallView = (MultiColumnListView) this.findViewById(R.id.list2);
		
		// Each load-more listener bumps its page, rebuilds the para for that page, and only then
		// starts the thread, so the thread posts the new page rather than the previous one.
		read_sub_mWaterfallView.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(read_sub_page != read_sub_page_MAX) {
            		read_sub_page++;
                    json_read_sub_Request(read_sub_page);
        			Dialog = ProgressDialog.show(Copy_Read_Activity.this, "请等待","信息加载中，请等待...", true, true);
                    Thread loadUrlThread = new Thread(new UpdateStatus_read_sub_Thread());
                    loadUrlThread.start();	
                }
            }
        });
		read_my_mWaterfallView.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(read_my_page != read_my_page_MAX) {
            		read_my_page++;
                    json_read_my_Request(read_my_page);
        			Dialog = ProgressDialog.show(Copy_Read_Activity.this, "请等待","信息加载中，请等待...", true, true);
                    Thread loadUrlThread = new Thread(new UpdateStatus_read_my_Thread());
                    loadUrlThread.start();	
                }
            }
        });
		search_company_mWaterfallView.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(search_company_page != search_company_page_MAX) {
            		search_company_page++;
                    json_search_company_Request(search_company_page);
        			Dialog = ProgressDialog.show(Copy_Read_Activity.this, "请等待","信息加载中，请等待...", true, true);
                    Thread loadUrlThread = new Thread(new UpdateStatus_search_company_Thread());
                    loadUrlThread.start();	
                }
            }
        });
		// The tab ids "Tag1", "Tag2" and "Tag3" map to list, list1 and list2; onTabChanged and
		// onResume compare against these exact strings.
		TabHost tabs = (TabHost) findViewById(android.R.id.tabhost);
		tabs.setup();
		TabHost.TabSpec spec = tabs.newTabSpec("Tag1");
		spec.setContent(R.id.list);
		spec.setIndicator("");
		tabs.addTab(spec);
		spec = tabs.newTabSpec("Tag2");
		spec.setContent(R.id.list1);
		spec.setIndicator("");
		tabs.addTab(spec);
		spec = tabs.newTabSpec("Tag3");
		spec.setContent(R.id.list2);
		spec.setIndicator("");
		tabs.addTab(spec);
		tabs.setCurrentTab(0);
		tabs.getTabWidget().getChildAt(0).setBackgroundResource(R.layout.tab_read_mypre); 
		tabs.getTabWidget().getChildAt(1).setBackgroundResource(R.layout.tab_read_usedpre);
		tabs.getTabWidget().getChildAt(2).setBackgroundResource(R.layout.tab_read_officialsub);
		TabWidget tabWidget = tabs.getTabWidget();
		tabWidget.setStripEnabled(false); //不显示标签下方的分隔条
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View child = tabWidget.getChildAt(i);
			// Each tab indicator is one twentieth of ImgResource.SCREEN_HEIGHT tall; for example,
			// 1280 gives 64.
			child.getLayoutParams().height = ImgResource.SCREEN_HEIGHT/20;
		}
		// Choosing Tag2 without a phone opens the login screen. With a phone and CHANGE set, it
		// rebuilds page 1 and reloads, and the worker and case 2 then replace the whole list.
		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				tag = tabId;
				if(tabId.equals("Tag2")){
					if(PUser.phone.equals("")) {
						Intent intent = new Intent(Copy_Read_Activity.this,Alvora_Login.class);				
						startActivity(intent);	
					}else{
						if(CHANGE){
							read_my_page = 1;
							json_read_my_Request(read_my_page);		
			        		Dialog = ProgressDialog.show(Copy_Read_Activity.this, "请等待","信息加载中，请等待...", true, true);
			                Thread loadUrlThread = new Thread(new UpdateStatus_read_my_Thread());
			                loadUrlThread.start();	
						}
					}
				}

			}
		});
		// Shows the dialog that message 0 (or 10) dismisses, then fetches the first page of all
		// lists off the main thread.
		Dialog = ProgressDialog.show(this, "请等待","信息加载中，请等待...", true, true);
		Thread loadUrlThread = new Thread(new UpdateStatusThread());
		loadUrlThread.start();			
		
	}
	@Override
	protected void onRestart() {
	    super.onRestart();
	    System.out.println("onRestart");
	}
	@Override
	protected void onResume(){
		super.onResume();
	    System.out.println("onResume");
	    System.out.println(tag);
	    System.out.println(CHANGE);
	    // Repeats the Tag2 reload from onTabChanged for when the activity returns to the
	    // foreground with that tab last selected and CHANGE set.
	    if(tag.equals("Tag2")){
	    if(CHANGE){
			read_my_page = 1;
			
			json_read_my_Request(read_my_page);		
    		Dialog = ProgressDialog.show(Copy_Read_Activity.this, "请等待","信息加载中，请等待...", true, true);
            Thread loadUrlThread = new Thread(new UpdateStatus_read_my_Thread());
            loadUrlThread.start();	
	    }
	   }
	}
	/**
	 * Builds the query as JSON (action, page as "s", page_n as "n", enterprise, phone, phonetype).
	 * It encrypts the JSON with AES using Constants.key and Constants.iv and stores "para=" plus
	 * the result as the POST body. If encryption throws, the exception is printed and
	 * read_sub_para keeps its previous value.
	 */
	public void json_read_sub_Request(int page) {   	

        JSONObject msgObject = new JSONObject();
		try{
			msgObject.put("action", "read_sub");
			msgObject.put("s", page);	
			msgObject.put("n", page_n);	
			msgObject.put("enterprise", "dqlt");
			msgObject.put("phone", PUser.phone);
			msgObject.put("phonetype", Constants.phone_type);
			read_sub_para = "para="+AES.encrypt(Constants.key,Constants.iv,msgObject.toString());
		}catch(JSONException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same scheme as json_read_sub_Request but without the enterprise field; it fills
	 * read_my_para.
	 */
	public void json_read_my_Request(int page) {   	

        JSONObject msgObject = new JSONObject();
		try{
			msgObject.put("action", "read_my");			
			msgObject.put("s", page);	
			msgObject.put("n", page_n);	
			msgObject.put("phone", PUser.phone);
			msgObject.put("phonetype", Constants.phone_type);
			read_my_para = "para="+AES.encrypt(Constants.key,Constants.iv,msgObject.toString());
		}catch(JSONException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same scheme with its own action value; it fills search_company_para.
	 */
	public void json_search_company_Request(int page) {   	

        JSONObject msgObject = new JSONObject();
		try{
			msgObject.put("action", "search_companydq");			
			msgObject.put("s", page);	
			msgObject.put("n", page_n);	
			msgObject.put("phone", PUser.phone);
			msgObject.put("phonetype", Constants.phone_type);
			search_company_para = "para="+AES.encrypt(Constants.key,Constants.iv,msgObject.toString());
		}catch(JSONException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * First-page load for the recommended list. A reply equal to "error" from UrlConnect sends
	 * message 10. A reply with result "0" appends every item of the data array to the main lists.
	 * Any other result only prints the server's msg, so the list can stay empty without any
	 * message being sent.
	 */
	public void json_read_sub_Parse(String para) {

		String str = UrlConnect.postUrlData(Constants.new_url, para);
		
		if ("error".equals(str)) {
			
			handle.sendEmptyMessage(10);

		} 
		else {
				try {

					  // Both result and data are read as strings, and data is parsed again as an
					  // array or object below; a missing key throws JSONException, which is
					  // printed.
					  JSONObject mObject = new JSONObject(str);
					  String result = mObject.getString("result");
					  String data = mObject.getString("data");

					if ("0".equals(result)) {

						JSONArray mArray = new  JSONArray(data);	
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject obj=mArray.optJSONObject(i);
							read_sub_cid.add(obj.get("cid"));
							read_sub_company_name.add(obj.get("company_name"));
							read_sub_logo_url.add(obj.get("logo_url"));
							read_sub_pic_url.add(obj.get("pic_url"));
							read_sub_title.add(obj.get("title"));													
						}						

					} else {
				
						  JSONObject mObject_error = new JSONObject(data);
						  System.out.println(mObject_error.getString("msg"));
												
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}		
		
	}
	/**
	 * Load-more for the recommended list. It clears the _load lists first so that they hold
	 * exactly one page. A non-zero result or a parse failure sends 11, which marks the end; the
	 * thread still sends 1 afterwards, and that appends the _load contents, which may be empty.
	 */
	public void json_read_sub_Parse2(String para) {

		read_sub_cid_load.clear();
		read_sub_company_name_load.clear();
		read_sub_logo_url_load.clear();
		read_sub_pic_url_load.clear();
		read_sub_title_load.clear();
		
		String str = UrlConnect.postUrlData(Constants.new_url, para);
		
		if ("error".equals(str)) {
			
			handle.sendEmptyMessage(10);

		} 
		else {
				try {

					  JSONObject mObject = new JSONObject(str);
					  String result = mObject.getString("result");
					  String data = mObject.getString("data");

					if ("0".equals(result)) {

						JSONArray mArray = new  JSONArray(data);	
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject obj=mArray.optJSONObject(i);
							read_sub_cid_load.add(obj.get("cid"));
							read_sub_company_name_load.add(obj.get("company_name"));
							read_sub_logo_url_load.add(obj.get("logo_url"));
							read_sub_pic_url_load.add(obj.get("pic_url"));
							read_sub_title_load.add(obj.get("title"));													
						}						

					} else {
						  JSONObject mObject_error = new JSONObject(data);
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
	 * First-page load for the user's list. Unlike the recommended list, a non-zero result or bad
	 * JSON here sends 12, which fixes read_my_page_MAX at the current page.
	 */
	public void json_read_my_Parse(String para) {
		
		String str = UrlConnect.postUrlData(Constants.new_url, para);
		
		if ("error".equals(str)) {
			
			handle.sendEmptyMessage(10);

		} 
		else {
				try {

					  JSONObject mObject = new JSONObject(str);
					  String result = mObject.getString("result");
					  String data = mObject.getString("data");

					if ("0".equals(result)) {

						JSONArray mArray = new  JSONArray(data);	
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject obj=mArray.optJSONObject(i);
							read_my_cid.add(obj.get("cid"));
							read_my_company_name.add(obj.get("company_name"));
							read_my_logo_url.add(obj.get("logo_url"));
							read_my_pic_url.add(obj.get("pic_url"));
							read_my_title.add(obj.get("title"));													
						}						

					} else {
						
						  JSONObject mObject_error = new JSONObject(data);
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
	 * Load-more for the user's list, filling the _load lists; failures send 12 in the same way as
	 * json_read_my_Parse.
	 */
	public void json_read_my_Parse2(String para) {
		
		read_my_cid_load.clear();
		read_my_company_name_load.clear();
		read_my_logo_url_load.clear();
		read_my_pic_url_load.clear();
		read_my_title_load.clear();
		
		String str = UrlConnect.postUrlData(Constants.new_url, para);
		
		if ("error".equals(str)) {
			
			handle.sendEmptyMessage(10);

		} 
		else {
				try {

					  JSONObject mObject = new JSONObject(str);
					  String result = mObject.getString("result");
					  String data = mObject.getString("data");

					if ("0".equals(result)) {
						JSONArray mArray = new  JSONArray(data);	
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject obj=mArray.optJSONObject(i);
							read_my_cid_load.add(obj.get("cid"));
							read_my_company_name_load.add(obj.get("company_name"));
							read_my_logo_url_load.add(obj.get("logo_url"));
							read_my_pic_url_load.add(obj.get("pic_url"));
							read_my_title_load.add(obj.get("title"));													
						}						
					} else {

					  JSONObject mObject_error = new JSONObject(data);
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
	 * First-page load for the company list. As in json_read_sub_Parse, a non-zero result is only
	 * printed and sends no message.
	 */
	public void json_search_company_Parse(String para) {

		String str = UrlConnect.postUrlData(Constants.new_url, para);
		
		if ("error".equals(str)) {
			
			handle.sendEmptyMessage(10);

		} 
		else {
				try {

					  JSONObject mObject = new JSONObject(str);
					  String result = mObject.getString("result");
					  String data = mObject.getString("data");

					if ("0".equals(result)) {

						JSONArray mArray = new  JSONArray(data);	
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject obj=mArray.optJSONObject(i);
							search_company_cid.add(obj.get("cid"));
							search_company_company_name.add(obj.get("company_name"));
							search_company_logo_url.add(obj.get("logo_url"));
							search_company_pic_url.add(obj.get("pic_url"));
							search_company_title.add(obj.get("title"));													
						}						

					} else {
						
						  JSONObject mObject_error = new JSONObject(data);
						  System.out.println(mObject_error.getString("msg"));						
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}		
		
	}
	/**
	 * Load-more for the company list; failures send 13. Values are read with getString here, so
	 * they are stored as strings rather than as the raw JSON values used by the other parse
	 * methods.
	 */
	public void json_search_company_Parse2(String para) {
		
		search_company_cid_load.clear();
		search_company_company_name_load.clear();
		search_company_logo_url_load.clear();
		search_company_pic_url_load.clear();
		search_company_title_load.clear();
		
		String str = UrlConnect.postUrlData(Constants.new_url, para);
		
		if ("error".equals(str)) {
			
			handle.sendEmptyMessage(10);

		} 
		else {
				try {

					  JSONObject mObject = new JSONObject(str);
					  String result = mObject.getString("result");
					  String data = mObject.getString("data");

					if ("0".equals(result)) {

						JSONArray mArray = new  JSONArray(data);	
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject obj=mArray.optJSONObject(i);
							search_company_cid_load.add(obj.getString("cid"));
							search_company_company_name_load.add(obj.getString("company_name"));
							search_company_logo_url_load.add(obj.getString("logo_url"));
							search_company_pic_url_load.add(obj.getString("pic_url"));
							search_company_title_load.add(obj.getString("title"));													
						}						

					} else {
						
						  JSONObject mObject_error = new JSONObject(data);
						  System.out.println(mObject_error.getString("msg"));
						  handle.sendEmptyMessage(13);						
					}

				} catch (JSONException e) {

					e.printStackTrace();
					 handle.sendEmptyMessage(13);
				}

			}		
		
	}
	/**
	 * Every message dismisses the shared dialog first, including the end-of-data codes 11–13,
	 * which arrive just before the matching 1–3.
	 */
	Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			Dialog.dismiss();
			switch (msg.what) {
			// Runs once after the startup thread; the adapters are built from the first-page lists
			// and attached to all three views.
			case 0:	
	
				initAdapter();
				read_sub_mWaterfallView.setAdapter(read_sub_mAdapter);
				read_my_mWaterfallView.setAdapter(read_my_mAdapter);
				search_company_mWaterfallView.setAdapter(search_company_mAdapter);
		    break;
			// Hands the fresh page to the builder, appends as many wrappers as the page has items,
			// then tells the list that loading has finished so it can request more.
			case 1:	
					tuijian_dingyue.getData2(read_sub_cid_load,read_sub_company_name_load,read_sub_logo_url_load,read_sub_pic_url_load,read_sub_title_load);
					read_sub_mAdapter.add(tuijian_dingyue.setImageWrapper(read_sub_cid_load.size()));
					read_sub_mWaterfallView.onLoadMoreComplete();
			break;	
			// When CHANGE is set, the worker refilled the main lists from page 1, so the whole
			// adapter is replaced and the flag cleared; otherwise the page is appended like the
			// other tabs.
			case 2:
				if(CHANGE){
					my_dingyue.getData(read_my_cid,read_my_company_name,read_my_logo_url,read_my_pic_url,read_my_title);
					read_my_mAdapter.update(my_dingyue.setImageWrapper());
					CHANGE = false;
				}
				else{
					my_dingyue.getData2(read_my_cid_load,read_my_company_name_load,read_my_logo_url_load,read_my_pic_url_load,read_my_title_load);
					read_my_mAdapter.add(my_dingyue.setImageWrapper(read_my_cid_load.size()));
					read_my_mWaterfallView.onLoadMoreComplete();
				}
			break;	
			case 3:
					guanfang_dingyue.getData2(search_company_cid_load,search_company_company_name_load,search_company_logo_url_load,search_company_pic_url_load,search_company_title_load);
					search_company_mAdapter.add(guanfang_dingyue.setImageWrapper(search_company_cid_load.size()));
					search_company_mWaterfallView.onLoadMoreComplete();
			break;	
        	// A network failure shows the time-out text and closes the activity; the error flag
        	// keeps repeats from finishing it twice.
        	case 10:
        		if(!error){
        		error = true;
				 Toast.makeText(Copy_Read_Activity.this, Constants.time_out,
    					 Toast.LENGTH_LONG).show();
				 Copy_Read_Activity.this.finish();
        		}
			break;
        	// Codes 11–13 store the current page as the maximum, so the matching load-more
        	// listener stops requesting.
        	case 11:
        		Toast.makeText(Copy_Read_Activity.this, "推荐阅读已没有更新",
   					 Toast.LENGTH_SHORT).show();
				 read_sub_page_MAX = read_sub_page;
			break;
        	case 12:
        		Toast.makeText(Copy_Read_Activity.this, "我的阅读已没有更新",
      					 Toast.LENGTH_SHORT).show();
				 read_my_page_MAX = read_my_page;
			break;
        		
        	case 13:
        		Toast.makeText(Copy_Read_Activity.this, "普通阅读已没有更新",
      					 Toast.LENGTH_SHORT).show();
				 search_company_page_MAX = search_company_page;
			break;
			default:
				break;
			}
		
			
		}
		
	};
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Returns true for every item, handled or not.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == PULL_TO_REFRESH_ID){
			Intent intent = new Intent(this,PullToRefreshSampleActivity.class);
			startActivity(intent);
		}
		return true;
	}
	
	/**
	 * Must run only after the first-page lists are filled, as it is in case 0. Each builder gets
	 * its main lists, becomes the view builder of a new CommonAdapter, and supplies that adapter's
	 * first item set.
	 */
	protected void initAdapter() {

		tuijian_dingyue = new SimpleViewBuilder2();
		tuijian_dingyue.getData(read_sub_cid,read_sub_company_name,read_sub_logo_url,read_sub_pic_url,read_sub_title);
		read_sub_mAdapter = new CommonAdapter<ImageWrapper>(this.getLayoutInflater(), tuijian_dingyue);
		read_sub_mAdapter.update(tuijian_dingyue.setImageWrapper());			

		my_dingyue = new SimpleViewBuilder2();
		my_dingyue.getData(read_my_cid,read_my_company_name,read_my_logo_url,read_my_pic_url,read_my_title);
		read_my_mAdapter = new CommonAdapter<ImageWrapper>(this.getLayoutInflater(), my_dingyue);
		read_my_mAdapter.update(my_dingyue.setImageWrapper());	
		
		guanfang_dingyue = new SimpleViewBuilder2();
		guanfang_dingyue.getData(search_company_cid,search_company_company_name,search_company_logo_url,search_company_pic_url,search_company_title);
		search_company_mAdapter = new CommonAdapter<ImageWrapper>(this.getLayoutInflater(), guanfang_dingyue);
		search_company_mAdapter.update(guanfang_dingyue.setImageWrapper());		
	}
	/**
	 * Fetches the three first pages one after another on the same thread, then always sends 0. A
	 * network error in any of them sends 10 before the 0.
	 */
	class UpdateStatusThread implements Runnable{

		public void run(){

			json_read_sub_Parse(read_sub_para);
			if(!PUser.phone.equals(""))
				json_read_my_Parse(read_my_para);
			json_search_company_Parse(search_company_para);
			
			handle.sendEmptyMessage(0);	
		}
	}
	 class UpdateStatus_read_sub_Thread implements Runnable{

			public void run() {
				json_read_sub_Parse2(read_sub_para);
				handle.sendEmptyMessage(1);	
			}

		}
	 /**
	  * With CHANGE set, clears the main lists and the page limit and refetches them with the para
	  * built for page 1 by the caller; otherwise it fetches the next page into the _load lists.
	  */
	 class UpdateStatus_read_my_Thread implements Runnable{

			public void run() {
				if(CHANGE){
					read_my_page = 1;
					read_my_page_MAX = 0;
					read_my_cid.clear();
					read_my_company_name.clear();
					read_my_logo_url.clear();
					read_my_pic_url.clear();
					read_my_title.clear();
					json_read_my_Parse(read_my_para);
				}
				else
					json_read_my_Parse2(read_my_para);
				handle.sendEmptyMessage(2);	
			}

		}
	 /**
	  * Fetches the next company page into the _load lists and then sends 3 so that the Handler
	  * appends it.
	  */
	 class UpdateStatus_search_company_Thread implements Runnable{

			public void run() {
				json_search_company_Parse2(search_company_para);
				handle.sendEmptyMessage(3);	
			}

		}
}
