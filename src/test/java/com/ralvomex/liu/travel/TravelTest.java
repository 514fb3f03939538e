/*
 * Tests TravelList's places by category and district, the CityList district picker and
 * TravelDetail. The static helpers are shared with the route test: located sets the device's last
 * GPS fix, choose runs the picker and hands its result back, rows renders every adapter row,
 * detail opens a row's place, and star reads a star's drawable. With no fix the list centres on
 * the first district, 萨尔图区, and a chosen district wins over a fix. A far fix gives an empty list
 * and a toast.
 */
package com.ralvomex.liu.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvomex.alvora.MainMenu;
import com.ralvomex.alvora.R;
import com.ralvomex.liu.PlaceVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testing.AppTest;

/** Places by category, the district picker and a place's detail. */
public class TravelTest extends AppTest {

	/** The home screen with its tiles bound, as the user sees it. */
	public static MainMenu home() {
		// Window focus is given after setup so the tiles are ready to tap.
		return Robolectric.buildActivity(MainMenu.class).setup().windowFocusChanged(true).get();
	}

	/** TravelList started as MainMenu's 美食 tile starts it. */
	public static TravelList food() {
		return start(TravelList.class, new Intent().putExtra("type", "1").putExtra("name", "美食"));
	}

	public static void located(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The fix is set on the shadow LocationManager as its last known GPS location; screens
		// started after this read it.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Picks the district at this position in CityList and hands the result back to the list. */
	public static void choose(TravelList a, int position) {
		// layout_right starts CityList for a result, and the code and intent it sets are handed
		// back to the list through receiveResult, as the framework would.
		a.findViewById(R.id.layout_right).performClick();
		Intent pick = next(a);
		CityList cities = start(CityList.class, pick);
		// No view is passed; the position also serves as the item id.
		cities.getListView().performItemClick(null, position, position);
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
	}

	public static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/** The list's rows as "name|price|telephone" lines. */
	public static String rows(TravelList a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
			// getView with no view to reuse builds every row afresh, so all rows are read, not
			// only those laid out.
			View row = list(a).getAdapter().getView(i, null, list(a));
			sb.append(text(row, R.id.name)).append('|').append(text(row, R.id.renjun)).append('|')
					.append(text(row, R.id.telephone)).append('\n');
		}
		return sb.toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static TravelDetail detail(TravelList list, int position) {
		// The list loads asynchronously, so wait until it has position + 1 rows.
		waitUntil(() -> list(list).getAdapter().getCount() > position);
		list(list).performItemClick(null, position, position);
		Intent i = next(list);
		assertEquals(TravelDetail.class.getName(), i.getComponent().getClassName());
		TravelDetail d = start(TravelDetail.class, i);
		// The detail fills its views after loading, and a non-empty name marks that done.
		waitUntil(() -> text(d.getWindow().getDecorView(), R.id.name).length() > 0);
		return d;
	}

	public static int star(Activity a, int id) {
		// The star is shown through the view's background, so its resource id is read from there.
		return shadowOf(((ImageView) a.findViewById(id)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void homeTilesOpenTheirCategoryAroundTheFirstDistrict() {
		MainMenu home = home();
		String[] names = { "美食", "休闲", "购物" };
		int[] tiles = { R.id.card1, R.id.card, R.id.card2 };
		Intent leisure = null;
		for (int i = 0; i < 3; i++) {
			home.findViewById(tiles[i]).performClick();
			Intent intent = next(home);
			assertEquals(TravelList.class.getName(), intent.getComponent().getClassName());
			assertEquals(names[i], intent.getStringExtra("name"));
			// Only the second tile's intent, 休闲, is kept to start the list.
			leisure = i == 1 ? intent : leisure;
		}
		TravelList a = start(TravelList.class, leisure);
		assertEquals("休闲", text(a.getWindow().getDecorView(), R.id.title_textview));
		// With no GPS fix the list opens on the first district, 萨尔图区.
		assertEquals("萨尔图区", text(a.getWindow().getDecorView(), R.id.right_text));
		waitUntil(() -> list(a).getAdapter().getCount() > 0);
		String rows = rows(a);
		assertTrue(rows, rows.startsWith("萨尔图休闲会馆|人均: ￥200|电话: 0459-5039595\n"));
		// Only the chosen category shows: no dumpling shop and no mall.
		assertTrue(rows, !rows.contains("饺子") && !rows.contains("商场"));
	}

	@Test
	public void districtChoiceReloadsAroundItAndBackKeepsTheOld() {
		TravelList a = food();
		waitUntil(() -> list(a).getAdapter().getCount() > 0);
		a.findViewById(R.id.layout_right).performClick();
		Intent pick = next(a);
		CityList cities = start(CityList.class, pick);
		// The back button finishes with no choice, and handing back that result keeps 萨尔图区.
		cities.findViewById(R.id.title_left_btn).performClick();
		assertTrue(cities.isFinishing());
		shadowOf(a).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("萨尔图区", text(a.getWindow().getDecorView(), R.id.right_text));

		choose(a, 1);
		assertEquals("让胡路区", text(a.getWindow().getDecorView(), R.id.right_text));
		// The old list may still be showing, so wait until the first place's name starts with the
		// new district.
		waitUntil(() -> list(a).getAdapter().getCount() > 0
				&& ((PlaceVO) list(a).getAdapter().getItem(0)).name.startsWith("让胡路"));
		assertTrue(rows(a).startsWith("让胡路农家菜馆|人均: ￥88|电话: 0459-5087109\n"));
	}

	@Test
	public void chosenDistrictWinsOverTheDeviceLocation() {
		// A fix near 让胡路 puts its places first, but choosing district 3, 大同区, then overrides the
		// fix.
		located(46.5850, 124.8880);
		MainMenu home = home();
		home.findViewById(R.id.card).performClick();
		TravelList a = start(TravelList.class, next(home));
		waitUntil(() -> list(a).getAdapter().getCount() > 0);
		assertTrue(rows(a).startsWith("让胡路休闲会馆|"));
		choose(a, 3);
		assertEquals("大同区", text(a.getWindow().getDecorView(), R.id.right_text));
		waitUntil(() -> list(a).getAdapter().getCount() > 0
				&& ((PlaceVO) list(a).getAdapter().getItem(0)).name.startsWith("大同"));
		assertTrue(rows(a).startsWith("大同休闲会馆|"));
	}

	@Test
	public void deviceLocationWinsAndNothingNearbyIsSaid() {
		// A fix far from every place leaves the list empty and says so.
		located(39.9, 116.4);
		TravelList a = food();
		waitForToast("附近没有找到美食");
		assertEquals(0, list(a).getAdapter().getCount());
	}

	@Test
	public void detailShowsThePlaceAndItsActions() {
		TravelDetail d = detail(food(), 0);
		View v = d.getWindow().getDecorView();
		assertEquals("萨尔图农家菜馆|0459-5015838|黑龙江省大庆市萨尔图区建设路12号|88|3.6|3.9|3.7|3.5",
				text(v, R.id.name) + "|" + text(v, R.id.tel) + "|" + text(v, R.id.address) + "|"
						+ text(v, R.id.price) + "|" + text(v, R.id.service_rating) + "|"
						+ text(v, R.id.environment_rating) + "|" + text(v, R.id.taste_rating) + "|"
						+ text(v, R.id.overall));
		int[] stars = { R.id.image_assess1, R.id.image_assess2, R.id.image_assess3, R.id.image_assess4,
				R.id.image_assess5 };
		// An overall 3.5 gives three full stars, one half and one empty.
		int[] want = { R.drawable.star_full, R.drawable.star_full, R.drawable.star_full, R.drawable.star_half,
				R.drawable.star_empty };
		for (int i = 0; i < 5; i++) {
			assertEquals("star " + (i + 1), want[i], star(d, stars[i]));
		}

		d.findViewById(R.id.menu_calltel1).performClick();
		Intent dial = next(d);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0459-5015838", dial.getDataString());

		d.findViewById(R.id.menu_share1).performClick();
		Intent sms = next(d);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS has no recipient, and its body starts with the name and the address, each
		// followed by a dash.
		assertEquals("smsto:", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.startsWith("萨尔图农家菜馆-地址:黑龙江省大庆市萨尔图区建设路12号-"));

		d.findViewById(R.id.menu_comment1).performClick();
		// The comment button only toasts.
		waitForToast("功能建设中!");
	}

	@Test
	public void placeWithoutPhoneOrRatingSaysSoAndShowsNoStars() {
		// A place built in the test has an empty phone and no ratings, and is passed as the "vo"
		// extra with coordinates.
		PlaceVO vo = new PlaceVO();
		vo.name = "无名小店";
		vo.address = "大庆";
		vo.telephone = "";
		TravelDetail d = start(TravelDetail.class,
				new Intent().putExtra("vo", vo).putExtra("lat", 46.5864).putExtra("lng", 125.1177));
		waitUntil(() -> text(d.getWindow().getDecorView(), R.id.name).length() > 0);
		// No ratings give an overall 0.0 with the first and last stars empty, and tapping call
		// toasts and starts nothing.
		assertEquals("0.0", text(d.getWindow().getDecorView(), R.id.overall));
		assertEquals(R.drawable.star_empty, star(d, R.id.image_assess1));
		assertEquals(R.drawable.star_empty, star(d, R.id.image_assess5));
		d.findViewById(R.id.menu_calltel1).performClick();
		waitForToast("该商家没有留下联系方式");
		assertEquals(null, shadowOf(d).getNextStartedActivity());
	}
}
