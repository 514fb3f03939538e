/*
 * Downloads one image over HTTP with the connect and read timeouts from UrlConnect and decodes the
 * response stream into a Bitmap, blocking the calling thread. Any exception, or data BitmapFactory
 * cannot decode, gives null, and an opened connection is always disconnected.
 */
package com.image.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvora.net.UrlConnect;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PicUtil {

	/** Blocking download of an image; null on any failure. */
	public static Bitmap getbitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(UrlConnect.CONNECT_TIMEOUT);
			conn.setReadTimeout(UrlConnect.READ_TIMEOUT);
			conn.setDoInput(true);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
