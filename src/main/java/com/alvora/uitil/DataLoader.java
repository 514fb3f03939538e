package com.alvora.uitil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alvora.info.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("HTTP " + conn.getResponseCode());
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] b = new byte[4096];
					int n;
					while ((n = in.read(b)) != -1) {
						buf.write(b, 0, n);
					}
					in.close();
					msg.what = 0;
					msg.getData().putString("data", buf.toString("UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
					msg.getData().putString("data", Constants.time_out);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
