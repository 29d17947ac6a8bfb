/*
 * Asks an update service whether a newer release exists for an application name and version, and
 * keeps the answer in fields. call() builds a query URL on UpdateChecker.UPDATE_URL, reads the
 * reply line by line and stores the values of the UPDATE_AVAILABLE= and MESSAGE= lines. getMessage
 * and updateAvailable show a reply only after call has run.
 */
package com.calvetro.servercommons;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.Callable;

class TaskChecker implements Callable<String>{
	private final String UPDATE_AVAILABLE_KEY = "UPDATE_AVAILABLE=";
	private final String UPDATE_MESSAGE_KEY = "MESSAGE=";
	private String updateAvailable = "no";
	private String updateMessage = "";
	private String appName;
	private String appVersion;
	public TaskChecker(String appName, String appVersion) {
		this.appName = appName;
		this.appVersion = appVersion;
	}
	@Override
	public String call() throws Exception {
		// Dots in the version are percent-encoded, so 2.1.13 is sent as 2%2E1%2E13. The name is
		// appended unchanged.
		URL url = new URL(UpdateChecker.UPDATE_URL + "app_name=" + this.appName + "&app_version=" + this.appVersion.replace(".", "%2E"));

		BufferedReader in = new BufferedReader(
				new InputStreamReader(url.openStream()));
		try{
			String inputLine;
			while ((inputLine = in.readLine()) != null){
				if(inputLine.startsWith(UPDATE_AVAILABLE_KEY)){
					// replace removes every occurrence of the key. If the key appears on several
					// lines, the last one wins.
					updateAvailable = inputLine.replace(UPDATE_AVAILABLE_KEY, "");
				} else if(inputLine.startsWith(UPDATE_MESSAGE_KEY)){
					updateMessage = inputLine.replace(UPDATE_MESSAGE_KEY, "");
				}
			}
			if(updateAvailable.toLowerCase().equals("yes")){
				System.out.println("message: " + updateMessage);
			} else {//Application up to date
				System.out.println("message: " + updateMessage);
			}
		} finally {
			if(in!=null) in.close();
		}
		
		return null;
	}
	public String getMessage() {
		return updateMessage;
	}
	/**
	 * True for "yes" in any letter case. It stays false when no UPDATE_AVAILABLE= line arrived,
	 * since the field starts as "no".
	 */
	public boolean updateAvailable(){
		return updateAvailable.equalsIgnoreCase("yes");
	}
}
