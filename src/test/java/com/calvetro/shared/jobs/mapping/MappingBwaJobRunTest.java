package com.calvetro.shared.jobs.mapping;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.StandIn;
import com.calvetro.commons.model.UserManager;
import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.pipelinestools.workflow.Tracking;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.manager.JobsCatalog;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.utils.Constants;


import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Bwa job's script, built as WorkflowJob.runJob builds it, posted to the stand-in behind the
 * licence check. The stand-in has no helper.sh, so the per-library mapping loop (getaArrayCount)
 * does not run; the index build, the history line and the job log do.
 */
class MappingBwaJobRunTest {

	private static final String FOLDER = "MappingBwaJobRunTest";

	@BeforeAll
	static void setUp() throws Exception {
		StandIn.start();
		UserManager.getDefault().userChanged();
		StandIn.run("rm -rf " + FOLDER + " && mkdir -p " + FOLDER + "/out && printf '>chr1\\n"
				+ "ACGTACGTTAGCTAGCTAGGATCGATCGATTTACGGCATCGACTAGCATCAGCATCAGCGACTAC\\n' > " + FOLDER + "/ref.fa"
				+ " && printf '@r1\\nGATCGATCGATTTACGGCATCG\\n+\\nIIIIIIIIIIIIIIIIIIIIII\\n' > " + FOLDER + "/r1.fastq");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		StandIn.run("rm -rf " + FOLDER + "; sed -i '/;" + FOLDER + ";/d' .gpro/" + UserManager.getModuleId() + "/hist.hist");
	}

	@Test
	void buildsTheIndexWithBwaAndRecordsTheSubmission() throws Exception {
		WorkflowJob job = JobsCatalog.createJobInstance(MappingBwaJob.class);
		job.setValue("INPUT_INDEX_CHOICE", "true");
		job.setValue("INPUT_INDEX_FASTA_FILE", "/" + FOLDER + "/ref.fa");
		job.setValue("INPUT_INDEX_PREFIX", "ref");
		job.setValue("INPUT_FILES", "/" + FOLDER + "/r1.fastq");
		job.setValue("INPUT_OUTPUT_FOLDER", "/" + FOLDER + "/out");
		job.setValue("INPUT_CUSTOM_JOB_NAME", FOLDER);

		// runJob's two parts: the folders ("before"), then the tracked script around the command
		String command = job.getJobCommand();
		JobVariable outputFolder = job.getVariable("INPUT_OUTPUT_FOLDER"), jobFolder = job.getVariable("JOB_OUTPUT_FOLDER");
		String logFile = PipelineUtils.sanitizeFilePathWithTelda(jobFolder.getValue() + "/" + job.getJobDescID() + "_log");
		String before = "export USER_HOME=$HOME\n" + outputFolder.getBashVarDecleration() + "\n"
				+ jobFolder.getBashVarDecleration() + "\nmkdir " + jobFolder.$() + "\n";
		String script = "export PATH=$PATH:" + Constants.PIPELINE_BASE_PATH + ";\nsource helper.sh\nsource trackHelper.sh\n"
				+ "source execPaths.sh\n" + outputFolder.getBashVarDecleration() + "\n" + jobFolder.getBashVarDecleration() + "\n"
				+ Tracking.submitEntry(PipelineUtils.sanitizeFilePathWithTelda(jobFolder.getValue() + "/.bwa_command"), jobFolder.$(), "j", FOLDER,
						UserManager.getModuleId(), job.getJobDescID())
				+ Tracking.trackStart(job.getJobID()) + "( " + command + " \n) &> " + logFile + "\n"
				+ Tracking.cacheLog(logFile, FOLDER);
		StandIn.run(before + script);

		String files = StandIn.run("cd " + FOLDER + " && ls ref.* out/" + FOLDER + " && cat out/" + FOLDER + "/bwa_log"
				+ " && grep ';" + FOLDER + ";' ~/.gpro/" + UserManager.getModuleId() + "/hist.hist");
		for (String index : new String[] { "ref.amb", "ref.ann", "ref.bwt", "ref.pac", "ref.sa" })
			assertTrue(files.contains(index + "\n"), index + " in " + files);
		assertTrue(files.contains("bwa_log"), files);
		assertTrue(files.contains("[main] CMD: bwa index -p " + StandIn.HOME + "/" + FOLDER + "/ref -a bwtsw"), files);
		assertTrue(files.contains(";" + FOLDER + ";" + StandIn.HOME + "/" + FOLDER + "/out/" + FOLDER + "/.bwa_command;"), files);
	}

}
