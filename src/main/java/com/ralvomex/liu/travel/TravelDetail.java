/*
 * Shows one place's details, which arrive as a serialized object, and offers actions to dial, plan
 * a route or share by SMS. onCreate copies the PlaceVO stored under "vo" and the "lat"/"lng"
 * doubles into fields, then looks up the views. onStart queues INIT on the handler, which writes
 * the texts and turns the overall rating into five star images. onClick picks an action by view
 * id: the dialer through call, RoutePlanDemo with the place's and the user's coordinates, a toast
 * for comments, or an SMS composer prefilled with the name and address.
 */
package com.ralvomex.liu.travel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvora.uitil.StringUtils;
import com.ralvomex.liu.PlaceVO;
import com.ralvomex.liu.RoutePlanDemo;
import com.ralvomex.lv.setting.BaseActivity;
import com.ralvomex.alvora.R;

public class TravelDetail extends BaseActivity implements View.OnClickListener {

	private ImageView menu_calltel;

	private ImageView menu_comment;

	private ImageView menu_map;

	private ImageView menu_share;

	private TextView overall;
	private TextView price;
	private TextView service;
	private TextView environment;
	private TextView taste;

	private ImageView image_assess1;
	private ImageView image_assess2;
	private ImageView image_assess3;
	private ImageView image_assess4;
	private ImageView image_assess5;

	private PlaceVO placeVO;

	private TextView title_text;
	private Button title_back;

	private String placeName;
	private String placeAddress;
	private int placePrice;
	private String placeTelephone;
	private String overall_rating;
	private String taste_rating;
	private String environment_rating;
	private String service_rating;

	private TextView name;
	private TextView tel;
	private TextView address;

	private View title;

	/**
	 * The message code the handler acts on; any other code is ignored.
	 */
	private static final int INIT = 1;

	private double lat;// 当前纬度

