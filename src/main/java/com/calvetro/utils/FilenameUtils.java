package com.calvetro.utils;

/**
 * File name helpers for server paths ('/' separated). Extensions are returned with their dot.
 */
public class FilenameUtils {

	public static String getName(String path, boolean unixSeparator) {
		// With no separator lastIndexOf gives -1, so the whole path is the name.
		return path.substring(path.lastIndexOf(unixSeparator ? '/' : java.io.File.separatorChar) + 1);
	}

	public static String getExtension(String path) {
		return getExtension(path, true);
	}

	/** The last extension with its dot (".bt2"), or null when the name has none. */
	public static String getExtension(String path, boolean unixSeparator) {
		String name = getName(path, unixSeparator);
		// Only the name is searched, so a dot in a folder name never counts; "a.tar.gz" gives
		// ".gz".
		int dot = name.lastIndexOf('.');
		return dot < 0 ? null : name.substring(dot);
	}

	/** The file name without its folder and without its last extension. */
	public static String getBasename(String path, boolean unixSeparator) {
		String name = getName(path, unixSeparator);
		// Same search as getExtension; "a.tar.gz" gives "a.tar".
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}
}
