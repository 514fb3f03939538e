/*
 * Small stand-in for the outside library com.huewu.pla.lib (a multi-column list with
 * load-more), written from its callers in this app: a GridView with two columns.
 */
package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * Two-column list. Reaching the last item calls onLoadMore once; it is not called again until
 * onLoadMoreComplete().
 */
public class MultiColumnListView extends GridView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener loadMoreListener;
	private boolean loading = false;

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(2);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (loadMoreListener != null && !loading && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					loading = true;
					loadMoreListener.onLoadMore();
				}
			}
		});
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	public void onLoadMoreComplete() {
		loading = false;
	}
}
