/*
 * Keeps a user's job and pipeline submission history in step with a remote FTP account and drives
 * remote job control. Connection settings come from the host, user and password preference keys.
 * If any of them is empty, every connecting method quietly gives up and returns null or nothing.
 * Some downloads open their own FTP client and disconnect it at the end, while downloadTrackFile
 * and viewReport share one cached session from getOpenSession. History is stored locally as
 * pretty-printed JSON in hist.store under the module folder. Pause, resume, stop and delete build
 * shell command text that PipelineExecutor sends for remote execution.
 */
package com.calvetro.pipelinestools.workflow.ext;

import com.calvetro.commons.model.FTPManager;
import com.calvetro.commons.model.UserManager;
import com.calvetro.pipelinestools.utils.PipelineExecutor;
import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.manager.WorkflowManager;
import com.calvetro.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.core.runtime.IProgressMonitor;

public class SubmissionHistoryHelper {
	/**
	 * Connect timeout passed to FTPClient.setConnectTimeout, in milliseconds: 300000 ms is five
	 * minutes.
	 */
	static int connectionTimeOut = 300000;
	/**
	 * Cached session shared by callers of getOpenSession; null means the next call must connect
	 * again.
	 */
	static FTPClient ftpClientOpenSession = null;

	/**
	 * Returns the cached session while it still answers a NOOP. Otherwise it builds a new one from
	 * the preferences and caches it, or returns null when a credential is missing or connecting
	 * fails.
	 */
	static FTPClient getOpenSession() {
		if (ftpClientOpenSession != null)
			try {

				if (ftpClientOpenSession.sendNoOp()) {
					return ftpClientOpenSession;

				} else {
					// A session that rejects the NOOP is disconnected here, and control falls
					// through to the reconnect below, which overwrites the cached reference.
					ftpClientOpenSession.disconnect();
				}

			} catch (IOException e) {
				e.printStackTrace();
				// An I/O error on the NOOP means the connection is gone, so the cache is cleared
				// before reconnecting.
				ftpClientOpenSession = null;

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		String user = PreferenceManager.getInstance().get("ssh_user", "");
		try {
			String host = PreferenceManager.getInstance().get("ssh_host", "");
			String password = PreferenceManager.getInstance().get("ssh_password", "");
			if (host.isEmpty() || user.isEmpty() || password.isEmpty()) {
				ftpClientOpenSession = null;
				return ftpClientOpenSession;

			}
			ftpClientOpenSession = FTPManager.getClient(host, FTP.DEFAULT_PORT, user, password);
			ftpClientOpenSession.setConnectTimeout(connectionTimeOut);
			// Passive mode makes the client open the data connections, which listings and
			// downloads need.
			ftpClientOpenSession.enterLocalPassiveMode();
		} catch (Exception ex) {
			ex.printStackTrace();
			ftpClientOpenSession = null;
		}

		return ftpClientOpenSession;
	}

	@Deprecated
	public static void sync() {
		String user = PreferenceManager.getInstance().get("ssh_user", "");
		File destination = UserManager.getModuleFolder();

		FTPClient ftpClient = null;
		try {
			String host = PreferenceManager.getInstance().get("ssh_host", "");
			String password = PreferenceManager.getInstance().get("ssh_password", "");
			if (host.isEmpty() || user.isEmpty() || password.isEmpty()) {
				ftpClient = null;
				return;
			}
			ftpClient = FTPManager.getClient(host, FTP.DEFAULT_PORT, user, password);
			ftpClient.setConnectTimeout(connectionTimeOut);
			ftpClient.enterLocalPassiveMode();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		FTPFile remoteFiles = new FTPFile();
		remoteFiles.setName("/.gpro/");
		remoteFiles.setType(FTPFile.DIRECTORY_TYPE);

		try {
			FTPManager.downloadFolder(ftpClient, destination.getAbsolutePath(), remoteFiles);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			ftpClient.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Refreshes the local history file from the server over a one-off client. updateEntries runs
	 * after the disconnect whether or not a download happened.
	 */
	public static void sync(SubmissionHistory subHistory) {
		String user = PreferenceManager.getInstance().get("ssh_user", "");

		FTPClient ftpClient = null;
		try {
			String host = PreferenceManager.getInstance().get("ssh_host", "");
			String password = PreferenceManager.getInstance().get("ssh_password", "");
			if (host.isEmpty() || user.isEmpty() || password.isEmpty()) {
				ftpClient = null;
				return;
			}
			ftpClient = FTPManager.getClient(host, FTP.DEFAULT_PORT, user, password);
			ftpClient.setConnectTimeout(connectionTimeOut);
			ftpClient.enterLocalPassiveMode();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		downloadHistFile(ftpClient, subHistory);

		try {
			ftpClient.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		subHistory.updateEntries();
	}

	/**
	 * Finds the remote history file's timestamp by listing the remote app user folder. If the file
	 * is found, it downloads it into the module folder and records that timestamp on the history.
	 * Returns true whenever a download was attempted, even if the transfer itself threw, and false
	 * when the file was not listed or the listing failed.
	 */
	static boolean downloadHistFile(FTPClient ftpClient, SubmissionHistory subHistory) {
		File destination = UserManager.getModuleFolder();

		File localHistFile = new File(destination + "/" + HISTORY_FILE_NAME);
		boolean download = false;
		long remoteFileLastTimeModifed = 0;

		if (!localHistFile.exists())
			download = true;

		FTPFile remoteFiles = new FTPFile();

		String remoteHistFile = ftpPath(UserManager.getRemoteUserHistoryFile());
		remoteFiles.setName(remoteHistFile);
		remoteFiles.setType(FTPFile.FILE_TYPE);

		try {
			// This changes the client's working directory, so later relative operations on the
			// same client start from here.
			ftpClient.changeWorkingDirectory(ftpPath(UserManager.getRemoteAppUserFolder()));
			for (FTPFile file : ftpClient.listFiles()) {
				if (file.getName().equals(HISTORY_FILE_NAME)) {
					// Only an entry whose name equals HISTORY_FILE_NAME sets the timestamp. If
					// none matches it stays 0, which the check below treats as not found.
					remoteFileLastTimeModifed = file.getTimestamp().getTimeInMillis();

				}
			}
			System.out.println("Time " + remoteFileLastTimeModifed + "   " + subHistory.getLastTimeUpdated());

			// From here on, whether to download depends only on the remote listing.
			download = true;
			// no remote history file found: nothing to download
			if (remoteFileLastTimeModifed == 0) {
				download = false;
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (download) {

			try {
				System.out.println("Downloading History File " + destination.getAbsolutePath() + " " + remoteFiles.getName() + " "
						+ remoteHistFile);
				FTPManager.downloadFile(ftpClient, destination.getAbsolutePath(), remoteFiles);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Saves the remote modification time from the listing on the history, so it can be
			// compared with later listings.
			subHistory.setlastTimeUpdates(remoteFileLastTimeModifed);
			return true;
		}
		return false;
	}

	/**
	 * Every remote path passes through PipelineUtils.sanitizeFTPFilePath before it is used in
	 * STAT, directory changes or downloads.
	 */
	private static String ftpPath(String remotePath) {
		return PipelineUtils.sanitizeFTPFilePath(remotePath);
	}

	/**
	 * Fetches the log output for one entry over a client opened and disconnected within the call:
	 * a single log file for a Job, or the main log plus per-step logs for a pipeline.
	 */
	static void downloadLogFile(SubmissionHistoryEntry entry) {
		String user = PreferenceManager.getInstance().get("ssh_user", "");

		FTPClient ftpClient = null;
		try {
			String host = PreferenceManager.getInstance().get("ssh_host", "");
			String password = PreferenceManager.getInstance().get("ssh_password", "");
			if (host.isEmpty() || user.isEmpty() || password.isEmpty()) {
				ftpClient = null;
				return;
			}
			ftpClient = FTPManager.getClient(host, FTP.DEFAULT_PORT, user, password);
			ftpClient.setConnectTimeout(connectionTimeOut);
			ftpClient.enterLocalPassiveMode();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (entry.getTaskType() == SubmissionHistoryEntry.TaskType.Job) {

			try {
				String remoteFileName = entry.getScriptFolderPath() + "/" + entry.getTaskID() + "_log";
				remoteFileName = PipelineUtils.sanitizeFTPFilePath(remoteFileName);
				// FTP STAT on a path returns the server's reply text. The file counts as present
				// only when that text contains the expected file name.
				String status = ftpClient.getStatus(remoteFileName);
				boolean skipDown = false;

				if (!status.contains(entry.getTaskID() + "_log")) {
					// Fallback location is the app log folder, using task name and submission
					// date; for example, task align with date 20 gives align_20.log.
					remoteFileName = ftpPath((UserManager.getRemoteAppLogFolder() + entry.getTaskName() + "_" + entry.getSubmissionDate()
							+ ".log"));
					status = ftpClient.getStatus(remoteFileName);
					if (!status.contains(entry.getTaskName() + "_" + entry.getSubmissionDate() + ".log")) {

						skipDown = true;

					}
				}
				if (!skipDown) {
					String fileName = UserManager.getLogFolder() + "/" + entry.getTaskName() + "_" + entry.getSubmissionDate() + ".log";
					File destination = UserManager.getLogFolder();
					FTPFile remoteFiles = new FTPFile();
					remoteFiles.setName(remoteFileName);
					remoteFiles.setType(FTPFile.FILE_TYPE);

					FTPManager.downloadFile(ftpClient, destination.getAbsolutePath(), remoteFiles);
					// A file fetched from the first location arrives named after the task ID.
					// Renaming it to fileName gives both sources the same local name, based on
					// task name and date.
					File localFile = new File(UserManager.getLogFolder() + "/" + entry.getTaskID() + "_log");
					if (localFile.exists()) {
						localFile.renameTo(new File(fileName));
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else {
			File logFolder = UserManager.getLogFolder();

			// Each pipeline run gets its own local folder, named task name, underscore, submission
			// date. mkdir creates only the last level, so the log folder itself must already
			// exist.
			File projectLogFoler = new File(logFolder + "/" + entry.getTaskName() + "_" + entry.getSubmissionDate());
			if (!projectLogFoler.exists())
				projectLogFoler.mkdir();
			String workflowFolder = entry.getScriptFolderPath();
			workflowFolder = PipelineUtils.sanitizeFTPFilePath(workflowFolder);

			String remoteMainLogName = workflowFolder + "/" + entry.getTaskName() + "_log";
			try {

				FTPFile remoteFile = new FTPFile();
				remoteFile.setName(remoteMainLogName);
				String status = ftpClient.getStatus(remoteMainLogName);
				// The main pipeline log is fetched only when the STAT reply mentions its name.
				if (status.contains(entry.getTaskName() + "_log")) {

					FTPManager.downloadFile(ftpClient, projectLogFoler.getAbsolutePath(), remoteFile);
				}

			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Step logs sit one level below workflowFolder/taskName. Each subdirectory is entered
			// and every file ending in _log is downloaded; deeper levels are not searched.
			workflowFolder = workflowFolder + "/" + entry.getTaskName();

			ArrayList<String> logsFiles = new ArrayList<String>();
			try {
				ftpClient.changeWorkingDirectory(workflowFolder);
				for (FTPFile file : ftpClient.listFiles()) {
					if (file.isDirectory()) {
						// Absolute paths are used for each change of directory, so entering one
						// subdirectory does not affect the next.
						ftpClient.changeWorkingDirectory(workflowFolder + "/" + file.getName());

						for (FTPFile infile : ftpClient.listFiles()) {
							if (infile.getName().endsWith("_log")) {

								logsFiles.add(workflowFolder + "/" + file.getName() + "/" + infile.getName());

								FTPFile remoteFile = new FTPFile();
								remoteFile.setName(workflowFolder + "/" + file.getName() + "/" + infile.getName());
								remoteFile.setType(FTPFile.FILE_TYPE);

								System.out.println(" downloading Log " + remoteFile.getName());
								FTPManager.downloadFile(ftpClient, projectLogFoler.getAbsolutePath(), remoteFile);

							}
						}

					}
				}

			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		try {
			ftpClient.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Copies the run's .track file into the local track folder over the shared cached session,
	 * which is left open for later calls. Nothing is copied when no session is available or when
	 * STAT does not list the file.
	 */
	static void downloadTrackFile(SubmissionHistoryEntry entry) {
		FTPClient ftpClient = getOpenSession();

		System.out.println(" downloadTrackFile " + entry.getTaskName());

		if (ftpClient != null) {
			String remoteFileName = ftpPath((UserManager.getRemoteAppTrackFolder() + entry.getTaskName() + "_" + entry.getSubmissionDate()
					+ ".track"));
			FTPFile remoteFile = new FTPFile();
			remoteFile.setName(remoteFileName);
			remoteFile.setType(FTPFile.FILE_TYPE);
			String destination = UserManager.getTrackFolder().getAbsolutePath();
			try {
				String status = ftpClient.getStatus(remoteFileName);

				if (!status.contains(entry.getTaskName() + "_" + entry.getSubmissionDate() + ".track"))
					return;
				FTPManager.downloadFile(ftpClient, destination, remoteFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		System.out.println("Done downloadTrackFile " + entry.getTaskName());
	}

	/**
	 * Same as loadCurrentUserHistory(false), which keeps the cached FTP session.
	 */
	public static SubmissionHistory loadCurrentUserHistory() {
		return loadCurrentUserHistory(false);
	}

	/**
	 * Reads hist.store from the module folder and parses it as a SubmissionHistory. A missing,
	 * unreadable or empty file gives a fresh history whose entries are rebuilt by updateEntries.
	 * Passing true drops the cached session reference, so the next getOpenSession connects with
	 * the current preference values.
	 */
	public static SubmissionHistory loadCurrentUserHistory(boolean userChanged) {
		if (userChanged) {
			ftpClientOpenSession = null;

		}
		SubmissionHistory userHist = null;
		Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
		File userPath = UserManager.getModuleFolder();
		String histLocalStoreFile = "/hist.store";
		try {
			BufferedReader br = new BufferedReader(new FileReader((userPath + histLocalStoreFile)));

			String allFile = "";
			String line;
			while ((line = br.readLine()) != null) {
				// Lines are joined without separators, which still parses because JSON does not
				// depend on line breaks.
				allFile += line;
			}
			userHist = gson.fromJson(allFile, SubmissionHistory.class);
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (userHist == null) {
			userHist = new SubmissionHistory();
			userHist.updateEntries();
		}
		return userHist;
	}

	/**
	 * Writes the history as pretty JSON to the same hist.store path that loadCurrentUserHistory
	 * reads, replacing its contents. Returns false if writing fails.
	 */
	public static boolean saveUserHistoryToDisk(SubmissionHistory userHist) {
		Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
		File userPath = UserManager.getModuleFolder();
		String histLocalStoreFile = "/hist.store";
		try {
			BufferedWriter br = new BufferedWriter(new FileWriter((userPath + histLocalStoreFile)));
			br.write(gson.toJson(userHist));
			br.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;

	}

	/**
	 * Name of the history file, used both for the remote listing match and for the local copy in
	 * downloadHistFile.
	 */
	public static String HISTORY_FILE_NAME = "hist.hist";

	/**
	 * Unlike the other connecting methods, this one lets connection errors reach the caller. It
	 * returns null only when a credential preference is empty, and the caller owns the returned
	 * client and must disconnect it.
	 */
	public static FTPClient getFtpClient() throws Exception {
		String user = PreferenceManager.getInstance().get("ssh_user", "");

		FTPClient ftpClient = null;
		String host = PreferenceManager.getInstance().get("ssh_host", "");
		String password = PreferenceManager.getInstance().get("ssh_password", "");
		if (host.isEmpty() || user.isEmpty() || password.isEmpty()) {
			ftpClient = null;
			return null;
		}
		ftpClient = FTPManager.getClient(host, FTP.DEFAULT_PORT, user, password);
		ftpClient.setConnectTimeout(connectionTimeOut);
		ftpClient.enterLocalPassiveMode();

		return ftpClient;
	}

	/**
	 * Asks the remote job-control script to pause the entry's process, identified by script PID,
	 * submission date and task name. Errors are printed, not thrown.
	 */
	public static void pasueEntry(SubmissionHistoryEntry entry) {

		try {
			String cmd = "";
			// Every argument goes through shellQuote, so spaces or quote characters in a value
			// stay within one shell word.
			cmd = "/home/gpro/gpro_bin/gpro_JobControl.sh -a pause -pid " + shellQuote(entry.getTrackInfo().getScriptPID()) + " -s "
					+ shellQuote(entry.getSubmissionDate()) + " -n " + shellQuote(entry.getTaskName()) + " \n";
			System.out.println(cmd);
			PipelineExecutor.runCommandWithHTTP(cmd, "", "", ".temp_command");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void resumeEntry(SubmissionHistoryEntry entry) {
		try {
			String cmd = "";
			cmd = "/home/gpro/gpro_bin/gpro_JobControl.sh -a resume -pid " + shellQuote(entry.getTrackInfo().getScriptPID()) + " -s "
					+ shellQuote(entry.getSubmissionDate()) + " -n " + shellQuote(entry.getTaskName()) + " \n";
			System.out.println(cmd);
			PipelineExecutor.runCommandWithHTTP(cmd, "", "", ".temp_command");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stop sends the same shell-quoted arguments as pause and resume, plus the script file path
	 * and module id.
	 */
	public static void stopEntry(SubmissionHistoryEntry entry) {
		try {

			String cmd = "";
			cmd = "/home/gpro/gpro_bin/gpro_JobControl.sh -a stop -pid " + shellQuote(entry.getTrackInfo().getScriptPID()) + " -s "
					+ shellQuote(entry.getSubmissionDate()) + " -n " + shellQuote(entry.getTaskName()) + " -f "
					+ shellQuote(entry.getScriptFilePath()) + " -m " + shellQuote(UserManager.getModuleId()) + " \n";
			System.out.println(cmd);
			PipelineExecutor.runCommandWithHTTP(cmd, "", "", ".temp_command");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Wraps the text in single quotes and replaces each embedded quote with close-quote, escaped
	 * quote, reopen-quote, so it's becomes 'it'\''s'. A null value becomes the text null.
	 */
	private static String shellQuote(Object value) {
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	/**
	 * Removes the entries remotely in one batch command, then deletes their local track and log
	 * files.
	 */
	public static void deleteEntry(Collection<SubmissionHistoryEntry> entries) {

		String cmd = "";

		String varTaskIds = "varTaskIds";
		String varSubmissionDates = "varSubmissionDates";
		String varTaskNames = "varTaskNames";
		String varTaskTypes = "varTaskTypes";

		// Each entry appends exactly one element to each of the four arrays, so index i refers to
		// the same entry in all of them.
		for (SubmissionHistoryEntry entry : entries) {

			cmd += BashHelper.arrayAdd(varTaskIds, entry.getTaskID()) + "\n";

			cmd += BashHelper.arrayAdd(varSubmissionDates, entry.getSubmissionDate() + "") + "\n";
			cmd += BashHelper.arrayAdd(varTaskNames, entry.getTaskName()) + "\n";

			if (entry.getTaskType() == SubmissionHistoryEntry.TaskType.Pipeline) {
				// Pipelines get the -p flag in their slot, and jobs get an empty string so the
				// indexes stay aligned.
				cmd += BashHelper.arrayAdd(varTaskTypes, " -p ") + "\n";

			} else {
				cmd += BashHelper.arrayAdd(varTaskTypes, "") + "\n";

			}
		}
		// The loop is bounded by the length of the task-ID array. Each iteration issues one remove
		// call built from the i-th element of every array.
		cmd += BashHelper.forIndex(
				"i",
				"${#" + varTaskIds + "[@]}",
				"i++",
				"/home/gpro/gpro_bin/gpro_JobControl.sh -a remove    -t  ${" + varTaskIds + "[$i]} " + " -s  ${" + varSubmissionDates
						+ "[$i]} " + " -n  ${" + varTaskNames + "[$i]} " + "     ${" + varTaskTypes + "[$i]} " + " -m "
						+ UserManager.getModuleId() + " \n ");

		// The whole script is sent in a single remote call before any local cleanup starts.
		PipelineExecutor.runCommandWithHTTP(cmd, "", "", ".temp_command");

		for (SubmissionHistoryEntry entry : entries) {
			try {
				String trackFileName = UserManager.getTrackFolder() + "/" + entry.getTaskName() + "_" + entry.getSubmissionDate()
						+ ".track";
				File trackFile = new File(trackFileName);
				// Local cleanup uses the names that downloadTrackFile and downloadLogFile produce:
				// taskName_date.track, a taskName_date folder for pipelines, and taskName_date.log
				// for jobs.
				trackFile.delete();
				if (entry.getTaskType() == SubmissionHistoryEntry.TaskType.Pipeline) {
					WorkflowManager.getDefault().delete(entry.getTaskID(), entry.getTaskName());
					String logDirName = UserManager.getLogFolder() + "/" + entry.getTaskName() + "_" + entry.getSubmissionDate();

					File logDir = new File(logDirName);
					// If the log folder is missing, listFiles gives null. The resulting exception
					// ends this entry's cleanup, and the empty catch below moves on to the next
					// entry.
					for (File logFile : logDir.listFiles()) {
						logFile.delete();
					}
					logDir.delete();

				} else {
					String logFileName = UserManager.getLogFolder() + "/" + entry.getTaskName() + "_" + entry.getSubmissionDate() + ".log";

					File logFile = new File(logFileName);
					logFile.delete();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Single-entry form that wraps the entry in a list and reuses the batch delete.
	 */
	public static void deleteEntry(SubmissionHistoryEntry entry) {
		ArrayList<SubmissionHistoryEntry> enties = new ArrayList<SubmissionHistoryEntry>();
		enties.add(entry);
		deleteEntry(enties);
	}

	public static boolean viewReport(SubmissionHistoryEntry entry) {
		return viewReport(entry, null);
	}

	/**
	 * Downloads report.html from the entry's script folder into the local report folder over the
	 * shared session, if the remote file exists, and opens it in the desktop browser where
	 * supported. Returns whether the report was downloaded, or false on an IOException. The
	 * progress monitor, if given, is closed in the finally block.
	 */
	public static boolean viewReport(SubmissionHistoryEntry entry, IProgressMonitor statusProgressMoniter) {
		String reportFile = ftpPath(entry.getScriptFolderPath() + "/report.html");
		FTPClient ftpClient = getOpenSession();
		if (statusProgressMoniter != null)
			statusProgressMoniter.beginTask("View Report", IProgressMonitor.UNKNOWN);
		FTPFile remoteFile = new FTPFile();
		remoteFile.setName(reportFile);
		remoteFile.setType(FTPFile.FILE_TYPE);
		String destination = UserManager.getReportFolder().getAbsolutePath();
		try {
			boolean reportDownloaded = FTPManager.downloadFileIfExist(ftpClient, destination, remoteFile);
			if (reportDownloaded)
				if (Desktop.isDesktopSupported()) {
					Desktop.getDesktop().browse(new File(destination, "report.html").toURI());
				}
			return reportDownloaded;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (statusProgressMoniter != null)
				statusProgressMoniter.done();
		}
		return false;
	}

}
