package com.ralvomex.liu;

import java.io.Serializable;

/**
 * One place of the place search: what TravelList hands to TravelDetail.
 */
public class PlaceVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String address;
	public String telephone;
	public String overall_rating;
	public String service_rating;
	public String environment_rating;
	public String taste_rating;
	public int price;
	public double lat;
	public double lng;
}
