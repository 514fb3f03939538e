/*
 * Builds the card list for a news feed grouped by day. Each group has one title card and, once
 * expanded, one content card per update. init stores the per-group data arrays, creates one
 * collapsed title per group and returns the list that the click handler later edits in place.
 * createView picks a title or content layout by wrapper type, and updateView fills it, with
 * pictures loaded through AsynImageLoader_double. Clicking a title inserts or removes that group's
 * content cards, keeps each card's id equal to its list index, and then calls
 * read_New_Activity.clickUpdate(). Clicking a content card opens Alvora_Wap with that item's data.
 */
package com.huewu.pla.sample.internal;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.image.cache.AsynImageLoader_double;
import com.lurencun.android.adapter.ViewBuilder;
import com.ralvomex.lv.helper.Alvora_Wap;
import com.ralvomex.alvora.R;
import com.ralvomex.alvora.Read_New_Activity;

import java.util.ArrayList;
import java.util.List;

public class SimpleViewBuilder_News_Card extends ViewBuilder<ImageWrapper_News> {

	/**
	 * This and the other two-level arrays are indexed as [group][row within group]. The one-level
	 * arrays are indexed by group.
	 */
	private String [][] time;
	private String []date;
	private String [][] imageResource;
	private String [][] imageText;
	private String [] company_name;
	private String [][] id;
	private String [][] wap_url;
	private String [][] type;
	private String[]week_string = {"周一","周二","周三","周四","周五","周六","周日"};
	/**
	 * Each of these three weekday tables is indexed by week-1, so a week value must be 1 to 7.
	 */
	private int []weekColor = {0xFFFF3000,0xFF0581F3,0xFF008F01,0xFF009DB0,0xFFFF2E2E,0xFF3F21BC,0xFF130655};
	private int []jiaobiao = {R.drawable.news_monday_angle,R.drawable.news_tuesday_angle,R.drawable.news_wednesday_angle,R.drawable.news_thursday_angle,R.drawable.news_firday_angle,R.drawable.news_saturday_angle,R.drawable.news_sunday_angle};
	private Read_New_Activity read_New_Activity;
	private byte gengxinshu; //更新几组数据
	/**
	 * Always equal to the number of cards in imageWrapper_News_List: it starts at the title count
	 * and moves by a group's row count on each toggle.
	 */
	private int total; //总数字
	private AsynImageLoader_double asynImageLoader;
	/**
	 * The same list object is returned by init and edited by the click handler. Every card's id
	 * must equal its index in this list, because the handler calls get(data.id) and inserts at id.
	 */
	private List<ImageWrapper_News> imageWrapper_News_List = new ArrayList<ImageWrapper_News>();
	//初始化函数
	public List<ImageWrapper_News> init(Read_New_Activity activity, byte []weeks,int []rowsPerGroup,String [][]time1,String []date1,String [][]images,String [][]texts,String []company_name1,String [][]id1,String [][]wap_url1,String [][] type1){
		read_New_Activity = activity;
		// The group count comes from the length of weeks and is held in a byte, so more than 127
		// groups would wrap.
		gengxinshu = (byte)weeks.length;
		// The loader is given the group count and the per-group row counts.
		asynImageLoader = new AsynImageLoader_double(gengxinshu, rowsPerGroup);
		
		time = time1;
		date = date1;
		imageResource = images;
		imageText = texts;
		company_name = company_name1;
		id = id1;
		wap_url = wap_url1;
		type = type1;
		// Only titles are in the list at first, so the count equals the number of groups.
		total = gengxinshu;
		for(int i=0;i<gengxinshu;i++){
			//设置每组标题item
			ImageWrapper_News_Title iw = new ImageWrapper_News_Title();
			iw.id = i;
			// Half of the screen width less 20 pixels. For example, a width of 720 gives (700)>>1
			// = 350. Titles and content cards use the same square size.
			iw.width = (ImgResource.SCREEN_WIDTH-20)>>1;
			iw.height = iw.width;
			iw.group_id = i;		
			iw.date = date1[i];
			iw.week = weeks[i];
			iw.kai = false;
			iw.gengxin_tiaoshu = rowsPerGroup[i];
			imageWrapper_News_List.add(iw);
		}
		return imageWrapper_News_List;
	}
	
