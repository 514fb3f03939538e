/*
 * Builds lists of ImageWrapper items sized for two columns of the screen, reading SCREEN_WIDTH,
 * which callers must set first. genData gives items of growing height, while genData2 and genData4
 * give square ones.
 */
package com.huewu.pla.sample.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImgResource {
	private static Random RND = new Random();
	
	/**
	 * Set by the host before any generator runs; while SCREEN_WIDTH is still 0 the width comes out
	 * as (0 - 20) >> 1 = -10.
	 */
	public static int SCREEN_HEIGHT;
	public static int SCREEN_WIDTH;

	public static List<ImageWrapper> genData() {
		List<ImageWrapper> data = new ArrayList<ImageWrapper>();
		int count = 20;
		ImageWrapper iw = null;
		for (int i = 0; i < count; i++) {
			iw = new ImageWrapper();
			// Half of the width left after 20 px of margins, e.g. 720 gives 350; height grows 10
			// px per item, so item 3 is 380 tall.
			iw.width = (SCREEN_WIDTH - 20)>> 1;
			iw.height = iw.width + i * 10;
			iw.id = i;
			data.add(iw);
		}
		return data;
	}
	public static List<ImageWrapper> genData2() {
		List<ImageWrapper> data = new ArrayList<ImageWrapper>();
		int count = 20;
		ImageWrapper iw = null;
		for (int i = 0; i < count; i++) {
			iw = new ImageWrapper();
			iw.width = (SCREEN_WIDTH - 20)>> 1;
			iw.height = iw.width;
			iw.id = i;
			data.add(iw);
		}
		return data;
	}
	/**
	 * Same square items as genData2, but count decides the size of the list, and a count of 0 or
	 * less gives an empty list.
	 */
	public static List<ImageWrapper> genData4(int count) {
		List<ImageWrapper> data = new ArrayList<ImageWrapper>();
		ImageWrapper iw = null;
		for (int i = 0; i < count; i++) {
			iw = new ImageWrapper();
			iw.width = (SCREEN_WIDTH - 20)>> 1;
			iw.height = iw.width;
			iw.id = i;
			data.add(iw);
		}
		return data;
	}
}
