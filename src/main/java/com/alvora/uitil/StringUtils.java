package com.alvora.uitil;

public class StringUtils {

	/** true for null, blank text and the text "null" (a JSON null read with getString). */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0 || "null".equals(s.trim());
	}
}
