/*
 * Feeds TrackingComposite a track file and a log written into the local track and log folders,
 * then reads back its three views: the per-file task table, the raw event list and the log text.
 * The track covers three files, one processed, one failed and one still processing, and ends the
 * job as failed.
 */
package com.calvetro.pipelinestools.workflow.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.commons.model.UserManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

class TrackingCompositeTest {

	@Test
	void showsTheTrackAsRawEventsAndFinishedFailedAndRunningTasksWithTheLog() throws Exception {
		// Each track line is a tab-separated record that starts with its time. The file name joins
		// the task name with the start time the entry is built from, 1000000020.
		Files.writeString(new File(UserManager.getTrackFolder(), "TrackedJob_1000000020.track").toPath(),
				"1000000020\tStarted\tFASTX_Stats\t4242\n1000000021\tProcessing\t/f/a.fq\n1000000022\tProcessed\t/f/a.fq\n"
				+ "1000000023\tProcessing\t/f/b.fq\n1000000024\tProcessingFail\t/f/b.fq\n1000000025\tProcessing\t/f/c.fq\n"
				+ "1000000026\tEnded\tFASTX_Stats\tFailed\tSee Log Errors\n");
		Files.writeString(new File(UserManager.getLogFolder(), "TrackedJob_1000000020.log").toPath(), "b.fq: read error\n");
		SubmissionHistoryEntry entry = new SubmissionHistoryEntry(1000000020, "TrackedJob", "/f/.FASTX_Stats_command", "/f", "j",
				"pipelines", "FASTX_Stats");
		entry.updateTrack();

		Shell shell = new Shell(Display.getDefault());
		TrackingComposite tracking = new TrackingComposite(shell, SWT.NONE);
		tracking.setEntry(entry);

		// Each task row is columns 1 and 3 joined, one row per file in the order the files first
		// appear in the track.
		assertEquals(List.of("[a.fq] Finished", "[b.fq] Failed", "[c.fq] Processing"),
				rows(tracking.taskTableViewer.getTable(), 1, 3));
		List<String> raw = rows(tracking.rawTrackViewer.getTable(), 1);
		assertEquals("Start Running : FASTX_Stats. With pid : 4242", raw.get(0));
		assertEquals("Failed to process: [b.fq]", raw.get(4));
		assertEquals("FASTX_Stats has Failed.See Log Errors", raw.get(raw.size() - 1));
		// Seven raw rows for seven track lines.
		assertEquals(7, raw.size());
		assertTrue(tracking.logText.getText().contains("b.fq: read error"));
		shell.dispose();
	}

	/**
	 * Joins the given columns of each row with single spaces; for example, columns 1 and 3 give
	 * "[a.fq] Finished".
	 */
	static List<String> rows(Table table, int... columns) {
		List<String> rows = new ArrayList<>();
		for (TableItem item : table.getItems()) {
			String row = "";
			for (int column : columns)
				row += (row.isEmpty() ? "" : " ") + item.getText(column);
			rows.add(row);
		}
		return rows;
	}
}
