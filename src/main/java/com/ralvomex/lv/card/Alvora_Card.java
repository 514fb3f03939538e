/*
 * Shows a business card whose data arrives as a BusinessCard_Bean extra, loads that company's
 * coupon list from the server, and offers follow, SMS share, dial, map, chain and sale actions.
 * Each request builds a JSON object, AES-encrypts it into the shared para field, shows Dialog,
 * then starts a worker thread that posts para. The worker stores a result code in what and the
 * server's data string in nmsg, then sends only the code to handle. On the UI thread, handle
 * dismisses Dialog and then toasts, fills the list, hides it or closes the screen, depending on
 * the code.
 */
package com.ralvomex.lv.card;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.image.cache.AsynImageLoader;
import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.alvora.uitil.StringUtils;
import com.alvora.uitil.Utils;
import com.ralvomex.lv.browser.Browser;
import com.ralvomex.lv.login.Alvora_Login;
import com.ralvomex.alvora.MyCouponsDetail;
import com.ralvomex.alvora.R;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alvora_Card extends Activity implements View.OnClickListener,AbsListView.OnScrollListener{
	private Button reBack;
	private Button share;
	private Button follow;
	private Button address;
	private Button tel;
	private String para;
	/**
	 * Static, so once handler code 0 sets it to true it stays true beyond this activity instance;
	 * it is set only when the genggai_guanzhu extra was true.
	 */
	public static boolean guanzhu;
	private TextView company_name;
	private TextView add;
	private TextView telphone;
	private LinkedList<JSONObject> mList;
	/**
	 * Parsed coupons in server order; the adapter is given this same list, so a click position
	 * indexes straight into it.
	 */
	private LinkedList<MyElectronicCoupon_Bean> mBeanList;
	private ListView privilege_list;
	private MyAdapter myAdapter;
	private Button chain;
	private String nmsg;
	private ImageView logo_img;
	private BusinessCard_Bean businessCard_Bean;
	/**
	 * Read from the launching Intent, defaulting to false when the extra is absent.
	 */
	private boolean genggai_guanzhu;
	/**
	 * Shown just before each worker thread starts, because handleMessage dismisses it for every
	 * message code.
	 */
	private ProgressDialog Dialog;
	/**
	 * Written by whichever worker thread ran last and sent as the message code.
	 */
	private int what;

	/**
	 * Created as a field of the activity on the main thread, so handleMessage runs there and may
	 * touch views. Codes are 0 and 3 for follow success and failure, 1 and 2 for coupons found and
	 * not found, and 10 for a network or parse failure.
	 */
	Handler handle = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			Dialog.dismiss();
			switch (msg.what) {

			case 0:
				if (genggai_guanzhu){
					guanzhu = true;
				}
				Toast.makeText(Alvora_Card.this, nmsg, Toast.LENGTH_LONG).show();
				break;
				case 3:
					Toast.makeText(Alvora_Card.this, nmsg, Toast.LENGTH_LONG).show();
					break;
				// nmsg holds a JSON array of coupon objects. Each getString throws JSONException
				// on a missing key, which leaves the loop early.
				case 1:
					privilege_list.setVisibility(View.VISIBLE);
					//解析数据
					try {
						JSONArray mArray = new JSONArray(nmsg);
						for (int i = 0; i < mArray.length(); i++) {
							MyElectronicCoupon_Bean b_bean = new MyElectronicCoupon_Bean();
							JSONObject obj = mArray.optJSONObject(i);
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
						// The beans must be handed over before measuring, because the height
						// calculation calls the adapter's getView for every row.
						myAdapter.setBeanList(mBeanList);
						Alvora_Card.this.setListViewHeightBasedOnChildren(privilege_list);
						myAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					// A non-zero result for the coupon request hides the list entirely.
					privilege_list.setVisibility(View.GONE);
					break;
				// Shows the timeout text and closes the card, so a failed request does not leave a
				// half-loaded screen.
				case 10:
					Toast.makeText(Alvora_Card.this,
							Constants.time_out,
							Toast.LENGTH_LONG).show();
					finish();
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alvora_card);
		Intent intent = getIntent();
		genggai_guanzhu = intent.getBooleanExtra("genggai_guanzhu",false);
		// Every later step reads this bean, so the launching Intent must carry it under this key.
		businessCard_Bean = (BusinessCard_Bean) intent.getExtras().get("BusinessCard_Bean");
		
		System.out.println(genggai_guanzhu);
		reBack = (Button)findViewById(R.id.reback_btn);
		share = (Button)findViewById(R.id.share);
		follow = (Button)findViewById(R.id.follow);
		tel = (Button)findViewById(R.id.tel);
		address = (Button)findViewById(R.id.address);
		chain = (Button) findViewById(R.id.chain);
		logo_img = (ImageView)findViewById(R.id.head);
		// Falls back to the bundled image when the logo URL is empty or equals exactly this fixed
		// string.
		if (StringUtils.isEmpty(businessCard_Bean.getLogo_url())||businessCard_Bean.getLogo_url().equals("http://images.example/")){
			logo_img.setBackgroundResource(R.drawable.default_image);
		}else{
			new AsynImageLoader().showImageAsyn(logo_img, businessCard_Bean.getLogo_url(), 0);
		}
		
		company_name = (TextView)findViewById(R.id.company_name);
		company_name.setText(businessCard_Bean.getCompany_name());
		telphone = (TextView)findViewById(R.id.telphone);
		telphone.setText(businessCard_Bean.getFixttelphone());
		add = (TextView)findViewById(R.id.add);
		add.setText(businessCard_Bean.getAddress());
		
		privilege_list = (ListView)findViewById(R.id.list_privilege);
		mList = new LinkedList<JSONObject>();
		mBeanList = new LinkedList<MyElectronicCoupon_Bean>();
		myAdapter = new MyAdapter(Alvora_Card.this);
		//设置为滚动监听
		privilege_list.setOnScrollListener(Alvora_Card.this);
		privilege_list.setAdapter(myAdapter);
		//监听列表条目按下
		privilege_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				System.out.println(mBeanList);
				// arg2 is the row position, which matches the index in mBeanList because the
				// adapter renders that list in order.
				MyElectronicCoupon_Bean coupon = mBeanList.get(arg2);
				Intent intent = new Intent(Alvora_Card.this,MyCouponsDetail.class);
				intent.putExtra("MyElectronicCoupon_Bean", coupon);
				startActivity(intent);
			}
		});

		//网络连接
		if (!Utils.checkNetWork(this)){
			Toast.makeText(this,"网络连接失败，请检查网络设置！",Toast.LENGTH_LONG).show();
		}else {
			//网络连接成功！加载特权接口

			//组装需要的数据
			JSONObject msgObject = new JSONObject();
			try {
				// The server selects the operation by the action value; the other fields are sent
				// as strings next to the company id and the user's phone.
				msgObject.put("action", "companycoupon");
				msgObject.put("s", "1");
				msgObject.put("n", "60");
				msgObject.put("cid", businessCard_Bean.getId());
				msgObject.put("phone", PUser.phone);
				msgObject.put("phonetype", Constants.phone_type);
				try {
					//对数据进行加密后组装字段value需要的数据
					para = "para=" + AES.encrypt(Constants.key,Constants.iv,msgObject.toString());
					Thread thread = new Thread(new PrivilegeThread());
					//进度对话框
					Dialog = ProgressDialog.show(Alvora_Card.this,"请等待","信息加载中，请等待...", true, true);
					thread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Listeners are attached whether or not the coupon request was sent.
		reBack.setOnClickListener(this);
		share.setOnClickListener(this);
		follow.setOnClickListener(this);
		tel.setOnClickListener(this);
		address.setOnClickListener(this);
		chain.setOnClickListener(this);
		findViewById(R.id.sale).setOnClickListener(this);
	}
	/**
	 * Posts para to Constants.new_url and turns the reply into a code. The string "error" from
	 * UrlConnect gives 10, a JSON reply with result "0" gives 1, any other result gives 2, and
	 * unparseable JSON gives 10. For example, a reply with result "0" and data "[...]" gives what
	 * = 1 and nmsg = "[...]".
	 */
	@SuppressWarnings("deprecation")
	class PrivilegeThread implements Runnable
	{
		@Override
		public void run()
		{
			String str = UrlConnect.postUrlData(Constants.new_url, para);
			if("error".equals(str)){
				what = 10;
			}else{
				try
				{
					JSONObject mObject = new JSONObject(str);
					String home_result = mObject.getString("result");
					String home_msg = mObject.getString("data");
					if(home_result.equals("0")){
						what = 1;
						nmsg = home_msg;
					}else{
						what = 2;
						nmsg = home_msg;
					}
				}catch (JSONException e){
					e.printStackTrace();
					what = 10;
				}
			}
			// The message carries only the code; the handler reads the payload from nmsg.
			handle.sendEmptyMessage(what);
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.reback_btn:
			finish();
			break;
		case R.id.share:
			// An empty PUser.phone is treated as not logged in, so the login screen opens instead
			// of sharing.
			if ("".equals(PUser.phone)){
				Intent intent = new Intent(this,Alvora_Login.class);
				startActivity(intent);
			}else{
				String smsbody = "尊敬的用户！您的好友"+ PUser.phone +",邀请您一起加入商家名片,点击链接进入" + businessCard_Bean.getWap_url();
				// An smsto: URI without a number lets the user choose the recipient in the
				// messaging app, with the body prefilled.
				Uri smsToUri = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_SENDTO,smsToUri);
				intent.putExtra("sms_body", smsbody);
				startActivity(intent);
			}
			break;
		case R.id.follow:

			// Following needs a logged-in phone number, checked the same way as sharing.
			if ("".equals(PUser.phone)){
				Intent intent = new Intent(this,Alvora_Login.class);
				startActivity(intent);
			}else{
				//网络连接
				if (!Utils.checkNetWork(this)){
					Toast.makeText(this,"网络连接失败，请检查网络设置！",Toast.LENGTH_LONG).show();
				}else {
					//组装数据
					JSONObject msgObject = new JSONObject();
					try {
						msgObject.put("action", "add_client_card");
						msgObject.put("c_id", businessCard_Bean.getId());
						msgObject.put("wap_url", businessCard_Bean.getWap_url());
						msgObject.put("phone", PUser.phone);
						msgObject.put("phonetype", Constants.phone_type);
						//对数据进行加密
						para = "para=" + AES.encrypt(Constants.key,Constants.iv,msgObject.toString());
						Thread thread = new Thread(new FollowThread());
						Dialog = ProgressDialog.show(Alvora_Card.this,"请等待","信息加载中，请等待...", true, true);
						thread.start();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			
			break;
		case R.id.tel:
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			Uri uri = Uri.parse("tel:"+ businessCard_Bean.getFixttelphone());
			Intent intent_tel = new Intent(Intent.ACTION_DIAL,uri);
			startActivity(intent_tel);
			break;
		case R.id.address:
			Intent intent_address = new Intent(this,Browser.class);
			// The raw address text is appended directly to the Constants.google_map prefix and
			// opened in the in-app Browser.
			intent_address.putExtra("url", Constants.google_map + businessCard_Bean.getAddress());
			startActivity(intent_address);
			break;
		case R.id.chain:
			Intent intent_chain = new Intent(this,ChainCard.class);
			intent_chain.putExtra("c_id", businessCard_Bean.getId());
			startActivity(intent_chain);
			break;
		case R.id.sale:
			Intent intent_sale = new Intent(this,Alvora_Privilege.class);
			intent_sale.putExtra("c_id", businessCard_Bean.getId());
			startActivity(intent_sale);
			break;
		}
		
	}
	/**
	 * Works like PrivilegeThread but maps result "0" to 0 and any other result to 3, so the
	 * handler toasts the server's data text either way.
	 */
	@SuppressWarnings("deprecation")
	class FollowThread implements Runnable
	{

		@Override
		public void run()
		{
			String str;
			str = UrlConnect.postUrlData(Constants.new_url, para);
			if("error".equals(str)){
				what = 10;
			}else{
				try
				{
					JSONObject mObject = new JSONObject(str);
					String home_result = mObject.getString("result");
					String home_msg = mObject.getString("data");
					if(home_result.equals("0")){
						what = 0;
						nmsg = home_msg;
					}else{
						what = 3;
						nmsg = home_msg;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					what = 10;
				}
			}
			handle.sendEmptyMessage(what);
		}

	}

	/**
	 * Renders one title row per coupon from the list passed in setBeanList.
	 */
	class MyAdapter extends BaseAdapter
	{

		private List<MyElectronicCoupon_Bean> mList;
		/**
		 * 得到一个LayoutInfalter对象用来导入布局
		 */
		private LayoutInflater mInflater;

		public MyAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * mList被重新赋值
		 * @param mList
		 */
		public void setBeanList(List<MyElectronicCoupon_Bean> mList)
		{
			this.mList = mList;
		}

		@Override
		public int getCount()
		{
			// Before the first successful load mList is null, so the list shows zero rows.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Holder mHolder;
			// New rows are inflated and their holder is stored as the tag; recycled rows reuse
			// that holder to skip findViewById.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.alvora_privilege_item,null);
				mHolder = new Holder();
				mHolder.title = (TextView) convertView.findViewById(R.id.text);

				convertView.setTag(mHolder);
			} else
			{
				mHolder = (Holder) convertView.getTag();
			}
			if (mHolder != null)
			{
				MyElectronicCoupon_Bean bean = mList.get(position);
				mHolder.title.setText(bean.getTitle());
				// The background gives the list rounded ends. One row gets the fully round shape;
				// otherwise the first row gets top, the last gets bottom, and any rows between get
				// rect. For example, with 3 rows the positions become top, rect and bottom.
				if (mList.size() == 1)
				{
					setBackgroundDrawable(convertView,R.drawable.list_round_selector);
				} else if (mList.size() == 2)
				{
					if (position == 0)
					{
						setBackgroundDrawable(convertView,R.drawable.list_top_selector);
					} else if (position == mList.size() - 1)
					{
						setBackgroundDrawable(convertView,R.drawable.list_bottom_selector);
					}
				} else
				{
					if (position == 0)
					{
						setBackgroundDrawable(convertView,R.drawable.list_top_selector);
					} else if (position == mList.size() - 1)
					{
						setBackgroundDrawable(convertView,R.drawable.list_bottom_selector);
					} else
					{
						setBackgroundDrawable(convertView,R.drawable.list_rect_selector);
					}
				}
			}

			return convertView;
		}

		/**
		 * 为指定view设置指定background
		 * @param view
		 * @param resID
		 */
		private void setBackgroundDrawable(View view, int resID)
		{
			view.setBackgroundDrawable(getResources().getDrawable(resID));
		}
	}

	class Holder
	{
		TextView title;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * Sets the list's height to the sum of every row's height, so every row fits without the list
	 * scrolling itself. Each row is built fresh through getView and measured with unspecified
	 * constraints (0,0). Divider heights are then added between rows. For example, 3 rows of 60px
	 * with a 2px divider give 180 + 2×2 = 184px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter list_height_Adapter = listView.getAdapter();
		if (list_height_Adapter == null)
		{
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < list_height_Adapter.getCount(); i++)
		{
			View listItem = list_height_Adapter.getView(i,null, listView);
			listItem.measure(0,0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (list_height_Adapter.getCount() - 1));
		((ViewGroup.MarginLayoutParams) params).setMargins(1,1,1,1);
		listView.setLayoutParams(params);
	}
}
