/*
 * Mutable holder for one grid cell: pixel width and height, an id, a url and res.
 */
package com.huewu.pla.sample.internal;

public class ImageWrapper {
	public int height;
	public int width;
	public String url;
	public int id;
	public int res;
}
