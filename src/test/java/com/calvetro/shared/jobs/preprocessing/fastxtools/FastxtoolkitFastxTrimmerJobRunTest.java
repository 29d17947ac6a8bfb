/*
 * Writes two 10-base reads and runs the FASTX Trimmer job on them with first base 3 and last base
 * 7. It then checks the trimmed FASTQ and the final track line.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.StandIn;
import com.calvetro.commons.model.UserManager;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.manager.JobsCatalog;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The FASTX Trimmer job as its form sets it, run on the stand-in behind the licence check. */
class FastxtoolkitFastxTrimmerJobRunTest {

	private static final String FOLDER = "FastxtoolkitFastxTrimmerJobRunTest";

	@BeforeAll
	static void setUp() throws Exception {
		StandIn.start();
		UserManager.getDefault().userChanged();
		cleanUp();
		StandIn.run("mkdir -p " + FOLDER + "/out && printf '@r1\\nACGTACGTAC\\n+\\nABCDEFGHIJ\\n@r2\\nTTGGCCAATT\\n+\\nIIIIIHHHHH\\n' > "
				+ FOLDER + "/reads.R1.fastq");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		StandIn.removeRuns(FOLDER);
	}

	@Test
	void keepsTheBasesFromFirstToLastOfEachReadUntilTheTrackEndsFinished() throws Exception {
		WorkflowJob job = JobsCatalog.createJobInstance(FastxtoolkitFastxTrimmerJob.class);
		// This job takes its input under INPUT_FASTA_FILE, where the other two jobs use
		// INPUT_FILES.
		job.setValue("INPUT_FASTA_FILE", "/" + FOLDER + "/reads.R1.fastq");
		job.setValueByCMDSwitch("-f", "3");
		// Together with -f 3, this keeps bases 3 to 7 inclusive, counted from 1, so each read
		// keeps 5 bases.
		job.setValueByCMDSwitch("-l", "7");
		job.setValue("INPUT_OUTPUT_FOLDER", "/" + FOLDER + "/out");
		job.setValue("INPUT_CUSTOM_JOB_NAME", FOLDER);

		StandIn.runBehindLicenceCheck(job);

		String output = StandIn.run("cat " + FOLDER + "/out/" + FOLDER + "/reads.R1.fastq && tail -1 ~/.gpro/pipelines/track/" + FOLDER + "_*.track");
		// Worked numbers: ACGTACGTAC at positions 3 to 7 gives GTACG, and the qualities ABCDEFGHIJ
		// give CDEFG. TTGGCCAATT gives GGCCA, and IIIIIHHHHH gives IIIHH.
		assertTrue(output.matches("@r1\nGTACG\n\\+\nCDEFG\n@r2\nGGCCA\n\\+\nIIIHH\n\\d+\tEnded\tFASTX_Trimmer\tFinished\n"), output);
	}
}
