/*
 * Searches a place service for one category around a centre point and lists the results. search()
 * picks the centre on the UI thread, shows a progress dialog and starts SearchThread, which builds
 * the query, fetches the reply and parses it into found. The handler then dismisses the dialog and
 * either copies found into places and refreshes the adapter, or shows the time-out text. Choosing
 * a district through CityList reruns the search, and tapping a row opens TravelDetail with that
 * place and the centre.
 */
package com.ralvomex.liu.travel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvora.info.Constants;
import com.alvora.net.UrlConnect;
import com.ralvomex.alvora.R;
import com.ralvomex.liu.PlaceVO;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Places of one category (extra "name": 美食 / 休闲 / 购物, also the title) around the district the
 * user chose, or before any choice around the device's last known location (else the first district).
 */
public class TravelList extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Request code for the district picker; onActivityResult only acts on this code together with
	 * RESULT_OK.
	 */
	private static final int CITY_REQUEST = 1;
	private static final int RADIUS = 5000;// 搜索半径(米)
	/**
	 * Only page 0 is requested, so one search lists at most one page of this size, as far as the
	 * service keeps to it.
	 */
	private static final int PAGE_SIZE = 20;

	private TextView title_text;
	private TextView right_text;
	private ListView listView;
	private ProgressDialog dialog;

	private String name;
	/**
	 * Shown in the header before any choice, and the district whose coordinates are used when no
	 * device location is known.
	 */
	private String city = CityList.CITY[0];
	/**
	 * Once true, the device location is never used again on this screen.
	 */
	private boolean chosen;// 用户已选过区县
	/**
	 * Written by findCentre on the UI thread before each SearchThread starts, read by that thread
	 * for the query and passed on to TravelDetail.
	 */
	private double lat;// 中心纬度
	private double lng;// 中心经度
	private ArrayList<PlaceVO> places = new ArrayList<PlaceVO>();
	/**
	 * Filled by the worker thread; only the handler copies it into places, so the adapter's list
	 * changes on the UI thread alone.
	 */
	private ArrayList<PlaceVO> found;
	private PlaceAdapter adapter;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every outcome closes the dialog that search() opened.
			dialog.dismiss();
			switch (msg.what) {
			case 0:
				// Replaced, not appended, so each search shows only its own results.
				places.clear();
				places.addAll(found);
				adapter.notifyDataSetChanged();
				if (places.size() == 0) {
					Toast.makeText(TravelList.this, "附近没有找到" + name,
							Toast.LENGTH_LONG).show();
				}
				break;
			case 10:
				Toast.makeText(TravelList.this, Constants.time_out,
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
		setContentView(R.layout.place_list);
		// The starting Intent must carry extras with "name"; it is both the title and the search
		// query.
		name = getIntent().getExtras().getString("name");
		title_text = (TextView) findViewById(R.id.title_textview);
		title_text.setText(name);
		findViewById(R.id.layout_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TravelList.this.finish();
			}
		});
		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setText(city);
		findViewById(R.id.layout_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(TravelList.this, CityList.class),
						CITY_REQUEST);
			}
		});
		listView = (ListView) findViewById(R.id.listview);
		adapter = new PlaceAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		search();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CITY_REQUEST && resultCode == RESULT_OK) {
			// The picker returns the district under "city"; the new search then takes that
			// district's stored coordinates.
			city = data.getStringExtra("city");
			chosen = true;
			right_text.setText(city);
			search();
		}
	}

	// 中心点: 选过区县后用所选区县的坐标; 之前用手机最后已知位置(GPS, 其次网络定位), 没有时用默认区县
	private void findCentre() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null && !chosen) {
			lat = location.getLatitude();
			lng = location.getLongitude();
			return;
		}
		// CITY and CITY_GEO are read as parallel arrays, each CITY_GEO row holding latitude then
		// longitude. With no match, lat and lng keep their previous values, 0.0 on the first
		// search; with duplicate names the last match wins.
		for (int i = 0; i < CityList.CITY.length; i++) {
			if (CityList.CITY[i].equals(city)) {
				lat = CityList.CITY_GEO[i][0];
				lng = CityList.CITY_GEO[i][1];
			}
		}
	}

	private void search() {
		findCentre();
		// The dialog must exist before the thread starts, since the handler dismisses it.
		dialog = ProgressDialog.show(this, "", "正在搜索" + name + "...");
		new Thread(new SearchThread()).start();
	}

	class SearchThread implements Runnable {
		public void run() {
			Message msg = handler.obtainMessage();
			try {
				// The name is percent-encoded as UTF-8; with centre 30.5, 114.3 the query goes on
				// location=30.5,114.3&radius=5000&page_size=20&page_num=0&output=json.
				String url = Constants.place_url + "?query="
						+ URLEncoder.encode(name, "UTF-8") + "&location=" + lat + ","
						+ lng + "&radius=" + RADIUS + "&page_size=" + PAGE_SIZE
						+ "&page_num=0&output=json";
				String str = UrlConnect.getUrlData(url);
				// The literal reply "error" is treated as a failed request and reported as a
				// time-out.
				if ("error".equals(str)) {
					msg.what = 10;
				} else {
					found = parse(str);
					msg.what = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 10;
			}
			handler.sendMessage(msg);
		}
	}

	// {"status":0,"results":[{name,location:{lat,lng},address,telephone,detail_info:{...}}]}
	private ArrayList<PlaceVO> parse(String str) throws Exception {
		ArrayList<PlaceVO> list = new ArrayList<PlaceVO>();
		JSONObject object = new JSONObject(str);
		// A non-zero status yields an empty list, which the handler reports as nothing found
		// rather than as an error.
		if (object.getInt("status") != 0) {
			return list;
		}
		JSONArray results = object.getJSONArray("results");
		for (int i = 0; i < results.length(); i++) {
			JSONObject obj = results.getJSONObject(i);
			JSONObject location = obj.getJSONObject("location");
			// location and detail_info are required: if any result lacks either, the whole parse
			// throws and no place is listed. The optString fields fall back to empty text.
			JSONObject detail = obj.getJSONObject("detail_info");
			PlaceVO vo = new PlaceVO();
			vo.name = obj.optString("name");
			vo.address = obj.optString("address");
			vo.telephone = obj.optString("telephone");
			vo.lat = location.getDouble("lat");
			vo.lng = location.getDouble("lng");
			// Price is truncated to whole units: 35.8 becomes 35, and a missing price becomes 0.
			vo.price = (int) detail.optDouble("price", 0);
			vo.overall_rating = detail.optString("overall_rating");
			vo.service_rating = detail.optString("service_rating");
			vo.environment_rating = detail.optString("environment_rating");
			vo.taste_rating = detail.optString("taste_rating");
			list.add(vo);
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, TravelDetail.class);
		// PlaceVO is Serializable, so the place goes whole as one extra; lat and lng are the
		// search centre, not the place's own position.
		intent.putExtra("vo", places.get(position));
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		startActivity(intent);
	}

	class PlaceAdapter extends BaseAdapter {
		public int getCount() {
			return places.size();
		}

		public Object getItem(int position) {
			return places.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and reused; every text is set on each call so a reused row
			// shows no stale values.
			if (convertView == null) {
				convertView = LayoutInflater.from(TravelList.this).inflate(
						R.layout.place_item, null);
			}
			PlaceVO vo = places.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(vo.name);
			((TextView) convertView.findViewById(R.id.renjun)).setText("人均: ￥" + vo.price);
			((TextView) convertView.findViewById(R.id.telephone)).setText("电话: "
					+ vo.telephone);
			return convertView;
		}
	}
}
