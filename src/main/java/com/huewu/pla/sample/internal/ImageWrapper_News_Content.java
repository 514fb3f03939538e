/*
 * Adds date, week, group ids, time, image and text to the base news cell.
 */
package com.huewu.pla.sample.internal;

public class ImageWrapper_News_Content extends ImageWrapper_News{
	public String date;
	public byte week;
	public int group_id;
	public int group_id_id;
	public String time;
	public String image;
	public String text;
}
