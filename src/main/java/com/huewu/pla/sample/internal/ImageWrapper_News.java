/*
 * Base holder for a news cell's pixel size and id, extended by the content and title classes.
 */
package com.huewu.pla.sample.internal;

public class ImageWrapper_News {
	public int height;
	public int width;
	public int id;
}
