package com.calvetro.utils;

import java.util.Comparator;

/**
 * Natural order: runs of digits compare by their value, so "f2" comes before "f10".
 */
public class AlphanumComparator implements Comparator<String> {

	private static String chunk(String s, int start) {
		int end = start;
		// start must be below s.length(). The chunk is the longest run of digits, or of
		// non-digits, beginning there.
		boolean digit = Character.isDigit(s.charAt(start));
		while (end < s.length() && Character.isDigit(s.charAt(end)) == digit)
			end++;
		return s.substring(start, end);
	}

	public int compare(String s1, String s2) {
		int i1 = 0, i2 = 0;
		while (i1 < s1.length() && i2 < s2.length()) {
			String c1 = chunk(s1, i1), c2 = chunk(s2, i2);
			i1 += c1.length();
			i2 += c2.length();
			int result;
			if (Character.isDigit(c1.charAt(0)) && Character.isDigit(c2.charAt(0))) {
				// BigInteger avoids overflow on long digit runs. "007" and "7" compare equal, so
				// "a007" and "a7" compare as 0.
				result = new java.math.BigInteger(c1).compareTo(new java.math.BigInteger(c2));
			} else {
				// A digit chunk against a text chunk, or two text chunks, compare as plain
				// strings.
				result = c1.compareTo(c2);
			}
			if (result != 0)
				return result;
		}
		// Once either string runs out, the one with more characters left is greater, so "f2" comes
		// before "f2a".
		return (s1.length() - i1) - (s2.length() - i2);
	}
}
