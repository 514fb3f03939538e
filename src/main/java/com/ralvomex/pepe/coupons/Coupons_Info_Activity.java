/*
 * Shows the user's coupons in a multi-column list, fetched page by page from the server. Each
 * fetch first builds an AES-encrypted request into the para field. A worker thread then posts it
 * and parses the JSON reply into MyElectronicCoupon_Bean objects. The Handler, on the thread that
 * created the activity, then updates the list. The first page fills coupons_infos_array and builds
 * the adapter in init(), and each later page fills coupons_infos_load_array and is appended. A
 * ProgressDialog is shown for each fetch and is dismissed by each message the handler receives.
 */
package com.ralvomex.pepe.coupons;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.sample.internal.ImageWrapper;
import com.lurencun.android.adapter.AbstractAdapter;
import com.lurencun.android.adapter.CommonAdapter;
import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.ralvomex.lv.card.MyElectronicCoupon_Bean;
import com.ralvomex.alvora.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠界面
 */
public class Coupons_Info_Activity extends Activity {
	private MultiColumnListView coupons_info_list = null;
	private MySimpleViewBuilder coupons_info_simpleViewBuilder;
	private AbstractAdapter<ImageWrapper> coupons_list_adapter = null;
	private ArrayList<MyElectronicCoupon_Bean> coupons_infos_array;
	private ArrayList<MyElectronicCoupon_Bean> coupons_infos_load_array;
	private String para;
	private ProgressDialog Dialog;
	private boolean error;
	private String expired_para;
	/**
	 * Page size, sent as "n" with each request; the page number itself is sent as "s".
	 */
	private int page_n = 20;
	private int youhui_page = 1;//用来定义为无效和有效时的页数
	private int guoqi_page = 1;
	private int guoqi_page_MAX;//用来标注过期优惠凭证页数的最大值，如果guoqi_page点到这个就不在点击了
	/**
	 * Starts at 0, so paging is unlimited until message 11 records the page that failed to load.
	 */
	private int youhui_page_MAX;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupons_info_activity);
		coupons_infos_array = new ArrayList<MyElectronicCoupon_Bean>();
		coupons_infos_load_array = new ArrayList<MyElectronicCoupon_Bean>();
		// para must be built before the worker starts, because the worker reads the field rather
		// than taking the request as an argument.
		json_my_youhui_Request(youhui_page);
		// The dialog is assigned before the thread starts, so Dialog is set by the time the
		// handler dismisses it.
		Dialog = ProgressDialog.show(Coupons_Info_Activity.this, "请等待",
				"信息加载中，请等待...", true, true);
		Thread thread = new Thread(new UpdateStatusThread());
		thread.start();
	}

	/**
	 * Runs on message 0, after the first page has been parsed, so the adapter is built from an
	 * already filled coupons_infos_array.
	 */
	public void init() {
		coupons_info_list = (MultiColumnListView) findViewById(R.id.coupons_infos_list);
		initAdapter();
		coupons_info_list.setAdapter(coupons_list_adapter);
		coupons_info_list.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
		// Trace: pages 1 and 2 load, then page 3 fails and message 11 sets youhui_page_MAX to 3.
		// From then on youhui_page equals the maximum, so scrolling no longer fetches.
		if (youhui_page != youhui_page_MAX) {
				youhui_page++;
				json_my_youhui_Request(youhui_page);
				Dialog = ProgressDialog.show(Coupons_Info_Activity.this,
						"请等待", "信息加载中，请等待...", true, true);
				Thread thread = new Thread(new UpdateStatus_youhui_Thread());
				thread.start();
			}
			}
		});
		
	}

	/**
	 * The builder is given coupons_infos_array here, and refresh() passes the same list again
	 * after removing an item; update() replaces the adapter's content with the built wrappers.
	 */
	protected void initAdapter() {
		coupons_info_simpleViewBuilder = new MySimpleViewBuilder(Coupons_Info_Activity.this,
				Coupons_Info_Activity.this);
		coupons_info_simpleViewBuilder.setData(coupons_infos_array);
		coupons_list_adapter = new CommonAdapter<ImageWrapper>(
				getLayoutInflater(), coupons_info_simpleViewBuilder);
		coupons_list_adapter.update(coupons_info_simpleViewBuilder
				.setImageWrapper());
	}


	/**
	 * Only stores the encrypted request in para and sends nothing. If a put or the encryption
	 * throws, the error is only printed and para keeps the previous request.
	 */
	public void json_my_youhui_Request(int page) {
		final JSONObject msgObject = new JSONObject();
		try {
			msgObject.put("action", "collect");
			msgObject.put("s", page);
			msgObject.put("n", page_n);
			msgObject.put("phone", PUser.phone);
			msgObject.put("phonetype", Constants.phone_type);
			msgObject.put("type", 0);
			para = "para=" + AES.encrypt(Constants.key, Constants.iv, msgObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the first page and appends every parsed coupon to coupons_infos_array. A non-"0"
	 * result is only logged, so the list opens empty; an unreadable reply sends 10 like "error".
	 */
	public void json_youhui_Parse(String para) {
		String str = UrlConnect.postUrlData(Constants.new_url, para);
		if ("error".equals(str)) {
			handle.sendEmptyMessage(10);
		} else {
			try {
				JSONObject mObject = new JSONObject(str);
				String result = mObject.getString("result");
				String msg = mObject.getString("data");
				if ("0".equals(result)) {
					// The "data" field holds a JSON array encoded as a string. A missing key in
					// any item aborts the page through the JSONException, reported like "error".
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
						coupons_infos_array.add(myElectronicCoupon_Bean);
					}
				} else {
					JSONObject mObject_error = new JSONObject(msg);
					// A reply whose data is not an object with "msg" throws into the catch below
					// and sends 10.
					System.out.println(mObject_error.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handle.sendEmptyMessage(10);
			}
		}
	}

	public void json_youhui_Parse2(String para) {
		// Cleared first so coupons_infos_load_array holds only the page being fetched, which the
		// handler then appends.
		coupons_infos_load_array.clear();
		String str = UrlConnect.postUrlData(Constants.new_url, para);
		if ("error".equals(str)) {
			handle.sendEmptyMessage(10);
		} else {
			try {
				JSONObject mObject = new JSONObject(str);
				String result = mObject.getString("result");
				String msg = mObject.getString("data");
				if ("0".equals(result)) {
					JSONArray mArray = new JSONArray(msg);
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject obj = mArray.optJSONObject(i);
						MyElectronicCoupon_Bean myElectronicCoupon_Bean = new MyElectronicCoupon_Bean();
						myElectronicCoupon_Bean.setId(obj.getString("id"));
						myElectronicCoupon_Bean.setPhone(obj.getString("phone"));
						myElectronicCoupon_Bean.setTitle(obj.getString("title"));
						myElectronicCoupon_Bean.setContent(obj
								.getString("content"));
						myElectronicCoupon_Bean.setLimitinfo(obj
								.getString("limitinfo"));
						myElectronicCoupon_Bean.setB_time(obj
								.getString("b_time"));
						myElectronicCoupon_Bean.setE_time(obj
								.getString("e_time"));
						myElectronicCoupon_Bean.setCode_url(obj
								.getString("code_url"));
						myElectronicCoupon_Bean.setPic_url(obj
								.getString("pic_url"));
						myElectronicCoupon_Bean.setCode(obj.getString("code"));
						myElectronicCoupon_Bean
								.setCount(obj.getString("count"));
						myElectronicCoupon_Bean.setCompany_name(obj
								.getString("company_name"));
						myElectronicCoupon_Bean
								.setAddress(obj.getString("address"));
						myElectronicCoupon_Bean.setFixttelphone(obj
								.getString("fixttelphone"));
						coupons_infos_load_array.add(myElectronicCoupon_Bean);
					}
				} else {
					JSONObject mObject_error = new JSONObject(msg);
					System.out.println(mObject_error.getString("msg"));
					// Unlike the first page, a non-"0" result here sends 11, marking the current
					// page as the last one to try.
					handle.sendEmptyMessage(11);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply also ends paging. The worker still sends 1 afterwards, so
				// beans parsed before the bad item are appended.
				handle.sendEmptyMessage(11);
			}
		}
	}

	//动态刷新
	public void refresh(int del_id) {
		// del_id is a position: the int overload of ArrayList.remove removes by index and throws
		// IndexOutOfBoundsException outside 0 to size-1. The whole wrapper list is then rebuilt
		// rather than patched.
		coupons_infos_array.remove(del_id);
		coupons_info_simpleViewBuilder.setData(coupons_infos_array);
		coupons_list_adapter.update(coupons_info_simpleViewBuilder.setImageWrapper());
	}

	/**
	 * Created with the thread that constructs the activity, so handleMessage runs there and may
	 * touch views; the workers only send message codes.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message dismisses the dialog, so a second message for the same fetch (10 then
			// 0, or 11 then 1) dismisses it again.
			Dialog.dismiss();
			switch (msg.what) {
			case 0:
				init();
				break;
				case 1:
					// Passes only the newly fetched beans and their count to the builder and
					// appends the resulting wrappers after the existing items. It then calls
					// onLoadMoreComplete so the list can ask for another page.
					coupons_info_simpleViewBuilder
							.setData2(coupons_infos_load_array);
					coupons_list_adapter
							.add(coupons_info_simpleViewBuilder.setImageWrapper(coupons_infos_load_array.size()));
					coupons_info_list.onLoadMoreComplete();
					break;
				case 2:
					coupons_info_simpleViewBuilder
							.setData2(coupons_infos_load_array);
					coupons_list_adapter
							.add(coupons_info_simpleViewBuilder.setImageWrapper(coupons_infos_load_array.size()));
					coupons_info_list.onLoadMoreComplete();
					break;
				case 10:
					// The error flag makes the toast and finish() happen once even if several
					// messages 10 arrive; the worker's message 0 still follows.
					if (!error) {
						error = true;
						Toast.makeText(getApplicationContext(),
								Constants.time_out, Toast.LENGTH_LONG).show();
						finish();
					}
					break;
				case 11:
					// Records the current page as the limit that onLoadMore compares against.
					youhui_page_MAX = youhui_page;
					Toast.makeText(Coupons_Info_Activity.this, "我的优惠凭证已没有更新", Toast.LENGTH_LONG).show();
					break;
				case 12:
					guoqi_page_MAX = guoqi_page;
					Toast.makeText(Coupons_Info_Activity.this, "已过期优惠凭证没有更新", Toast.LENGTH_LONG).show();
					break;
			}
		}
	};


	class UpdateStatusThread implements Runnable {
		@Override
		public void run() {
			// Message 0 is sent whatever the parse did, so init() runs even after an error or an
			// empty page.
			json_youhui_Parse(para);
			handle.sendEmptyMessage(0);
		}
	}
	class UpdateStatus_youhui_Thread implements Runnable {
		@Override
		public void run() {
			// Message 1 always follows, after any 10 or 11 sent during parsing.
			json_youhui_Parse2(para);
			handle.sendEmptyMessage(1);
		}
	}
}
