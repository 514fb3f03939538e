/*
 * Sets the device's last GPS fix, opens the first food place's detail and follows its map button
 * to RoutePlanDemo. The WebView there loads a route URL from the device's position to the place's,
 * with driving first. The transit, walk and drive buttons each reload it with dirflg r, w and d.
 */
package com.ralvomex.liu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ralvomex.alvora.R;
import com.ralvomex.liu.travel.TravelDetail;
import com.ralvomex.liu.travel.TravelList;
import com.ralvomex.liu.travel.TravelTest;

import org.junit.Test;

import testing.AppTest;

/** The route from the device's position to a place, from the place's map button. */
public class RoutePlanDemoTest extends AppTest {

	@Test
	public void mapButtonShowsTheRouteFromTheDeviceDrivingFirst() {
		// The device's fix is the route's start, saddr.
		TravelTest.located(46.5870, 124.8900);
		TravelList list = start(TravelList.class, new Intent().putExtra("type", "1").putExtra("name", "美食"));
		TravelDetail d = TravelTest.detail(list, 0);
		assertEquals("让胡路农家菜馆", ((android.widget.TextView) d.findViewById(R.id.name)).getText().toString());
		d.findViewById(R.id.menu_map1).performClick();
		Intent i = next(d);
		assertEquals(RoutePlanDemo.class.getName(), i.getComponent().getClassName());
		RoutePlanDemo r = start(RoutePlanDemo.class, i);
		WebView map = (WebView) r.findViewById(R.id.bmapView);
		// Coordinates are printed as doubles, so trailing zeros go: 46.5870 becomes 46.587 and
		// 124.8900 becomes 124.89.
		String route = "http://ditu.google.cn/maps?saddr=46.587,124.89&daddr=46.589,124.891&dirflg=";
		assertEquals(route + "d", shadowOf(map).getLastLoadedUrl());
		r.findViewById(R.id.transit).performClick();
		assertEquals(route + "r", shadowOf(map).getLastLoadedUrl());
		r.findViewById(R.id.walk).performClick();
		assertEquals(route + "w", shadowOf(map).getLastLoadedUrl());
		r.findViewById(R.id.drive).performClick();
		assertEquals(route + "d", shadowOf(map).getLastLoadedUrl());
	}
}
