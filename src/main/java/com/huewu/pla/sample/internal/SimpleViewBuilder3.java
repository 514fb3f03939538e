/*
 * Binds each position of a list either to a group title or to a picture row, and keeps which
 * groups are expanded. The constructor records the list position of every group's title in
 * gengxinshu_number, with all groups collapsed. updateView compares the bound position against
 * those title positions. A title gets date, weekday, update-count text, an expand/collapse icon
 * and a per-group background; any other row gets its picture. A click on a title toggles that
 * group and moves the stored positions of later titles. A click on any other row opens
 * MyCouponsDetail.
 */
package com.huewu.pla.sample.internal;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lurencun.android.adapter.ViewBuilder;
import com.ralvomex.alvora.MyCouponsDetail;
import com.ralvomex.alvora.R;
import com.ralvomex.alvora.Read_New_Activity;

public class SimpleViewBuilder3 extends ViewBuilder<ImageWrapper> {

	private int[] week_array = {R.drawable.news_monday,R.drawable.news_tuesday,R.drawable.news_wednesday,R.drawable.news_thursday,R.drawable.news_firday,R.drawable.news_saturday,R.drawable.news_sunday};
	
	private int[] week_angle_array = {R.drawable.news_monday_angle,R.drawable.news_tuesday_angle,R.drawable.news_wednesday_angle,R.drawable.news_thursday_angle,R.drawable.news_firday_angle,R.drawable.news_saturday_angle,R.drawable.news_sunday_angle};
	
	private Read_New_Activity read_New_Activity;
	private int gengxinshu; //更新几组数据
	private int[] genxin_tiaoshu;//每组更新了几条数据
	private boolean []zhankai_panding;//展开为true 收回为false
	private int []gengxinshu_number;//数字表示
	/**
	 * Starts at the group count. Each expand adds that group's row count and each collapse
	 * subtracts it, so it counts the titles plus the rows of the expanded groups.
	 */
	private int total;
	
	/**
	 * groups is the number of groups and rowsPerGroup holds the row count per group; rowsPerGroup
	 * must have at least groups entries.
	 */
	public SimpleViewBuilder3(Read_New_Activity activity,int groups,int []rowsPerGroup) {
		read_New_Activity = activity;
		gengxinshu = groups;
		genxin_tiaoshu = rowsPerGroup;
		zhankai_panding= new boolean [groups];
		gengxinshu_number = new int[groups];
		// Titles start at positions 0..groups-1, one per group, with every group collapsed.
		for(int i=0;i<groups;i++){
			gengxinshu_number[i]=i;
		}
		total = groups;
	}

	@Override
	public View createView(LayoutInflater inflater, int position, ImageWrapper data) {
		View view = inflater.inflate(R.layout.item_sample4, null);
		updateView(view, position, data);
		return view;
	}

	@Override
	public void updateView(final View parentView, final int position, final ImageWrapper data) {
		// Stays -1 when this position holds no group title. Otherwise it becomes the index of the
		// matching group.
		int titleGroup = -1;
		ImageView imgView = (ImageView)parentView.findViewById(R.id.thumbnail);
		TextView text_timer = (TextView)parentView.findViewById(R.id.text_timer);
		// The text and icon fields are cleared first. A view last bound as a title then shows none
		// of that title when it is bound to a picture row.
		text_timer.setText(null);
		TextView text_week = (TextView)parentView.findViewById(R.id.text_week);
		text_week.setText(null);
		ImageView thumbnail_jin_shou = (ImageView)parentView.findViewById(R.id.thumbnail_jin_shou);
		thumbnail_jin_shou.setBackgroundResource(0);
		TextView text_gengxin = (TextView)parentView.findViewById(R.id.text_gengxin);
		text_gengxin.setText("");
		// Finds the group whose title sits at this position. The loop stops at the first match.
		for(int i=0 ; i<gengxinshu; i++){
			if(position == gengxinshu_number[i]){
				text_timer.setText("12/12/24");
				text_week.setText("周一");
				// The count shown is the group's row count from rowsPerGroup.
				text_gengxin.setText("今天有"+genxin_tiaoshu[i]+"条更新");
				if(zhankai_panding[i]){
					thumbnail_jin_shou.setBackgroundResource(R.drawable.shouhui);
				}else{
					thumbnail_jin_shou.setBackgroundResource(R.drawable.jinru);
				}
				titleGroup = i;
				break;
			}
		}
		// The image is sized to the wrapper's width and height for both titles and picture rows.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imgView.getLayoutParams();
		params.width = data.width;
		params.height = data.height;
		imgView.setLayoutParams(params);
		imgView.setAdjustViewBounds(false);
		if(titleGroup != -1){
			// titleGroup is the group index, so week_array is indexed by group order, not by weekday;
			// more than seven groups would run past the array.
			imgView.setBackgroundResource(week_array[titleGroup]);//给date 换背景颜色
			imgView.setImageDrawable(null);// clears the picture of a reused data row
		}else{
			// A picture row gets a fixed dark grey background behind its image resource.
			imgView.setBackgroundColor(0xFF555555);
			imgView.setImageResource(data.res);
		}
		imgView.invalidate();
		
		
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean openDetail = true;
				// A title is matched by data.id rather than by position. Example: with rows
				// {2,4,1}, titles sit at 0,1,2 and total is 3. Expanding group 0 moves the later
				// titles to 3 and 4 and makes total 5. Collapsing it subtracts the same 2.
				for(int i=0;i<gengxinshu;i++){
					if(gengxinshu_number[i] == data.id){
						zhankai_panding[i] = !zhankai_panding[i];
						if(zhankai_panding[i]){
							// The last group has no later titles to move, so only total changes.
							if(i!=gengxinshu-1){
								gengxinshu_number[i+1] = gengxinshu_number[i+1] + genxin_tiaoshu[i];
								for(int j=i+2;j<gengxinshu;j++){
									gengxinshu_number[j] = gengxinshu_number[j] +  genxin_tiaoshu[i];
								}
							}
							total = total +genxin_tiaoshu[i];
						}else{
							if(i!=gengxinshu-1){
								gengxinshu_number[i+1] = gengxinshu_number[i+1] - genxin_tiaoshu[i];
								for(int j=i+2;j<gengxinshu;j++){
									gengxinshu_number[j] = gengxinshu_number[j] -  genxin_tiaoshu[i];
								}
							}
							total = total -genxin_tiaoshu[i];
						}
						openDetail = false;
						break;
					}
				}
				// Reached only when data.id matched no title position. The row's id is passed to
				// the detail screen as "id".
				if(openDetail){
					Activity activity = (Activity) v.getContext();
					Intent detailIntent = new Intent(activity, MyCouponsDetail.class);
					detailIntent.putExtra("id", data.id);
					activity.startActivity(detailIntent);
				}
			}
		});
	}
	
}
