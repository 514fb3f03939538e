/*
 * Shows business cards grouped by area in two groups, one per request type, in an expandable side
 * list beside an embedded card list. onCreate builds two AES-encrypted form payloads that differ
 * only in page and type, shows a progress dialog and starts a worker thread that posts the first
 * payload and then the second. Each parsed response fills its row of counts, area_id and childs
 * and appends an area-by-card list to businessCardArray. Only the second parse posts to the
 * main-thread handler, so the tree is built after both responses are in: message 0 runs
 * initAdapter, which fills the tree and embeds TestActivity1 with the card lists. When
 * Alvora_Card.guanzhu is set on resume, the lists are cleared and reloaded, and message 1 hands
 * them to the already embedded activity; code 10 ends the activity after a failed post.
 */
package com.ralvomex.pepe.coupons;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huewu.pla.sample.internal.ImgResource;
import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.ralvomex.lv.card.BusinessCard_Bean;
import com.ralvomex.lv.card.Alvora_Card;
import com.ralvomex.alvora.R;
import com.ralvomex.alvora.SlidingMenuView;
import com.ralvomex.alvora.TestActivity1;
import com.belrotix.expandablelistview.TreeViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ActivityGroup so TestActivity1 can be run through getLocalActivityManager and its window
 * placed inside this layout.
 */
public class Business_Info_Activity extends ActivityGroup {
	/**
	 * Group labels for the tree; index 0 and 1 match the rows filled by the type 0 and type 1
	 * responses.
	 */
	public String[] groups = new String[] { "已收藏", "未收藏" };
	/**
	 * Row 0 holds data from the type 0 response and row 1 from the type 1 response, one entry per
	 * area; a row stays null until its response is parsed that far, which initAdapter checks.
	 */
	private String[][] counts=new String[2][];
	private String[][] area_id=new String[2][];
	/**
	 * Area names used as child labels of the tree; the placeholder path puts one fixed name here
	 * while counts and area_id keep a single null entry.
	 */
	private String[][] childs=new String[2][];
	/**
	 * Scratch holders reused by the parsers; each parse allocates fresh lists before filling them,
	 * so lists already appended to businessCardArray keep their contents.
	 */
	private ArrayList<ArrayList<BusinessCard_Bean>> businessCardArray_yishoucang;
	private ArrayList<BusinessCard_Bean> businessCardArray_yishoucang_info;
	/**
	 * Outer index follows the order of appends: when both parses succeed, 0 is the type 0 result
	 * and 1 the type 1 result, each holding one card list per area in the same order as its childs
	 * row.
	 */
	private ArrayList<ArrayList<ArrayList<BusinessCard_Bean>>> businessCardArray=new ArrayList<ArrayList<ArrayList<BusinessCard_Bean>>>(1);
	/**
	 * Page numbers sent as "s" and reset to 1 before a reload; pageCount is sent as "n".
	 */
	private int shoucang_currentPage = 1;
	private int weicang_currentPage = 1;
	private int pageCount = 20;
	/**
	 * Sent as "type" and tell the two requests apart: 0 for the first group, 1 for the second.
	 */
	private int shoucang_type=0;
	private int weicang_type=1;
	private String companytype;
	private ListView listView;
	
	
	ExpandableListView expandableListView;
	/**
	 * Shows the group and child positions in a toast and returns false, leaving the click
	 * unconsumed.
	 */
	ExpandableListView.OnChildClickListener stvClickEvent = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			String msg = "parent_id = " + groupPosition + " child_id = "
					+ childPosition;
			Toast.makeText(Business_Info_Activity.this, msg, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
	};
	TextView titleTextView;

	SlidingMenuView slidingMenuView;
	ViewGroup tabcontent;

