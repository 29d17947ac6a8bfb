package com.calvetro.utils;

public class StringUtils {

	/**
	 * Null and "" both count as empty; a blank " " does not.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static String reverse(String s) {
		return s == null ? null : new StringBuilder(s).reverse().toString();
	}
}
