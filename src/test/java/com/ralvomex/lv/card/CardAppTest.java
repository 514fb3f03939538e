package com.ralvomex.lv.card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvora.info.Constants;
import com.alvora.info.PUser;
import com.ralvomex.alvora.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.AppTest;

/** Helpers of the card and coupon tests: cards as the server hands them out, a user's follows and saved coupons. */
public abstract class CardAppTest extends AppTest {
	protected static final String PHONE = "13800000001";

	/** The card with this id, as wapurl_search returns it. */
	protected static BusinessCard_Bean card(String id) throws Exception {
		JSONObject c = post(new JSONObject().put("action", "wapurl_search").put("wap_url", Constants.self_card + id))
				.getJSONArray("data").getJSONObject(0);
		BusinessCard_Bean b = new BusinessCard_Bean();
		b.setId(c.getString("id"));
		b.setName(c.getString("name"));
		b.setCompany_name(c.getString("company_name"));
		b.setAddress(c.getString("address"));
		b.setFixttelphone(c.getString("fixttelphone"));
		b.setC_id(c.getString("c_id"));
		b.setLogo_url(c.getString("logo_url"));
		b.setWap_url(c.getString("wap_url"));
		return b;
	}

	/** The logged-in user follows these cards and saves these coupons on the server. */
	protected static void userWith(String[] cards, String... coupons) throws Exception {
		loggedIn(PHONE, "123456");
		for (String id : cards) {
			post(new JSONObject().put("action", "add_client_card").put("c_id", id).put("phone", PHONE));
		}
		for (String id : coupons) {
			post(new JSONObject().put("action", "couponcollect").put("cid", id).put("phone", PHONE));
		}
	}

	protected static int count(String action, int type) throws Exception {
		JSONObject r = post(new JSONObject().put("action", action).put("s", 1).put("n", 100).put("phone", PUser.phone)
				.put("type", type));
		return "0".equals(r.getString("result")) ? r.getJSONArray("data").length() : 0;
	}

	/** The texts of a list's rows, as its adapter draws them. */
	protected static List<String> rows(AdapterView<?> list, int textId) {
		List<String> texts = new ArrayList<String>();
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			texts.add(((TextView) a.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** Confirms the dialog the last long press opened, and waits for the toast that follows. */
	protected static String confirm(String title) {
		AlertDialog dialog = waitForAlert();
		org.junit.Assert.assertEquals(title, shadowOf(dialog).getTitle().toString());
		ShadowToast.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return waitForToast();
	}

	/** Opens the list's first card, follows it there, and comes back to the holder, which reloads. */
	protected static void followFirstAndReturn(ActivityController<? extends Activity> holder, ListView list) {
		list.performItemClick(list.getChildAt(0), 0, 0);
		Alvora_Card card = start(Alvora_Card.class, next(holder.get()));
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		card.findViewById(R.id.follow).performClick();
		waitForToast("关注成功");
		holder.pause().resume();
		waitUntil(() -> !Alvora_Card.guanzhu);
	}
}
