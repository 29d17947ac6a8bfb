package com.calvetro.pipelinestools.workflow.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.StandIn;
import com.calvetro.commons.model.UserManager;
import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.pipelinestools.workflow.Tracking;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.ext.SubmissionHistoryEntry.TaskType;
import com.calvetro.pipelinestools.workflow.tracking.ExecStatus;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxStatisticsJob;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SubmissionHistoryTest {

	static final String NAME = "SubmissionHistoryTest";

	@BeforeAll
	static void startServer() throws Exception {
		StandIn.start();
		UserManager.getDefault().userChanged();
		removeRemoteRuns();
	}

	@AfterAll
	static void removeRemoteRuns() throws Exception {
		StandIn.run("rm -rf $HOME/" + NAME + " .gpro/pipelines/track/" + NAME + "_* .gpro/pipelines/logs/" + NAME
				+ "_* .gpro/pipelines/lock/*_" + NAME + "_*; sed -i '/;" + NAME + ";/d' .gpro/pipelines/hist.hist");
	}


	/** The job's script as WorkflowJob.runJob hands it to PipelineExecutor ("before", then the script). */
	@Test
	void refreshListsTheRunAJobScriptMadeOnTheServerWithItsLogAndTrack() throws Exception {
		WorkflowJob job = new FastxtoolkitFastxStatisticsJob();
		job.setValue("INPUT_OUTPUT_FOLDER", "/");
		job.setValue("INPUT_CUSTOM_JOB_NAME", NAME);
		job.setValue("INPUT_FASTA_FILE", "/" + NAME + "/reads.fq");
		String command = job.getJobCommand();
		assertNotNull(command, job.getFirstErrorMsg());
		String folder = job.getValue("JOB_OUTPUT_FOLDER");
		String logFile = PipelineUtils.sanitizeFilePathWithTelda(folder + "/" + job.getJobDescID() + "_log");
		String before = "export USER_HOME=$HOME\n" + job.getVariable("INPUT_OUTPUT_FOLDER").getBashVarDecleration()
				+ job.getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration() + "mkdir " + job.getVariable("JOB_OUTPUT_FOLDER").$() + "\n";
		StandIn.run(before + Tracking.submitEntry(PipelineUtils.sanitizeFilePathWithTelda(folder + "/." + job.getJobDescID() + "_command"),
				job.getVariable("JOB_OUTPUT_FOLDER").$(), "j", NAME, UserManager.getModuleId(), job.getJobDescID())
				+ Tracking.trackStart(job.getJobID()) + "( " + command + " \n) &> " + logFile + "\n" + Tracking.cacheLog(logFile, NAME));

		SubmissionHistory history = new SubmissionHistory();
		SubmissionHistoryHelper.sync(history);

		SubmissionHistoryEntry entry = entries(history).get(NAME);
		assertEquals(TaskType.Job, entry.getTaskType());
		assertEquals("FASTX_Stats", entry.getTaskID());
		assertEquals(StandIn.HOME + "/" + NAME, entry.getScriptFolderPath());
		// trackHelper.sh (its logEvent writes the end) is not on the stand-in: the run stays Running
		assertEquals(ExecStatus.Running, entry.getStatus());
		assertEquals("FASTX_Stats", entry.getTrackInfo().getTaskName());
		assertTrue(entry.getTrackInfo().getLogMsg().contains("FASTX_Stats_oa"), entry.getTrackInfo().getLogMsg());
	}

	@Test
	void readsEachTypeAndStatusFromTheHistoryFileAndTheTrackFiles() throws Exception {
		write(new File(UserManager.getModuleFolder(), SubmissionHistoryHelper.HISTORY_FILE_NAME),
				"1000000001;HistJobOk;/f/.bwa_command;/f;j;pipelines;bwa\n"
				+ "1000000002;HistJobFailed;/f/.bwa_command;/f;j;pipelines;bwa\n"
				+ "1000000003;HistPipeline;/f/.HistPipeline_command;/f;w;pipelines;TrimAndMap\n\n"
				+ "1000000004;HistOld;/f/.bwa_command;/f;j;pipelines\n");
		writeTrack("HistJobOk_1000000001", "1000000001\tStarted\tbwa\t11\n1000000009\tEnded\tbwa\n");
		writeTrack("HistJobFailed_1000000002", "1000000002\tStarted\tbwa\t12\n1000000009\tEnded\tbwa\tFailed\tbad input\n");
		writeTrack("HistPipeline_1000000003", "1000000003\tStarted\tHistPipeline\t13\n1000000004\tStarted\tCUTADAPT\n"
				+ "1000000005\tEnded\tCUTADAPT\tFinished\n");

		SubmissionHistory history = new SubmissionHistory();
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
		assertEquals(ExecStatus.Unknown, entries.get("HistOld").getStatus());
	}

	/** As from the view's Delete: the remote removal ends at the licence refusal, the local files go. */
	@Test
	void deletingAnEntryOffTheUiThreadRemovesItsLocalFiles() throws Exception {
		SubmissionHistory history = new SubmissionHistory();
		SubmissionHistoryEntry entry = new SubmissionHistoryEntry(1000000007, "HistDeleted", "/f/.bwa_command", "/f", "j", "pipelines", "bwa");
		history.getSubmissionHistoryEntries().add(entry);
		File track = writeTrack("HistDeleted_1000000007", "1000000007\tStarted\tbwa\t17\n");
		File log = write(new File(UserManager.getLogFolder(), "HistDeleted_1000000007.log"), "log\n");

		Display display = Display.getDefault();
		boolean[] refused = { false };
		Thread worker = new Thread(() -> history.delete(entry));
		worker.start();
		display.timerExec(50, new Runnable() {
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
		});
		while (worker.isAlive()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		assertTrue(refused[0]);
		assertFalse(track.exists());
		assertFalse(log.exists());
		assertTrue(history.getSubmissionHistoryEntries().isEmpty());
		assertFalse(Files.readString(new File(UserManager.getModuleFolder(), "hist.store").toPath()).contains("HistDeleted"));
	}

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
