/*
 * Process-wide mutable state for the signed-in user's profile and an in-progress image upload. It
 * is held only in static fields, so every caller shares one copy and no instance is needed. Empty
 * strings are the default for most text fields.
 */
package com.alvora.info;

import android.graphics.Bitmap;
import android.net.Uri;

public class PUser {
	
	public static Uri ui;//裁切图像的地址
	public static String phone = "";
	public static String pwd = "";
	public static String qrcode_url = "";
	public static String headimg = "";
	/**
	 * Unlike most fields here, this has no default and stays null until assigned.
	 */
	public static Bitmap uploadfile;
    public static String context;
	public static String nickname = "";
	public static String sex = "";
	public static String email = "";
	public static String level = "";
	public static String photorequset;
	public static String imagename;
}
