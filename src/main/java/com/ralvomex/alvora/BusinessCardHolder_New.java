/*
 * Shows business cards for one company type in two groups, collected and not collected, each split
 * into areas. onCreate builds two AES-encrypted request bodies, shows a progress dialog and starts
 * a background thread. That thread posts both requests in order and parses the replies into the
 * shared arrays: group 0 first, then group 1. It then signals the UI-thread Handler, which builds
 * the group/area tree and embeds TestActivity1 to show the cards. When Alvora_Card.guanzhu is set,
 * onResume reloads both groups and hands the new data to the TestActivity1 already shown.
 */
package com.ralvomex.alvora;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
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
import com.belrotix.expandablelistview.TreeViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessCardHolder_New extends ActivityGroup {
	/**
	 * Loading dialog, shown before each background load; every message the handler receives
	 * dismisses it.
	 */
	private ProgressDialog Dialog;

	/**
	 * Tree group labels, collected then not collected; their indices match the first index of
	 * counts, area_id, childs and businessCardArray.
	 */
	public String[] groups = { "已收藏", "未收藏" };
	/**
	 * Filled per group by the parse methods: index [group][area], with one slot per area object in
	 * the server's data array.
	 */
	private String[][] counts = new String[2][];
	private String[][] area_id = new String[2][];
	/**
	 * Area names shown as the children of each group in the tree.
	 */
	private String[][] childs = new String[2][];
	
	/**
	 * Scratch lists reused by all three parse methods. Each pass assigns fresh lists before
	 * adding, so the lists already stored in businessCardArray are not changed by the next pass.
	 */
	private ArrayList<ArrayList<BusinessCard_Bean>> businessCardArray_yishoucang;
	private ArrayList<BusinessCard_Bean> businessCardArray_yishoucang_info;
	/**
	 * Nested as group, then area, then card; parse methods append one group each. Group 0 ends up
	 * collected only because the collected parse runs before the not-collected parse on the same
	 * thread.
	 */
	private ArrayList<ArrayList<ArrayList<BusinessCard_Bean>>> businessCardArray=new ArrayList<ArrayList<ArrayList<BusinessCard_Bean>>>(
			1);
	/**
	 * 当前第几页，默认从第一页开始
	 * */
	private int shoucang_currentPage = 1;
	private int weicang_currentPage = 1;
	/**
	 * 每页显示条目数,默认20条
	 * */
	private int pageCount = 20;
	/**
	 * 0 表示已收藏，1 表示未收藏
	 * */
	private int shoucang_type = 0;
	/**
	 * Sent as the request's "type" field to select which group the server returns.
	 */
	private int weicang_type = 1;
	
	ExpandableListView expandableListView;
	TreeViewAdapter adapter;
	/**
	 * Encrypted form bodies of the form "para=<ciphertext>", built by the request methods before
	 * the thread posts them.
	 */
	private String shoucang_para;
	private String weicang_para;
	
	/**
	 * Looked up in initAdapter, so hideMenu and the other menu methods work only after the first
	 * successful load.
	 */
	SlidingMenuView slidingMenuView;
	ViewGroup tabcontent;  

	/**
	 * Indexed by companytype minus one, so the extra must be "1", "2" or "3"; "2" selects the
	 * second title.
	 */
	private String[] title = { "美食大全", "休闲大全", "购物大全" };
	private String companytype;
	/**
	 * Assigned only in showDefaultTab, so handler message 1 and child clicks rely on that having
	 * run first.
	 */
	TestActivity1 testActivity1;
	
	
	
	Button leftbt;
	TextView titleTextView;
	/**
	 * Last child clicked in the tree, recorded by the listener set in initAdapter.
	 */
	private int groups_select;
	private int childs_select;
	
	ListView list;
	/**
	 * Starts the first load: builds both request bodies on the UI thread, then shows the dialog
	 * and parses on a worker thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_main);

		Bundle extras = getIntent().getExtras();
		companytype = extras.getString("companytype");
		TextView title_textview = (TextView) findViewById(R.id.title_textview);
		// Integer.parseInt throws if the extra is missing or not numeric, and an index outside 1
		// to 3 throws on the array.
		title_textview.setText(title[Integer.parseInt(companytype) - 1]);

		// The bodies must exist before the thread starts, since the parse methods post
		// shoucang_para and weicang_para as they are.
		json_shoucang_request();
		json_weicang_request();
		


		Dialog = ProgressDialog.show(BusinessCardHolder_New.this, "请等待",
				"信息加载中，请等待...", true, true);
		
		// Network and JSON work runs off the UI thread; results come back through handle.
		Thread thread = new Thread(new UpdateStatusThread());
		thread.start();
		
		
		leftbt = (Button) findViewById(R.id.title_left_btn);
		leftbt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton search = (ImageButton) findViewById(R.id.title_search);
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BusinessCardHolder_New.this,
						BusinessCardHolder_Search.class);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * First-load job: after this order of calls businessCardArray holds collected at 0 and not
	 * collected at 1, and weicang parse sends message 0.
	 */
	class UpdateStatusThread implements Runnable {
		public void run() {
			json_shoucang_parse();
			json_weicang_parse();
		}
    }
	
	/**
	 * Refresh job started from onResume; the same order of calls, but the last step sends message
	 * 1 so the existing list is updated instead of the tree being rebuilt.
	 */
	class UpdateStatusThread_guanzhu implements Runnable {
		public void run() {
			json_shoucang_parse();
			json_weicang_parse_guanzhu();

		}
    }

	/**
	 * 收藏请求
	 * */
	public void json_shoucang_request() {
		// Request fields: action, page start "s", page size "n", phone, phone type, type 0 for
		// collected, and companytype. The JSON text is AES-encrypted with the shared key and IV.
		// If any step throws, the exception is printed and shoucang_para keeps its earlier value.
		JSONObject msgObject = new JSONObject();
		try {
			msgObject.put("action", "collectcarddq");
			msgObject.put("s", shoucang_currentPage);
			msgObject.put("n", pageCount);
			msgObject.put("phone", PUser.phone);
			msgObject.put("phonetype", Constants.phone_type);

			msgObject.put("type", shoucang_type);
			msgObject.put("companytype", companytype);
			shoucang_para = "para="
					+ AES.encrypt(Constants.key, Constants.iv,
							msgObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析数据
	 * */
	public void json_shoucang_parse() {
		// Blocking POST on the worker thread; a reply equal to "error" is treated as a network
		// failure.
		String str = UrlConnect.postUrlData(Constants.new_url, shoucang_para);
		// Message 10 makes the handler show the timeout toast and finish the activity.
		if ("error".equals(str)) {
			handle.sendEmptyMessage(10);
		} else {
			try {
				JSONObject mObject = new JSONObject(str);
				String result = mObject.getString("result");
				String msg = mObject.getString("data");
				// Result "0" means data holds a JSON array of areas, each with counts, area_id,
				// area_name and an "info" array of cards. getString throws JSONException on any
				// missing key.
				if ("0".equals(result)) {
					JSONArray mArray = new JSONArray(msg);
					int lengh = mArray.length();
					
					// Sized to the area count, so the tree gets exactly one child per area; an
					// empty array gives a group with no children.
					counts[0] = new String[lengh];
					area_id[0] = new String[lengh];
					childs[0] = new String[lengh];
					
					businessCardArray_yishoucang = new ArrayList<ArrayList<BusinessCard_Bean>>(
							lengh);
					for (int i = 0; i < lengh; i++) {
						JSONObject obj = mArray.optJSONObject(i);
						counts[0][i] = obj.getString("counts");
						area_id[0][i] = obj.getString("area_id");
						childs[0][i] = obj.getString("area_name");
						JSONArray mArray_new = new JSONArray(
								obj.getString("info"));
						int lengh_new = mArray_new.length();
						businessCardArray_yishoucang_info = new ArrayList<BusinessCard_Bean>(
								lengh_new);
						for (int j = 0; j < lengh_new; j++) {
							JSONObject obj_new = mArray_new.optJSONObject(j);
							BusinessCard_Bean businessCard = new BusinessCard_Bean();
							businessCard.setId(obj_new.getString("id"));
							businessCard.setName(obj_new.getString("name"));
							businessCard.setCompany_name(obj_new
									.getString("company_name"));
							businessCard.setCreate_at(obj_new
									.getString("create_at"));
							businessCard.setProvinces(obj_new
									.getString("provinces"));
							businessCard
									.setAddress(obj_new.getString("address"));
							businessCard.setFixttelphone(obj_new
									.getString("fixttelphone"));
							businessCard.setTelphone(obj_new
									.getString("telphone"));
							businessCard.setStatus(obj_new.getString("status"));
							businessCard.setType(obj_new.getString("type"));
							businessCard.setC_id(obj_new.getString("c_id"));
							businessCard.setQq(obj_new.getString("qq"));
							businessCard.setMsn(obj_new.getString("msn"));
							businessCard.setMail(obj_new.getString("mail"));
							businessCard.setCard_identity(obj_new
									.getString("card_identity"));
							businessCard.setLogo_url(obj_new
									.getString("logo_url"));
							businessCard
									.setWap_url(obj_new.getString("wap_url"));
							
							businessCardArray_yishoucang_info.add(businessCard);
						
						}
						
						businessCardArray_yishoucang.add(businessCardArray_yishoucang_info);
					
					}
					// No message is sent here; the UI waits for the not-collected parse, which
					// sends the message that builds the view.
					businessCardArray.add(businessCardArray_yishoucang);
				} else {
					// Any result other than "0" yields one placeholder area holding one
					// placeholder card. Group 0 still has a child and a list, and the prompt text
					// is shown through company_name.
					counts[0] = new String[1];
					area_id[0] = new String[1];
					childs[0] = new String[1];
					childs[0][0] = "大庆";
		
					BusinessCard_Bean businessCard = new BusinessCard_Bean();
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
					businessCardArray_yishoucang_info = new ArrayList<BusinessCard_Bean>(
							1);
					businessCardArray_yishoucang_info.add(businessCard);
					businessCardArray_yishoucang = new ArrayList<ArrayList<BusinessCard_Bean>>(
							1);
					businessCardArray_yishoucang
							.add(businessCardArray_yishoucang_info);
					
					businessCardArray.add(businessCardArray_yishoucang);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	
	}

	/**
	 * 未收藏请求
	 * */
	public void json_weicang_request() {
		// Same as the collected request but with type 1 and no phonetype field; a thrown exception
		// is dropped silently and weicang_para keeps its earlier value.
		JSONObject msgObject = new JSONObject();
		try {
			msgObject.put("action", "collectcarddq");
			msgObject.put("s", weicang_currentPage);
			msgObject.put("n", pageCount);
			msgObject.put("phone", PUser.phone);

			msgObject.put("type", weicang_type);
			msgObject.put("companytype", companytype);
			weicang_para = "para="
					+ AES.encrypt(Constants.key, Constants.iv,
							msgObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}

	/**
	 * 解析数据
	 * */
	public void json_weicang_parse() {
		// Parses group 1 in the same way as json_shoucang_parse, then sends message 0 once both
		// groups are in place, so the handler can build the tree.
		String str = UrlConnect.postUrlData(Constants.new_url, weicang_para);
		if ("error".equals(str)) {
			handle.sendEmptyMessage(10);
		} else {
			try {
				
				JSONObject mObject = new JSONObject(str);
				String result = mObject.getString("result");
				String msg = mObject.getString("data");

				// With result "0", each area and its cards are parsed exactly as for group 0, but
				// written to index 1 of the arrays.
				if ("0".equals(result)) {
					JSONArray mArray = new JSONArray(msg);
					int lengh = mArray.length();
					
					counts[1] = new String[lengh];
					area_id[1] = new String[lengh];
					childs[1] = new String[lengh];
					
					businessCardArray_yishoucang = new ArrayList<ArrayList<BusinessCard_Bean>>(
							lengh);
					for (int i = 0; i < lengh; i++) {
						JSONObject obj = mArray.optJSONObject(i);
						counts[1][i] = obj.getString("counts");
						area_id[1][i] = obj.getString("area_id");
						childs[1][i] = obj.getString("area_name");
						JSONArray mArray_new = new JSONArray(
								obj.getString("info"));
						int lengh_new = mArray_new.length();
						businessCardArray_yishoucang_info = new ArrayList<BusinessCard_Bean>(
								lengh_new);
						for (int j = 0; j < lengh_new; j++) {
							JSONObject obj_new = mArray_new.optJSONObject(j);
							BusinessCard_Bean businessCard = new BusinessCard_Bean();
							businessCard.setId(obj_new.getString("id"));
							businessCard.setName(obj_new.getString("name"));
							businessCard.setCompany_name(obj_new
									.getString("company_name"));
							businessCard.setCreate_at(obj_new
									.getString("create_at"));
							businessCard.setProvinces(obj_new
									.getString("provinces"));
							businessCard
									.setAddress(obj_new.getString("address"));
							businessCard.setFixttelphone(obj_new
									.getString("fixttelphone"));
							businessCard.setTelphone(obj_new
									.getString("telphone"));
							businessCard.setStatus(obj_new.getString("status"));
							businessCard.setType(obj_new.getString("type"));
							businessCard.setC_id(obj_new.getString("c_id"));
							businessCard.setQq(obj_new.getString("qq"));
							businessCard.setMsn(obj_new.getString("msn"));
							businessCard.setMail(obj_new.getString("mail"));
							businessCard.setCard_identity(obj_new
									.getString("card_identity"));
							businessCard.setLogo_url(obj_new
									.getString("logo_url"));
							businessCard
									.setWap_url(obj_new.getString("wap_url"));
							
							businessCardArray_yishoucang_info.add(businessCard);
						
						}
						
						businessCardArray_yishoucang.add(businessCardArray_yishoucang_info);
					
					}

					businessCardArray.add(businessCardArray_yishoucang);
					
					// Sent only after group 1 is appended, so initAdapter sees both groups' childs
					// arrays.
					handle.sendEmptyMessage(0);

				} else {
					// Placeholder group for a non-"0" result, shaped like the collected one but
					// with a different prompt, then message 0 as on success.
					counts[1] = new String[1];
					area_id[1] = new String[1];
					childs[1] = new String[1];
					childs[1][0] = "大庆";
		
					BusinessCard_Bean businessCard = new BusinessCard_Bean();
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
					businessCardArray_yishoucang_info = new ArrayList<BusinessCard_Bean>(
							1);
					businessCardArray_yishoucang_info.add(businessCard);
					businessCardArray_yishoucang = new ArrayList<ArrayList<BusinessCard_Bean>>(
							1);
					businessCardArray_yishoucang
							.add(businessCardArray_yishoucang_info);
					
					businessCardArray.add(businessCardArray_yishoucang);
					handle.sendEmptyMessage(0);
				}
				
 
			} catch (JSONException e) {
				e.printStackTrace();
				// Unlike the collected parse, a JSON failure here ends the screen via message 10.
				handle.sendEmptyMessage(10);
			}

		}
	
	}
	/**
	 * Refresh variant of json_weicang_parse. It posts message 1 instead of 0, after the cards or
	 * the placeholder group.
	 */
	public void json_weicang_parse_guanzhu() {
		// Shares request and parse steps with json_weicang_parse; it differs only in the message
		// it sends. That message 1 makes the handler refresh TestActivity1 instead of rebuilding
		// the tree.
		String str = UrlConnect.postUrlData(Constants.new_url, weicang_para);
		if ("error".equals(str)) {
			handle.sendEmptyMessage(10);
		} else {
			try {
				
				JSONObject mObject = new JSONObject(str);
				String result = mObject.getString("result");
				String msg = mObject.getString("data");

				if ("0".equals(result)) {
					JSONArray mArray = new JSONArray(msg);
					int lengh = mArray.length();
					
					counts[1] = new String[lengh];
					area_id[1] = new String[lengh];
					childs[1] = new String[lengh];
					
					businessCardArray_yishoucang = new ArrayList<ArrayList<BusinessCard_Bean>>(
							lengh);
					for (int i = 0; i < lengh; i++) {
						JSONObject obj = mArray.optJSONObject(i);
						counts[1][i] = obj.getString("counts");
						area_id[1][i] = obj.getString("area_id");
						childs[1][i] = obj.getString("area_name");
						JSONArray mArray_new = new JSONArray(
								obj.getString("info"));
						int lengh_new = mArray_new.length();
						businessCardArray_yishoucang_info = new ArrayList<BusinessCard_Bean>(
								lengh_new);
						for (int j = 0; j < lengh_new; j++) {
							JSONObject obj_new = mArray_new.optJSONObject(j);
							BusinessCard_Bean businessCard = new BusinessCard_Bean();
							businessCard.setId(obj_new.getString("id"));
							businessCard.setName(obj_new.getString("name"));
							businessCard.setCompany_name(obj_new
									.getString("company_name"));
							businessCard.setCreate_at(obj_new
									.getString("create_at"));
							businessCard.setProvinces(obj_new
									.getString("provinces"));
							businessCard
									.setAddress(obj_new.getString("address"));
							businessCard.setFixttelphone(obj_new
									.getString("fixttelphone"));
							businessCard.setTelphone(obj_new
									.getString("telphone"));
							businessCard.setStatus(obj_new.getString("status"));
							businessCard.setType(obj_new.getString("type"));
							businessCard.setC_id(obj_new.getString("c_id"));
							businessCard.setQq(obj_new.getString("qq"));
							businessCard.setMsn(obj_new.getString("msn"));
							businessCard.setMail(obj_new.getString("mail"));
							businessCard.setCard_identity(obj_new
									.getString("card_identity"));
							businessCard.setLogo_url(obj_new
									.getString("logo_url"));
							businessCard
									.setWap_url(obj_new.getString("wap_url"));
							
							businessCardArray_yishoucang_info.add(businessCard);
						
						}
						
						businessCardArray_yishoucang.add(businessCardArray_yishoucang_info);
					
					}

					businessCardArray.add(businessCardArray_yishoucang);
					// Handled by case 1, which clears Alvora_Card.guanzhu after the refresh.
					handle.sendEmptyMessage(1);

				} else {
					// The same placeholder as on the first load keeps group 1 for the shown list.
					counts[1] = new String[1];
					area_id[1] = new String[1];
					childs[1] = new String[1];
					childs[1][0] = "大庆";
		
					BusinessCard_Bean businessCard = new BusinessCard_Bean();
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
					businessCardArray_yishoucang_info = new ArrayList<BusinessCard_Bean>(
							1);
					businessCardArray_yishoucang_info.add(businessCard);
					businessCardArray_yishoucang = new ArrayList<ArrayList<BusinessCard_Bean>>(
							1);
					businessCardArray_yishoucang
							.add(businessCardArray_yishoucang_info);
					
					businessCardArray.add(businessCardArray_yishoucang);
					handle.sendEmptyMessage(1);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				handle.sendEmptyMessage(10);
			}

		}
	
	}
	
	/**
	 * Created as a field during activity construction on the main thread, so handleMessage runs on
	 * the UI thread even though the worker thread sends the messages.
	 */
	Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message ends the loading dialog, including the error case.
			Dialog.dismiss();

			switch (msg.what) {
			// First load finished: build the tree and embed the card list.
			case 0:
				initAdapter();
				break;
			// Refresh finished: give the rebuilt businessCardArray and paging values to the
			// existing TestActivity1. The area tree is not rebuilt, so it keeps the names from the
			// first load. Clearing the flag stops the next onResume from reloading again.
			case 1:
				testActivity1.initList(BusinessCardHolder_New.this, businessCardArray);
				testActivity1.initData(shoucang_currentPage, weicang_currentPage, pageCount, shoucang_type, weicang_type, companytype);
				Alvora_Card.guanzhu = false;
				break;

			// Network or parse failure: toast the timeout text and close the screen.
			case 10:

				Toast.makeText(BusinessCardHolder_New.this, Constants.time_out, Toast.LENGTH_SHORT).show();
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Runs only when both childs arrays were filled; otherwise message 10 closes the screen. The
	 * groups checks always pass, since the labels are constants.
	 */
	public void initAdapter() {
		if (groups[0] == null) {
			handle.sendEmptyMessage(10);

		} else if (groups[1] == null) {
			handle.sendEmptyMessage(10);

		} else if (childs[0] == null) {
			handle.sendEmptyMessage(10);

		} else if (childs[1] == null) {
			handle.sendEmptyMessage(10);

		} else {
			expandableListView = (ExpandableListView) findViewById(R.id.group_city_expandableListView);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) expandableListView.getLayoutParams();
			// Integer division comes first: a screen width of 720 gives 720 / 7 = 102, times 2 =
			// 204 pixels.
			params.width = ImgResource.SCREEN_WIDTH / 7 * 2;
			expandableListView.setLayoutParams(params);
			
			adapter = new TreeViewAdapter(BusinessCardHolder_New.this, 38);
			adapter.removeAll();
			adapter.notifyDataSetChanged();
			List<TreeViewAdapter.TreeNode> treeNode = adapter.getTreeNode();

			// One tree node per group; its children are that group's area names in server order.
			// Child positions therefore match the area index in businessCardArray.
			for (int i = 0; i < groups.length; i++) {
				TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
				node.parent = groups[i];
				for (int j = 0; j < childs[i].length; j++) {
					node.childs.add(childs[i][j]);
				}
				treeNode.add(node);
			}
			adapter.updateTreeNode(treeNode);
			expandableListView.setAdapter(adapter);
			
			// Both groups start expanded; the indicator is removed so no expand arrows are drawn.
			expandableListView.expandGroup(0);
			expandableListView.expandGroup(1);
			expandableListView.setGroupIndicator(null);
			
			// A child click records the group and area, passes that position to the adapter, and
			// asks TestActivity1 to show that area's cards.
			expandableListView
			.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				public boolean onChildClick(ExpandableListView parent,
						View v, int groupPosition, int childPosition,
						long id) {
					
					groups_select=groupPosition;
					childs_select=childPosition;
					adapter.setPosition(groupPosition, childPosition);
					testActivity1.show(groupPosition, childPosition);
					// Returning false reports the click as not consumed, so the list's default
					// child-click handling still runs.
					return false;
				}
			});

			
			// The sliding menu lookups come before showDefaultTab, which needs tabcontent.
			slidingMenuView = (SlidingMenuView) findViewById(R.id.sliding_menu_view);  
			tabcontent = (ViewGroup) slidingMenuView.findViewById(R.id.sliding_body);  

			showDefaultTab();

		}

	}

	/**
	 * Shows a toast of the clicked positions, for example "parent_id = 1 child_id = 0" for the
	 * first area of the second group.
	 */
	ExpandableListView.OnChildClickListener stvClickEvent = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent,
				View v, int groupPosition, int childPosition,
				long id) {
			String msg = "parent_id = " + groupPosition + " child_id = "
					+ childPosition;
			Toast.makeText(BusinessCardHolder_New.this, msg,
					Toast.LENGTH_SHORT).show();
			return false;
		}
	};


	/**
	 * Reloads only when Alvora_Card.guanzhu is set, which handler case 1 clears after the refresh.
	 * Clearing businessCardArray first keeps the groups at indices 0 and 1 when the thread appends
	 * them again.
	 */
	@Override
	protected void onResume() {
		super.onResume() ;
		if(Alvora_Card.guanzhu){
			businessCardArray.clear();
			shoucang_currentPage = 1;
			weicang_currentPage = 1;
			
			json_shoucang_request();
			json_weicang_request();

			Dialog = ProgressDialog.show(BusinessCardHolder_New.this, "请等待",
					"信息改动加载中，请等待...", true, true);

			// The refresh thread ends with message 1 rather than 0, so the existing list is
			// updated in place.
			Thread thread = new Thread(new UpdateStatusThread_guanzhu());
			thread.start();
		}
	}
	
	/**
	 * Returns true without adding any items, so the menu stays empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}	
   
	/**
	 * Registers a click listener on list that only prints the clicked position.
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
    * Sets the list's height to the sum of its items' heights plus the dividers between them. This
    * lets it be shown in full without its own scrolling. Without an adapter it returns unchanged.
    */
   public void setListViewHeightBasedOnChildren(ListView listView) {  
       
    // 获取ListView对应的Adapter  
    ListAdapter list_height_Adapter = listView.getAdapter();   
    if (list_height_Adapter == null) {  
        return;  
    }  
  
    int totalHeight = 0;
    for (int i = 0;i < list_height_Adapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目  
        View listItem = list_height_Adapter.getView(i, null, listView);  
        // Both measure specs are 0, which is MeasureSpec.UNSPECIFIED, so each item reports its
        // natural height.
        listItem.measure(0, 0);  // 计算子项View 的宽高   
  
        totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度   
    }  
  
    ViewGroup.LayoutParams params = listView.getLayoutParams();  
    // There are count minus one dividers between items; three items 50 pixels high with a 2-pixel
    // divider give 150 + 2 * 2 = 154.
    params.height = totalHeight + (listView.getDividerHeight() * (list_height_Adapter.getCount() - 1));  
         // listView.getDividerHeight()获取子项间分隔符占用的高度  
         // params.height最后得到整个ListView完整显示需要的高度   
    ((ViewGroup.MarginLayoutParams) params).setMargins(1, 1, 1, 1);
    // The cast before this line requires the list's layout params to be MarginLayoutParams, or a
    // ClassCastException is thrown.
    listView.setLayoutParams(params);  
  
}  
   
 
	/**
	 * The sliding view has screens 0, 1 and 2; these three methods snap to them by index.
	 */
	public void hideMenu(View view){  
	       slidingMenuView.snapToScreen(1);  
	}
	public void showLeftMenu(View view){  
	   slidingMenuView.snapToScreen(0);  
	}  
	public void showRightMenu(View view){  
	       slidingMenuView.snapToScreen(2);  
	}  
  
	/**
	 * Starts TestActivity1 under the same id as showDefaultTab but with extra "k" set to "1". It
	 * swaps in that window's view and snaps to screen 1; testActivity1 is not reassigned here.
	 */
	public void changeTab1(View view){  
		Intent i = new Intent(this, TestActivity1.class);
		i.putExtra("k", "1");
		View v = getLocalActivityManager().startActivity(TestActivity1.class.getName(),  i).getDecorView();  
	       tabcontent.removeAllViews();  
	       tabcontent.addView(v);  
	       slidingMenuView.snapToScreen(1);  
	}  

	/**
	 * Embeds TestActivity1 as a child activity, putting its window view into tabcontent in place
	 * of any earlier content.
	 */
	void showDefaultTab() {  
		 Intent i = new Intent(this, TestActivity1.class); 
		 View v = getLocalActivityManager().startActivity(TestActivity1.class.getName(),  i).getDecorView();  
		    tabcontent.removeAllViews();  
		    tabcontent.addView(v);  
		    // The instance is fetched after the child activity is started, then given the card
		    // lists and paging values it displays and pages through.
		    testActivity1 = TestActivity1.getInstance();  
		    testActivity1.initList(BusinessCardHolder_New.this, businessCardArray);
		    testActivity1.initData(shoucang_currentPage, weicang_currentPage, pageCount, shoucang_type, weicang_type, companytype);
   }  

	
}
