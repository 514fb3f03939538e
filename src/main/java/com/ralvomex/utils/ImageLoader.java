package com.ralvomex.utils;

import android.content.Context;
import android.widget.ImageView;

import com.image.cache.AsynImageLoader;
import com.ralvomex.alvora.R;

/**
 * Px_Activity's row image loader: asynchronous and cached; the latest url asked for a view wins.
 */
public class ImageLoader {

	private AsynImageLoader loader;

	public ImageLoader(Context context) {
		loader = new AsynImageLoader();
	}

	public void DisplayImage(String url, ImageView imageView) {
		loader.showImageAsyn(imageView, url, R.drawable.default_image);
	}
}
