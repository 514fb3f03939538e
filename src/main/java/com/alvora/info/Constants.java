/*
 * Central static settings for the app: a log tag, server endpoint addresses, page addresses for
 * help and other screens, a terminal type code and encryption parameters. Most fields are
 * non-final, so any code can reassign them at runtime. A change then affects every later reader in
 * the process.
 */
package com.alvora.info;

public class Constants {
	//log标签标题
	public static final String LOGTAG="Alvora";
	//服务器接口http地址
    public static String new_url = "http://service.example/admin/if.php";		
	public static String base_url="http://service.example/admin/interface/";
	/**
	 * Evaluated once when the class initializes, so a later reassignment of base_url does not
	 * change this value.
	 */
	public static String image_url=base_url+"uploadhead.php";
	//加密密钥
	public static String key="YOUR_AES_KEY_HERE";
	/**
	 * Read together with key; both must be replaced as a pair.
	 */
	public static String iv="YOUR_AES_IV_HERE";
	/**
	 * This is a user-facing message text, not a timeout duration.
	 */
	public static String time_out="您的网络不太给力";
	
	/**
	 * Ends with the query parameter, so callers append the search text directly.
	 */
	public static String google_map="http://ditu.google.cn/maps?q=";	
	
	public static String activity_url="http://events.example/loginRedirectInterface.aspx?userid=1009";
	//手机商城链接地址
    public static String app_url = "http://mobile.example";
	//帮助和说明
	public static String help_info_url = "http://service.example/admin/interface/help/wap_help.html";
	public static String jf_info_url = "http://service.example/admin/interface/help/wap_jf.html";
	public static String helper_url = "http://service.example/admin/upload/life/wap_index.html";
	//终端类型 
	public static String phone_type="1";
	//个人名片设定
	public static String self_card = "http://service.example/wap/";
	
	//周边地点搜索
	public static String place_url = "http://api.map.example/place/v2/search";

	//手机版本升级地址
	public static String down_url = "http://service.example/admin/interface/versionUpdate.php";
	
}
