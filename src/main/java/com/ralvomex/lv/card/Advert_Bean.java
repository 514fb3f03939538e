/*
 * Holds one advert's id, title, creation date, image URL and content as Strings, plus a Bitmap
 * with its own setter that nothing here derives from imgurl. It is not Serializable, so unlike the
 * card beans it cannot go whole into an Intent.
 */
package com.ralvomex.lv.card;

import android.graphics.Bitmap;

public class Advert_Bean {

	private String id;
	private String title;
	private String createdate;
	private String imgurl;
	private String content;
	/**
	 * Null until setBitmap is called.
	 */
	private Bitmap bitmap;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
