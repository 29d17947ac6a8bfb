/*
 * Keeps the current user's submission history. It reads a semicolon-separated history file from
 * the module folder into a set of SubmissionHistoryEntry objects ordered by submission date. For
 * entries still open for update, it downloads fresh log and track files and reloads tracking.
 * Delete, pause, resume and stop are passed to SubmissionHistoryHelper, and deletions also rewrite
 * the history on disk.
 */
package com.calvetro.pipelinestools.workflow.ext;

import com.calvetro.commons.model.UserManager;
import com.calvetro.pipelinestools.workflow.tracking.ExecStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public class SubmissionHistory {

	/**
	 * Created lazily. A TreeSet orders and deduplicates by compareTo, which looks only at
	 * submissionDate, so two entries with the same date count as one.
	 */
	private Set<SubmissionHistoryEntry> submissionHistoryEntries;

	public Set<SubmissionHistoryEntry> getSubmissionHistoryEntries() {
		if (submissionHistoryEntries == null) {
			submissionHistoryEntries = new TreeSet<SubmissionHistoryEntry>();
		}
		return submissionHistoryEntries;
	}

	/**
	 * The set is not cleared, so a line whose date is already present is not added again. Entries
	 * that are no longer in the file stay in the set.
	 */
	public void updateEntries() {

		File currentUserPath = UserManager.getModuleFolder();

		File userHistFile = null;

		userHistFile = new File(currentUserPath, "/hist.hist");

		if (!userHistFile.exists()) {
			System.out.println("userHistFile does not exist " + userHistFile);
			return;
		}
		// Open the file
		getSubmissionHistoryEntries();
		try {
			BufferedReader br = new BufferedReader(new FileReader(userHistFile));

			try {
				String line;

				while ((line = br.readLine()) != null) {
					// process the line.
					line = line.trim();
					if (line.isEmpty()) {
						continue;
					}
					// Expected format is date;name;scriptFile;scriptFolder;type;software with an
					// optional seventh task ID. For example, "100;Align;run.sh;/data/run;w;bwa"
					// gives a Pipeline entry with an empty task ID. Fewer than six fields throws
					// ArrayIndexOutOfBoundsException, and a non-numeric date throws
					// NumberFormatException; neither is caught here.
					String[] tokens = line.split(";");
					int submitDateIndex = 0;
					int taskNameIndex = 1;
					int scriptFileIndex = 2;
					int scriptFolderIndex = 3;
					int taskTypeIndex = 4;
					int softwareNameIndex = 5;
					int taskIdIndex = 6;

					String submitDate = tokens[submitDateIndex];
					String taskName = tokens[taskNameIndex];
					String scriptFile = tokens[scriptFileIndex];
					String scriptFolder = tokens[scriptFolderIndex];
					String taskType = tokens[taskTypeIndex];
					String softwareName = tokens[softwareNameIndex];
					String taskID = "";
					if (taskIdIndex < tokens.length) {
						taskID = tokens[taskIdIndex];
					}
					SubmissionHistoryEntry entry = new SubmissionHistoryEntry(
							Long.parseLong(submitDate), taskName, scriptFile,
							scriptFolder, taskType, softwareName, taskID);

					submissionHistoryEntries.add(entry);

				}
				// Walks every entry in the set, including ones loaded by earlier calls.
				for (SubmissionHistoryEntry entry : submissionHistoryEntries) {
					if (entry.getIsOpenForUpate()) {
						// download update
						SubmissionHistoryHelper.downloadLogFile(entry);
						SubmissionHistoryHelper.downloadTrackFile(entry);
						entry.updateTrack();
					}
					// A finished entry whose status is known is closed, so later calls skip its
					// downloads. Unknown stays open and is retried.
					if (entry.isNotRunning()) {
						if (entry.getStatus() != ExecStatus.Unknown) {
							entry.setIsOpenForUpadate(false);
						}
					}

				}
				br.close();
			} catch (IOException e) {
				System.out.println(e);
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

	void setlastTimeUpdates(long remoteFileLastTimeModifed) {
		lastTimeSync = remoteFileLastTimeModifed;
	}

	long getLastTimeUpdated() {
		return lastTimeSync;
	}

	private long lastTimeSync;

	/**
	 * The helper runs first, then the entry is removed from memory, and then the remaining set is
	 * saved. TreeSet.remove matches by compareTo, which means by submission date.
	 */
	public void delete(SubmissionHistoryEntry entry) {

		SubmissionHistoryHelper.deleteEntry(entry);
		submissionHistoryEntries.remove(entry);
		SubmissionHistoryHelper.saveUserHistoryToDisk(this);

	}
	
	/**
	 * Only delegates. The entry's status changes once its tracking is reloaded.
	 */
	public void pasue(SubmissionHistoryEntry entry) {

		SubmissionHistoryHelper.pasueEntry(entry);

	}
	public void resume(SubmissionHistoryEntry entry) {

		SubmissionHistoryHelper.resumeEntry(entry);

	}
	public void stop(SubmissionHistoryEntry entry) {

		SubmissionHistoryHelper.stopEntry(entry);

	}

	public void delete(ArrayList<SubmissionHistoryEntry> entries) {

		SubmissionHistoryHelper.deleteEntry(entries);
		submissionHistoryEntries.removeAll(entries);
		SubmissionHistoryHelper.saveUserHistoryToDisk(this);

	}

}
