package com.calvetro.commons.model;

/**
 * A remote FTP entry to download: its full remote path and whether it is a folder.
 */
public class FTPModel {

	/**
	 * The full remote path, such as "/data/run1/a.fq"; downloadFiles cuts a base prefix from it.
	 */
	private String name;
	private boolean directory;

	public FTPModel(String name, boolean directory) {
		this.name = name;
		this.directory = directory;
	}

	public String getName() {
		return name;
	}

	public boolean isDirectory() {
		return directory;
	}
}
