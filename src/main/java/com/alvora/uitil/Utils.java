package com.alvora.uitil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvora.net.UrlConnect;

public class Utils {

	/** true when a network is connected. */
	public static boolean checkNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		return checkNetWork(context);
	}

	/**
	 * The older encrypted channel: the same form body plus encrypt=1; the server answers with the
	 * AES hex of its JSON. "error" on failure.
	 */
	public static String postUrlData(String url, String body) {
		return UrlConnect.postUrlData(url, body + "&encrypt=1");
	}
}
