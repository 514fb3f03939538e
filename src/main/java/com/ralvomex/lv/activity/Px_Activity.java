/*
 * Shows a paged list of entries fetched through DataLoader and opens a tapped entry's link in
 * Alvora_Activity. onCreate requests the first page, and loadMoreData requests each later page by
 * number; loadMoreData runs when scrolling stops at the end or when the footer is clicked. Each
 * reply reaches onCompletedSucceed or onCompletedFailed. These append entries to the list shared
 * with ItemAdapter, or step the page number back. While more pages may exist, the list ends with a
 * null placeholder. The adapter draws that placeholder as a FooterView whose status follows the
 * loading state.
 */
package com.ralvomex.lv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvora.common.BaseActivity;
import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.uitil.DataLoader;
import com.alvora.uitil.FooterView;
import com.alvora.uitil.StringUtils;
import com.ralvomex.alvora.R;
import com.ralvomex.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one page of list entries; later pages are appended as the user scrolls to the bottom, and
 * a tap opens the entry's link in Alvora_Activity.
 */
public class Px_Activity extends BaseActivity implements DataLoader.OnCompletedListener,View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView listView;
	/**
	 * Shared by reference with ItemAdapter, which renders it directly; when the footer is enabled
	 * its last element is a null placeholder, not an entry.
	 */
	private List<Px_Bean> list = new ArrayList<Px_Bean>();
	private ItemAdapter adapter;
	/**
	 * Number of the last page requested; the first request sends no page number, so the first
	 * paged request asks for page 2.
	 */
	private int page = 1;
	public static final int PAGE_SIZE = 10;
	private String action;
	/**
	 * Set once a page returns fewer than PAGE_SIZE entries; after that the scroll listener no
	 * longer asks for more.
	 */
	private boolean isLoadFinished;
	private Button re_back;
	private DataLoader loader;
	private String nmsg,para;
	public static int no_finish = 0;
	private LinearLayout load_layout,load_layout_fail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.px_activity);
		listView = (ListView) findViewById(R.id.list_activity);
		listView.setOnItemClickListener(this);
		load_layout = (LinearLayout) findViewById(R.id.view_loading);
		load_layout_fail = (LinearLayout) findViewById(R.id.view_load_fail);
		re_back = (Button) findViewById(R.id.reback_btn);
		re_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initListView();
		action = "recommend_bannerlist";
		loader = new DataLoader(this);
		loader.setOnCompletedListerner(Px_Activity.this);
		// The first page is requested with only the phone and phone type, without the s and n
		// paging parameters that loadMoreData sends.
		String url = DataLoader.AppendUrl(DataLoader.getUrl(action),
				new BasicNameValuePair("phone", "" + PUser.phone),
				new BasicNameValuePair("phonetype", Constants.phone_type));
		System.out.println("================"+url);
		loader.startLoading(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.foot_view_layout:
			// status 1: the footer asks for another load
			if (adapter != null && adapter.getFooterView().getStatus() == 1)
				loadMoreData();
			break;
		case R.id.footview_button:
			loadMoreData();
			break;
		}
	}

	private void loadMoreData() {
		if(loader!=null){
			// The page number is raised before the request, and the failure paths lower it again.
			// Example: page is 1, so s=2 is sent; the request fails and page drops back to 1; the
			// next try sends s=2 again.
			page++;
			if (adapter != null) {
				// status 2: loading
				adapter.setFooterViewStatus(2);
			}
			// n is fixed at 10, the same as PAGE_SIZE, which onCompletedSucceed uses to decide
			// whether more pages exist.
			String url = DataLoader.AppendUrl(DataLoader.getUrl(action),new BasicNameValuePair("s", ""+ page),new BasicNameValuePair("n","10"));
			loader.startLoading(url);
	 	}
	}
	
	private void initListView() {
		adapter = new ItemAdapter(Px_Activity.this, list);
		adapter.setOnFooterViewClickListener(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row in view; while more pages may
				// exist, that row is the footer.
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// A footer status of 2 means a request is in flight, so scrolling again during
					// a load does not ask for the same page twice.
					if (!isLoadFinished
							&& adapter
									.getFooterView()
									.getStatus() != 2) {
						loadMoreData();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	/**
	 * Draws each entry as a row with a title and an image, and draws the last position as the
	 * footer when footerViewEnable is set.
	 */
	public class ItemAdapter extends BaseAdapter {
		private List<Px_Bean> mList = new ArrayList<Px_Bean>();
		private boolean footerViewEnable = false;
		private Context mContext;
		private String footerviewItem;
		private FooterView footerView;
		private View.OnClickListener footerClickListener;
		public ImageLoader imageLoader;
		public boolean isFooterViewEnable() {
			return footerViewEnable;
		}

		public void setFootreViewEnable(boolean enable) {
			footerViewEnable = enable;
		}

		public void setOnFooterViewClickListener(View.OnClickListener listener) {
			this.footerClickListener = listener;
		}
		
		private int getDisplayWidth(Activity context) {
	        Display display = context.getWindowManager().getDefaultDisplay();
	        return display.getWidth();
		}

		public ItemAdapter(Context context, List<Px_Bean> list) {
			// A null list leaves mList as an empty private list; Px_Activity passes its own list,
			// so its additions show after notifyDataSetChanged.
			if (list != null)
				mList = list;
			this.mContext = context;
			imageLoader = new ImageLoader(mContext.getApplicationContext());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The footer is built once, at status 1 (asks for another load), and reused; showing
			// it again keeps its status, which a finished page load sets back to 1.
			if (footerViewEnable && position == mList.size() - 1) {
				if (footerView == null) {
					footerView = new FooterView(parent.getContext());
					// The cast holds because Px_Activity passes itself as the context; the footer
					// spans the full display width.
					AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(getDisplayWidth((Activity)mContext),AbsListView.LayoutParams.WRAP_CONTENT);
					footerView.setLayoutParams(layoutParams);
					footerView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (footerClickListener != null)
								footerClickListener.onClick(v);
						}
					});
					setFooterViewStatus(1);
				}
				return footerView;
			}
			ViewHolder holder;
			// A recycled footer carries no ViewHolder tag, so it is never reused as an entry row;
			// a fresh row is inflated instead.
			if (convertView == null
					|| (convertView != null && convertView == footerView)) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.px_activity_item, parent,false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.px_text);
				holder.logo = (ImageView) convertView.findViewById(R.id.px_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Px_Bean vo = mList.get(position);
			holder.name.setText(vo.title);
			// Entries with no image URL get the default image, which replaces whatever image a
			// recycled row last showed.
			if (StringUtils.isEmpty(vo.img_url)) {
				holder.logo.setImageResource(R.drawable.default_image);
			} else {
				imageLoader.DisplayImage(vo.img_url, holder.logo);
			}
			return convertView;
		}

		public FooterView getFooterView() {
			return footerView;
		}

		public void setFooterViewStatus(int status) {
			if (footerView != null)
				footerView.setStatus(status);
		}

		public int getCount() {
			return mList.size();
		}

		/**
		 * Returns the position, not the entry; onItemClick reads the entry from the activity's
		 * list instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public ImageView logo;
			public TextView name;
		}
	}

	@Override
	public void onCompletedSucceed(String jsonString) {
		// Stays null when the result is not "0" or parsing fails before the array is built; the
		// steps after the try treat that as a failed load.
		ArrayList<Px_Bean> newBeans = null;
		try {
			JSONObject mObject = new JSONObject(jsonString);
			String home_result = mObject.getString("result");
			String home_msg = mObject.getString("data");
			// A result of "0" means success, and data is read as text and parsed as a JSON array
			// of entries.
			if (home_result.equals("0")) {
				nmsg = home_msg;
				newBeans = new ArrayList<Px_Bean>();
				JSONArray mArray = new JSONArray(nmsg);
				for (int i = 0; i < mArray.length(); i++) {
					JSONObject obj = mArray.optJSONObject(i);
					Px_Bean vo = new Px_Bean();
					// optString returns an empty string for a missing key instead of throwing, so
					// one incomplete entry does not fail the whole page.
					vo.title = obj.optString("title");
					vo.img_url = obj.optString("imgurl");
					vo.content = obj.optString("content");
					vo.link_url = obj.optString("link");
					newBeans.add(vo);
				}
				load_layout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}else{
				load_layout.setVisibility(View.GONE);
				// Any failed reply hides the loading view and shows the failure view, even when
				// earlier pages are already listed.
				load_layout_fail.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			load_layout.setVisibility(View.GONE);
			load_layout_fail.setVisibility(View.VISIBLE);
		}
		// The load has ended, so the footer asks for another load again; a failed later page
		// gives its number back, so a retry asks for the same page.
		adapter.setFooterViewStatus(1);
		if (newBeans == null && page > 1)
			page--;
		// The null footer placeholder from the last page is removed before new entries are added,
		// so it always stays the last element; a failed page keeps it and the footer.
		if (newBeans != null && adapter.isFooterViewEnable())
			list.remove(list.get(list.size() - 1));
		if (newBeans != null) {
			// Example: a page of 7 entries is shorter than PAGE_SIZE, so loading stops and no
			// footer is drawn. A page of 10 adds the entries plus a null placeholder, so getCount
			// is 11 and position 10 is drawn as the footer.
			if (newBeans.size() < PAGE_SIZE) {
				isLoadFinished = true;
				list.addAll(newBeans);
				adapter.setFootreViewEnable(false);
				adapter.notifyDataSetChanged();
			} else {
				list.addAll(newBeans);
				list.add(null);
				adapter.setFootreViewEnable(true);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * A transport failure is handled like a failed reply: failure view, footer back to status 1,
	 * and the page number given back.
	 */
	@Override
	public void onCompletedFailed(String message) {
		load_layout.setVisibility(View.GONE);
		load_layout_fail.setVisibility(View.VISIBLE);
		adapter.setFooterViewStatus(1);
		if (page > 1)
			page--;
	}

	@Override
	public void getCount(int count) {
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions index the same list the adapter draws, so a row's position is its list index.
		Px_Bean vo = list.get(position);
		Intent i = new Intent(this,Alvora_Activity.class);  
		i.putExtra("url", vo.link_url);
		i.putExtra("title", vo.title);
		i.putExtra("i", "2");
	    startActivity(i);
	}
}
