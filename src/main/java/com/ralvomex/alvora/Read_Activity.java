/*
 * Shows a paged, multi-column list of subscribed reading items fetched from a server, inside a
 * three-tab host. onCreate builds an encrypted request for page 1, and a worker thread posts it
 * and fills the main lists. The worker then signals the Handler, which builds the adapter.
 * Scrolling to the end builds the next page's request, and another worker fills the separate load
 * lists, which the Handler appends to the adapter. All views are touched only from the Handler,
 * and each request shows the shared progress dialog that the Handler dismisses.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Read_Activity extends Activity {
	/**
	 * Created once in initAdapter when message 0 arrives; every later page is appended to it with
	 * add rather than replaced.
	 */
	protected AbstractAdapter<ImageWrapper> read_sub_mAdapter = null;
	private MultiColumnListView read_sub_mWaterfallView = null;
	public static final int PULL_TO_REFRESH_ID = 1008611;

	private boolean error;
	/**
	 * Parallel lists for every item loaded by the first request: index i in all five lists
	 * describes the same item.
	 */
	private ArrayList read_sub_cid, read_sub_company_name, read_sub_logo_url,
			read_sub_pic_url, read_sub_title;
	/**
	 * Same layout as the first-page lists but holding only the most recent extra page, since
	 * json_read_sub_Parse2 clears them before each fetch.
	 */
	private ArrayList read_sub_cid_load, read_sub_company_name_load,
			read_sub_logo_url_load, read_sub_pic_url_load, read_sub_title_load;
	/**
	 * Filled with the first page in initAdapter and reused for every later page through getData2,
	 * so message 1 must never arrive before message 0.
	 */
	private SimpleViewBuilder2 tuijian_dingyue;
	/**
	 * read_sub_page_MAX starts at 0, so paging is allowed until message 11 pins it to the page
	 * that returned no data.
	 */
	private int read_sub_page = 1, page_n = 20, read_sub_page_MAX;

	private String read_sub_para;
	private String tag = "";
	Button leftbt;

	public static boolean CHANGE;
	private ProgressDialog Dialog;
	public static boolean CHANGE_FIRST;

	/**
	 * Workers only post result codes here. Every UI change, including dismissing the dialog,
	 * happens in this method.
	 */
	Handler handle = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {// 在调用定义的handler时执行此方法。
			Dialog.dismiss();
			switch (msg.what) {
			case 0:
				initAdapter();
				read_sub_mWaterfallView.setAdapter(read_sub_mAdapter);
				break;
			case 1:
				tuijian_dingyue.getData2(read_sub_cid_load,
						read_sub_company_name_load, read_sub_logo_url_load,
						read_sub_pic_url_load, read_sub_title_load);
				read_sub_mAdapter.add(tuijian_dingyue
						.setImageWrapper(read_sub_cid_load.size()));
				read_sub_mWaterfallView.onLoadMoreComplete();
				break;
			case 10:
				// Several failed requests can each send 10; the flag makes only the first one show
				// the toast and close the screen.
				if (!error) {
					error = true;
					Toast.makeText(Read_Activity.this, Constants.time_out,
							Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			case 11:
				Toast.makeText(Read_Activity.this, "推荐阅读已没有更新",
						Toast.LENGTH_SHORT).show();
				// Once this page equals read_sub_page_MAX, onLoadMore stops making requests. For
				// example, if page 4 returns no data, the maximum becomes 4 and further scrolling
				// does nothing.
				read_sub_page_MAX = read_sub_page;
				break;
			case 12:
				Toast.makeText(Read_Activity.this, "我的阅读已没有更新",
						Toast.LENGTH_SHORT).show();
				break;
			case 13:
				Toast.makeText(Read_Activity.this, "普通阅读已没有更新",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_read);
		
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

		// Must run before UpdateStatusThread starts, because that thread posts whatever
		// read_sub_para holds at that moment.
		json_read_sub_Request(read_sub_page);

		if (PUser.phone.equals("")) {
		}

		leftbt = (Button) findViewById(R.id.title_left_btn);
		leftbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		read_sub_mWaterfallView = (MultiColumnListView) findViewById(R.id.list);

		read_sub_mWaterfallView.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The page is advanced first so the request asks for the next page. From page 2
				// with no maximum set, this asks for page 3.
				if (read_sub_page != read_sub_page_MAX) {
					read_sub_page = read_sub_page + 1;
					// The parameter string is rebuilt here on the main thread before the worker
					// starts, so the worker always reads the new page's request.
					json_read_sub_Request(read_sub_page);

					Dialog = ProgressDialog.show(Read_Activity.this, "请等待",
							"信息加载中，请等待...", true, true);
					Thread thread = new Thread(
							new UpdateStatus_read_sub_Thread());
					thread.start();
				}
			}

		});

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

		tabs.getTabWidget().getChildAt(0)
				.setBackgroundResource(R.layout.tab_read_mypre);
		tabs.getTabWidget().getChildAt(1)
				.setBackgroundResource(R.layout.tab_read_usedpre);
		tabs.getTabWidget().getChildAt(2)
				.setBackgroundResource(R.layout.tab_read_officialsub);

		final TabWidget tabWidget = tabs.getTabWidget();
		tabWidget.setStripEnabled(false);

		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View child = tabWidget.getChildAt(i);
			// Each tab indicator is a twentieth of the screen height; on a 1280-pixel screen that
			// is 64 pixels.
			child.getLayoutParams().height = ImgResource.SCREEN_HEIGHT / 20;
		}

		Dialog = ProgressDialog.show(Read_Activity.this, "请等待", "信息加载中，请等待...",
				true, true);
		Thread thread = new Thread(new UpdateStatusThread());
		thread.start();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume");
		System.out.println(tag);
		System.out.println(CHANGE);
	}

	/**
	 * Only builds and stores the encrypted form parameter. The worker threads do the network post,
	 * using page as the "s" value and page_n (20) as the "n" value.
	 */
	public void json_read_sub_Request(int page) {
		JSONObject msgObject = new JSONObject();
		try {
			msgObject.put("action", "read_sub");
			msgObject.put("s", page);
			msgObject.put("n", page_n);
			msgObject.put("enterprise", "dqlt");
			msgObject.put("phone", PUser.phone);
			msgObject.put("phonetype", Constants.phone_type);
			// If encryption throws, the exception is only printed and read_sub_para keeps its
			// previous value.
			read_sub_para = "para="
					+ AES.encrypt(Constants.key, Constants.iv,
							msgObject.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a worker thread. It appends the fetched items to the first-page lists, which
	 * initAdapter later reads.
	 */
	public void json_read_sub_Parse(String para) {
		String str = UrlConnect.postUrlData(Constants.new_url, para);
		// UrlConnect's "error" return is treated as a failed connection and reported as code 10.
		if ("error".equals(str)) {
			handle.sendEmptyMessage(10);

		} else {
			try {
				JSONObject mObject = new JSONObject(str);
				String result = mObject.getString("result");
				String msg = mObject.getString("data");
				// A result of "0" means data holds an array of items; any other result means data
				// holds an object whose msg field is only logged.
				if ("0".equals(result)) {

					JSONArray mArray = new JSONArray(msg);
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject obj = mArray.optJSONObject(i);
						read_sub_cid.add(obj.get("cid"));
						read_sub_company_name.add(obj.get("company_name"));
						read_sub_logo_url.add(obj.get("logo_url"));
						read_sub_pic_url.add(obj.get("pic_url"));
						read_sub_title.add(obj.get("title"));
					}

				} else {
					JSONObject mObject_error = new JSONObject(msg);
					System.out.println(mObject_error.getString("msg"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// As in json_read_sub_Parse2, an unreadable page tells the user and ends paging.
				handle.sendEmptyMessage(11);
			}
		}
	}

	public void json_read_sub_Parse2(String para) {
		// Cleared first so the load lists hold only this page, whose size message 1 uses when
		// appending.
		read_sub_cid_load.clear();
		read_sub_company_name_load.clear();
		read_sub_logo_url_load.clear();
		read_sub_pic_url_load.clear();
		read_sub_title_load.clear();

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

						read_sub_cid_load.add(obj.get("cid"));
						read_sub_company_name_load.add(obj
								.get("company_name"));
						read_sub_logo_url_load.add(obj.get("logo_url"));
						read_sub_pic_url_load.add(obj.get("pic_url"));
						read_sub_title_load.add(obj.get("title"));

					}

				} else {
					JSONObject mObject_error = new JSONObject(msg);
					System.out.println(mObject_error.getString("msg"));
					// A non-zero result is taken to mean that no more pages exist, so the page
					// limit is recorded.
					handle.sendEmptyMessage(11);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure ends paging the same way as a non-zero result.
				handle.sendEmptyMessage(11);
			}
		}
	}

	class UpdateStatusThread implements Runnable {
		@Override
		public void run() {
			json_read_sub_Parse(read_sub_para);
			// Sent even after a failure, so the dialog is always dismissed and the adapter is
			// built from whatever lists exist.
			handle.sendEmptyMessage(0);
		}
	}

	class UpdateStatus_read_my_Thread implements Runnable {
		@Override
		public void run() {
			handle.sendEmptyMessage(2);
		}
	}

	class UpdateStatus_search_company_Thread implements Runnable {
		@Override
		public void run() {
			handle.sendEmptyMessage(3);
		}
	}

	class UpdateStatus_read_sub_Thread implements Runnable {
		@Override
		public void run() {
			json_read_sub_Parse2(read_sub_para);
			// Sent after code 10 or 11 as well. Because the load lists were cleared first, a
			// failed page appends nothing.
			handle.sendEmptyMessage(1);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case PULL_TO_REFRESH_ID:
			Intent intent = new Intent(this,
					PullToRefreshSampleActivity.class);
			startActivity(intent);
			break;
		}
		return true;
	}

	/**
	 * Called only from message 0, after the first page has been parsed. It gives the builder the
	 * first-page lists and fills the adapter with their wrapped items.
	 */
	protected void initAdapter() {

		tuijian_dingyue = new SimpleViewBuilder2();
		tuijian_dingyue.getData(read_sub_cid, read_sub_company_name,
				read_sub_logo_url, read_sub_pic_url, read_sub_title);
		read_sub_mAdapter = new CommonAdapter<ImageWrapper>(
				getLayoutInflater(), tuijian_dingyue);
		read_sub_mAdapter.update(tuijian_dingyue.setImageWrapper());

	}
}
