/*
 * Shows one company's news, grouped by date, in a multi-column card list, and lets a logged-in
 * user subscribe to or unsubscribe from that company. onCreate reads the company id and name from
 * the launching intent, then jsonRequest builds an encrypted request, shows a progress dialog and
 * starts UpdateStatusThread on a background thread. That thread fills the per-date arrays and the
 * subscription flag dingyue, then posts a code to the handle Handler, which dismisses the dialog
 * and, for code 0, builds the list through initAdapter. The subscribe button sends the add or
 * delete request along the same dialog, thread and Handler path, and the Handler repaints the
 * button from dingyue.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.sample.PullToRefreshSampleActivity;
import com.huewu.pla.sample.internal.ImageWrapper_News;
import com.huewu.pla.sample.internal.SimpleViewBuilder_News_Card;
import com.lurencun.android.adapter.AbstractAdapter;
import com.lurencun.android.adapter.CommonAdapter;
import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.ralvomex.lv.login.Alvora_Login;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Read_New_Activity extends Activity {

	/**
	 * Menu item id checked in onOptionsItemSelected; selecting it opens the pull-to-refresh sample
	 * activity.
	 */
	public static final int PULL_TO_REFRESH_ID = 1008611;
	private String cid, company_name_intent;
	private String[] company_name;
    /**
     * Jagged arrays indexed [date group][news item]: the first index follows the outer "data"
     * array and the second follows that group's "info" array. For each group i all six rows have
     * the same length, so two groups holding 3 and 5 items give id[0].length 3 and id[1].length 5.
     */
    private String[][] id, time, imageResource, imageText, wap_url, type;
    private TabHost myTabhost;
    Button leftbt, rightbt;
	/**
	 * Per-group values kept in parallel with date and company_name: the "counts" and "week" fields
	 * of each outer entry.
	 */
	private int[] gengxin_tiaoshu;
	private byte[] week;
    private String[] date;
    /**
     * Subscription state. The load sets it from "num" ("0" means not subscribed), a tap flips it
     * before the request is sent, and the add or delete thread sets it again from the server
     * result; the Handler picks the button background from it.
     */
    private boolean dingyue;
    /**
     * Request bodies of the form "para=" plus AES-encrypted JSON, one per request kind; each is
     * set on the UI thread before the thread that posts it starts.
     */
    private String para, del_user_sub_para, add_user_sub_para;
    /**
     * Shared by all three requests; each new request replaces it and the Handler dismisses
     * whichever dialog is current.
     */
    private ProgressDialog Dialog;
    /**
     * Ensures the timeout toast and finish() in Handler case 10 run once, even if more than one
     * request fails.
     */
    private boolean error;
    protected Menu myMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_read_new);

        Intent intent = getIntent();
        cid = intent.getStringExtra("id");
        company_name_intent = intent.getStringExtra("company_name");

        TextView titelTextView = (TextView) findViewById(R.id.title_textview);
        titelTextView.setText(company_name_intent);
        leftbt = (Button) findViewById(R.id.title_left_btn);
        rightbt = (Button) findViewById(R.id.title_right_btn);
        rightbt.setVisibility(View.GONE);
        leftbt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Read_New_Activity.this.finish();
            }
        });
        rightbt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on finger release; returning false leaves the event unconsumed, so the
                // button's normal touch handling still runs.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // An empty phone means no user is logged in, so the login screen opens and
                    // dingyue stays unchanged.
                    if ("".equals(PUser.phone)) {
                        Intent intent_login = new Intent(
                                Read_New_Activity.this, Alvora_Login.class);
                        startActivity(intent_login);
                    } else {
                        // The flipped value chooses the request: true sends add_user_sub, false
                        // sends del_user_sub. The static CHANGE flags on Copy_Read_Activity are
                        // set for both.
                        dingyue = !dingyue;
                        Copy_Read_Activity.CHANGE = true;
                        Copy_Read_Activity.CHANGE_FIRST = true;
                        if (!dingyue) { // 取消订阅
                            json_del_user_sub_Request();
                        } else { // 订阅
                            json_add_user_sub_Request();
                        }
                    }
                }
                return false;
            }
        });

        // Starts the first load as soon as the views are wired.
        jsonRequest();

    }

    /**
     * Packs action info_new_datecount with cid, phone and phonetype into JSON, encrypts it into
     * para, shows a cancelable progress dialog and starts the load thread. If encryption throws,
     * neither the dialog nor the thread is started.
     */
    public void jsonRequest() {
		JSONObject msgObject = new JSONObject();
        try {
            msgObject.put("action", "info_new_datecount");
			msgObject.put("cid", cid);
			msgObject.put("phone", PUser.phone);
			msgObject.put("phonetype", Constants.phone_type);
			para = "para=" + AES.encrypt(Constants.key, Constants.iv,
					msgObject.toString());

			Dialog = ProgressDialog.show(this, "请等待", "信息加载中，请等待...", true,
					true);
            // para must already be set here, because UpdateStatusThread.run reads the field rather
            // than taking a parameter.
            Thread thread = new Thread(new UpdateStatusThread());
            thread.start();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape with action add_user_sub; its thread ends by posting code 1 on success or
     * 9 otherwise.
     */
    public void json_add_user_sub_Request() {
		JSONObject msgObject = new JSONObject();
        try {
            msgObject.put("action", "add_user_sub");
			msgObject.put("cid", cid);
			msgObject.put("phone", PUser.phone);
			msgObject.put("phonetype", Constants.phone_type);
			add_user_sub_para = "para="
					+ AES.encrypt(Constants.key, Constants.iv,
							msgObject.toString());
			Dialog = ProgressDialog.show(this, "请等待", "正在订阅中，请等待...", true,
					true);
            Thread thread = new Thread(new UpdateStatus_add_user_sub_Thread());
            thread.start();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape with action del_user_sub; its thread ends by posting code 2 on success or
     * 9 otherwise.
     */
    public void json_del_user_sub_Request() {
		JSONObject msgObject = new JSONObject();
        try {
            msgObject.put("action", "del_user_sub");
			msgObject.put("cid", cid);
			msgObject.put("phone", PUser.phone);
			msgObject.put("phonetype", Constants.phone_type);
			del_user_sub_para = "para="
					+ AES.encrypt(Constants.key, Constants.iv,
							msgObject.toString());
			Dialog = ProgressDialog.show(this, "请等待", "取消订阅中，请等待...", true,
					true);
            Thread thread = new Thread(new UpdateStatus_del_user_sub_Thread());
            thread.start();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the load request. The string "error" from postUrlData becomes code 10. Otherwise "num"
     * sets dingyue even when "result" is not "0", result "0" fills the arrays and posts 0, and any
     * other result posts 9. A JSONException is only printed and nothing is posted to the Handler.
     */
    class UpdateStatusThread implements Runnable {
        public void run() {
			String str = UrlConnect.postUrlData(Constants.new_url, para);
			if ("error".equals(str)) {
				handle.sendEmptyMessage(10);
			} else {
                try {
                    JSONObject mObject = new JSONObject(str);
                    String num = mObject.getString("num");
					if ("0".equals(num)) {
						dingyue = false;
					} else {
						dingyue = true;
					}

                    String result = mObject.getString("result");
                    if ("0".equals(result)) {
                        String msg = mObject.getString("data");
                        // "data" is read as text and parsed again as an array, which works whether
                        // the server sends a nested array or a string holding one; "info" below is
                        // handled the same way.
                        JSONArray mArray = new JSONArray(msg);
                        int lengh = mArray.length();
						// Outer arrays are sized to the group count; each inner row is allocated
						// per group inside the loop.
						week = new byte[lengh];
						gengxin_tiaoshu = new int[lengh];
                        date = new String[lengh];
						company_name = new String[lengh];

						id = new String[lengh][];
						time = new String[lengh][];
						imageResource = new String[lengh][];
                        imageText = new String[lengh][];
						wap_url = new String[lengh][];
						type = new String[lengh][];

                        for (int i = 0; i < lengh; i++) {
                            JSONObject obj = mArray.optJSONObject(i);

							date[i] = obj.get("create_at").toString();
							// week must parse as a byte (-128..127) and counts as an int.
							week[i] = Byte.parseByte(obj.get("week")
                                    .toString());
							gengxin_tiaoshu[i] = Integer.parseInt(obj.get(
									"counts").toString());
							company_name[i] = obj.get("company_name")
                                    .toString();
                            String info = obj.get("info").toString();

							JSONArray mArray_new = new JSONArray(info);
                            int lengh_new = mArray_new.length();

							id[i] = new String[lengh_new];
                            time[i] = new String[lengh_new];
							imageResource[i] = new String[lengh_new];
							imageText[i] = new String[lengh_new];
							wap_url[i] = new String[lengh_new];
							type[i] = new String[lengh_new];

                            for (int j = 0; j < lengh_new; j++) {
                                JSONObject obj_new = mArray_new.optJSONObject(j);

								id[i][j] = obj_new.get("id").toString();
								imageText[i][j] = obj_new.get("title")
                                        .toString();
								imageResource[i][j] = obj_new.get("pic_url")
										.toString();
								time[i][j] = obj_new.get("createtime")
                                        .toString();
								wap_url[i][j] = obj_new.get("wap_url")
                                        .toString();
								type[i][j] = obj_new.get("type").toString();
                            }

                        }
						// Posted only after every array is filled, so initAdapter on the UI thread
						// sees complete data.
						handle.sendEmptyMessage(0);
                    } else {
						handle.sendEmptyMessage(9);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads "data" only to require that the key is present; a missing key throws and nothing is
     * posted. Result "0" marks the user subscribed and posts 1; any other result resets dingyue to
     * false and posts 9.
     */
    class UpdateStatus_add_user_sub_Thread implements Runnable {
        public void run() {
			String str = UrlConnect.postUrlData(Constants.new_url,
					add_user_sub_para);
			if ("error".equals(str)) {
				handle.sendEmptyMessage(10);
			} else {
                try {
                    JSONObject mObject = new JSONObject(str);
					String result = mObject.getString("result");
                    mObject.getString("data");
					if ("0".equals(result)) {
						dingyue = true;
						handle.sendEmptyMessage(1);
					} else {
						dingyue = false;
						handle.sendEmptyMessage(9);
					}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Mirror of the add thread: result "0" marks the user unsubscribed and posts 2; any other
     * result restores dingyue to true and posts 9.
     */
    class UpdateStatus_del_user_sub_Thread implements Runnable {
        public void run() {
			String str = UrlConnect.postUrlData(Constants.new_url,
					del_user_sub_para);
			if ("error".equals(str)) {
				handle.sendEmptyMessage(10);
			} else {
                try {
                    JSONObject mObject = new JSONObject(str);
					String result = mObject.getString("result");
                    mObject.getString("data");
					if ("0".equals(result)) {
						dingyue = false;
						handle.sendEmptyMessage(2);
					} else {
						dingyue = true;
						handle.sendEmptyMessage(9);
					}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created with the activity on the UI thread, so each code from the worker threads is handled
     * there. Every code first dismisses Dialog; 0 shows the list, 1, 2 and 9 repaint the button,
     * and 10 reports a network error.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			Dialog.dismiss();
            switch (msg.what) {
                case 0: // 更新界面
				initAdapter();
				mWaterfallView.setAdapter(mAdapter);
                    break;
                case 1: // 订阅了
					// The background comes from dingyue rather than from the message code, so
					// codes 1, 2 and 9 all show the state the worker last stored.
					if (!dingyue) {
						rightbt.setBackgroundResource(R.layout.dingyue_read);
					} else {
						rightbt.setBackgroundResource(R.layout.tuiding_read);
					}
                    break;
                case 2: // 退订了
				if (!dingyue) {
					rightbt.setBackgroundResource(R.layout.dingyue_read);
				} else {
					rightbt.setBackgroundResource(R.layout.tuiding_read);
				}
                    break;
                case 9: // 请求失败
				if (!dingyue) {
					rightbt.setBackgroundResource(R.layout.dingyue_read);
				} else {
					rightbt.setBackgroundResource(R.layout.tuiding_read);
				}
				Toast.makeText(Read_New_Activity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    break;
                case 10:// 请求超时
				// Only the first code 10 shows the toast and closes the screen.
				if (!error) {
					error = true;
					Toast.makeText(Read_New_Activity.this, Constants.time_out, Toast.LENGTH_LONG)
							.show();
					finish();
				}
                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true; only PULL_TO_REFRESH_ID starts an activity.
        if (item.getItemId() == PULL_TO_REFRESH_ID) {
            Intent intent = new Intent(this, PullToRefreshSampleActivity.class);
            startActivity(intent);
        }
        return true;
    }

    protected AbstractAdapter<ImageWrapper_News> mAdapter = null;
    protected int myMenuSettingTag = 0;

    /**
     * Sets the button background from dingyue, finds the list view and lets
     * SimpleViewBuilder_News_Card turn the parallel arrays into ImageWrapper_News items. It then
     * wraps the builder in a CommonAdapter loaded with those items; Handler case 0 attaches the
     * adapter to the list afterwards.
     */
    protected void initAdapter() {
		if (!dingyue) {
			rightbt.setBackgroundResource(R.layout.dingyue_read);
		} else {
			rightbt.setBackgroundResource(R.layout.tuiding_read);
		}

		mWaterfallView = (MultiColumnListView) findViewById(R.id.list);
		simpleViewBuilder_News_Card = new SimpleViewBuilder_News_Card();
        List<ImageWrapper_News> data = simpleViewBuilder_News_Card.init(this,
				week, gengxin_tiaoshu, time, date, imageResource, imageText,
				company_name, id, wap_url, type);

        mAdapter = new CommonAdapter<ImageWrapper_News>(getLayoutInflater(),
				simpleViewBuilder_News_Card);
        mAdapter.update(data);
	}

    /**
     * mAdapter stays null until the first successful load, so this only works after Handler case 0
     * has run.
     */
    public void clickUpdate() {
        mAdapter.notifyDataSetChanged();
    }

	private MultiColumnListView mWaterfallView = null;
	private SimpleViewBuilder_News_Card simpleViewBuilder_News_Card;
	private static final int[] myMenuResources = { R.menu.a_menu, R.menu.b_menu };
}
