/*
 * Tests the submission history against the server that StandIn starts. Two tests submit real
 * cutadapt runs behind the licence check, sync them and inspect the entries, the tracking
 * composite and the processes they leave. One test parses history and track files written straight
 * into the local module folders, and one deletes an entry from a worker thread while the UI thread
 * closes the refusal dialog. The last checks that a disposed view ignores a user change. Every
 * remote name starts with NAME, so removeRemoteRuns can clear this class's runs before and after
 * it.
 */
package com.calvetro.pipelinestools.workflow.ext;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.StandIn;
import com.calvetro.commons.model.UserManager;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.ext.SubmissionHistoryEntry.TaskType;
import com.calvetro.pipelinestools.workflow.tracking.ExecStatus;
import com.calvetro.shared.jobs.preprocessing.PreProcessingCUTADAPTJob;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SubmissionHistoryTest {

	static final String NAME = "SubmissionHistoryTest";

	@BeforeAll
	static void startServer() throws Exception {
		StandIn.start();
		// userChanged runs createRemoteFolders, so the .gpro/pipelines layout exists on the server
		// for the account in the preferences before any run is submitted.
		UserManager.getDefault().userChanged();
		// Clears what an earlier, interrupted pass of this class left on the server, so stale
		// history lines cannot match the names the tests look up.
		removeRemoteRuns();
	}

	@AfterAll
	static void removeRemoteRuns() throws Exception {
		// This removes the test folder in the home, every entry under the .gpro/pipelines
		// subfolders that starts with NAME, and lock files containing "_" + NAME. The sed drops
		// hist.hist lines containing ";" + NAME, because the task name is the second ';'-separated
		// field of a history line. The .gpro paths are relative, like the ones createRemoteFolders
		// makes from the login folder.
		StandIn.run("rm -rf $HOME/" + NAME + " .gpro/pipelines/*/" + NAME + "* .gpro/pipelines/lock/*_" + NAME
				+ "*; sed -i '/;" + NAME + "/d' .gpro/pipelines/hist.hist");
	}


	/** Two runs of the cutadapt job behind the licence check, one of them on a file that is not there, then deleted. */
	@Test
	void refreshShowsAFinishedRunWithItsTasksAndLogAndAFailedRunUntilDeleted() throws Exception {
		// Writes one FASTQ record with a 70-base read: 15 × "ACGT" is 60 bases, and the 10-base
		// adapter AGATCGGAAG that cutadapt(...) sets follows them. The 70 'I' characters are its
		// qualities, one per base, and the Java "\\n" reaches printf as \n.
		StandIn.run("mkdir -p " + NAME + " && printf '@r1\\n" + "ACGT".repeat(15) + "AGATCGGAAG\\n+\\n" + "I".repeat(70) + "\\n' > " + NAME + "/reads.fastq");
		// "reads" names the file just written, so that run should finish; "missing" names no file,
		// so that run should fail.
		for (String reads : new String[] { "reads", "missing" })
			StandIn.runBehindLicenceCheck(cutadapt(reads));

		SubmissionHistory history = new SubmissionHistory();
		SubmissionHistoryHelper.sync(history);

		// The map is keyed by task name, which cutadapt(...) sets to NAME + reads through
		// INPUT_CUSTOM_JOB_NAME.
		Map<String, SubmissionHistoryEntry> entries = entries(history);
		SubmissionHistoryEntry finished = entries.get(NAME + "reads");
		assertEquals(TaskType.Job, finished.getTaskType());
		// The script folder is the job's output folder "/" + NAME taken under the server home,
		// plus a subfolder named after the job.
		assertEquals(StandIn.HOME + "/" + NAME + "/" + NAME + "reads", finished.getScriptFolderPath());
		assertEquals(ExecStatus.Finished, finished.getStatus());
		assertEquals(ExecStatus.Failed, entries.get(NAME + "missing").getStatus());
		Shell shell = new Shell(Display.getDefault());
		TrackingComposite tracking = new TrackingComposite(shell, SWT.NONE);
		tracking.setEntry(finished);
		assertEquals(List.of("[reads.fastq] Finished"), TrackingCompositeTest.rows(tracking.taskTableViewer.getTable(), 1, 3));
		// The log names the full server path of this run's input, so it comes from this run; the
		// message argument prints the whole log if the assertion fails.
		assertTrue(tracking.logText.getText().contains("Processing : " + StandIn.HOME + "/" + NAME + "/reads.fastq"), tracking.logText.getText());
		shell.dispose();

		// the command Delete builds (deleteEntry), behind the check: the next refreshes do not bring the run back
		StandIn.runBehindLicenceCheck(() -> history.delete(entries.get(NAME + "missing")));
		SubmissionHistoryHelper.sync(history);
		SubmissionHistoryHelper.sync(history);
		// entries(history) rebuilds the map from the current list; the older `entries` map would
		// still hold the deleted run.
		assertFalse(entries(history).containsKey(NAME + "missing"));
	}

	/** Cancel of a run still going (its input a pipe that nothing writes), with the command stopEntry builds, behind the check. */
	@Test
	void cancelEndsARunningRunsProcessesAndRefreshShowsItCanceled() throws Exception {
		// Opening a FIFO for reading blocks until a writer appears, and none ever does, so the
		// cutadapt process stays alive until it is cancelled.
		StandIn.run("mkdir -p " + NAME + " && mkfifo " + NAME + "/waiting.fastq");
		StandIn.runBehindLicenceCheck(cutadapt("waiting"), true);
		SubmissionHistory history = new SubmissionHistory();
		// The loop ends only once the entry is listed and its status is no longer Unknown; it sets
		// no time limit.
		do
			SubmissionHistoryHelper.sync(history);
		while (!entries(history).containsKey(NAME + "waiting") || entries(history).get(NAME + "waiting").getStatus() == ExecStatus.Unknown);
		SubmissionHistoryEntry entry = entries(history).get(NAME + "waiting");
		assertEquals(ExecStatus.Running, entry.getStatus());
		// grep -l prints each /proc/<pid>/cmdline file that holds the job name, and -s hides files
		// of processes that exit during the scan. "[w]aiting" still matches "waiting", but not
		// grep's own command line, which holds the literal brackets.
		String processes = "grep -ls '" + NAME + "[w]aiting' /proc/[0-9]*/cmdline";
		assertFalse(StandIn.run(processes).isEmpty());

		StandIn.runBehindLicenceCheck(() -> history.stop(entry));

		// An empty grep output means no process with the job name outlived the cancel.
		assertEquals("", StandIn.run(processes));
		SubmissionHistoryHelper.sync(history);
		// entry was fetched before the sync, so this checks that sync updates the existing entry
		// objects rather than replacing them.
		assertEquals(ExecStatus.Canceled, entry.getStatus());
	}

	/** The cutadapt job on the reads file of the test folder, named after it, run a second after the last. */
	static WorkflowJob cutadapt(String reads) throws Exception {
		Thread.sleep(1000); // the history keeps one entry a second
		WorkflowJob job = new PreProcessingCUTADAPTJob();
		// Paths are given relative to the server home: "/" + NAME + "/reads.fastq" shows up as
		// HOME/NAME/reads.fastq in the log checked above.
		job.setValue("INPUT_FILES", "/" + NAME + "/" + reads + ".fastq");
		job.setValue("INPUT_3_ADAPTERS", "AGATCGGAAG");
		job.setValue("INPUT_OUTPUT_FOLDER", "/" + NAME);
		job.setValue("INPUT_CUSTOM_JOB_NAME", NAME + reads);
		return job;
	}

	@Test
	void readsEachTypeAndStatusFromTheHistoryFileAndTheTrackFiles() throws Exception {
		// Fields of a history line: submission second;task name;script path;folder;type
		// letter;module;task id. 'j' reads as Job and 'w' as Pipeline. The blank line must be
		// skipped, and HistOld's line lacks the task id field.
		write(new File(UserManager.getModuleFolder(), SubmissionHistoryHelper.HISTORY_FILE_NAME),
				"1000000001;HistJobOk;/f/.bwa_command;/f;j;pipelines;bwa\n"
				+ "1000000002;HistJobFailed;/f/.bwa_command;/f;j;pipelines;bwa\n"
				+ "1000000003;HistPipeline;/f/.HistPipeline_command;/f;w;pipelines;TrimAndMap\n\n"
				+ "1000000004;HistOld;/f/.bwa_command;/f;j;pipelines\n");
		// Track lines are tab-separated: second, Started or Ended, task name, then further fields.
		// An Ended line with no status counts as Finished, and "Failed" plus a message gives the
		// end message "bwa has Failed.bad input".
		writeTrack("HistJobOk_1000000001", "1000000001\tStarted\tbwa\t11\n1000000009\tEnded\tbwa\n");
		writeTrack("HistJobFailed_1000000002", "1000000002\tStarted\tbwa\t12\n1000000009\tEnded\tbwa\tFailed\tbad input\n");
		// The pipeline itself has only a Started line, so it stays Running and open for update,
		// while its CUTADAPT step has ended Finished.
		writeTrack("HistPipeline_1000000003", "1000000003\tStarted\tHistPipeline\t13\n1000000004\tStarted\tCUTADAPT\n"
				+ "1000000005\tEnded\tCUTADAPT\tFinished\n");

		SubmissionHistory history = new SubmissionHistory();
		// No sync happens here, so the test relies on updateEntries reading the files just written
		// into the local folders.
		history.updateEntries();

		Map<String, SubmissionHistoryEntry> entries = entries(history);
		assertEquals(ExecStatus.Finished, entries.get("HistJobOk").getStatus());
		assertTrue(entries.get("HistJobOk").isSucceed());
		assertFalse(entries.get("HistJobOk").getIsOpenForUpate(), "a finished run is not fetched again");
		assertEquals(ExecStatus.Failed, entries.get("HistJobFailed").getStatus());
		assertEquals("bwa has Failed.bad input", entries.get("HistJobFailed").getTrackInfo().getEndLogMsg());
		SubmissionHistoryEntry pipeline = entries.get("HistPipeline");
		assertEquals(TaskType.Pipeline, pipeline.getTaskType());
		assertEquals("TrimAndMap", pipeline.getTaskID());
		assertEquals(ExecStatus.Running, pipeline.getStatus());
		assertEquals(ExecStatus.Finished, pipeline.getTrackInfo().getSubInfoByTaskName("CUTADAPT").getExecStatus());
		assertTrue(pipeline.getIsOpenForUpate());
		assertEquals("", entries.get("HistOld").getTaskID());
		// HistOld has no track file, so its status stays Unknown.
		assertEquals(ExecStatus.Unknown, entries.get("HistOld").getStatus());
	}

	/** As from the view's Delete: the remote removal ends at the licence refusal, the local files go. */
	@Test
	void deletingAnEntryOffTheUiThreadRemovesItsLocalFiles() throws Exception {
		SubmissionHistory history = new SubmissionHistory();
		// The entry goes straight into the list; no history file line is written for it.
		SubmissionHistoryEntry entry = new SubmissionHistoryEntry(1000000007, "HistDeleted", "/f/.bwa_command", "/f", "j", "pipelines", "bwa");
		history.getSubmissionHistoryEntries().add(entry);
		File track = writeTrack("HistDeleted_1000000007", "1000000007\tStarted\tbwa\t17\n");
		File log = write(new File(UserManager.getLogFolder(), "HistDeleted_1000000007.log"), "log\n");

		Display display = Display.getDefault();
		boolean[] refused = { false };
		// delete runs off the UI thread so that this thread stays free to dispatch the licence
		// dialog it opens.
		Thread worker = new Thread(() -> history.delete(entry));
		worker.start();
		// While the worker lives, the runnable re-arms itself every 50 ms, closing any shell
		// titled "License expired" and recording that one appeared.
		Runnable closeRefusal = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if ("License expired".equals(shell.getText())) {
						refused[0] = true;
						shell.close();
					}
				}
				if (worker.isAlive())
					display.timerExec(50, this);
			}
		};
		display.timerExec(50, closeRefusal);
		// Pumps SWT events until the worker ends; display.sleep waits for the next event, and the
		// timer runs wake it.
		while (worker.isAlive()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// A negative delay cancels the pending timer run of closeRefusal.
		display.timerExec(-1, closeRefusal);

		assertTrue(refused[0]);
		assertFalse(track.exists());
		assertFalse(log.exists());
		assertTrue(history.getSubmissionHistoryEntries().isEmpty());
		// The entry must also be gone from the local hist.store file.
		assertFalse(Files.readString(new File(UserManager.getModuleFolder(), "hist.store").toPath()).contains("HistDeleted"));
	}

	/** A closed view no longer hears of a user change: nothing touches its disposed table. */
	@Test
	void aClosedViewIgnoresALaterUserChange() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// Hands fresh managers to the view; every method not named here, getToolBarManager
		// included, gets a ToolBarManager.
		IActionBars bars = proxy(IActionBars.class, method -> switch (method) {
			case "getStatusLineManager" -> new StatusLineManager();
			case "getMenuManager" -> new MenuManager();
			default -> new ToolBarManager();
		});
		SubmissionHistoryView view = new SubmissionHistoryView();
		// The site answers getShell and getActionBars; every other method gets a page proxy whose
		// methods all return null.
		view.init(proxy(IViewSite.class, method -> switch (method) {
			case "getShell" -> shell;
			case "getActionBars" -> bars;
			default -> proxy(IWorkbenchPage.class, name -> null);
		}));
		view.createPartControl(shell);
		view.dispose();
		shell.dispose();

		// If the disposed view were still registered, its listener would reach the disposed table
		// during this call or in the queued UI work drained below.
		UserManager.getDefault().userChanged();
		assertDoesNotThrow(() -> {
			while (display.readAndDispatch()) {
			}
		});
	}

	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, Function<String, Object> answer) {
		// Each call is answered by method name alone, with the arguments ignored; a method
		// returning a primitive would fail on a null answer.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> answer.apply(method.getName()));
	}

	/**
	 * For duplicate task names, the later entry in the list wins.
	 */
	static Map<String, SubmissionHistoryEntry> entries(SubmissionHistory history) {
		Map<String, SubmissionHistoryEntry> entries = new HashMap<>();
		for (SubmissionHistoryEntry entry : history.getSubmissionHistoryEntries())
			entries.put(entry.getTaskName(), entry);
		return entries;
	}

	static File writeTrack(String name, String events) throws Exception {
		return write(new File(UserManager.getTrackFolder(), name + ".track"), events);
	}

	static File write(File file, String text) throws Exception {
		Files.writeString(file.toPath(), text);
		return file;
	}
}
