/*
 * Fills a MultiColumnListView with ImgResource.genData() through a CommonAdapter.
 * SampleViewBuilder draws each ImageWrapper as a numbered coloured box sized to its width and
 * height.
 */
package com.huewu.pla.sample;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.sample.internal.ImageWrapper;
import com.huewu.pla.sample.internal.ImgResource;
import com.lurencun.android.adapter.CommonAdapter;
import com.lurencun.android.adapter.ViewBuilder;
import com.ralvomex.alvora.R;

/**
 * Sample screen of the multi-column list: the ImgResource.genData() cells, each a coloured box of
 * the cell's size with its number.
 */
public class PullToRefreshSampleActivity extends Activity {
	private MultiColumnListView mAdapterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window features are fixed once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_pull_to_refresh_sample);
		mAdapterView = (MultiColumnListView) findViewById(R.id.list);
		CommonAdapter<ImageWrapper> adapter = new CommonAdapter<ImageWrapper>(
				getLayoutInflater(), new SampleViewBuilder());
		mAdapterView.setAdapter(adapter);
		adapter.update(ImgResource.genData());
	}

	static class SampleViewBuilder extends ViewBuilder<ImageWrapper> {
		@Override
		public View createView(LayoutInflater inflater, int position, ImageWrapper data) {
			FrameLayout cell = new FrameLayout(inflater.getContext());
			TextView box = new TextView(inflater.getContext());
			box.setGravity(Gravity.CENTER);
			box.setTextColor(0xFFFFFFFF);
			cell.addView(box);
			// New cells also go through updateView, so new and recycled cells are filled the same
			// way.
			updateView(cell, position, data);
			return cell;
		}

		@Override
		public void updateView(View view, int position, ImageWrapper data) {
			// Relies on the shape createView builds: a FrameLayout whose first child is the box.
			TextView box = (TextView) ((FrameLayout) view).getChildAt(0);
			box.setLayoutParams(new FrameLayout.LayoutParams(data.width, data.height));
			// id 0 gives grey 0xFF555555; id 1 adds 6120 and gives 0xFF556D3D.
			box.setBackgroundColor(0xFF555555 + data.id * 255 * 24);
			// Labels count from 1.
			box.setText(String.valueOf(data.id + 1));
		}
	}
}
