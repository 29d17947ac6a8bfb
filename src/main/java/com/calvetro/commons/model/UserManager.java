package com.calvetro.commons.model;

import com.calvetro.utils.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.apache.commons.net.ftp.FTPClient;

/**
 * The pipeline account of the preferences (ssh_host, ssh_user, ssh_password): its local module
 * folders, its folders on the server, and the listeners told when it changes.
 */
public class UserManager {

	private static final String MODULE_ID = "pipelines";
	private static final int FTP_PORT = 21;

	private static final UserManager DEFAULT = new UserManager();

	private final List<UserNotifyListener> listeners = new ArrayList<>();
	private Boolean isChRooted;

	public static UserManager getDefault() {
		return DEFAULT;
	}

	public void addUserNotiferList(UserNotifyListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeUserNotiferList(UserNotifyListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Called once the account settings have been saved: forgets the chroot state, creates the
	 * remote folder layout (best effort) and tells every listener.
	 */
	public void userChanged() {
		synchronized (this) {
			isChRooted = null;
		}
		createRemoteFolders();

		List<UserNotifyListener> current;
		synchronized (listeners) {
			current = new ArrayList<>(listeners);
		}
		for (UserNotifyListener listener : current) {
			listener.userChanging();
		}
		for (UserNotifyListener listener : current) {
			listener.userChanged();
		}
	}

	/**
	 * Whether the FTP root is the user's home, found by logging in once per user; true when the
	 * server can't be reached.
	 */
	public synchronized boolean getIsChRooted() {
		if (isChRooted == null) {
			FTPClient client = null;
			try {
				client = login();
				isChRooted = "/".equals(client.printWorkingDirectory());
			} catch (IOException e) {
				isChRooted = true;
			} finally {
				disconnect(client);
			}
		}
		return isChRooted;
	}

	/**
	 * Creates .gpro, .gpro/&lt;moduleId&gt; and its track, log, lock, tmp, Projects and Pipelines
	 * folders, relative to the FTP login folder (the user's home). Failures, folders that exist
	 * already included, are ignored.
	 */
	private static void createRemoteFolders() {
		FTPClient client = null;
		try {
			client = login();
			String appFolder = ".gpro/" + MODULE_ID;
			for (String folder : new String[] { ".gpro", appFolder, appFolder + "/track", appFolder + "/logs",
					appFolder + "/lock", appFolder + "/tmp", appFolder + "/Projects", appFolder + "/Pipelines" }) {
				client.makeDirectory(folder);
			}
		} catch (IOException e) {
			// best effort: the scripts fail later if the folders are missing
		} finally {
			disconnect(client);
		}
	}

	private static FTPClient login() throws IOException {
		Preferences prefs = PreferenceManager.getInstance();
		return FTPManager.getClient(prefs.get("ssh_host", ""), FTP_PORT, prefs.get("ssh_user", ""),
				prefs.get("ssh_password", ""));
	}

	private static void disconnect(FTPClient client) {
		if (client != null && client.isConnected()) {
			try {
				client.disconnect();
			} catch (IOException e) {
			}
		}
	}

	/** FTP login on host:port: true on success, false on any failure. */
	public static boolean testConnection(String host, int port, String user, String password) {
		try {
			FTPManager.testConnection(host, port, user, password);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The user's home on the server: "/" + ssh_home_prefix + "/" + ssh_user, e.g. "/home/jdoe". */
	public static String getUserHomePath() {
		Preferences prefs = PreferenceManager.getInstance();
		String prefix = prefs.get("ssh_home_prefix", "home").replaceAll("^/+|/+$", "");
		return (prefix.isEmpty() ? "" : "/" + prefix) + "/" + prefs.get("ssh_user", "");
	}

	public static String getModuleId() {
		return MODULE_ID;
	}

	/** The local folder of the module and the current user: ~/.calvetro/&lt;moduleId&gt;/&lt;ssh_user&gt;. */
	public static File getModuleFolder() {
		File folder = new File(System.getProperty("user.home"),
				".calvetro/" + MODULE_ID + "/" + PreferenceManager.getInstance().get("ssh_user", ""));
		folder.mkdirs();
		return folder;
	}

	public static File getLogFolder() {
		return getModuleSubFolder("logs");
	}

	public static File getTrackFolder() {
		return getModuleSubFolder("track");
	}

	public static File getReportFolder() {
		return getModuleSubFolder("report");
	}

	private static File getModuleSubFolder(String name) {
		File folder = new File(getModuleFolder(), name);
		folder.mkdirs();
		return folder;
	}

	/** The user's application folder on the server: &lt;home&gt;/.gpro/&lt;moduleId&gt;. */
	public static String getRemoteAppUserFolder() {
		return getUserHomePath() + "/.gpro/" + MODULE_ID;
	}

	public static String getRemoteUserHistoryFile() {
		return getRemoteAppUserFolder() + "/hist.hist";
	}

	public static String getRemoteAppTrackFolder() {
		return getRemoteAppUserFolder() + "/track/";
	}

	public static String getRemoteAppLogFolder() {
		return getRemoteAppUserFolder() + "/logs/";
	}

	public static String getRemoteLockFolder() {
		return getRemoteAppUserFolder() + "/lock/";
	}

	public static String getRemoteTmpFolder() {
		return getRemoteAppUserFolder() + "/tmp/";
	}
}
