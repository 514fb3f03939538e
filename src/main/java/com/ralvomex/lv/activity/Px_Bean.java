/*
 * Holds one entry parsed by Px_Activity: its title, image URL, content text and link URL.
 */
package com.ralvomex.lv.activity;

import java.io.Serializable;

public class Px_Bean implements Serializable {

	public static final long serialVersionUID = 1L;
		
	//标题
	public String title;
		
	//图片地址
	public String img_url;
		
	
	//文章内容
	public String content;
	
	//链接
	public String link_url;

	
}
