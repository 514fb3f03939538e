package com.ralvomex.liu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.alvora.info.Constants;
import com.ralvomex.alvora.R;

/**
 * Stands in for the Baidu map SDK's route planning (not to be had): the route from my position
 * (extras "my_lat", "my_lng") to the place ("poi_lat", "poi_lng") is shown in a WebView from the
 * map service that Constants.google_map uses. Opens on the driving route.
 */
public class RoutePlanDemo extends Activity implements View.OnClickListener {
	private WebView mapView;
	private double poi_lat, poi_lng, my_lat, my_lng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.routeplan);
		((TextView) findViewById(R.id.title_textview)).setText("路线规划");
		findViewById(R.id.title_left_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RoutePlanDemo.this.finish();
			}
		});
		poi_lat = getIntent().getDoubleExtra("poi_lat", 0);
		poi_lng = getIntent().getDoubleExtra("poi_lng", 0);
		my_lat = getIntent().getDoubleExtra("my_lat", 0);
		my_lng = getIntent().getDoubleExtra("my_lng", 0);
		((Button) findViewById(R.id.drive)).setOnClickListener(this);
		((Button) findViewById(R.id.transit)).setOnClickListener(this);
		((Button) findViewById(R.id.walk)).setOnClickListener(this);
		mapView = (WebView) findViewById(R.id.bmapView);
		mapView.getSettings().setJavaScriptEnabled(true);
		mapView.setWebViewClient(new WebViewClient());// 页面在本WebView中打开
		showRoute("d");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drive:
			showRoute("d");// 驾车
			break;
		case R.id.transit:
			showRoute("r");// 公交
			break;
		case R.id.walk:
			showRoute("w");// 步行
			break;
		default:
			break;
		}
	}

	private void showRoute(String mode) {
		String base = Constants.google_map.substring(0, Constants.google_map.indexOf('?'));
		mapView.loadUrl(base + "?saddr=" + my_lat + "," + my_lng + "&daddr=" + poi_lat + ","
				+ poi_lng + "&dirflg=" + mode);
	}
}
