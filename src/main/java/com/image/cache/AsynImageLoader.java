package com.image.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads images on worker threads into a memory cache and sets them on the UI thread, only into a
 * view that still waits for that url (grid cells are reused).
 */
public class AsynImageLoader {

	static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/** The url each view waits for; a newer call for the same view replaces it. */
	static final Map<ImageView, String> waiting = new WeakHashMap<ImageView, String>();
	static final ExecutorService executor = Executors.newFixedThreadPool(3);
	static final Handler handler = new Handler(Looper.getMainLooper());

	public void showImageAsyn(ImageView imageView, String url, int resId) {
		showImageAsyn(imageView, url, resId, null);
	}

	/** As above, and notifies the adapter when the image lands. */
	public void showImageAsyn(ImageView imageView, String url, int resId, BaseAdapter adapter) {
		load(imageView, url, resId, adapter);
	}

	static Future<?> load(final ImageView imageView, final String url, int resId,
			final BaseAdapter adapter) {
		synchronized (waiting) {
			waiting.put(imageView, url);
		}
		if (url == null || url.trim().length() == 0 || "null".equals(url)) {
			return null;
		}
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return null;
		}
		if (resId != 0) {
			imageView.setImageResource(resId);
		}
		return executor.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = PicUtil.getbitmap(url);
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						String wanted;
						synchronized (waiting) {
							wanted = waiting.get(imageView);
						}
						if (url.equals(wanted)) {
							imageView.setImageBitmap(bitmap);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		});
	}
}
