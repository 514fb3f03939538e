package com.image.cache;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * AsynImageLoader for the news grid: loads are kept per group so that a collapsing group can drop
 * its pending ones.
 */
public class AsynImageLoader_double {

	private static class Pending {
		ImageView view;
		String url;
		Future<?> task;
	}

	private List<Pending>[] pending;

	@SuppressWarnings("unchecked")
	public AsynImageLoader_double(byte groups, int[] rowsPerGroup) {
		pending = new List[groups];
		for (int i = 0; i < groups; i++) {
			pending[i] = new ArrayList<Pending>(rowsPerGroup[i]);
		}
	}

	/** Loads url into the view of row id of group groupId; url "" loads nothing. */
	public void showImageAsyn(int groupId, int id, ImageView imageView, String url, int resId) {
		Future<?> task = AsynImageLoader.load(imageView, url, resId, null);
		if (task != null) {
			Pending p = new Pending();
			p.view = imageView;
			p.url = url;
			p.task = task;
			pending[groupId].add(p);
		}
	}

	/** Drops the pending loads of a group, so none lands after its rows are gone. */
	public void clearTask(int groupId) {
		synchronized (AsynImageLoader.waiting) {
			for (Pending p : pending[groupId]) {
				p.task.cancel(true);
				if (p.url.equals(AsynImageLoader.waiting.get(p.view))) {
					AsynImageLoader.waiting.remove(p.view);
				}
			}
		}
		pending[groupId].clear();
	}
}
