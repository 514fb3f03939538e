/*
 * Small stand-in for the outside adapter library com.lurencun.android.adapter,
 * written from its callers in this app (only the members they use).
 */
package com.lurencun.android.adapter;

import android.view.LayoutInflater;
import android.view.View;

public abstract class ViewBuilder<T> {

	public abstract View createView(LayoutInflater inflater, int position, T data);

	public abstract void updateView(View view, int position, T data);
}
