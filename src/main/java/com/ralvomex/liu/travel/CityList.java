/*
 * Shows a fixed list of district names and hands the one the user taps back to whichever activity
 * started this screen for a result. onCreate hides the system title bar, fills the list from CITY
 * through ArrayAdapter, and makes the back button close the screen. onItemClick looks up the
 * tapped name, returns it under the "city" extra with RESULT_OK, and finishes.
 */
package com.ralvomex.liu.travel;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvomex.alvora.R;
import com.belrotix.expandablelistview.ArrayAdapter;

public class CityList extends ListActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private TextView titleText;
	private Button title_back;

	public static final String[] CITY = { "萨尔图区", "让胡路区", "红岗区", "大同区", "龙凤区",
			"肇州县", "肇源县", "林甸县", "杜蒙县" };
	/**
	 * Nine rows of two values each, the same count as the names in CITY.
	 */
	public static final Double[][] CITY_GEO = {
			{ 46.5864, 125.1177 },
			{ 46.5850, 124.8880 },
			{ 46.4043, 124.8890 },
			{ 46.0338, 124.8217 },
			{ 46.5900, 125.1180 },
			{ 45.7068, 125.2765 },
			{ 45.5199, 125.0829 },
			{ 47.1852, 124.8741 },
			{ 47.0041, 124.1675 }
			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws when the feature
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.citylist_menu);
		titleText = (TextView) findViewById(R.id.title_textview);
		titleText.setText("城市列表");
		title_back = (Button) findViewById(R.id.title_left_btn);
		title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Finishing without setResult gives the caller RESULT_CANCELED and no data.
				CityList.this.finish();
			}
		});

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(CityList.this,
				R.layout.listdialog_item, R.id.item_text, CITY);
		listView = getListView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The adapter was built from CITY in its own order, so the row position indexes the array
		// directly; tapping the third row yields CITY[2].
		String city = CITY[arg2];
		Intent intent = new Intent();
		intent.putExtra("city", city);
		setResult(RESULT_OK, intent);
		System.out.println("city ="+city);
		finish();
	}

}
