/*
 * A subclass of the platform ArrayAdapter with the same name; it only forwards the constructor
 * that takes a layout, a text-view id and an array.
 */
package com.belrotix.expandablelistview;

import android.content.Context;

public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

	public ArrayAdapter(Context context, int resource, int textViewResourceId,
			T[] objects) {
		super(context, resource, textViewResourceId, objects);
	}
}
