/*
 * Drives a business-card search screen. On start it posts an encrypted search_company request for
 * page 1 on a worker thread and shows up to ten company names from the reply in a floating keyword
 * cloud, and swipes of over 100 pixels fetch the next or previous page into the same cloud. Text
 * typed in the input box posts either a company-name suggestion query or a card keyword query, and
 * the results go into one list view that switches between two adapters. Each request is built by a
 * json_*_Request method into a field, read by a Runnable on a new thread, parsed by a json_*_Parse
 * method, and handed to the UI thread through handle as a message code; the show flag,
 * company_name, businessCardArray and the page counters are shared by the UI thread and these
 * workers.
 */
package com.ralvomex.alvora;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.belrotix.expandablelistview.KeywordsFlow;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessCardHolder_Search extends Activity implements
		View.OnClickListener {
	/**
	 * Progress dialog shown before most fetches; handleMessage dismisses whichever dialog was last
	 * assigned, for every message code.
	 */
	private ProgressDialog Dialog;
	private KeywordsFlow keywordsFlow;
	private AutoCompleteTextView actv;
	private ArrayAdapter<String> adapter;
	private ListView mylistview;
	/**
	 * Lists company-name suggestions; both adapters read their rows from company_name.
	 */
	private MyAdapter MyAdapter;
	/**
	 * Lists the company names of a keyword card search; a row click opens the card at the same
	 * index in businessCardArray.
	 */
	private MyAdapter2 MyAdapter2;
	/**
	 * Cards of the current cloud page or of the last keyword search; the parse workers refill it
	 * for pages, and handler case 2 replaces it for keyword searches.
	 */
	private ArrayList<BusinessCard_Bean> businessCardArray;
	/**
	 * A separate copy, so that handler case 2 replacing businessCardArray does not change which
	 * card onClick finds for a cloud keyword.
	 */
	private ArrayList<BusinessCard_Bean> cloudCardArray;// 关键词云所显示的名片
	/**
	 * True after a suggestion is picked or the search button is pressed; it makes the text watcher
	 * send a keyword card query and handler case 2 use MyAdapter2, and case 2 resets it to false.
	 */
	private boolean show;
	/**
	 * Encrypted "para=" payload for the name-suggestion query, read by UpdateStatusThread_Name.
	 */
	private String search_companyname_para;
	private String search_companyname_para_keyword;
	/**
	 * Encrypted "para=" payload for paged loading, rebuilt before each page fetch and read by the
	 * initial, load and load_minus runnables.
	 */
	private String search_company_para;
	/**
	 * Page currently requested, starting at 1; it is moved before a fetch starts and moved back
	 * when the network call fails.
	 */
	private int search_company_page = 1;
	/**
	 * Stays 0 until handler case 11 records the last page; since pages start at 1, no forward
	 * limit applies before that.
	 */
	private int search_company_page_MAX;
	/**
	 * Page size sent as "n" with every paged request.
	 */
	private int page_n = 10;
	private int pressX;
	private int pressY;
	private int upX;
	private int upY;
	/**
	 * Starts empty, so both adapters report zero rows before any search returns.
	 */
	private String[] company_name = new String[] {};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 不显示标题栏
		setContentView(R.layout.businesscardholder_search);
		keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsFlow);
		keywordsFlow.setDuration(800l);
		// Taps on keywords in the cloud are routed to this activity's onClick.
		keywordsFlow.setOnItemClickListener(this);
		// 标题
		Button leftbt = (Button) findViewById(R.id.title_left_btn);
		// 为标题设置监听事件
		leftbt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 结束当前Activity
				BusinessCardHolder_Search.this.finish();
			}
		});
		// 输入框控件
		actv = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
		// 监听actv
		actv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text starts a query on every edit; an empty box hides the list and
				// brings the cloud back.
				if (!"".equals(s.toString())) {
					if (show) {
						// Keyword query because a suggestion was just picked or the search button
						// was pressed; the reply fills cards as well as names.
						json_search_company_Request_keyword(s.toString());
						Thread thread = new Thread(
								new UpdateStatusThread_Name_keyword());
						thread.start();
					} else {
						// Plain typing asks only for company names to suggest.
						json_search_companyname_Request(s.toString());
						Thread thread = new Thread(new UpdateStatusThread_Name());
						thread.start();
					}
				} else {
					mylistview.setVisibility(View.GONE);
					keywordsFlow.setVisibility(View.VISIBLE);
				}

			}
		});

		mylistview = (ListView) findViewById(R.id.business_card_holder_listView);
		// The list stays hidden until a search result arrives; until then only the cloud shows.
		mylistview.setVisibility(View.GONE);
		MyAdapter = new MyAdapter(this);
		MyAdapter2 = new MyAdapter2(this);
		mylistview.setAdapter(MyAdapter);
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// 公司名列表：填入输入框；名片列表：打开名片详情
				if (mylistview.getAdapter() instanceof MyAdapter) {
					show = true;
					// show must be set before setText, because setText fires afterTextChanged at
					// once and the watcher then sends a keyword card query for the chosen name
					// instead of another suggestion query.
					actv.setText(company_name[position]);
				} else if (mylistview.getAdapter() instanceof MyAdapter2) {
					Intent intent_more = new Intent(BusinessCardHolder_Search.this,Alvora_Card.class);
					// 需要传递的值放在Bundle里面
					Bundle bundle = new Bundle();
					
					// Position matches because case 2 filled company_name and businessCardArray
					// from the same reply in the same order.
					bundle.putSerializable("BusinessCard_Bean", businessCardArray.get(position));
					intent_more.putExtras(bundle);
					startActivity(intent_more);
				}
			}
		});
		// 查询点击
		Button search_textview = (Button) findViewById(R.id.delect_textview);
		search_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				show = true;
				// Reads the current box text; an empty box still sends a query with an empty
				// keyword.
				json_search_company_Request_keyword(actv.getText().toString());
				Dialog = ProgressDialog.show(BusinessCardHolder_Search.this,
						"请等待", "信息加载中，请等待...", true, true);
				Thread thread = new Thread(new UpdateStatusThread_Name_keyword());
				thread.start();
			}
		});
		// Must exist before the initial worker starts, because json_search_company_Parse appends
		// to it without creating it.
		businessCardArray = new ArrayList<BusinessCard_Bean>();
		json_search_company_Request(search_company_page);
		Dialog = ProgressDialog.show(BusinessCardHolder_Search.this, "请等待",
				"信息加载中，请等待...", true, true);
		Thread thread = new Thread(new UpdateStatusThread());
		thread.start();
	}

	/**
	 * Builds the search_companyname message, URL-encodes the keyword with the single-argument
	 * encode (platform default charset), encrypts the JSON with AES.encrypt, and stores it as
	 * "para=…"; if any step throws, the field keeps its earlier value.
	 */
	public void json_search_companyname_Request(String keyword) {
		JSONObject msgObject = new JSONObject();
		try {
			msgObject.put("action", "search_companyname");
			msgObject.put("phone", PUser.phone);
			msgObject.put("phonetype", Constants.phone_type);
			msgObject.put("keyword", URLEncoder.encode(keyword));
			search_companyname_para = "para="
					+ AES.encrypt(Constants.key, Constants.iv,
							msgObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a worker thread. The "data" value is a string holding JSON, so it is parsed a second
	 * time as an array. A network "error" sends code 10; a non-zero result is only printed and
	 * sends no message.
	 */
	public void json_search_companyname_Parse(String para) {
		String str = UrlConnect.postUrlData(Constants.new_url, para);
		if ("error".equals(str)) {
			handle.sendEmptyMessage(10);
		} else {
			try {
				JSONObject mObject = new JSONObject(str);
				String result = mObject.getString("result");
				String msg = mObject.getString("data");
				if ("0".equals(result)) {
					JSONArray mArray;
					mArray = new JSONArray(msg);
					// 在线程中生成，由handle在UI线程中替换显示的数据
					String[] names = new String[mArray.length()];
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject obj = mArray.optJSONObject(i);
						names[i] = obj.getString("company_name");
					}
					// A null second slot tells case 2 to leave businessCardArray as it is.
					handle.obtainMessage(2, new Object[] { names, null }).sendToTarget();
				} else {
					JSONObject mObject_error = new JSONObject(msg);
					System.out.println(mObject_error.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void json_search_companyname_Parse_keyword(String para) {
		// Cards are gathered in a local list and copied into businessCardArray by case 2, so the
		// shared list changes only on the UI thread.
		ArrayList<BusinessCard_Bean> cards = new ArrayList<BusinessCard_Bean>();
		String str = UrlConnect.postUrlData(Constants.new_url, para);
		if ("error".equals(str)) {
			handle.sendEmptyMessage(10);
		} else {
			try {
				JSONObject mObject = new JSONObject(str);
				String result = mObject.getString("result");
				String msg = mObject.getString("data");
				if ("0".equals(result)) {
					JSONArray mArray;
					mArray = new JSONArray(msg);
					String[] names = new String[mArray.length()];
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject obj_new = mArray.optJSONObject(i);
						BusinessCard_Bean businessCard = new BusinessCard_Bean();
						businessCard.setId(obj_new.getString("cid"));
						businessCard.setName(obj_new.getString("name"));
						businessCard.setCompany_name(obj_new
								.getString("company_name"));
						// names[i] stays parallel to cards index i, which keeps list rows and
						// opened cards aligned.
						names[i] = obj_new.getString("company_name");
						System.out.println(names[i]);
						businessCard.setCreate_at(obj_new
								.getString("create_at"));
						businessCard.setProvinces(obj_new
								.getString("provinces"));
						businessCard.setAddress(obj_new.getString("address"));
						businessCard.setFixttelphone(obj_new
								.getString("fixttelphone"));
						businessCard
								.setTelphone(obj_new.getString("telphone"));
						businessCard.setStatus(obj_new.getString("status"));
						businessCard.setType(obj_new.getString("type"));
						businessCard.setC_id(obj_new.getString("c_id"));
						businessCard.setQq(obj_new.getString("qq"));
						businessCard.setMsn(obj_new.getString("msn"));
						businessCard.setMail(obj_new.getString("mail"));
						businessCard.setCard_identity(obj_new
								.getString("card_identity"));
						businessCard.setLogo_url(obj_new.getString("logo_url"));
						businessCard.setWap_url(obj_new.getString("wap_url"));
						cards.add(businessCard);
					}
					handle.obtainMessage(2, new Object[] { names, cards }).sendToTarget();
				} else {
					JSONObject mObject_error = new JSONObject(msg);
					System.out.println(mObject_error.getString("msg"));
					// A non-zero result sends empty names and an empty list, so the list shows no
					// rows; a JSONException sends nothing.
					handle.obtainMessage(2, new Object[] { new String[] {}, cards }).sendToTarget();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends "s" as the page number and "n" as page_n, so page 3 asks for s=3, n=10.
	 */
	public void json_search_company_Request(int page) {
		JSONObject msgObject = new JSONObject();
		try {
			msgObject.put("action", "search_company");
			msgObject.put("s", page);
			msgObject.put("n", page_n);
			msgObject.put("phone", PUser.phone);
			msgObject.put("phonetype", Constants.phone_type);
			search_company_para = "para="
					+ AES.encrypt(Constants.key, Constants.iv,
							msgObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always asks for s=1 with n=100, so keyword results are one unpaged request; the payload goes
	 * to search_companyname_para_keyword.
	 */
	public void json_search_company_Request_keyword(String keyword) {
		JSONObject msgObject = new JSONObject();
		try {
			msgObject.put("action", "search_company");
			msgObject.put("s", 1);
			msgObject.put("n", 100);
			msgObject.put("phone", PUser.phone);
			msgObject.put("phonetype", Constants.phone_type);
			msgObject.put("keyword", URLEncoder.encode(keyword));
			search_companyname_para_keyword = "para="
					+ AES.encrypt(Constants.key, Constants.iv,
							msgObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initial page load. It appends without clearing, then sends 0 on success, 9 on a non-zero
	 * result or parse failure, and 10 on a network error.
	 */
	public void json_search_company_Parse(String para) {
		String str = UrlConnect.postUrlData(Constants.new_url, para);
		if ("error".equals(str)) {
			handle.sendEmptyMessage(10);
		} else {
			try {
				JSONObject mObject = new JSONObject(str);
				String result = mObject.getString("result");
				String msg = mObject.getString("data");
				if ("0".equals(result)) {
					JSONArray mArray;
					mArray = new JSONArray(msg);
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject obj_new = mArray.optJSONObject(i);
						BusinessCard_Bean businessCard = new BusinessCard_Bean();
						businessCard.setId(obj_new.getString("cid"));
						businessCard.setName(obj_new.getString("name"));
						businessCard.setCompany_name(obj_new
								.getString("company_name"));
						businessCard.setCreate_at(obj_new
								.getString("create_at"));
						businessCard.setProvinces(obj_new
								.getString("provinces"));
						businessCard.setAddress(obj_new.getString("address"));
						businessCard.setFixttelphone(obj_new
								.getString("fixttelphone"));
						businessCard
								.setTelphone(obj_new.getString("telphone"));
						businessCard.setStatus(obj_new.getString("status"));
						businessCard.setType(obj_new.getString("type"));
						businessCard.setC_id(obj_new.getString("c_id"));
						businessCard.setQq(obj_new.getString("qq"));
						businessCard.setMsn(obj_new.getString("msn"));
						businessCard.setMail(obj_new.getString("mail"));
						businessCard.setCard_identity(obj_new
								.getString("card_identity"));
						businessCard.setLogo_url(obj_new.getString("logo_url"));
						businessCard.setWap_url(obj_new.getString("wap_url"));
						businessCardArray.add(businessCard);
					}
					handle.sendEmptyMessage(0);
				} else {
					JSONObject mObject_error = new JSONObject(msg);
					System.out.println(mObject_error.getString("msg"));
					handle.sendEmptyMessage(9);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handle.sendEmptyMessage(9);
			}
		}
	}

	/**
	 * Next-page load. The page counter was already incremented by onTouchEvent.
	 */
	public void json_search_company_Parse_load(String para) {
		String str = UrlConnect.postUrlData(Constants.new_url, para);
		if ("error".equals(str)) {
			// 未加载成功，页码退回当前显示的页
			search_company_page--;
			handle.sendEmptyMessage(10);
		} else {
			try {
				JSONObject mObject = new JSONObject(str);
				String result = mObject.getString("result");
				String msg = mObject.getString("data");
				if ("0".equals(result)) {
					// Cleared only once the result is "0", so a non-zero reply leaves the previous
					// page's cards in place.
					businessCardArray.clear();
					JSONArray mArray;
					mArray = new JSONArray(msg);
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject obj_new = mArray.optJSONObject(i);
						BusinessCard_Bean businessCard = new BusinessCard_Bean();
						businessCard.setId(obj_new.getString("cid"));
						businessCard.setName(obj_new.getString("name"));
						businessCard.setCompany_name(obj_new
								.getString("company_name"));
						businessCard.setCreate_at(obj_new
								.getString("create_at"));
						businessCard.setProvinces(obj_new
								.getString("provinces"));
						businessCard.setAddress(obj_new.getString("address"));
						businessCard.setFixttelphone(obj_new
								.getString("fixttelphone"));
						businessCard
								.setTelphone(obj_new.getString("telphone"));
						businessCard.setStatus(obj_new.getString("status"));
						businessCard.setType(obj_new.getString("type"));
						businessCard.setC_id(obj_new.getString("c_id"));
						businessCard.setQq(obj_new.getString("qq"));
						businessCard.setMsn(obj_new.getString("msn"));
						businessCard.setMail(obj_new.getString("mail"));
						businessCard.setCard_identity(obj_new
								.getString("card_identity"));
						businessCard.setLogo_url(obj_new.getString("logo_url"));
						businessCard.setWap_url(obj_new.getString("wap_url"));
						businessCardArray.add(businessCard);
					}
					handle.sendEmptyMessage(1);
				} else {
					JSONObject mObject_error = new JSONObject(msg);
					System.out.println(mObject_error.getString("msg"));
					// Code 11 makes the handler step the page back and record it as the last one.
					handle.sendEmptyMessage(11);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handle.sendEmptyMessage(11);
			}
		}
	}

	/**
	 * Previous-page load, mirroring json_search_company_Parse_load. A network error re-increments
	 * the page to undo onTouchEvent's decrement, and a non-zero result or parse failure sends 9
	 * without changing the page.
	 */
	public void json_search_company_Parse_load_minus(String para) {
		String str = UrlConnect.postUrlData(Constants.new_url, para);
		if ("error".equals(str)) {
			search_company_page++;
			handle.sendEmptyMessage(10);
		} else {
			try {
				JSONObject mObject = new JSONObject(str);
				String result = mObject.getString("result");
				String msg = mObject.getString("data");
				if ("0".equals(result)) {
					businessCardArray.clear();
					JSONArray mArray;
					mArray = new JSONArray(msg);
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject obj_new = mArray.optJSONObject(i);
						BusinessCard_Bean businessCard = new BusinessCard_Bean();
						businessCard.setId(obj_new.getString("cid"));
						businessCard.setName(obj_new.getString("name"));
						businessCard.setCompany_name(obj_new
								.getString("company_name"));
						businessCard.setCreate_at(obj_new
								.getString("create_at"));
						businessCard.setProvinces(obj_new
								.getString("provinces"));
						businessCard.setAddress(obj_new.getString("address"));
						businessCard.setFixttelphone(obj_new
								.getString("fixttelphone"));
						businessCard
								.setTelphone(obj_new.getString("telphone"));
						businessCard.setStatus(obj_new.getString("status"));
						businessCard.setType(obj_new.getString("type"));
						businessCard.setC_id(obj_new.getString("c_id"));
						businessCard.setQq(obj_new.getString("qq"));
						businessCard.setMsn(obj_new.getString("msn"));
						businessCard.setMail(obj_new.getString("mail"));
						businessCard.setCard_identity(obj_new
								.getString("card_identity"));
						businessCard.setLogo_url(obj_new.getString("logo_url"));
						businessCard.setWap_url(obj_new.getString("wap_url"));
						businessCardArray.add(businessCard);
					}
					handle.sendEmptyMessage(3);
				} else {
					JSONObject mObject_error = new JSONObject(msg);
					System.out.println(mObject_error.getString("msg"));
					handle.sendEmptyMessage(9);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handle.sendEmptyMessage(9);
			}
		}
	}

	/**
	 * Picks 10 random indices with replacement, so a keyword can appear more than once; arr must
	 * be non-empty, because nextInt(0) throws IllegalArgumentException.
	 */
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			String[] arr) {
		Random random = new Random();
		// 随机取10个关键词
		for (int i = 0; i < 10; i++) {
			int ran = random.nextInt(arr.length);
			keywordsFlow.feedKeyword(arr[ran]);
		}
	}

	/**
	 * Feeds at most the first ten names, fewer if the list is shorter; one page of page_n cards
	 * fits exactly.
	 */
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			ArrayList<BusinessCard_Bean> arrayList) {
		// 最多取前10个公司名
		for (int i = 0; i < 10 && i < arrayList.size(); i++) {
			keywordsFlow.feedKeyword(arrayList.get(i).getCompany_name());
		}
	}

	/**
	 * Each runnable reads its payload field when run() executes, so the field must be set before
	 * the thread is started.
	 */
	class UpdateStatusThread implements Runnable {
		public UpdateStatusThread() {
		}

		public void run() {
			json_search_company_Parse(search_company_para);
		}
	}

	class UpdateStatusThread_Name implements Runnable {
		public UpdateStatusThread_Name() {
		}

		public void run() {
			json_search_companyname_Parse(search_companyname_para);
		}
	}

	class UpdateStatusThread_Name_keyword implements Runnable {
		public UpdateStatusThread_Name_keyword() {
		}

		public void run() {
			json_search_companyname_Parse_keyword(search_companyname_para_keyword);
		}
	}

	class UpdateStatusThread_load implements Runnable {
		public UpdateStatusThread_load() {
		}

		public void run() {
			json_search_company_Parse_load(search_company_para);
		}
	}

	class UpdateStatusThread_load_minus implements Runnable {
		public UpdateStatusThread_load_minus() {
		}

		public void run() {
			json_search_company_Parse_load_minus(search_company_para);
		}
	}

	/**
	 * Created at field initialisation on the UI thread, so handleMessage runs there. Codes: 0
	 * first page, 1 next page, 2 search list, 3 previous page, 6 first-page notice, 9 and 10
	 * timeout notice, 11 last-page notice.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			Dialog.dismiss();
			switch (msg.what) {
			case 0:
				feedKeywordsFlow(keywordsFlow, businessCardArray);
				cloudCardArray = new ArrayList<BusinessCard_Bean>(businessCardArray);
				keywordsFlow.go2Show(1);
				break;
			case 1:
				// The old keywords are cleared before refeeding, which case 0 skips because it
				// shows the first page.
				keywordsFlow.rubKeywords();
				feedKeywordsFlow(keywordsFlow, businessCardArray);
				cloudCardArray = new ArrayList<BusinessCard_Bean>(businessCardArray);
				keywordsFlow.go2Show(1);
				break;
			case 2:
				Object[] found = (Object[]) msg.obj;
				company_name = (String[]) found[0];
				// A null card list (suggestion reply) keeps the current cards and replaces only
				// the names.
				if (found[1] != null) {
					businessCardArray.clear();
					businessCardArray.addAll((ArrayList<BusinessCard_Bean>) found[1]);
				}
				keywordsFlow.setVisibility(View.INVISIBLE);
				mylistview.setVisibility(View.VISIBLE);
				// The adapter is chosen by show and not by the reply type; resetting show sends
				// the next typed edit back to name suggestions.
				if (show) {
					mylistview.setAdapter(MyAdapter2);
					MyAdapter2.notifyDataSetChanged();
					show = false;
				} else {
					mylistview.setAdapter(MyAdapter);
					MyAdapter.notifyDataSetChanged();
				}
				break;
			case 3:
				keywordsFlow.rubKeywords();
				feedKeywordsFlow(keywordsFlow, businessCardArray);
				cloudCardArray = new ArrayList<BusinessCard_Bean>(businessCardArray);
				// The previous-page path passes 2 to go2Show, where the first-page and next-page
				// paths pass 1.
				keywordsFlow.go2Show(2);
				break;
			case 6:
				Toast.makeText(BusinessCardHolder_Search.this, "已经是第一页了",
						Toast.LENGTH_LONG).show();
				break;
			case 9:
				Toast.makeText(BusinessCardHolder_Search.this,
						Constants.time_out, Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(BusinessCardHolder_Search.this,
						Constants.time_out, Toast.LENGTH_LONG).show();
				break;
			case 11:
				// Example: a swipe from page 3 to 4 gets a non-zero reply, so the page and the
				// maximum both become 3 and further forward swipes are ignored.
				search_company_page_MAX = --search_company_page;
				Toast.makeText(BusinessCardHolder_Search.this, "已经是最后一页了",
						Toast.LENGTH_LONG).show();
				break;
			}

		}
	};

	// 自定义view
	@SuppressWarnings("unused")
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return company_name.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.a_list_item, null);
				mHolder = new Holder();
				mHolder.iText1 = (TextView) convertView
						.findViewById(R.id.a_list_txt1);
				convertView.setTag(mHolder);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHolder.iText1
						.getLayoutParams();
				// Row height is one sixteenth of the screen height, for example 1280 >> 4 = 80
				// pixels; it is set only on newly inflated rows, and reused rows keep it.
				params.height = ImgResource.SCREEN_HEIGHT >> 4;
				mHolder.iText1.setLayoutParams(params);
			} else
				mHolder = (Holder) convertView.getTag();
			if (mHolder != null) {
				mHolder.iText1.setText(company_name[position]);
				mHolder.iText1.setTextSize(16);
			}
			return convertView;
		}
	}

	@SuppressWarnings("unused")
	class Holder {
		/**
		 * View holder stored in the row's tag, so reused rows skip findViewById.
		 */
		TextView iText1;
	}

	// 自定义view2
	@SuppressWarnings("unused")
	class MyAdapter2 extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter2(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return company_name.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.a_list_item, null);
				mHolder = new Holder();
				mHolder.iText1 = (TextView) convertView
						.findViewById(R.id.a_list_txt1);
				convertView.setTag(mHolder);
				// The background is set only when a row is inflated; reused rows already carry it.
				convertView.setBackgroundResource(R.drawable.cardlist_bg_l);
			} else
				mHolder = (Holder) convertView.getTag();
			if (mHolder != null) {
				mHolder.iText1.setText(company_name[position]);
				mHolder.iText1.setTextSize(16);
			}
			return convertView;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Swipes page the cloud only while it is visible; otherwise the event is left unconsumed.
		if (!keywordsFlow.isShown()) {
			return false;
		}
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:// 当手指按下的时候
		{
			// The down position is kept for the matching up event. Returning true below keeps the
			// later events of this gesture coming to the activity.
			pressX = (int) event.getX();
			pressY = (int) event.getY();
		}
			break;
		case MotionEvent.ACTION_UP: {
			upX = (int) event.getX();
			upY = (int) event.getY();
			// 向左或向上滑动：下一页
			if (pressX - upX > 100 || pressY - upY > 100) {
				// Once case 11 has set the maximum, a forward swipe on the last page sends no
				// request.
				if (search_company_page == search_company_page_MAX) {
					;
				} else {
					// Incremented before building the request so that it asks for the new page;
					// json_search_company_Parse_load rolls it back on a network error.
					search_company_page++;
					json_search_company_Request(search_company_page);
					Dialog = ProgressDialog.show(BusinessCardHolder_Search.this,
							"请等待", "信息加载中，请等待...", true, true);
					Thread thread = new Thread(new UpdateStatusThread_load());
					thread.start();
				}
			// 向右或向下滑动：上一页
			} else if (upX - pressX > 100 || upY - pressY > 100) {
				if (search_company_page > 1) {
					search_company_page--;
					json_search_company_Request(search_company_page);
					Dialog = ProgressDialog.show(BusinessCardHolder_Search.this,
							"请等待", "信息加载中，请等待...", true, true);
					Thread thread = new Thread(
							new UpdateStatusThread_load_minus());
					thread.start();
				} else if (search_company_page == 1) {
					handle.sendEmptyMessage(6);
				}
			}
			break;
		}
		default:
			break;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		// Reached through keywordsFlow's item listener. It finds the first cached cloud card whose
		// company name equals the tapped text; if none matches, select stays 0 and the first card
		// opens, and duplicate names resolve to their first occurrence.
		if (v instanceof TextView) {
			String keyword = ((TextView) v).getText().toString();
			int select = 0;
			int lengh = cloudCardArray.size();
			for (int i = 0; i < lengh; i++) {
				if (keyword.equals(cloudCardArray.get(i).getCompany_name())) {
					select = i;
					break;
				}
			}
			Intent intent_more = new Intent(BusinessCardHolder_Search.this,Alvora_Card.class);
			// 需要传递的值放在Bundle里面
			Bundle bundle = new Bundle();
			
			bundle.putSerializable("BusinessCard_Bean", cloudCardArray.get(select));
			intent_more.putExtras(bundle);
			startActivity(intent_more);
		}
	}
}
