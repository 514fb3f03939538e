package com.alvora.uitil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alvora.info.Constants;
import com.alvora.net.UrlConnect;

import java.net.URLEncoder;

import org.apache.http.NameValuePair;

/**
 * Loads a url with GET on a worker thread and hands the reply to its listener on the UI thread.
 */
public class DataLoader {

	public interface OnCompletedListener {
		void onCompletedSucceed(String json);

		void onCompletedFailed(String message);

		void getCount(int count);
	}

	private Context mContext;
	private OnCompletedListener listener;

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (listener == null) {
				return;
			}
			String text = msg.getData().getString("data");
			if (msg.what == 0) {
				listener.onCompletedSucceed(text);
			} else {
				listener.onCompletedFailed(text);
			}
		}
	};

	public DataLoader(Context context) {
		this.mContext = context;
	}

	public void setOnCompletedListerner(OnCompletedListener listener) {
		this.listener = listener;
	}

	/** The address of an interface file in the server's interface folder. */
	public static String getUrl(String action) {
		return Constants.base_url + action + ".php";
	}

	/** Adds the pairs to the url as URL-encoded query parameters. */
	public static String AppendUrl(String url, NameValuePair... pairs) {
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		for (NameValuePair pair : pairs) {
			try {
				sb.append(sep).append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			sep = '&';
		}
		return sb.toString();
	}

	public void startLoading(final String url) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				String data = UrlConnect.getUrlData(url);
				msg.what = "error".equals(data) ? 1 : 0;
				msg.getData().putString("data", msg.what == 0 ? data : Constants.time_out);
				handler.sendMessage(msg);
			}
		}).start();
	}
}
