package com.calvetro.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.prefs.Preferences;

/**
 * Account settings kept on the pipeline server.
 */
public class ServerSettingsUtils {

	private static final String LICENSE_PAGE = "/gpro/pipelineCommander/licenseStatus.php";
	private static final String LICENSE_EXPIRED = "LICENSE_EXPIRED=";

	/**
	 * Asks the pipeline server about the licence of the account in the preferences. Only the
	 * answer LICENSE_EXPIRED=no counts as valid; any other answer or any error means expired.
	 */
	public static boolean licenseHasExpired() {
		Preferences prefs = PreferenceManager.getInstance();
		String host = prefs.get("ssh_host", "");
		if (!host.startsWith("http://")) {
			host = "http://" + host;
		}
		// Both values are URL-encoded so an '&' or '=' in them cannot split the form into other
		// fields.
		String form = "userName=" + URLEncoder.encode(prefs.get("ssh_user", ""), StandardCharsets.UTF_8)
				+ "&password=" + URLEncoder.encode(prefs.get("ssh_password", ""), StandardCharsets.UTF_8);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(host + LICENSE_PAGE).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream body = connection.getOutputStream()) {
				body.write(form.getBytes(StandardCharsets.UTF_8));
			}
			// Any status but 200, such as 403 for a bad login, counts as expired.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return true;
			}
			try (BufferedReader in = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.startsWith(LICENSE_EXPIRED)) {
						// Only the first LICENSE_EXPIRED= line decides; a reply without one falls
						// through to expired.
						return !line.substring(LICENSE_EXPIRED.length()).trim().equals("no");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
