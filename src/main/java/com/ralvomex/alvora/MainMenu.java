/*
 * Home screen activity that lays out a three-column grid of square tiles sized to the screen,
 * sends each tile and header tap to another activity, and shows up to four adverts in a flipper.
 * On create, a background thread builds an AES-encrypted request, posts it, parses the JSON reply
 * and downloads each advert image. It then hands the filled advert_BeanArray to the main-thread
 * handler, which scales the images into the flipper and starts it. Grid sizing waits for the first
 * window focus, when views have a size. Paged adapters take nine items each from a shared list,
 * and a delete tap records the page and position that refresh later removes, pulling items back
 * from later pages.
 */
package com.ralvomex.alvora;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.anycall.ju.PageControlView;
import cn.anycall.ju.ScrollLayout;

import com.huewu.pla.sample.internal.ImgResource;
import com.image.cache.AsynImageLoader;
import com.image.cache.PicUtil;
import com.alvora.common.UpdateManager;
import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.alvora.net.UrlConnect;
import com.alvora.uitil.AES;
import com.ralvomex.liu.travel.TravelList;
import com.ralvomex.lv.activity.Px_Activity;
import com.ralvomex.lv.app.Alvora_App;
import com.ralvomex.lv.card.Advert_Bean;
import com.ralvomex.lv.helper.Alvora_Helper;
import com.ralvomex.lv.login.Alvora_Login;
import com.ralvomex.lv.setting.Helper_Info;
import com.ralvomex.lv.setting.Alvora_PersonCenter;
import com.ralvomex.lv.setting.SettingMenu;
import com.jaldevex.paipai.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenu extends Activity implements OnClickListener,
		OnLongClickListener {

	public int n = 0;
	private ProgressDialog Dialog;
	/**
	 * Float counterpart of AppAdapter.APP_PAGE_SIZE; inside AppAdapter the int constant of the
	 * same name shadows this one.
	 */
	private static final float APP_PAGE_SIZE = 9.0f;
	/**
	 * Gaps around the tiles in pixels; init replaces one of the two with a recomputed value so the
	 * grid spreads over the spare space.
	 */
	private int hor_space = 10;
	private int vir_space = 10;
	private int top_width;
	private int top_height;
	private int bottom_width;
	private int bottom_height;
	private int hor_pieceSize;
	private int vir_pieceSize;
	/**
	 * Side of every square tile: the smaller of hor_pieceSize and vir_pieceSize, set in init.
	 */
	private int pieceSize;
	private RelativeLayout top_layout;
	private RelativeLayout bottom_layout;
	private RelativeLayout read_layout;
	private RelativeLayout pai_layout;
	private RelativeLayout liantong_layout;
	private RelativeLayout action_layout;
	private RelativeLayout card_layout;
	private RelativeLayout card_layout2;
	private RelativeLayout pass_layout;
	private RelativeLayout app_layout;
	private RelativeLayout helper_layout;
	private ScrollLayout scroll_layout;
	private PageControlView pageControl;
	private TextView alvora;
	private TextView alvoraTextView;
	private TextView loginTextView;
	private TextView main_login;

	private ImageView user_head;
	private ImageView headimg;
	private String read_my_para;
	/**
	 * When true, every grid item shows its delete icon; a long press on any item icon toggles it.
	 */
	private boolean del_state;
	private ArrayList read_my_cid;
	private ArrayList read_my_company_name;
	private ArrayList read_my_logo_url;
	private ArrayList read_my_pic_url;
	/**
	 * Page index and in-page position of the item whose delete icon was last tapped; refresh
	 * removes that item.
	 */
	private int move_page;
	private int del_id;
	private String del_user_sub_para;
	List<Map> list = new ArrayList<Map>();
	AppAdapter aa;
	private List<AppAdapter> appAdapter_list = new ArrayList<AppAdapter>();
	private Button fenxiang_button;
	private DataLoading dataLoad;
	public MyHandler myHandler;
	/**
	 * Limits init to the first window focus change, once the views have a size.
	 */
	private boolean firstInit;
	private Context mContext;

	private int Screen_width;
	private int Screen_height;
	private ViewFlipper flipper;

	private AsynImageLoader asynImageLoader = new AsynImageLoader();
	/**
	 * Set once the adverts are shown; before that, taps on the flipper do nothing.
	 */
	private boolean click;
	/**
	 * Filled by the background advert thread and read on the main thread only after message 0 has
	 * been posted.
	 */
	private ArrayList<Advert_Bean> advert_BeanArray;
	private String advert_para;
	private ImageView advert_first;
	/**
	 * The four flipper slots, filled in onCreate in the order advert, advert1, advert2, advert3.
	 */
	private ImageView[] advertList = new ImageView[4];
	private TextView text_help;
	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static MainMenu instance=null;

	/**
	 * Created as a field while the activity is built on the main thread, so its messages run
	 * there. Message 0 shows the loaded adverts, 10 shows the time-out toast, and any other code,
	 * such as 9 from a non-zero result, does nothing.
	 */
	Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bitmap scaled;
			switch (msg.what) {
			case 0:
				// Runs on the main thread only after json_adver_Parse has filled advert_BeanArray,
				// so the image views are touched from the UI thread. One advert per flipper slot; a
				// slot left over when fewer than four came gets an empty bean, so it shows the
				// default image.
				for (byte i = 0, lengh = (byte) advertList.length; i < lengh; i++) {
					Advert_Bean advert_Bean = i < advert_BeanArray.size()
							? advert_BeanArray.get(i) : new Advert_Bean();
					Bitmap pBitmap = advert_Bean.getBitmap();
					if (pBitmap != null) {
						scaled = matrixPicture(advert_Bean.getBitmap());
					} else {
						scaled = null;
					}
					if (scaled != null) {
						advertList[i].setImageBitmap(scaled);
					} else {
						advertList[i].setImageResource(R.drawable.advert_img);
					}
				}
				// Flipping starts only after every slot has an image, and setting click then lets
				// flipper taps open an advert.
				flipper.startFlipping();
				advert_first.setVisibility(View.GONE);
				click = true;
				break;
			case 10:
				Toast.makeText(MainMenu.this, Constants.time_out,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		instance=this;
		advert_BeanArray = new ArrayList<Advert_Bean>();
		// The advert request, network post and image downloads run off the main thread; results
		// come back through handle.
		Thread thread = new Thread(new json_advert());
		thread.start();
		dataLoad = new DataLoading();
		scroll_layout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
		// Built on the main thread, so MyHandler's page reset also runs there.
		myHandler = new MyHandler(MainMenu.this, 1);
		firstInit = true;
		loginTextView = (TextView) findViewById(R.id.main_login);
		user_head = (ImageView) findViewById(R.id.user_head);
		read_my_cid = new ArrayList();
		read_my_company_name = new ArrayList();
		read_my_logo_url = new ArrayList();
		read_my_pic_url = new ArrayList();
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		flipper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (click == true) {
					// Each flipper child carries its index into advert_BeanArray as a string tag; a
					// slot past the list's end has no advert and opens nothing.
					int advert = Integer.parseInt(flipper.getCurrentView()
							.getTag().toString());
					if (advert >= advert_BeanArray.size())
						return;
					Advert_Bean advert_Bean = advert_BeanArray.get(advert);
					Intent intent = new Intent(MainMenu.this,
							AdvertActivity.class);
					intent.putExtra("title", advert_Bean.getTitle());
					intent.putExtra("content", advert_Bean.getContent());
					startActivity(intent);
				}
			}
		});
		advert_first = (ImageView) findViewById(R.id.advert_first);
		ImageView advert = (ImageView) findViewById(R.id.advert);
		ImageView advert1 = (ImageView) findViewById(R.id.advert1);
		ImageView advert2 = (ImageView) findViewById(R.id.advert2);
		ImageView advert3 = (ImageView) findViewById(R.id.advert3);
		advertList[0] = advert;
		advertList[1] = advert1;
		advertList[2] = advert2;
		advertList[3] = advert3;
		// Adverts slide up between slots: push_up_in animates the incoming view, push_up_out the
		// leaving one.
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_out));
		
		/* 检查更新 */
        UpdateManager.getUpdateManager().checkAppUpdate(this, true);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("onRestart");
	}

	/**
	 * Keeps the scroll layout's page count and listens for screen changes, passing each new index
	 * to generatePageControl.
	 */
	class DataLoading {

		private int count;

		public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
			this.count = scrollViewGroup.getChildCount();
			scrollViewGroup
					.setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad() {
						@Override
						public void onScreenChange(int currentIndex) {
							generatePageControl(currentIndex);
						}
					});
		}

		private void generatePageControl(int currentIndex) {
		}

	}

	/**
	 * Sizes and places the nine tiles from the real screen and bar sizes, then wires the click
	 * listeners. It needs measured views and the window's visible frame, which is why
	 * onWindowFocusChanged calls it rather than onCreate.
	 */
	public void init() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is the status bar height, which is taken off the usable
		// height below.
		int statusBarHeight = frame.top;
		Display display = getWindowManager().getDefaultDisplay();
		ImgResource.SCREEN_WIDTH = display.getWidth();
		ImgResource.SCREEN_HEIGHT = display.getHeight();
		mContext = this;
		DisplayMetrics displayMeterics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMeterics);
		Screen_width = displayMeterics.widthPixels;
		Screen_height = displayMeterics.heightPixels;
		top_layout = (RelativeLayout) findViewById(R.id.r0);
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		top_layout.measure(w, h);
		top_height = top_layout.getMeasuredHeight();
		// The measured height is replaced by the bar's bottom edge, which also counts any offset
		// above the bar; the tile height uses this value.
		top_height = top_layout.getBottom();
		top_width = top_layout.getMeasuredWidth();
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		int w1 = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h1 = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		bottom_layout.measure(w1, h1);
		bottom_height = bottom_layout.getMeasuredHeight();
		bottom_width = bottom_layout.getMeasuredWidth();
		// Three tiles need four gaps (hor_space << 2 is 4 * hor_space). Example: width 720 and gap
		// 10 give (720 - 40) / 3 = 226.
		hor_pieceSize = (Screen_width - (hor_space << 2)) / 3;
		// Same split over the height left after the top bar, bottom bar and status bar. Example:
		// 1280 - 100 - 120 - 50 - 40 = 970, and 970 / 3 = 323.
		vir_pieceSize = (Screen_height - top_height - bottom_height
				- statusBarHeight - (vir_space << 2)) / 3;
		// The smaller side wins so tiles stay square and fit both ways, and the spare space on the
		// other axis is spread over its four gaps. With the numbers above, pieceSize = 226 and
		// vir_space = (1010 - 678) / 4 = 83.
		if (hor_pieceSize <= vir_pieceSize) {
			pieceSize = hor_pieceSize;
			vir_space = (Screen_height - top_height - bottom_height
					- statusBarHeight - pieceSize * 3) / 4;
		} else {
			pieceSize = vir_pieceSize;
			System.out.println("pieceSize=" + pieceSize);
			// Here the height limits the tile, so the width left after three tiles is split into
			// four equal horizontal gaps.
			hor_space = (Screen_width - pieceSize * 3) / 4;
		}
		// The head image is fetched only for a logged-in user (non-empty phone) whose image URL is
		// neither empty nor the text null.
		if (!PUser.phone.equals("") && !PUser.headimg.equals("")
				&& !PUser.headimg.equals("null")) {
			AsynImageLoader ail = new AsynImageLoader();
			ail.showImageAsyn(this.user_head, PUser.headimg, 0);
		}
		this.alvora = ((TextView) findViewById(R.id.alvora));
		this.main_login = ((TextView) findViewById(R.id.main_login));
		this.user_head.setOnClickListener(this);
		this.alvora.setOnClickListener(this);
		this.main_login.setOnClickListener(this);
		read_layout = (RelativeLayout) findViewById(R.id.read);
		// The WRAP_CONTENT width and height are overwritten right after with the square tile
		// size.
		RelativeLayout.LayoutParams read_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		read_params.width = pieceSize;
		read_params.height = pieceSize;
		read_params.leftMargin = hor_space;
		read_params.topMargin = vir_space;
		read_layout.setLayoutParams(read_params);
		pai_layout = (RelativeLayout) findViewById(R.id.pai);
		RelativeLayout.LayoutParams pai_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pai_params.width = pieceSize;
		pai_params.height = pieceSize;
		// Column offsets are hor_space, pieceSize + 2 * hor_space and 2 * pieceSize + 3 *
		// hor_space; with 226 and 10 that gives 10, 246 and 482, and the last tile ends at 708.
		pai_params.leftMargin = (pieceSize + hor_space * 2);
		pai_params.topMargin = vir_space;
		pai_layout.setLayoutParams(pai_params);
		liantong_layout = (RelativeLayout) findViewById(R.id.liantong);
		RelativeLayout.LayoutParams liantong_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		liantong_params.width = pieceSize;
		liantong_params.height = pieceSize;
		liantong_params.leftMargin = (pieceSize * 2 + hor_space * 3);
		liantong_params.topMargin = vir_space;
		liantong_layout.setLayoutParams(liantong_params);
		// Second row (card1, card, card2) reuses the same three column offsets; this method sets
		// only the top margin vir_space, not the row's vertical position.
		action_layout = (RelativeLayout) findViewById(R.id.card1);
		RelativeLayout.LayoutParams action_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		action_params.width = pieceSize;
		action_params.height = pieceSize;
		action_params.leftMargin = hor_space;
		action_params.topMargin = vir_space;
		action_layout.setLayoutParams(action_params);
		card_layout = (RelativeLayout) findViewById(R.id.card);
		RelativeLayout.LayoutParams card_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		card_params.width = pieceSize;
		card_params.height = pieceSize;
		card_params.leftMargin = (pieceSize + hor_space * 2);
		card_params.topMargin = vir_space;
		card_layout.setLayoutParams(card_params);
		card_layout2 = (RelativeLayout) findViewById(R.id.card2);
		RelativeLayout.LayoutParams card_params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		card_params2.width = pieceSize;
		card_params2.height = pieceSize;
		card_params2.leftMargin = (pieceSize * 2 + hor_space * 3);
		card_params2.topMargin = vir_space;
		card_layout2.setLayoutParams(card_params2);
		// Third row: pass, app and helper, in the same three columns.
		pass_layout = (RelativeLayout) findViewById(R.id.pass);
		RelativeLayout.LayoutParams pass_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pass_params.width = pieceSize;
		pass_params.height = pieceSize;
		pass_params.leftMargin = hor_space;
		pass_params.topMargin = vir_space;
		pass_layout.setLayoutParams(pass_params);
		app_layout = (RelativeLayout) findViewById(R.id.app);
		RelativeLayout.LayoutParams app_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		app_params.width = pieceSize;
		app_params.height = pieceSize;
		app_params.leftMargin = pieceSize + hor_space * 2;
		app_params.topMargin = vir_space;
		app_layout.setLayoutParams(app_params);
		helper_layout = (RelativeLayout) findViewById(R.id.helper);
		RelativeLayout.LayoutParams helper_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		helper_params.width = pieceSize;
		helper_params.height = pieceSize;
		helper_params.leftMargin = pieceSize * 2 + hor_space * 3;
		helper_params.topMargin = vir_space;
		helper_layout.setLayoutParams(helper_params);
		fenxiang_button = (Button) findViewById(R.id.fenxiang_txt);
		fenxiang_button.setTextSize(20);
		this.read_layout.setOnClickListener(this);
		this.pai_layout.setOnClickListener(this);
		this.liantong_layout.setOnClickListener(this);
		this.action_layout.setOnClickListener(this);
		this.pass_layout.setOnClickListener(this);
		this.card_layout.setOnClickListener(this);
		this.card_layout2.setOnClickListener(this);
		this.app_layout.setOnClickListener(this);
		this.helper_layout.setOnClickListener(this);
		this.fenxiang_button.setOnClickListener(this);
		headimg = ((ImageView) findViewById(R.id.user_head));
		alvoraTextView = ((TextView) findViewById(R.id.alvora));
		// Once the user is logged in, the phone number is shown in the login label.
		if (!PUser.phone.equals("")) {
			loginTextView.setText(PUser.phone);
		}
		text_help = (TextView) findViewById(R.id.text_help);
		// The help link starts hidden and underlined; a tap on it opens Helper_Info.
		text_help.setVisibility(View.GONE);
		text_help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		text_help.getPaint().setAntiAlias(true);
		text_help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i_help = new Intent(MainMenu.this, Helper_Info.class);
				startActivity(i_help);
			}
		});
	}

	/**
	 * Runs on every focus change, but the firstInit flag limits init to the first one.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (firstInit) {
			init();

			firstInit = false;
		}
	}

	/**
	 * Ends this app's process outright; the exit dialog in onKeyDown calls this method directly to
	 * quit.
	 */
	protected void onDestroy() {
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
		finish();
		System.exit(0);
	}

	/**
	 * Back opens an exit confirmation instead of leaving, and every other key gets the default
	 * handling. mContext is set in init, so the dialog depends on init having run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage("您确定要退出程序吗？");
			builder.setPositiveButton("退出",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MainMenu.this.onDestroy();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Removes item del_id from page move_page and keeps earlier pages full by moving the first
	 * item of each later page back one page. Example: pages of 9, 9 and 4 with a delete on page 0
	 * end as 9, 9 and 3. appAdapter_list needs an entry at move_page, and del_id must be a valid
	 * position in it.
	 */
	public void refresh() {
		System.out.println(new StringBuilder()
				.append(MainMenu.this.move_page).append("^^^^^^^^^^^^^")
				.toString());
		int i_page;
		if (MainMenu.this.move_page < this.appAdapter_list.size() - 1) {
			this.appAdapter_list.get(MainMenu.this.move_page).getmList()
					.remove(MainMenu.this.del_id);
			for (i_page = MainMenu.this.move_page; i_page < this.appAdapter_list
					.size() - 1; i_page++) {
				this.appAdapter_list.get(i_page).getmList()
						.add(this.appAdapter_list.get(i_page + 1).getmList().get(0));
				this.appAdapter_list.get(i_page + 1).getmList().remove(0);
				this.appAdapter_list.get(i_page).notifyDataSetChanged();
				// Each next page is invalidated so it redraws after losing its first item.
				this.appAdapter_list.get(i_page + 1).notifyDataSetInvalidated();
			}
		} else {
			// On the last page no later page exists, so the item is simply removed.
			this.appAdapter_list.get(MainMenu.this.move_page).getmList()
					.remove(MainMenu.this.del_id);
			this.appAdapter_list.get(MainMenu.this.move_page)
					.notifyDataSetChanged();
		}
	}

	/**
	 * Routes header and tile taps by view id. The share button, head image, login label and pass
	 * tile first send a user whose PUser.phone is empty to Alvora_Login.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fenxiang_txt:
			if ("".equals(PUser.phone)) {
				Intent intent = new Intent(this, Alvora_Login.class);
				startActivity(intent);
			} else {
				Intent intent_sms = new Intent(this, SendSMS.class);
				startActivity(intent_sms);
			}
			break;
		case R.id.user_head:
			if (PUser.phone.equals("")) {
				Intent intent_l = new Intent(this, Alvora_Login.class);
				startActivity(intent_l);
			} else {
				Intent intent_lIntent = new Intent(this,
						Alvora_PersonCenter.class);
				startActivity(intent_lIntent);
			}
			break;
		case R.id.alvora:
			Intent intent_lIntent = new Intent(this, SettingMenu.class);
			startActivity(intent_lIntent);
			break;
		case R.id.main_login:
			if (PUser.phone.equals("")) {
				Intent intent_l = new Intent(this, Alvora_Login.class);
				startActivity(intent_l);
			} else {
				Intent intent_llIntent = new Intent(this, SettingMenu.class);
				startActivity(intent_llIntent);
			}
			break;
		case R.id.read:
			Intent intent_read = new Intent(this, Copy_Read_Activity.class);
			startActivity(intent_read);
			break;
		case R.id.pai:
			Intent intent_paiIntent = new Intent(this, CaptureActivity.class);
			startActivity(intent_paiIntent);
			break;
		case R.id.liantong:
			Intent intent_action = new Intent(this, Px_Activity.class);
			startActivity(intent_action);
			break;
		// The three card tiles open TravelList with a type of 1, 2 or 3 as an intent extra and a
		// display name in a bundle added to the same intent.
		case R.id.card1:
			Intent intent_food = new Intent();
			Bundle bundle1 = new Bundle(); 
			intent_food.setClass(this, TravelList.class);
			intent_food.putExtra("type", "1");
			bundle1.putString("name", "美食");
			intent_food.putExtras(bundle1);
			startActivity(intent_food);
			break;
		case R.id.card:
			Intent intent_leisure = new Intent();
			Bundle bundle2 = new Bundle(); 
			intent_leisure.setClass(this, TravelList.class);
			intent_leisure.putExtra("type", "2");
			bundle2.putString("name", "休闲");
			intent_leisure.putExtras(bundle2);
			startActivity(intent_leisure);
			break;
		case R.id.card2:
			Intent intent_shopping = new Intent();
			Bundle bundle3 = new Bundle(); 
			intent_shopping.setClass(this, TravelList.class);
			intent_shopping.putExtra("type", "3");
			bundle3.putString("name", "购物");
			intent_shopping.putExtras(bundle3);
			startActivity(intent_shopping);
			break;
		case R.id.pass:
			if ("".equals(PUser.phone)) {
				Intent intent = new Intent(this, Alvora_Login.class);
				startActivity(intent);
			} else {
				Intent intent_pass = new Intent(this, MyPassPortActivity.class);
				startActivity(intent_pass);
			}
			break;
		case R.id.app:
			Intent intent_app = new Intent(this, Alvora_App.class);
			startActivity(intent_app);
			break;
		case R.id.helper:
			Intent intent_helper = new Intent(this, Alvora_Helper.class);
			startActivity(intent_helper);
			break;
		}
	}

	/**
	 * One page of the grid: holds up to nine items copied from the shared list and builds each
	 * item view with its name, icon and delete button.
	 */
	public class AppAdapter extends BaseAdapter {
		/**
		 * Used both to slice pages and to turn a page position into an index in the read_my_
		 * lists.
		 */
		public static final int APP_PAGE_SIZE = 9;
		private int appAdapter_id;
		private Context mContext;
		private List<Map> mList;
		private PackageManager pm;

		public AppAdapter(Context context, List<Map> list, int page) {
			mContext = context;
			pm = context.getPackageManager();
			appAdapter_id = page;
			mList = new ArrayList<Map>();

			// Copies items page * 9 through page * 9 + 8 and stops at the list's end. Example:
			// page 2 of a 20-item list copies items 18 and 19; a page past the end stays empty.
			int i = page * APP_PAGE_SIZE;
			int iEnd = i + APP_PAGE_SIZE;

			while ((i < list.size()) && (i < iEnd)) {
				mList.add(list.get(i));
				i++;
			}
		}

		public int getAppAdapter_id() {
			return appAdapter_id;
		}

		public List<Map> getmList() {
			return mList;
		}

		/**
		 * Removes the recorded item through the activity's refresh, which may change later pages
		 * too.
		 */
		public void flush() {
			refresh();
		}

		public void flush_back() {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new view on every call; convertView is not reused.
		 */
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			Map appInfo = mList.get(position);
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.app_item1, null);
			final AppItem appItem = new AppItem();
			appItem.mAppIcon = ((ImageView) convertView
					.findViewById(R.id.imgdetail));
			appItem.mAppName = ((TextView) convertView.findViewById(R.id.look));
			// The item's name holds a 1-based number, and minus one it indexes the company name
			// and picture URL lists; name 3 reads index 2. A number past the loaded names shows
			// name,page instead, such as 12,1.
			int index = Integer.parseInt(appInfo.get("name").toString()) - 1;
			if (index < read_my_company_name.size()) {
				appItem.mAppName.setText(read_my_company_name.get(index)
						.toString());
				asynImageLoader.showImageAsyn(appItem.mAppIcon,
						read_my_pic_url.get(index).toString(), 0, this);
				this.notifyDataSetChanged();
			} else {
				appItem.mAppName.setText(new StringBuilder().append(
						appInfo.get("name").toString()).append(",").append(
						appAdapter_id).toString());
			}

			appItem.mAppDel = ((ImageView) convertView
					.findViewById(R.id.imgdel));
			// INVISIBLE rather than GONE keeps the icon's space, so the item layout does not shift
			// when delete mode toggles.
			if (del_state) {
				appItem.mAppDel.setVisibility(View.VISIBLE);
			} else {
				appItem.mAppDel.setVisibility(View.INVISIBLE);
			}
			convertView.setTag(appItem);

			// The delete tap only records the page and position; the removal happens when refresh
			// runs.
			appItem.mAppDel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					move_page = appAdapter_id;
					del_id = position;
				}
			});

			// Opens the item by its position across all pages, appAdapter_id * 9 + position; for
			// example page 1, position 4 reads index 13 of read_my_cid and read_my_company_name.
			appItem.mAppIcon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Activity currentActivity = (Activity) v.getContext();
					Intent intent = new Intent(currentActivity,
							Read_New_Activity.class);
					intent.putExtra("id",
							read_my_cid.get(appAdapter_id * APP_PAGE_SIZE + position)
									.toString());
					intent.putExtra("company_name", read_my_company_name.get(
							appAdapter_id * APP_PAGE_SIZE + position).toString());
					currentActivity.startActivity(intent);
				}
			});

			// A long press on any icon toggles delete mode and invalidates every page, so each one
			// redraws with delete icons shown or hidden. Returning true consumes the press, so no
			// click follows.
			appItem.mAppIcon
					.setOnLongClickListener(new OnLongClickListener() {
						public boolean onLongClick(View v) {
							del_state = !del_state;
							for (AppAdapter adapter : appAdapter_list) {
								adapter.notifyDataSetInvalidated();
							}
							return true;
						}
					});

			// Icons get the same square size and margins as the home tiles.
			RelativeLayout.LayoutParams action_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			action_params.width = pieceSize;
			action_params.height = pieceSize;
			action_params.leftMargin = hor_space;
			action_params.rightMargin = hor_space;
			action_params.topMargin = vir_space;
			appItem.mAppIcon.setLayoutParams(action_params);
			return convertView;
		}

		final class AppItem {
			ImageView mAppDel;
			ImageView mAppIcon;
			TextView mAppName;
		}
	}

	public boolean onLongClick(View v) {
		return false;
	}

	/**
	 * Builds the advert list request as JSON with action, phone and phone type, AES-encrypts it
	 * with the shared key and IV, and stores it as a para= form field. If building or encrypting
	 * throws, the error is printed and advert_para keeps its earlier value.
	 */
	public void json_advert_Request() {
		JSONObject msgObject = new JSONObject();
		try {
			msgObject.put("action", "advlist");
			msgObject.put("phone", PUser.phone);
			msgObject.put("phonetype", Constants.phone_type);
			this.advert_para = "para="
					+ AES.encrypt(Constants.key, Constants.iv, msgObject
							.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the background advert thread. On result 0 it downloads each advert's image
	 * synchronously, adds a bean and then posts message 0; a reply of error posts 10 and any other
	 * result posts 9. A JSONException, such as a missing key, is only printed: no message follows,
	 * beans already added stay, and the flipper never starts.
	 */
	public void json_adver_Parse(String para) {
		String str = UrlConnect.postUrlData(Constants.new_url, para);
		if ("error".equals(str)) {
			handle.sendEmptyMessage(10);
		} else
			try {
				JSONObject mObject = new JSONObject(str);
				String result = mObject.getString("result");
				String msg = mObject.getString("data");
				if ("0".equals(result)) {
					// data comes as a string holding the JSON array, so it is parsed a second
					// time.
					JSONArray mArray = new JSONArray(msg);
					for (int i = 0, length = mArray.length(); i < length; i++) {
						JSONObject obj_new = mArray.optJSONObject(i);
						Advert_Bean advert_Bean = new Advert_Bean();
						advert_Bean.setId(obj_new.getString("id"));
						advert_Bean.setTitle(obj_new.getString("title"));
						advert_Bean
								.setCreatedate(obj_new.getString("createdate"));
						advert_Bean.setImgurl(obj_new.getString("imgurl"));
						advert_Bean.setContent(obj_new.getString("content"));
						advert_Bean.setBitmap(changeToBitmap(advert_Bean
								.getImgurl()));
						this.advert_BeanArray.add(advert_Bean);
					}
					handle.sendEmptyMessage(0);
				} else {
					JSONObject mObject_error = new JSONObject(msg);
					System.out.println(mObject_error.getString("msg"));
					handle.sendEmptyMessage(9);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	public Bitmap changeToBitmap(String path) {
		return PicUtil.getbitmap(path);
	}

	/**
	 * Stretches the bitmap to advert_first's measured size, scaling width and height separately,
	 * so the aspect ratio is not kept. Example: 400 x 200 into 800 x 300 scales by 2.0 and 1.5. It
	 * relies on advert_first having been measured.
	 */
	public Bitmap matrixPicture(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = advert_first.getMeasuredWidth();
		int newHeight = advert_first.getMeasuredHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
	}

	/**
	 * Background task started in onCreate; the request is built first because the parse posts
	 * advert_para.
	 */
	class json_advert implements Runnable {
		@Override
		public void run() {
			json_advert_Request();
			json_adver_Parse(advert_para);
		}
	}

	/**
	 * Sleeps two seconds and then dismisses Dialog, which must have been assigned before this
	 * runs.
	 */
	class Flush implements Runnable {
		public void run() {
			try {
				Thread.currentThread();
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Dialog.dismiss();
		}
	}

	class MyHandler extends Handler {
		private MainMenu mContext;

		public MyHandler(Context context, int a) {
			// The context must be a MainMenu, or this cast throws ClassCastException.
			mContext = (MainMenu) context;
		}

		public MyHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			// When Copy_Read_Activity.CHANGE_FIRST is set, the page data is reset and every scroll page
			// is removed except the first child.
			if (Copy_Read_Activity.CHANGE_FIRST) {
				n = 0;
				list.clear();
				appAdapter_list.clear();
				if (scroll_layout.getChildCount() > 0) {
					// removeViews(1, count - 1) drops every child after the first; with four
					// children it removes three, starting at index 1.
					scroll_layout.removeViews(1,
							(scroll_layout.getChildCount() - 1));
				}
			}
			super.handleMessage(msg);
			msg.getData();
		}
	}

	/**
	 * Waits one second, then sends myHandler a message whose bundle holds rmsg = 1, which runs the
	 * page reset check in MyHandler.
	 */
	class MyThread implements Runnable {
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String msglist = "1";
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("rmsg", msglist);
			msg.setData(b);
			myHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The head image reloads when Alvora_PersonCenter reports a change. The next block then
		// refreshes the phone label and reloads the image on every resume while logged in.
		if (Alvora_PersonCenter.headimg_changed && !PUser.phone.equals("")
				&& !PUser.headimg.equals("")
				&& !PUser.headimg.equals("null")) {
			AsynImageLoader ail = new AsynImageLoader();
			ail.showImageAsyn(this.user_head, PUser.headimg, 0);
		}
		if (!PUser.phone.equals("")) {
			loginTextView.setText(PUser.phone);
			if (!PUser.headimg.equals("") && !PUser.headimg.equals("null")) {
				AsynImageLoader ail = new AsynImageLoader();
				ail.showImageAsyn(this.user_head, PUser.headimg, 0);
			}
		}
	}

	// set the actions of click
	public OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
		}
	};
	// set the actions of longclick
	public OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {
		// Returning true consumes the long press, so the adapter view does not also fire a click.
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			return true;
		}
	};
}