	TestActivity1 testActivity1;
	TreeViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features can't be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.business_info_activity);
		// Payloads are built on the main thread before the worker starts, so the worker only reads
		// shoucang_para and weicang_para.
		json_shoucang_request();
		json_weicang_request();
		// Indeterminate and cancelable; the handler dismisses it on any message.
		Dialog = ProgressDialog.show(Business_Info_Activity.this, "请等待", "信息加载中，请等待...", true, true); 
		// Network calls run off the main thread; results come back through handle.
		Thread thread = new Thread(new UpdateStatusThread());  
		thread.start();  
	}
	
	/** 在另一个线程中加载耗时操作 */  
    class UpdateStatusThread implements Runnable  
    {  
        /**
         * Order matters: the first parse sends no message on success, so the tree is built only
         * when the second parse sends 0, after both rows are filled.
         */
        public void run()   
        {  
                              
        	json_shoucang_parse();
        	json_weicang_parse();
        }  
    }  
    
    /** 在另一个线程中加载耗时操作 */  
    class UpdateStatusThread_guanzhu implements Runnable  
    {  
        /**
         * Same order as on first load, but the second step sends 1 so the embedded list is
         * refreshed instead of the tree being built again.
         */
        public void run()   
        {  
                              
        	json_shoucang_parse();
        	json_weicang_parse_guanzhu();
        }  
    } 
    
    /**
     * Shown before the worker thread starts, so it exists by the time any message reaches the
     * handler.
     */
    private ProgressDialog Dialog; 
    private String shoucang_para;

    /**
     * Builds the form body for the type 0 request: the JSON fields are AES-encrypted with
     * Constants.key and iv and sent as the single para field. If encryption throws, the trace is
     * printed and shoucang_para keeps its previous value, null on the first call.
     */
    public void json_shoucang_request() 
	{
		JSONObject msgObject = new JSONObject();
		try {
			msgObject.put("action", "collectcarddq");
			msgObject.put("s", shoucang_currentPage);
			msgObject.put("n", pageCount);
			msgObject.put("phone", PUser.phone);
			msgObject.put("phonetype",Constants.phone_type);
			msgObject.put("type",shoucang_type);
			shoucang_para = "para=" + AES.encrypt(Constants.key, Constants.iv, msgObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the worker thread. A reply of "error" sends code 10; otherwise result "0" fills row
	 * 0 and appends the area lists, and any other result builds one placeholder area. A missing
	 * key throws JSONException, which ends the parse with nothing appended.
	 */
	public void json_shoucang_parse() 
	{
		// The literal "error" is treated as a failed post and checked before any parsing.
		String str =UrlConnect.postUrlData(Constants.new_url, shoucang_para);
		if ("error".equals(str)) {
			handle.sendEmptyMessage(10);//连接超时
		} else {
			try {
				JSONObject mObject = new JSONObject(str);
				String result = null;
				String msg = null;

				result = mObject.getString("result");
				msg = mObject.getString("data");
				if("0".equals(result))
				{
					// data is a JSON array with one object per area, each carrying counts,
					// area_id, area_name and an info array of cards.
					JSONArray  mArray =new JSONArray(msg);
					int lengh =mArray.length();
					// Arrays are sized from the reply, so zero areas give empty rows and an empty
					// area list rather than null.
					counts[0] =new String[lengh];
					area_id[0] =new String[lengh];
					childs[0] =new String[lengh];
					businessCardArray_yishoucang=new ArrayList<ArrayList<BusinessCard_Bean>>(lengh);
					for(int i=0;i<lengh;i++)
					{
						// optJSONObject gives null for a non-object element, so each element must
						// be an object for the getString calls below.
						JSONObject obj =mArray.optJSONObject(i);
						counts[0][i] =""+obj.getString("counts");
						area_id[0][i] =obj.getString("area_id");
						childs[0][i] =obj.getString("area_name");
						// getString yields the text form of the value, so info may hold either a
						// nested array or a string containing one.
						JSONArray  mArray_new =new JSONArray(obj.getString("info"));
						int lengh_new =mArray_new.length();
						// A new list per area keeps areas from sharing cards; its order follows
						// the order of info.
						businessCardArray_yishoucang_info =new ArrayList<BusinessCard_Bean>(lengh_new);
						for(int j=0;j<lengh_new;j++)
						{
							JSONObject obj_new =mArray_new.optJSONObject(j);
							BusinessCard_Bean businessCard=new BusinessCard_Bean();
							businessCard.setId(obj_new.getString("id"));
							businessCard.setName(obj_new.getString("name"));
							businessCard.setCompany_name(obj_new.getString("company_name"));
							businessCard.setCreate_at(obj_new.getString("create_at"));
							businessCard.setProvinces(obj_new.getString("provinces"));
							businessCard.setAddress(obj_new.getString("address"));
							businessCard.setFixttelphone(obj_new.getString("fixttelphone"));
							businessCard.setTelphone(obj_new.getString("telphone"));
							businessCard.setStatus(obj_new.getString("status"));
							businessCard.setType(obj_new.getString("type"));
							businessCard.setC_id(obj_new.getString("c_id"));
							businessCard.setQq(obj_new.getString("qq"));
							businessCard.setMsn(obj_new.getString("msn"));
							businessCard.setMail(obj_new.getString("mail"));
							businessCard.setCard_identity(obj_new.getString("card_identity"));
							businessCard.setLogo_url(obj_new.getString("logo_url"));
							businessCard.setWap_url(obj_new.getString("wap_url"));
							businessCardArray_yishoucang_info.add(businessCard);
						}
						businessCardArray_yishoucang.add(businessCardArray_yishoucang_info);
					}
					businessCardArray.add(businessCardArray_yishoucang);
				}else
				{
					// Any result other than "0" gives a placeholder: one area with a fixed name
					// and one card whose company_name carries the message to show, while its other
					// fields hold their own key names.
					counts[0] =new String[1];
					area_id[0] =new String[1];
					childs[0] =new String[1];
					childs[0][0] ="大庆";
					BusinessCard_Bean businessCard=new BusinessCard_Bean();
					businessCard.setId("id");
					businessCard.setName("name");
					businessCard.setCompany_name("目前没有收藏名片,快去收藏名片吧！");
					businessCard.setCreate_at("create_at");
					businessCard.setProvinces("provinces");
					businessCard.setAddress("address");
					businessCard.setFixttelphone("fixttelphone");
					businessCard.setTelphone("telphone");
					businessCard.setStatus("status");
					businessCard.setType("type");
					businessCard.setC_id("c_id");
					businessCard.setQq("qq");
					businessCard.setMsn("msn");
					businessCard.setMail("mail");
					businessCard.setCard_identity("card_identity");
					businessCard.setLogo_url("logo_url");
					businessCard.setWap_url("wap_url");
					// The placeholder is appended like real data, so businessCardArray still gets
					// one entry for this request.
					businessCardArray_yishoucang_info=new ArrayList<BusinessCard_Bean>(1);
					businessCardArray_yishoucang_info.add(businessCard);
					businessCardArray_yishoucang=new ArrayList<ArrayList<BusinessCard_Bean>>(1);
					businessCardArray_yishoucang.add(businessCardArray_yishoucang_info);
					businessCardArray.add(businessCardArray_yishoucang);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    
    private String weicang_para;

    /**
     * Same payload as json_shoucang_request apart from page and type; a non-JSON exception here is
     * swallowed without a trace, leaving weicang_para unchanged.
     */
    public void json_weicang_request() 
	{
		JSONObject msgObject = new JSONObject();
		try {
			msgObject.put("action", "collectcarddq");
			msgObject.put("s", weicang_currentPage);
			msgObject.put("n", pageCount);
			msgObject.put("phone", PUser.phone);
			msgObject.put("phonetype",Constants.phone_type);
			msgObject.put("type",weicang_type);

			weicang_para = "para=" + AES.encrypt(Constants.key, Constants.iv, msgObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}

	/**
	 * Mirrors json_shoucang_parse for row 1, but sends code 0 after either branch so the main
	 * thread builds the tree. "error" sends 10, while a JSONException sends nothing and leaves the
	 * dialog open until it is cancelled.
	 */
	public void json_weicang_parse() 
	{
		String str =UrlConnect.postUrlData(Constants.new_url, weicang_para);
		if ("error".equals(str)) {
			handle.sendEmptyMessage(10);//连接超时
		} else {
			try {
				JSONObject mObject = new JSONObject(str);
				String result = null;
				String msg = null;

				result = mObject.getString("result");
				msg = mObject.getString("data");
				if("0".equals(result))
				{
					JSONArray  mArray =new JSONArray(msg);
					int lengh =mArray.length();
					counts[1] =new String[lengh];
					area_id[1] =new String[lengh];
					childs[1] =new String[lengh];
					businessCardArray_yishoucang=new ArrayList<ArrayList<BusinessCard_Bean>>(lengh);
					for(int i=0;i<lengh;i++)
					{
						JSONObject obj =mArray.optJSONObject(i);
						counts[1][i] =""+obj.getString("counts");
						area_id[1][i] =obj.getString("area_id");
						childs[1][i] =obj.getString("area_name");
						JSONArray  mArray_new =new JSONArray(obj.getString("info"));
						int lengh_new =mArray_new.length();
						businessCardArray_yishoucang_info =new ArrayList<BusinessCard_Bean>(lengh_new);
						for(int j=0;j<lengh_new;j++)
						{
							JSONObject obj_new =mArray_new.optJSONObject(j);
							BusinessCard_Bean businessCard=new BusinessCard_Bean();
							businessCard.setId(obj_new.getString("id"));
							businessCard.setName(obj_new.getString("name"));
							businessCard.setCompany_name(obj_new.getString("company_name"));
							businessCard.setCreate_at(obj_new.getString("create_at"));
							businessCard.setProvinces(obj_new.getString("provinces"));
							businessCard.setAddress(obj_new.getString("address"));
							businessCard.setFixttelphone(obj_new.getString("fixttelphone"));
							businessCard.setTelphone(obj_new.getString("telphone"));
							businessCard.setStatus(obj_new.getString("status"));
							businessCard.setType(obj_new.getString("type"));
							businessCard.setC_id(obj_new.getString("c_id"));
							businessCard.setQq(obj_new.getString("qq"));
							businessCard.setMsn(obj_new.getString("msn"));
							businessCard.setMail(obj_new.getString("mail"));
							businessCard.setCard_identity(obj_new.getString("card_identity"));
							businessCard.setLogo_url(obj_new.getString("logo_url"));
							businessCard.setWap_url(obj_new.getString("wap_url"));
							businessCardArray_yishoucang_info.add(businessCard);
						}
						businessCardArray_yishoucang.add(businessCardArray_yishoucang_info);
					}
					businessCardArray.add(businessCardArray_yishoucang);
					handle.sendEmptyMessage(0);//连接到服务器,往handle发信息
				}else{
					counts[1] =new String[1];
					area_id[1] =new String[1];
					childs[1] =new String[1];
					childs[1][0] ="大庆";
					BusinessCard_Bean businessCard=new BusinessCard_Bean();
					businessCard.setId("id");
					businessCard.setName("name");
					businessCard.setCompany_name("您真是个勤快的收藏家！");
					businessCard.setCreate_at("create_at");
					businessCard.setProvinces("provinces");
					businessCard.setAddress("address");
					businessCard.setFixttelphone("fixttelphone");
					businessCard.setTelphone("telphone");
					businessCard.setStatus("status");
					businessCard.setType("type");
					businessCard.setC_id("c_id");
					businessCard.setQq("qq");
					businessCard.setMsn("msn");
					businessCard.setMail("mail");
					businessCard.setCard_identity("card_identity");
					businessCard.setLogo_url("logo_url");
					businessCard.setWap_url("wap_url");
					businessCardArray_yishoucang_info=new ArrayList<BusinessCard_Bean>(1);
					businessCardArray_yishoucang_info.add(businessCard);
					businessCardArray_yishoucang=new ArrayList<ArrayList<BusinessCard_Bean>>(1);
					businessCardArray_yishoucang.add(businessCardArray_yishoucang_info);
					businessCardArray.add(businessCardArray_yishoucang);
					handle.sendEmptyMessage(0);
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reload variant used from onResume. It sends 1, after the cards or the placeholder group, to
	 * refresh the existing list rather than rebuild the tree.
	 */
	public void json_weicang_parse_guanzhu() 
	{
		String str =UrlConnect.postUrlData(Constants.new_url, weicang_para);
		if ("error".equals(str)) {
			handle.sendEmptyMessage(10);//连接超时
		} else {
			try {
				JSONObject mObject = new JSONObject(str);
				String result = null;
				String msg = null;

				result = mObject.getString("result");
				msg = mObject.getString("data");
				if("0".equals(result))
				{
					JSONArray  mArray =new JSONArray(msg);
					int lengh =mArray.length();
					counts[1] =new String[lengh];
					area_id[1] =new String[lengh];
					childs[1] =new String[lengh];
					businessCardArray_yishoucang=new ArrayList<ArrayList<BusinessCard_Bean>>(lengh);
					for(int i=0;i<lengh;i++)
					{
						JSONObject obj =mArray.optJSONObject(i);
						counts[1][i] =""+obj.getString("counts");
						area_id[1][i] =obj.getString("area_id");
						childs[1][i] =obj.getString("area_name");
						JSONArray  mArray_new =new JSONArray(obj.getString("info"));
						int lengh_new =mArray_new.length();
						businessCardArray_yishoucang_info =new ArrayList<BusinessCard_Bean>(lengh_new);
						for(int j=0;j<lengh_new;j++)
						{
							JSONObject obj_new =mArray_new.optJSONObject(j);
							BusinessCard_Bean businessCard=new BusinessCard_Bean();
							businessCard.setId(obj_new.getString("id"));
							businessCard.setName(obj_new.getString("name"));
							businessCard.setCompany_name(obj_new.getString("company_name"));
							businessCard.setCreate_at(obj_new.getString("create_at"));
							businessCard.setProvinces(obj_new.getString("provinces"));
							businessCard.setAddress(obj_new.getString("address"));
							businessCard.setFixttelphone(obj_new.getString("fixttelphone"));
							businessCard.setTelphone(obj_new.getString("telphone"));
							businessCard.setStatus(obj_new.getString("status"));
							businessCard.setType(obj_new.getString("type"));
							businessCard.setC_id(obj_new.getString("c_id"));
							businessCard.setQq(obj_new.getString("qq"));
							businessCard.setMsn(obj_new.getString("msn"));
							businessCard.setMail(obj_new.getString("mail"));
							businessCard.setCard_identity(obj_new.getString("card_identity"));
							businessCard.setLogo_url(obj_new.getString("logo_url"));
							businessCard.setWap_url(obj_new.getString("wap_url"));
							businessCardArray_yishoucang_info.add(businessCard);
						}
						businessCardArray_yishoucang.add(businessCardArray_yishoucang_info);
					}
					// Appended after the type 0 result because onResume cleared businessCardArray
					// before the reload.
					businessCardArray.add(businessCardArray_yishoucang);
					handle.sendEmptyMessage(1);//连接到服务器,往handle发信息
				}else{
					// The same placeholder as on the first load keeps group 1 for the shown list.
					counts[1] =new String[1];
					area_id[1] =new String[1];
					childs[1] =new String[1];
					childs[1][0] ="大庆";
					BusinessCard_Bean businessCard=new BusinessCard_Bean();
					businessCard.setId("id");
					businessCard.setName("name");
					businessCard.setCompany_name("您真是个勤快的收藏家！");
					businessCard.setCreate_at("create_at");
					businessCard.setProvinces("provinces");
					businessCard.setAddress("address");
					businessCard.setFixttelphone("fixttelphone");
					businessCard.setTelphone("telphone");
					businessCard.setStatus("status");
					businessCard.setType("type");
					businessCard.setC_id("c_id");
					businessCard.setQq("qq");
					businessCard.setMsn("msn");
					businessCard.setMail("mail");
					businessCard.setCard_identity("card_identity");
					businessCard.setLogo_url("logo_url");
					businessCard.setWap_url("wap_url");
					businessCardArray_yishoucang_info=new ArrayList<BusinessCard_Bean>(1);
					businessCardArray_yishoucang_info.add(businessCard);
					businessCardArray_yishoucang=new ArrayList<ArrayList<BusinessCard_Bean>>(1);
					businessCardArray_yishoucang.add(businessCardArray_yishoucang_info);
					businessCardArray.add(businessCardArray_yishoucang);
					handle.sendEmptyMessage(1);
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every message dismisses the dialog first, including unhandled codes. Code 10 ends the
	 * activity.
	 */
	Handler handle = new Handler() {
		// The no-argument Handler binds to the looper of the thread that constructs the activity,
		// the main thread, so UI work here runs there even when the worker sends.
		public void handleMessage(Message msg) {
			Dialog.dismiss();
			switch (msg.what) {
			case 0:
				initAdapter();
				break;
			case 1:
				// Needs testActivity1 from showDefaultTab, so code 1 works only after code 0 has
				// built the tree. Clearing guanzhu stops onResume from reloading until the flag is
				// set again.
				testActivity1.initNewList(Business_Info_Activity.this, businessCardArray);
				testActivity1.initData(shoucang_currentPage,weicang_currentPage, pageCount,shoucang_type,weicang_type,companytype);
				Alvora_Card.guanzhu=false;
				break;
			case 10:// 连接服务器超时
				Toast.makeText(Business_Info_Activity.this, Constants.time_out,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	/**
	 * Builds the two-group tree from groups and childs, then embeds the card list. A null row
	 * means its response was never parsed that far, and code 10 ends the activity instead.
	 */
	public void initAdapter() {
		// 模拟出一个节点添加进TreeViewAdapter里面
		if (groups[0] == null) {
			handle.sendEmptyMessage(10);;
			return;
		}
		if (groups[1] == null) {
			handle.sendEmptyMessage(10);;
			return;
		}
		if (childs[0] == null) {
			handle.sendEmptyMessage(10);;
			return;
		}
		if (childs[1] == null) {
			handle.sendEmptyMessage(10);;
			return;
		}
		
		expandableListView = (ExpandableListView) findViewById(R.id.group_city_expandableListView);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) expandableListView
				.getLayoutParams();
		// The tree takes two sevenths of the screen width, dividing first: 1080 gives 1080 / 7 =
		// 154, times 2 = 308 pixels.
		params.width = ImgResource.SCREEN_WIDTH / 7 * 2;
		expandableListView.setLayoutParams(params);

		adapter = new TreeViewAdapter(this, 38);

		// Starts from an empty node list, fills the list from getTreeNode and passes it back
		// through updateTreeNode.
		adapter.removeAll();
		adapter.notifyDataSetChanged();
		List<TreeViewAdapter.TreeNode> treeNode = adapter.getTreeNode();
		for (int i = 0; i < groups.length; i++) {
			TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
			node.parent = groups[i];
			// Each area name becomes a child of its group, in reply order.
			for (int j = 0; j < (childs[i].length); j++) {
				node.childs.add(childs[i][j]);
			}
			treeNode.add(node);
		}
		adapter.updateTreeNode(treeNode);

		expandableListView.setAdapter(adapter);

		// 遍历设置全部节点展开
		expandableListView.expandGroup(0);
		expandableListView.expandGroup(1);
		// 不显示前面的图标
		expandableListView.setGroupIndicator(null);
		// 点击事件
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Marks the picked node, then tells the embedded list which group and area
						// to show; the positions line up with the outer two levels of
						// businessCardArray when both responses were parsed.
						adapter.setPosition(groupPosition, childPosition);
						testActivity1.show(groupPosition, childPosition);
						return false;
					}
				});

		// Looked up only here, so showDefaultTab and the menu handlers depend on initAdapter
		// having run.
		slidingMenuView = (SlidingMenuView) findViewById(R.id.sliding_menu_view);
		tabcontent = (ViewGroup) slidingMenuView.findViewById(R.id.sliding_body);
		showDefaultTab();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when the flag is set; clearing businessCardArray first leaves it with two
		// entries after both parses append.
		if(Alvora_Card.guanzhu){
			businessCardArray.clear();
			this.shoucang_currentPage = 1;
			this.weicang_currentPage = 1;
			json_shoucang_request();
			json_weicang_request();
			// A new dialog replaces the reference, and the handler dismisses the one shown last.
			Dialog = ProgressDialog.show(Business_Info_Activity.this, "请等待", "信息改动加载中，请等待...", true, true); 
			Thread thread = new Thread(new UpdateStatusThread_guanzhu());  
			thread.start();  
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	ListView list;

	/**
	 * list must be assigned before this call; the listener only prints the clicked position.
	 */
	public void lv() {

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				System.out.println(pos + "=============");
			}
		});
	}

	/**
	 * Sizes a ListView to fit all its rows: every item is built with getView, measured with spec 0
	 * (unspecified, no size limit) and summed, plus one divider between each pair. Three rows of
	 * 50 px with a 2 px divider give 150 + 2 × 2 = 154. Without an adapter nothing changes; with
	 * zero rows the divider term is minus one divider height.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter list_height_Adapter = listView.getAdapter();
		if (list_height_Adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < list_height_Adapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = list_height_Adapter
					.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height =totalHeight
				+ (listView.getDividerHeight() * (list_height_Adapter.getCount() - 1));
		((ViewGroup.MarginLayoutParams) params).setMargins(1, 1, 1, 1);
		listView.setLayoutParams(params);
	}

	/**
	 * The three menu handlers take a View to match the click-handler signature and move the
	 * sliding view to screen 1, 0 or 2.
	 */
	public void hideMenu(View view) {
		slidingMenuView.snapToScreen(1);
	}

	public void showLeftMenu(View view) {
		slidingMenuView.snapToScreen(0);
	}

	public void showRightMenu(View view) {
		slidingMenuView.snapToScreen(2);
	}

	/**
	 * Starts TestActivity1 through the local activity manager with extra k set to "1", swaps its
	 * window into tabcontent and returns to screen 1; tabcontent comes from initAdapter.
	 */
	public void changeTab1(View view) {
		Intent i = new Intent(this, TestActivity1.class);
		i.putExtra("k", "1");
		Window w = getLocalActivityManager().startActivity(
				TestActivity1.class.getName(), i);
		View v = w.getDecorView();

		// Removing old views first keeps a single embedded window in tabcontent.
		tabcontent.removeAllViews();
		tabcontent.addView(v);

		slidingMenuView.snapToScreen(1);
	}

	/**
	 * Embeds TestActivity1 without extras and hands it the card lists and paging values;
	 * getInstance is read only after startActivity has run the embedded activity.
	 */
	void showDefaultTab() {
		Intent i = new Intent(this, TestActivity1.class);
		Window w = getLocalActivityManager().startActivity(
				TestActivity1.class.getName(), i);
		View v = w.getDecorView();
		tabcontent.removeAllViews();
		tabcontent.addView(v);

		testActivity1 = TestActivity1.getInstance();
		testActivity1.initNewList(Business_Info_Activity.this, businessCardArray);
		testActivity1.initData(shoucang_currentPage,weicang_currentPage, pageCount,shoucang_type,weicang_type,companytype);
	}
}
