/*
 * Lists the gifts that can be bought with points and runs an exchange when one is tapped. onCreate
 * loads the list with a trophylist request on ChainThread. A confirmed tap sends an integrate
 * request on CostThread. Both workers write the shared what and nmsg fields and post what to
 * handle. ChainThread uses codes 0, 1 and 10, and CostThread uses 2, 3 and 10, so one handler
 * tells the replies apart. MyAdapter draws the rows from mBeanList, and that same list is used to
 * look up the tapped row.
 */
package com.ralvomex.lv.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.ralvomex.lv.card.IntegralBean;
import com.ralvomex.alvora.R;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alvora_Integral extends Activity {
	private Button reback;
	/**
	 * para carries the list request and cost_para the exchange request. Each is a para= body
	 * holding AES ciphertext.
	 */
	private String para, cost_para, c_id;
	private int what;
	private String nmsg;
	private ProgressDialog Dialog;
	private LinkedList<JSONObject> mList;
	private LinkedList<IntegralBean> mBeanList;
	private ListView integral_listview;
	private MyAdapter myAdapter;
	private JSONArray mArray;
    /**
     * Static, so it outlives this activity. It is set to true after a successful exchange and is
     * never set back to false in this class.
     */
    public static boolean exchanged=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alvora_integral);

		reback = (Button) this.findViewById(R.id.reback_btn);
		reback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		integral_listview = (ListView) findViewById(R.id.list_integral);
		mList = new LinkedList<JSONObject>();
		mBeanList = new LinkedList<IntegralBean>();
		myAdapter = new MyAdapter(this);
		integral_listview.setAdapter(myAdapter);
		integral_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						System.out.println(mBeanList);
						// position indexes mBeanList directly; this works because the adapter was
						// given the same list object.
						final IntegralBean bean = mBeanList.get(position);
						// PUser.level holds the user's point balance as a string. Two gates apply:
						// the balance must be at least 1000, and it must cover the item's cost.
						// For example, 800 fails the first gate; 1500 against a cost of 2000
						// passes the first gate but fails the second; 1500 against 1200 opens the
						// confirm dialog.
						int inte=Integer.valueOf(PUser.level);
					  if(inte>= 1000){
						 if(inte<Integer.valueOf(bean.getIntegrate())){
							 Toast.makeText(Alvora_Integral.this,
									 "您的积分没有达到礼品兑换标准",
										Toast.LENGTH_LONG).show(); 
						 }else{
						 new AlertDialog.Builder(Alvora_Integral.this)
						.setTitle("奖品兑换")
						.setMessage(
								"您确定花费"+bean.getIntegrate()+"积分兑换"+bean.getName()+"吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
											JSONObject msgObject = new JSONObject();
											try {
												msgObject.put("action",
														"integrate");
												msgObject.put("phone",
														PUser.phone);
												msgObject.put("phonetype",
														Constants.phone_type);
												msgObject
														.put("id", bean.getId());
												// Only type 1 is ever sent from this screen.
												msgObject.put("type", "1");

												cost_para = "para="
														+ AES
																.encrypt(
																		Constants.key,
																		Constants.iv,
																		msgObject
																				.toString());
												// No progress dialog is shown for the exchange; the
												// handler's dismiss call acts on the dialog left
												// over from the list load.
												Thread thread = new Thread(
														new CostThread());
												thread.start();
											} catch (JSONException e) {
												e.printStackTrace();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
						 }
					  }else{
						  Toast.makeText(Alvora_Integral.this,
									"您的积分没有达到兑换标准,最低为1000分",
									Toast.LENGTH_LONG).show();
					  }
					}
				});

		// Without a network connection the list is never requested, so the adapter's count stays
		// 0.
		if (!Utils.checkNetWork(this)) {
			Toast.makeText(this, "网络连接失败，请检查网络设置！", Toast.LENGTH_LONG)
					.show();
		} else {
			JSONObject msgObject = new JSONObject();
			try {
				msgObject.put("action", "trophylist");
				msgObject.put("phone", PUser.phone);
				msgObject.put("phonetype", Constants.phone_type);

				try {
					para = "para="
							+ AES.encrypt(Constants.key, Constants.iv,
									msgObject.toString());
					Thread thread = new Thread(new ChainThread());
					Dialog = ProgressDialog.show(this, "请等待",
							"信息加载中，请等待...", true, true);
					thread.start();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Every message first dismisses Dialog. Dialog is assigned only when the list request starts,
	 * so it is null if onCreate skipped that request.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			Dialog.dismiss();
			switch (msg.what) {
			case 10:
				Toast.makeText(Alvora_Integral.this, Constants.time_out,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case 0:
				try {
					// Rows are appended to mBeanList, not replacing it. Passing the same list to
					// setBeanList and then notifying makes the ListView redraw with the new rows.
					mArray = new JSONArray(nmsg);
					for (int i = 0; i < mArray.length(); i++) {
						IntegralBean b_bean = new IntegralBean();
						JSONObject obj = mArray.optJSONObject(i);
						b_bean.setId(obj.getString("id"));
						b_bean.setName(obj.getString("name"));
						b_bean.setIntegrate(obj.getString("integrate"));
						b_bean.setCreatedate(obj.getString("createdate"));
						mBeanList.add(b_bean);
					}
					myAdapter.setBeanList(mBeanList);
					myAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				Toast.makeText(Alvora_Integral.this, nmsg,
						Toast.LENGTH_LONG).show();
				// Code 2 arrives only after CostThread has already written the new balance into
				// PUser.level.
				exchanged = true;
				break;
			case 3:
				Toast.makeText(Alvora_Integral.this, nmsg,
						Toast.LENGTH_LONG).show();
				break;
			// Code 1 comes only from a failed list load, and code 3 only from a refused exchange.
			// Both just show the server's data text.
			case 1:
				Toast.makeText(Alvora_Integral.this, nmsg,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	class ChainThread implements Runnable {
		@Override
		public void run() {
			String response = UrlConnect.postUrlData(Constants.new_url, para);
			if ("error".equals(response)) {
				what = 10;
			} else {
				try {
					JSONObject mObject = new JSONObject(response);
					String home_result = mObject.getString("result");
					String home_msg = mObject.getString("data");
					if (home_result.equals("0")) {
						what = 0;
						nmsg = home_msg;
					} else {
						what = 1;
						nmsg = home_msg;
					}
				} catch (JSONException e) {
					what = 10;
					e.printStackTrace();
				}
			}
			handle.sendEmptyMessage(what);
		}
	}

	class CostThread implements Runnable {
		@Override
		public void run() {
			String response = UrlConnect.postUrlData(Constants.new_url, cost_para);
			if ("error".equals(response)) {
				what = 10;
			} else {
				try {
					JSONObject mObject = new JSONObject(response);
					String home_result = mObject.getString("result");
					String home_msg = mObject.getString("data");
					if (home_result.equals("0")) {
						// On success the reply carries the remaining balance. Storing it in
						// PUser.level means the next tap is checked against the lowered total.
						String home_inte = mObject.getString("integrate");
						what = 2;
						nmsg = home_msg;
						PUser.level=home_inte;
					} else {
						what = 3;
						nmsg = home_msg;
					}
				} catch (JSONException e) {
					what = 10;
					e.printStackTrace();
				}
			}
			handle.sendEmptyMessage(what);
		}
	}

	/**
	 * The list stays null until setBeanList is called, and getCount reports 0 until then, so
	 * getView is never asked for a row before data exists.
	 */
	class MyAdapter extends BaseAdapter {
		private List<IntegralBean> mList;
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void setBeanList(List<IntegralBean> mList) {
			this.mList = mList;
		}

		public int getCount() {
			return (mList == null) ? 0 : mList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			// This is the view-holder pattern. A new row is inflated only when there is none to
			// recycle, and a recycled row reuses the TextViews cached in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.alvora_integral_item, null);
				mHolder = new Holder();
				mHolder.title = (TextView) convertView.findViewById(R.id.text);
				mHolder.traffic = (TextView) convertView
						.findViewById(R.id.traffic);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			if (mHolder != null) {
				IntegralBean bean = mList.get(position);
				mHolder.title.setText(bean.getName());
				mHolder.traffic
						.setText(bean.getIntegrate() + "分");
				// The background depends on the row's place in the list so the rows form one
				// rounded group. One row gets the fully rounded shape. With two, the first is top
				// and the second bottom. With more, the ends are top and bottom and the rest rect;
				// for three rows that gives top, rect, bottom.
				if (mList.size() == 1) {
					setBackgroundDrawable(convertView, R.drawable.list_round_selector);

				} else if (mList.size() == 2) {
					if (position == 0) {
						setBackgroundDrawable(convertView,
								R.drawable.list_top_selector);
					} else if (position == mList.size() - 1) {
						setBackgroundDrawable(convertView,
								R.drawable.list_bottom_selector);
					}
				} else {
					if (position == 0) {
						setBackgroundDrawable(convertView,
								R.drawable.list_top_selector);

					} else if (position == mList.size() - 1) {
						setBackgroundDrawable(convertView,
								R.drawable.list_bottom_selector);
					} else {
						setBackgroundDrawable(convertView,
								R.drawable.list_rect_selector);
					}
				}

			}

			return convertView;
		}

		private void setBackgroundDrawable(View view, int resID) {
			// Uses the activity's resources because the adapter holds no Context of its own.
			view.setBackgroundDrawable(getResources().getDrawable(resID));
		}

	}

	class Holder {
		TextView title, traffic;
	}
}
