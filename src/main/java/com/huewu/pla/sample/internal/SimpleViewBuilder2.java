/*
 * Binds news entries to square grid cells and opens the article screen on tap. The data arrives as
 * five parallel lists, set by getData or extended by getData2, all indexed by the same position,
 * so they must stay equal in length and order. setImageWrapper builds items whose id is that
 * position, and updateView uses the id to read the logo, picture, company name and title for each
 * cell.
 */
package com.huewu.pla.sample.internal;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.image.cache.AsynImageLoader;
import com.lurencun.android.adapter.ViewBuilder;
import com.ralvomex.alvora.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleViewBuilder2 extends ViewBuilder<ImageWrapper> {
    private AsynImageLoader asynImageLoader = new AsynImageLoader();
    
    /**
     * The size of cid decides how many items are built, so the other four lists must be at least
     * as long.
     */
    private ArrayList cid;
	private ArrayList company_name;
	private ArrayList logo_url;
	private ArrayList pic_url;
	private ArrayList title;
	public void getData(ArrayList cid,ArrayList company_name,ArrayList logo_url,ArrayList pic_url,ArrayList title){
		this.cid = cid;
		this.company_name = company_name;
		this.logo_url = logo_url;
		this.pic_url = pic_url;
		this.title = title;
	}
	public void getData2(ArrayList cid,ArrayList company_name,ArrayList logo_url,ArrayList pic_url,ArrayList title){
		// Requires getData first; appends into the caller's lists stored there, after which
		// setImageWrapper(count) covers the new tail.
		this.cid.addAll(cid);
		this.company_name.addAll(company_name);
		this.logo_url.addAll(logo_url);
		this.pic_url.addAll(pic_url);
		this.title.addAll(title);
	}
	public List<ImageWrapper> setImageWrapper(){
		List<ImageWrapper> data = new ArrayList<ImageWrapper>();
		ImageWrapper iw = null; int count = cid.size();
		for (int i = 0; i < count; i++) {
			iw = new ImageWrapper();
			// Square cells: a 720 px screen gives 350 by 350.
			iw.width = (ImgResource.SCREEN_WIDTH - 20)>> 1;
			iw.height = iw.width;
			iw.id = i;
			data.add(iw);
		}
		return data;
	}
	public List<ImageWrapper> setImageWrapper(int count){
		// Items for the newest count entries: with 25 entries and count 5, the ids run 20 to 24.
		int position = cid.size()-count;
		List<ImageWrapper> data = new ArrayList<ImageWrapper>();
		ImageWrapper iw = null; 
		for (int i = 0; i < count; i++) {
			iw = new ImageWrapper();
			iw.width = (ImgResource.SCREEN_WIDTH - 20)>> 1;
			iw.height = iw.width;
			iw.id = position+i;
			data.add(iw);
		}
		return data;
	}

	@Override
	public View createView(LayoutInflater inflater, int position, ImageWrapper data) {
		View view = inflater.inflate(R.layout.item_sample3, null);
        updateView(view, position, data);
        return view;
	}

	@Override
	public void updateView(View view, int position, final ImageWrapper data) {
		// các thông số thể hiện trên list coupon
		if(cid.size()!=0){
		
		ImageView image = (ImageView) view.findViewById(R.id.thumbnail);
		//返回 logo_url 
		ImageView new_icon = (ImageView) view.findViewById(R.id.new_icon);
		new_icon.setImageBitmap(null);
		// Loads the company logo asynchronously into new_icon after clearing any earlier bitmap.
		asynImageLoader.showImageAsyn(new_icon, logo_url.get(data.id).toString(), 0);
		new_icon.invalidate();
		
		ImageView new_picture = (ImageView) view.findViewById(R.id.new_picture);
		new_picture.setImageResource(R.drawable.news);
		
		ImageView new_black = (ImageView) view.findViewById(R.id.new_black);
		new_black.setBackgroundResource(R.drawable.new_black);
		//返回 company_name
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(company_name.get(data.id).toString());
		
		TextView text1 = (TextView) view.findViewById(R.id.text1);
		text1.setText(title.get(data.id).toString());

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
		params.width = data.width;
		params.height = data.height;

		image.setLayoutParams(params);
		image.setAdjustViewBounds(false);
		
		// The placeholder colour shifts by data.id * 6120 per item, e.g. id 1 gives 0xFF556D3D.
		image.setBackgroundColor(0xFF555555+data.id*255*24);
		//hien thi anh 
	
		image.setImageBitmap(null);	 
		asynImageLoader.showImageAsyn(image, pic_url.get(data.id).toString(),
				0);
		image.invalidate();
	
		image.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Activity currentActivity = (Activity) v.getContext();
				Intent intent = new Intent(currentActivity,
						com.ralvomex.alvora.Read_New_Activity.class);
				// Passes the news id from cid and the company name as string extras to
				// Read_New_Activity.
				intent.putExtra("id", cid.get(data.id).toString());
				intent.putExtra("company_name", company_name.get(data.id).toString());
				currentActivity.startActivity(intent);
				System.out.println("data.id----->"+cid.get(data.id).toString());
			}
			
		});
	}
	}
}
