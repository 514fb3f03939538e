/*
 * Fixed list of province-level regions, each paired with a numeric string id. Callers get the data
 * through getCityList, which builds fresh objects on every call. Because of that, a setter changes
 * only the returned copy it is called on and never alters the built-in data.
 */
package com.alvora.info;

import java.util.ArrayList;

public class Province {
    

    /**
     * Kept as a String even though the values are numbers, so callers compare it with equals and
     * not numerically.
     */
    private String ProvinceId;
    private String ProvinceName;  //省份名字 - 不随语言切换
	
    /**
     * Package-private, so outside com.alvora.info instances come only from getCityList.
     */
    Province(String ProvinceId,String Namecn){
    	this.ProvinceId = ProvinceId;
        this.ProvinceName = Namecn;
    }
    
    
	public String getProvinceId() {
		return ProvinceId;
	}
	public void setProvinceId(String provinceId) {
		ProvinceId = provinceId;
	}
	public String getProvinceName() {
		return ProvinceName;
	}
	public void setProvinceName(String provinceName) {
		ProvinceName = provinceName;
	}
	
	/**
	 * Despite the name, this returns provinces, not cities. It builds 34 entries with ids "1"
	 * through "34" in list order, so index i holds id i+1. For example, get(18) is id "19", 广东省.
	 * Each call allocates a new list, so callers may modify it freely.
	 */
	public static ArrayList<Province> getCityList() { 
		Province mProvince;
		ArrayList<Province> ProvinceList = new ArrayList<Province>();
		// One variable is reused for every entry. This is safe because each instance is added to
		// the list before it is reassigned.
		mProvince = new Province("1", "北京市");
		ProvinceList.add(mProvince);

		mProvince = new Province("2", "天津市");
		ProvinceList.add(mProvince);

		mProvince = new Province("3", "河北省");
		ProvinceList.add(mProvince);

		mProvince = new Province("4", "山西省");
		ProvinceList.add(mProvince);

		mProvince = new Province("5","内蒙古自治区");
		ProvinceList.add(mProvince);
		
		mProvince = new Province("6", "辽宁省");
		ProvinceList.add(mProvince);

		mProvince = new Province("7", "吉林省");
		ProvinceList.add(mProvince);

		mProvince = new Province("8", "黑龙江省");
		ProvinceList.add(mProvince);

		mProvince = new Province("9", "上海市");
		ProvinceList.add(mProvince);

		mProvince = new Province("10", "江苏省");
		ProvinceList.add(mProvince);

		mProvince = new Province("11", "浙江省");
		ProvinceList.add(mProvince);

		mProvince = new Province("12", "安徽省");
		ProvinceList.add(mProvince);

		mProvince = new Province("13", "福建省");
		ProvinceList.add(mProvince);

		mProvince = new Province("14", "江西省");
		ProvinceList.add(mProvince);
		
		mProvince = new Province("15", "山东省");
		ProvinceList.add(mProvince);

		mProvince = new Province("16", "河南省");
		ProvinceList.add(mProvince);

		mProvince = new Province("17", "湖北省");
		ProvinceList.add(mProvince);

		mProvince = new Province("18", "湖南省");
		ProvinceList.add(mProvince);

		mProvince = new Province("19", "广东省");
		ProvinceList.add(mProvince);

		mProvince = new Province("20", "广西壮族自治区");
		ProvinceList.add(mProvince);

		mProvince = new Province("21", "海南省");
		ProvinceList.add(mProvince);

		mProvince = new Province("22", "重庆省");
		ProvinceList.add(mProvince);

		mProvince = new Province("23", "四川省");
		ProvinceList.add(mProvince);

		mProvince = new Province("24", "贵州省");
		ProvinceList.add(mProvince);
		
		mProvince = new Province("25", "云南省");
		ProvinceList.add(mProvince);

		mProvince = new Province("26", "西藏自治区");
		ProvinceList.add(mProvince);

		mProvince = new Province("27", "陕西省");
		ProvinceList.add(mProvince);

		mProvince = new Province("28", "甘肃省");
		ProvinceList.add(mProvince);

		mProvince = new Province("29", "青海省");
		ProvinceList.add(mProvince);

		mProvince = new Province("30", "宁夏回族自治区");
		ProvinceList.add(mProvince);

		mProvince = new Province("31", "新疆维吾尔自治区");
		ProvinceList.add(mProvince);

		mProvince = new Province("32", "香港特别行政区");
		ProvinceList.add(mProvince);

		mProvince = new Province("33", "澳门特别行政区");
		ProvinceList.add(mProvince);
		
		mProvince = new Province("34", "台湾省");
		ProvinceList.add(mProvince);

		// The list is never empty and has no duplicate ids.
		return ProvinceList;
	}  
	
}
