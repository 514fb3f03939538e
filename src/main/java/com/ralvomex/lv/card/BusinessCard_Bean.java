/*
 * Plain holder for one business card: every field is a String with a getter and setter and stays
 * null until set. Being Serializable, a whole card can be put into an Intent or Bundle as one
 * extra.
 */
package com.ralvomex.lv.card;

import java.io.Serializable;

public class BusinessCard_Bean implements Serializable {

	/**
	 * Fixed at 1 so serialized cards stay readable after compatible changes to the fields; a
	 * change that breaks compatibility needs a new value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Ids, status, type and dates are kept as text like the rest, so comparing or ordering them as
	 * numbers needs parsing first.
	 */
	private String id;
	private String name;
	private String company_name;
	private String create_at;
	private String provinces;
	private String address;
	private String fixttelphone;
	private String telphone;
	private String status;
	private String type;
	private String c_id;
	private String qq;
	private String msn;
	private String mail;
	private String card_identity;
	private String logo_url;
	private String wap_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public String getProvinces() {
		return provinces;
	}

	public void setProvinces(String provinces) {
		this.provinces = provinces;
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

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getMsn() {
		return msn;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getCard_identity() {
		return card_identity;
	}

	public void setCard_identity(String card_identity) {
		this.card_identity = card_identity;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}

	public String getWap_url() {
		return wap_url;
	}

	public void setWap_url(String wap_url) {
		this.wap_url = wap_url;
	}
}
