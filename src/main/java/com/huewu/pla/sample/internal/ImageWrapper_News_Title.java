/*
 * Adds date, week, kai, group_id and gengxin_tiaoshu to the base news cell.
 */
package com.huewu.pla.sample.internal;

public class ImageWrapper_News_Title extends ImageWrapper_News{
	public String date;
	public byte week;
	public boolean kai;
	public int group_id;
	public int gengxin_tiaoshu;
}
