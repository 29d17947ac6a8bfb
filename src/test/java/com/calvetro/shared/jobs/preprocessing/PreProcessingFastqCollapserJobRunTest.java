/*
 * Writes a three-read FASTQ in which r3 repeats r1's bases, and runs the FastqCollapser job on it.
 * It then checks that the written file holds r1 and r2 only, in input order, and that the last
 * line of the job's track file reports Ended and Finished.
 */
package com.calvetro.shared.jobs.preprocessing;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.StandIn;
import com.calvetro.commons.model.UserManager;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.manager.JobsCatalog;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The FastqCollapser job as its form sets it, run on the stand-in behind the licence check. */
class PreProcessingFastqCollapserJobRunTest {

	private static final String FOLDER = "FastqCollapserJobRunTest";

	@BeforeAll
	static void setUp() throws Exception {
		StandIn.start();
		UserManager.getDefault().userChanged();
		cleanUp();
		// r3 has r1's bases but H qualities, so passing needs duplicates to be judged by sequence
		// alone, with the first copy, r1, kept.
		StandIn.run("mkdir -p " + FOLDER + "/out && printf '@r1\\nACGTACGTAC\\n+\\nIIIIIIIIII\\n@r2\\nGGGTTTCCCA\\n+\\nIIIIIIIIII\\n"
				+ "@r3\\nACGTACGTAC\\n+\\nHHHHHHHHHH\\n' > " + FOLDER + "/reads.R1.fastq");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		StandIn.removeRuns(FOLDER);
	}

	@Test
	void keepsTheFirstReadOfEachSequenceUntilTheTrackEndsFinished() throws Exception {
		WorkflowJob job = JobsCatalog.createJobInstance(PreProcessingFastqCollapserJob.class);
		job.setValue("INPUT_FILES", "/" + FOLDER + "/reads.R1.fastq");
		job.setValue("INPUT_OUTPUT_FOLDER", "/" + FOLDER + "/out");
		// The result is read from out/ followed by this same name.
		job.setValue("INPUT_CUSTOM_JOB_NAME", FOLDER);

		StandIn.runBehindLicenceCheck(job);

		// The _* glob covers whatever follows the job name in the track file's name, and tail -1
		// keeps only its final status line.
		String out = StandIn.run("cat " + FOLDER + "/out/" + FOLDER + "/reads.R1.fastq && tail -1 ~/.gpro/pipelines/track/" + FOLDER + "_*.track");
		// The + is escaped because it is a regex quantifier. \d+ stands for the number that leads
		// the tab-separated track line.
		assertTrue(out.matches("@r1\nACGTACGTAC\n\\+\nIIIIIIIIII\n@r2\nGGGTTTCCCA\n\\+\nIIIIIIIIII\n\\d+\tEnded\tFastqCollapser\tFinished\n"), out);
	}
}