	/**
	 * init must be called before any view is bound, because the loader and the data arrays are
	 * only set there.
	 */
	public SimpleViewBuilder_News_Card() {
		
	}

	@Override
	public View createView(LayoutInflater inflater, int position, ImageWrapper_News data) {
		View view;
		if(data instanceof ImageWrapper_News_Title){
			view = inflater.inflate(R.layout.item_news_title, null);
		}else{
			view = inflater.inflate(R.layout.item_news_content, null);
		}
		updateView(view, position, data);
		return view;
	}

	@Override
	public void updateView(final View parentView, final int position, final ImageWrapper_News data) {
		ImageView image = (ImageView)parentView.findViewById(R.id.thumbnail);
		TextView text_timer = (TextView)parentView.findViewById(R.id.text_timer);
		TextView text_week = (TextView)parentView.findViewById(R.id.text_week);
		ImageView thumbnail_jin_shou = (ImageView)parentView.findViewById(R.id.thumbnail_jin_shou);
		
		TextView text_gengxin_text = (TextView)parentView.findViewById(R.id.text_gengxin_text);
		TextView text_gengxin = (TextView)parentView.findViewById(R.id.text_gengxin);
		TextView text_gengxin_time = (TextView)parentView.findViewById(R.id.text_gengxin_time);
		ImageView new_black = (ImageView)parentView.findViewById(R.id.new_black);
		ImageView new_jiaobiao = (ImageView)parentView.findViewById(R.id.new_jiaobiao);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)image.getLayoutParams();
		params.width = data.width;
		params.height = data.height;
		image.setLayoutParams(params);
		image.setAdjustViewBounds(false);
		image.invalidate();
		if(data instanceof ImageWrapper_News_Title){
			ImageWrapper_News_Title imageWrapper_News_Title = (ImageWrapper_News_Title)data;
			// A title card clears any bitmap left from earlier use. It loads with an empty image
			// string, identified only by group and id.
			image.setImageBitmap(null);
			image.setBackgroundColor(weekColor[imageWrapper_News_Title.week-1]);
			text_timer.setText(imageWrapper_News_Title.date);
			text_week.setText(week_string[imageWrapper_News_Title.week-1]);
			if(imageWrapper_News_Title.kai)
				thumbnail_jin_shou.setBackgroundResource(R.drawable.news_open);
			else
				thumbnail_jin_shou.setBackgroundResource(R.drawable.news_close);
			// The corner badge and overlay are cleared for titles and set for content cards, so a
			// reused view never keeps the other kind's decoration.
			new_jiaobiao.setImageResource(0);
			new_black.setBackgroundResource(0);
			text_gengxin.setText("今天有"+imageWrapper_News_Title.gengxin_tiaoshu+"条更新");
			text_gengxin_text.setText("");
			text_gengxin_time.setText("");
			//异步加载
			asynImageLoader.showImageAsyn(imageWrapper_News_Title.group_id, imageWrapper_News_Title.id, image, "", 0);
		}else{
			ImageWrapper_News_Content imageWrapper_News_Content = (ImageWrapper_News_Content)data;
			image.setBackgroundColor(weekColor[imageWrapper_News_Content.week-1]);
			text_timer.setText("");
			text_week.setText("");
			thumbnail_jin_shou.setBackgroundResource(0);
			new_black.setBackgroundResource(R.drawable.new_black);
			new_jiaobiao.setImageResource(jiaobiao[imageWrapper_News_Content.week-1]);
			text_gengxin_text.setText(imageWrapper_News_Content.text);
			text_gengxin.setText(imageWrapper_News_Content.time);
			text_gengxin_time.setText(imageWrapper_News_Content.date);
			// The old bitmap is cleared before the asynchronous load, so a reused view does not
			// show another card's picture while this one loads.
			image.setImageBitmap(null);
			asynImageLoader.showImageAsyn(imageWrapper_News_Content.group_id, imageWrapper_News_Content.id, image,  imageWrapper_News_Content.image, 0);
		}
		
		
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(data instanceof ImageWrapper_News_Title){
					// The shared title object is fetched by data.id, which depends on the
					// id-equals-index rule.
					ImageWrapper_News_Title imageWrapper_News_Title_temp = (ImageWrapper_News_Title)imageWrapper_News_List.get(data.id);
					imageWrapper_News_Title_temp.kai = !imageWrapper_News_Title_temp.kai;
					if(imageWrapper_News_Title_temp.kai){
						//更新imageWrapper_News_List 对应标注的位置 （选择的不是最后一个item时）
						if(data.id != total-1){
							// Later cards are renumbered before the insert. Each insert at index
							// id then pushes them to exactly those new ids.
							for(int i=data.id+1;i<imageWrapper_News_List.size();i++){
								imageWrapper_News_List.get(i).id += imageWrapper_News_Title_temp.gengxin_tiaoshu;
							}
						}
						//imageWrapper_News_List 加入新元素
						for(int i=0;i<imageWrapper_News_Title_temp.gengxin_tiaoshu;i++){
							ImageWrapper_News_Content imageWrapper_News_Content = new ImageWrapper_News_Content();
							imageWrapper_News_Content.id = imageWrapper_News_Title_temp.id + 1 + i;
							imageWrapper_News_Content.width = (ImgResource.SCREEN_WIDTH-20)>>1;
							imageWrapper_News_Content.height = imageWrapper_News_Content.width;
							imageWrapper_News_Content.group_id = imageWrapper_News_Title_temp.group_id;
							imageWrapper_News_Content.group_id_id = i;
							imageWrapper_News_Content.week = imageWrapper_News_Title_temp.week;
							imageWrapper_News_Content.date = date[imageWrapper_News_Title_temp.group_id];
							imageWrapper_News_Content.time = time[imageWrapper_News_Title_temp.group_id][i];
							imageWrapper_News_Content.image = imageResource[imageWrapper_News_Title_temp.group_id][i];
							imageWrapper_News_Content.text = imageText[imageWrapper_News_Title_temp.group_id][i];
							// Example with rows {2,3}: the list T0(0), T1(1) becomes T0, C(1),
							// C(2), T1(3) after expanding group 0, and total goes from 2 to 4.
							imageWrapper_News_List.add(imageWrapper_News_Content.id,imageWrapper_News_Content);
						}
						total = total + imageWrapper_News_Title_temp.gengxin_tiaoshu;
					}else{
						// Pending loads for this group are cleared before its cards are removed.
						asynImageLoader.clearTask(imageWrapper_News_Title_temp.group_id);
						for(int i=0;i<imageWrapper_News_Title_temp.gengxin_tiaoshu;i++){
							// Each removal shifts the next card down to data.id+1, so removing at
							// the same index gengxin_tiaoshu times drops exactly this group's
							// content cards.
							imageWrapper_News_List.remove(data.id+1);
						}
						//更新imageWrapper_News_List 对应标注的位置（选择的不是最后一个item时）
						if(data.id != total-1){
							for(int i=data.id+1;i<imageWrapper_News_List.size();i++){
								imageWrapper_News_List.get(i).id -= imageWrapper_News_Title_temp.gengxin_tiaoshu;
							}
						}
						total = total - imageWrapper_News_Title_temp.gengxin_tiaoshu;
					}
					// The activity is told only after the list and total are consistent again.
					read_New_Activity.clickUpdate();
				}else{//跳转
					ImageWrapper_News_Content imageWrapper_News_Content = (ImageWrapper_News_Content)data;
					// The group index and the row index within the group select this card's
					// entries in the id, type and wap_url arrays. company_name is looked up by
					// group alone.
					int groupid = imageWrapper_News_Content.group_id;
					int groupidid = imageWrapper_News_Content.group_id_id;
					Activity activity = (Activity) v.getContext();
					Intent detailIntent = new Intent(activity, Alvora_Wap.class);
					detailIntent.putExtra("cid", id[groupid][groupidid]);
					detailIntent.putExtra("company_name", company_name[groupid]);
					detailIntent.putExtra("type", type[groupid][groupidid]);
					detailIntent.putExtra("wap_url", wap_url[groupid][groupidid]);
					activity.startActivity(detailIntent);
				}
			}
		});
	}
}
