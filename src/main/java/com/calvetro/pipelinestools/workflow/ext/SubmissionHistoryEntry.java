/*
 * One submitted pipeline or job from the user's history, identified by its submission date in
 * epoch seconds and its task name. Its status, finish time and last-update time come from a
 * TrackInfo. updateTrack loads that TrackInfo from the track folder and attaches the log text read
 * from the log folder.
 */
package com.calvetro.pipelinestools.workflow.ext;

import com.calvetro.commons.model.UserManager;
import com.calvetro.pipelinestools.workflow.tracking.ExecStatus;
import com.calvetro.pipelinestools.workflow.tracking.ITrackerInfo;
import com.calvetro.pipelinestools.workflow.tracking.TrackInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class SubmissionHistoryEntry implements Comparable<SubmissionHistoryEntry> {

	/**
	 * The shared global logger, used here to warn about missing log files.
	 */
	static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
	public void setSubmissionHistory(SubmissionHistory value) {
		this.submissionHistory = value;
	}

	public SubmissionHistory getSubmissionHistory() {
		return submissionHistory;
	}

	public long getSubmissionDate() {
		return submissionDate;
	}

	public void setSumbissionDate(long value) {
		this.submissionDate = value;
	}

	public void setTaskName(String value) {
		this.taskName = value;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setScriptFilePath(String value) {
		this.scriptFilePath = value;
	}

	public String getScriptFilePath() {
		return scriptFilePath;
	}

	public void setScriptFolderPath(String value) {
		this.scriptFolderPath = value;
	}

	/**
	 * Converts separators to forward slashes, so "/data//run/../x" becomes "/data/x". Returns null
	 * if the path climbs above its root.
	 */
	public String getScriptFolderPath() {
		return FilenameUtils.normalize(scriptFolderPath, true);
	}

	public void setTaskType(String value) {
		// After trimming, "w" means Pipeline and any other value means Job. A null value throws.
		if (value.trim().equals("w")) {
			this.taskType = TaskType.Pipeline;
		} else {
			this.taskType = TaskType.Job;
		}
	}

	public TaskType getTaskType() {
		return taskType;
	}

	/**
	 * Copies the tracker's status into the field, so the last known status remains available.
	 * Before any tracker is loaded, it returns Unknown.
	 */
	public ExecStatus getStatus() {
		if (trackerInfo != null) {
			status = trackerInfo.getExecStatus();
		}
		return status;
	}

	public SubmissionHistoryEntry(long submissionDate, String taskName,
			String scriptFilePath, String scriptFolderPath, String scriptType,
			String softwareName, String taskID) {
		setScriptFilePath(scriptFilePath);
		setScriptFolderPath(scriptFolderPath);
		setTaskName(taskName);
		setSumbissionDate(submissionDate);
		setTaskType(scriptType);
		setSoftwareName(softwareName);
		setTaskID(taskID);

	}

	private void setTaskID(String taskID) {
		this.taskID = taskID;

	}

	private void setSoftwareName(String softwareName) {
		this.softWareName = softwareName;
	}

	/**
	 * Starts true, so a freshly read entry downloads its files on the first update.
	 */
	private boolean isOpenForUpadate = true;
	private SubmissionHistory submissionHistory;
	private long submissionDate;
	private String scriptFilePath;
	private String scriptFolderPath;
	String softWareName;
	private String taskID;
	private String taskName;
	/**
	 * transient keeps the loaded tracking out of Java serialization.
	 */
	private transient TrackInfo trackerInfo;

	private ExecStatus status = ExecStatus.Unknown;

	public static enum TaskType {
		Pipeline, Job
	};

	private TaskType taskType;

	public boolean getIsOpenForUpate() {
		return isOpenForUpadate;
	}

	public void setIsOpenForUpadate(boolean isOpenForUpadate) {
		this.isOpenForUpadate = isOpenForUpadate;
	}

	private void setTrackerInfo(TrackInfo tInfo) {
		trackerInfo = tInfo;
	}

	public TrackInfo getTrackInfo() {
		return trackerInfo;
	}

	@Override
	public int hashCode() {
		return (int) (submissionDate * 10 + taskName.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		SubmissionHistoryEntry e2 = (SubmissionHistoryEntry) obj;
		if(e2==null)
		{
			return false;
		}
		if (submissionDate == e2.submissionDate
				&& taskName.equals(e2.taskName)) {
			return true;
		}
		return false;
	}

	public String getSubmissionTime() {
		// submissionDate is in seconds and is multiplied by 1000 for Date. The output has two
		// spaces between date and time.
		return new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss")
				.format(new Date(submissionDate * 1000L));
	}

	/**
	 * Loads tracking on demand. A stop time of -1 means the task is not finished and gives an
	 * empty string.
	 */
	public String getFinishTime() {
		long finishTime = -1;
		if (trackerInfo == null) {
			updateTrack();
		}
		if (trackerInfo != null) {
			finishTime = trackerInfo.getStopTime();
		}
		if (finishTime == -1) {
			return "";
		}
		return new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss")
				.format(new Date(finishTime * 1000L));
	}

	/**
	 * Reads the track file "<taskName>_<date>.track", for example "Align_100.track". For a
	 * pipeline, logs are read from the folder "Align_100" as "<name>_log", one per TrackInfo. For
	 * a job, the log is the single file "Align_100.log". A missing log keeps its default message.
	 */
	public void updateTrack() {
		if (getTaskName() == "Tophat779") {
			System.out.println("Tophat779");
		}

		// Caches the status from the previous tracker before it is replaced.
		getStatus();
		File trackFolderPath = UserManager.getTrackFolder();
		String trackFileName = taskName + "_" + submissionDate + ".track";
		String logFileName = taskName + "_" + submissionDate + ".log";

		File trackFile = new File(trackFolderPath, trackFileName);
		TrackInfo tInfo = TrackInfo.loadFromFile_nested(trackFile);
		setTrackerInfo(tInfo);
		if (getTaskType() != TaskType.Job) {
			String trackFolderName = getTaskName() + "_" + getSubmissionDate();
			String logMsg = "No log could be found.";
			File logFolder = new File(UserManager.getLogFolder(),
					trackFolderName);
			// The top-level log is named after the tracker's task name, not this entry's taskName.
			File logFile = new File(logFolder, tInfo.getTaskName() + "_log");
			try (FileReader rd = new FileReader(logFile)) {
				logMsg = IOUtils.toString(rd);
			} catch (FileNotFoundException e) {
				LOGGER.log(Level.WARNING, "Can not find log file " +logFile);
			} catch (IOException e) {
				LOGGER.log(Level.WARNING, "Can not find log file "+logFile );
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			tInfo.setLogMsg(logMsg);

			// Nested entries that are not TrackInfo still get the default message.
			for (ITrackerInfo info : tInfo.getTrackerInfoEntries()) {
				String sublogMsg = "No log could be found for this Job.";
				if (info instanceof TrackInfo) {
					File logFolder1 = new File(UserManager.getLogFolder(),
							trackFolderName);
					File logFile1 = new File(logFolder1, info.getTaskName()
							+ "_log");
					try (FileReader rd = new FileReader(logFile1)) {
						sublogMsg = IOUtils.toString(rd);
					} catch (FileNotFoundException e) {
						LOGGER.log(Level.WARNING, "Can not find log file " +logFile1);
					} catch (IOException e) {
						LOGGER.log(Level.WARNING, "Can not find log file "+logFile1 );
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				info.setLogMsg(sublogMsg);
			}
		} else {
			String logMsg = "No log could be found for this Job.";
			File logFile = new File(UserManager.getLogFolder(), logFileName);
			try (FileReader rd = new FileReader(logFile)) {
				logMsg = IOUtils.toString(rd);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			tInfo.setLogMsg(logMsg);
		}
	}
	
	@Override
	public int compareTo(SubmissionHistoryEntry o) {
	    return Long.compare(submissionDate, o.submissionDate);
	}
	
	

	/**
	 * Same pattern as getFinishTime: loads tracking on demand and returns an empty string for -1.
	 */
	public String getLastTimeUpdated() {
		long lastTime = -1;
		if (trackerInfo == null) {
			updateTrack();
		}
		if (trackerInfo != null) {
			lastTime = trackerInfo.getLastTimeUpdated();
		}
		if (lastTime == -1) {
			return "";
		}
		return new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss")
				.format(new Date(lastTime * 1000L));
	}

	public String getTaskID() {
		return taskID;
	}

	/**
	 * Requires trackerInfo to have been set by updateTrack first.
	 */
	public void setTest() {
		trackerInfo.setTest();

	}

	/**
	 * Unknown counts as not running. Each getStatus call re-reads the tracker.
	 */
	public boolean isNotRunning() {
		if (getStatus() == ExecStatus.Warning
				|| getStatus() == ExecStatus.Failed
				|| getStatus() == ExecStatus.Finished
				|| getStatus() == ExecStatus.Unknown
				|| getStatus() == ExecStatus.Canceled) {
			return true;
		}
		return false;
	}

	/**
	 * A run that ended with Warning counts as succeeded.
	 */
	public boolean isSucceed() {
		if (getStatus() == ExecStatus.Warning
				|| getStatus() == ExecStatus.Finished) {
			return true;
		}
		return false;
	}
	
	public boolean isRunning() {
		if (getStatus() == ExecStatus.Running) {
			return true;
		}
		return false;
	}

	public boolean isPaused() {
		if (getStatus() == ExecStatus.Paused) {
			return true;
		}
		return false;
	}

}
