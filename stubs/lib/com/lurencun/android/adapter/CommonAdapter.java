/*
 * Small stand-in for the outside adapter library com.lurencun.android.adapter,
 * written from its callers in this app (only the members they use).
 */
package com.lurencun.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds rows with a ViewBuilder: createView for a new row, updateView for a recycled one.
 */
public class CommonAdapter<T> extends AbstractAdapter<T> {

	private LayoutInflater inflater;
	private ViewBuilder<T> builder;

	public CommonAdapter(LayoutInflater inflater, ViewBuilder<T> builder) {
		this.inflater = inflater;
		this.builder = builder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		if (convertView == null) {
			return builder.createView(inflater, position, item);
		}
		builder.updateView(convertView, position, item);
		return convertView;
	}
}
