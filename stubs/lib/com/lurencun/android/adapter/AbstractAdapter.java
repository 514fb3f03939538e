/*
 * Small stand-in for the outside adapter library com.lurencun.android.adapter,
 * written from its callers in this app (only the members they use).
 */
package com.lurencun.android.adapter;

import java.util.ArrayList;
import java.util.List;

import android.widget.BaseAdapter;

/**
 * Holds the list it is given by reference: callers edit that list in place and then only
 * notify. update() replaces the list, add() appends to it; both notify.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

	protected List<T> data = new ArrayList<T>();

	public void update(List<T> list) {
		data = list;
		notifyDataSetChanged();
	}

	public void add(List<T> list) {
		data.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
