/*
 * Plain Serializable holder for one coupon as its caller fills it: every field, the times and
 * count included, is a String with a getter and setter and stays null until set. A whole object
 * can go into an Intent or Bundle as one extra.
 */
package com.ralvomex.lv.card;

import java.io.Serializable;

public class MyElectronicCoupon_Bean implements Serializable {

	/**
	 * Fixed at 1 so serialized objects stay readable after compatible changes to the fields; a
	 * change that breaks compatibility needs a new value.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String phone;
	private String title;
	private String content;
	private String limitinfo;
	/**
	 * b_time, e_time and count are text as well, so ordering by time or using count as a number
	 * requires parsing them first.
	 */
	private String b_time;
	private String e_time;
	private String code_url;
	private String pic_url;
	private String code;
	private String count;
	private String company_name;
	private String address;
	private String fixttelphone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLimitinfo() {
		return limitinfo;
	}

	public void setLimitinfo(String limitinfo) {
		this.limitinfo = limitinfo;
	}

	public String getB_time() {
		return b_time;
	}

	public void setB_time(String b_time) {
		this.b_time = b_time;
	}

	public String getE_time() {
		return e_time;
	}

	public void setE_time(String e_time) {
		this.e_time = e_time;
	}

	public String getCode_url() {
		return code_url;
	}

	public void setCode_url(String code_url) {
		this.code_url = code_url;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFixttelphone() {
		return fixttelphone;
	}

	public void setFixttelphone(String fixttelphone) {
		this.fixttelphone = fixttelphone;
	}
}