	private double lng;// 当前经度

	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, here the main
	 * thread, so handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT: {
				// A missing or empty rating becomes "0.0", so parseFloat below gets a number and
				// all five stars end up empty.
				if (overall_rating == null || "".equals(overall_rating)) {
					overall_rating = "0.0";
				}
				name.setText(placeName);
				tel.setText(placeTelephone);
				address.setText(placeAddress);
				overall.setText(overall_rating);
				// The int is concatenated into a String because setText(int) would treat the price
				// as a resource id.
				price.setText(placePrice + "");
				service.setText(service_rating);
				environment.setText(environment_rating);
				taste.setText(taste_rating);
				float rating = 0;
				System.out.println("总分 = " + overall_rating);
				// Any other non-numeric text makes parseFloat throw NumberFormatException.
				rating = Float.parseFloat(overall_rating);
				// Each half-point band gives floor(rating) full stars, then a half star when the
				// fraction is at least 0.5. For example, 3.7 falls in the 3.5 to 4 band and shows
				// three full stars, a half fourth and an empty fifth. Values below 0, above 5 or
				// NaN match no branch, so the star images keep their layout backgrounds.
				if (0 <= rating && rating < 0.5) {
					image_assess1.setBackgroundResource(R.drawable.star_empty);
					image_assess2.setBackgroundResource(R.drawable.star_empty);
					image_assess3.setBackgroundResource(R.drawable.star_empty);
					image_assess4.setBackgroundResource(R.drawable.star_empty);
					image_assess5.setBackgroundResource(R.drawable.star_empty);
				} else if (0.5 <= rating && rating < 1) {
					image_assess1.setBackgroundResource(R.drawable.star_half);
					image_assess2.setBackgroundResource(R.drawable.star_empty);
					image_assess3.setBackgroundResource(R.drawable.star_empty);
					image_assess4.setBackgroundResource(R.drawable.star_empty);
					image_assess5.setBackgroundResource(R.drawable.star_empty);
				} else if (1 <= rating && rating < 1.5) {
					image_assess1.setBackgroundResource(R.drawable.star_full);
					image_assess2.setBackgroundResource(R.drawable.star_empty);
					image_assess3.setBackgroundResource(R.drawable.star_empty);
					image_assess4.setBackgroundResource(R.drawable.star_empty);
					image_assess5.setBackgroundResource(R.drawable.star_empty);
				} else if (1.5 <= rating && rating < 2) {
					image_assess1.setBackgroundResource(R.drawable.star_full);
					image_assess2.setBackgroundResource(R.drawable.star_half);
					image_assess3.setBackgroundResource(R.drawable.star_empty);
					image_assess4.setBackgroundResource(R.drawable.star_empty);
					image_assess5.setBackgroundResource(R.drawable.star_empty);
				} else if (2 <= rating && rating < 2.5) {
					image_assess1.setBackgroundResource(R.drawable.star_full);
					image_assess2.setBackgroundResource(R.drawable.star_full);
					image_assess3.setBackgroundResource(R.drawable.star_empty);
					image_assess4.setBackgroundResource(R.drawable.star_empty);
					image_assess5.setBackgroundResource(R.drawable.star_empty);
				} else if (2.5 <= rating && rating < 3) {
					image_assess1.setBackgroundResource(R.drawable.star_full);
					image_assess2.setBackgroundResource(R.drawable.star_full);
					image_assess3.setBackgroundResource(R.drawable.star_half);
					image_assess4.setBackgroundResource(R.drawable.star_empty);
					image_assess5.setBackgroundResource(R.drawable.star_empty);
				} else if (3 <= rating && rating < 3.5) {
					image_assess1.setBackgroundResource(R.drawable.star_full);
					image_assess2.setBackgroundResource(R.drawable.star_full);
					image_assess3.setBackgroundResource(R.drawable.star_full);
					image_assess4.setBackgroundResource(R.drawable.star_empty);
					image_assess5.setBackgroundResource(R.drawable.star_empty);
				} else if (3.5 <= rating && rating < 4) {
					image_assess1.setBackgroundResource(R.drawable.star_full);
					image_assess2.setBackgroundResource(R.drawable.star_full);
					image_assess3.setBackgroundResource(R.drawable.star_full);
					image_assess4.setBackgroundResource(R.drawable.star_half);
					image_assess5.setBackgroundResource(R.drawable.star_empty);
				} else if (4 <= rating && rating < 4.5) {
					image_assess1.setBackgroundResource(R.drawable.star_full);
					image_assess2.setBackgroundResource(R.drawable.star_full);
					image_assess3.setBackgroundResource(R.drawable.star_full);
					image_assess4.setBackgroundResource(R.drawable.star_full);
					image_assess5.setBackgroundResource(R.drawable.star_empty);
				} else if (4.5 <= rating && rating < 5) {
					image_assess1.setBackgroundResource(R.drawable.star_full);
					image_assess2.setBackgroundResource(R.drawable.star_full);
					image_assess3.setBackgroundResource(R.drawable.star_full);
					image_assess4.setBackgroundResource(R.drawable.star_full);
					image_assess5.setBackgroundResource(R.drawable.star_half);
				} else if (5 == rating) {
					image_assess1.setBackgroundResource(R.drawable.star_full);
					image_assess2.setBackgroundResource(R.drawable.star_full);
					image_assess3.setBackgroundResource(R.drawable.star_full);
					image_assess4.setBackgroundResource(R.drawable.star_full);
					image_assess5.setBackgroundResource(R.drawable.star_full);
				}
			}
				// The break sits inside the INIT case, so other message codes fall out of the
				// switch with no effect.
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.travel_detail);
		title_text = (TextView) findViewById(R.id.title_textview);
		title_text.setText("详细信息");
		title_back = (Button) findViewById(R.id.title_left_btn);
		title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				TravelDetail.this.finish();
			}
		});
		// The caller must supply extras containing a PlaceVO under "vo". Otherwise getExtras or
		// placeVO is null and the field copies below throw.
		Bundle bundle = this.getIntent().getExtras();
		placeVO = (PlaceVO) bundle.getSerializable("vo");
		placeName = placeVO.name;
		placeAddress = placeVO.address;
		placePrice = placeVO.price;
		placeTelephone = placeVO.telephone;
		overall_rating = placeVO.overall_rating;
		service_rating = placeVO.service_rating;
		environment_rating = placeVO.environment_rating;
		taste_rating = placeVO.taste_rating;
		// getDouble returns 0.0 when a key is absent, so a missing position reaches the route
		// screen as 0.0, 0.0.
		lat = bundle.getDouble("lat");
		lng = bundle.getDouble("lng");
		menu_map = (ImageView) findViewById(R.id.menu_map1);
		menu_map.setOnClickListener(this);
		menu_calltel = (ImageView) findViewById(R.id.menu_calltel1);
		menu_calltel.setOnClickListener(this);
		menu_comment = (ImageView) findViewById(R.id.menu_comment1);
		menu_comment.setOnClickListener(this);
		menu_share = (ImageView) findViewById(R.id.menu_share1);
		menu_share.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		tel = (TextView) findViewById(R.id.tel);
		address = (TextView) findViewById(R.id.address);
		image_assess1 = (ImageView) findViewById(R.id.image_assess1);
		image_assess2 = (ImageView) findViewById(R.id.image_assess2);
		image_assess3 = (ImageView) findViewById(R.id.image_assess3);
		image_assess4 = (ImageView) findViewById(R.id.image_assess4);
		image_assess5 = (ImageView) findViewById(R.id.image_assess5);
		overall = (TextView) findViewById(R.id.overall);
		price = (TextView) findViewById(R.id.price);
		service = (TextView) findViewById(R.id.service_rating);
		environment = (TextView) findViewById(R.id.environment_rating);
		taste = (TextView) findViewById(R.id.taste_rating);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The message is queued rather than run at once, so it is handled after onStart returns
		// and the views from onCreate exist. The fields are reapplied each time the screen becomes
		// visible again.
		handler.sendEmptyMessage(INIT);
	}

	public void onClick(View v) {
		// Only the map branch uses this intent; the share branch builds its own.
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.menu_calltel1:
			if (!StringUtils.isEmpty(placeTelephone)) {
				call(placeTelephone);
			} else {
				Toast.makeText(TravelDetail.this, "该商家没有留下联系方式", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.menu_map1:
			i.setClass(this, RoutePlanDemo.class);
			// The poi_ extras carry the place's own coordinates, and the my_ extras carry the
			// position received with this screen's extras.
			i.putExtra("poi_lat", placeVO.lat);
			i.putExtra("poi_lng", placeVO.lng);
			i.putExtra("my_lat", lat);
			i.putExtra("my_lng", lng);
			startActivity(i);
			break;
		case R.id.menu_comment1:
			Toast.makeText(this, "功能建设中!", Toast.LENGTH_LONG).show();
			break;
		case R.id.menu_share1:

			String smsbody = placeName + "-"+"地址:"+placeAddress+"-"+"信息来自沃行大庆,客户端:http://app.example/client";
			// An "smsto:" URI with no number opens the SMS composer without a recipient, and the
			// sms_body extra prefills the message.
			Uri smsToUri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", smsbody);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	// 打电话功能实现
	private void call(String tel) {
		// ACTION_DIAL only opens the dialer with the number filled in and places no call, so it
		// needs no call permission.
		Uri telUri = Uri.parse("tel:" + tel);
		startActivity(new Intent(Intent.ACTION_DIAL, telUri));
	}
}
