/*
 * Plain holder for one record of id, name, integrate and createdate, all Strings that stay null
 * until set. Unlike the card beans it is not Serializable, so it cannot go whole into an Intent.
 */
package com.ralvomex.lv.card;

public class IntegralBean {

	private String id;
	private String name;
	private String integrate;
	private String createdate;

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

	public String getIntegrate() {
		return integrate;
	}

	public void setIntegrate(String integrate) {
		this.integrate = integrate;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
}
