/*
 * Runs a Bwa mapping job end to end on the server. setUp writes a small reference and two
 * single-read FASTQ files into a test folder. The job is configured as its form would set it, to
 * build an index and map both files. The checks read the folder listing, the bwa log and the last
 * two lines of the job's track.
 */
package com.calvetro.shared.jobs.mapping;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.StandIn;
import com.calvetro.commons.model.UserManager;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.manager.JobsCatalog;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Bwa job as its form sets it, run on the stand-in behind the licence check. */
class MappingBwaJobRunTest {

	private static final String FOLDER = "MappingBwaJobRunTest";

	@BeforeAll
	static void setUp() throws Exception {
		StandIn.start();
		UserManager.getDefault().userChanged();
		// Earlier outputs are removed first, so they cannot satisfy the checks.
		cleanUp();
		StandIn.run("mkdir -p " + FOLDER + "/out && printf '>chr1\\n"
				+ "ACGTACGTTAGCTAGCTAGGATCGATCGATTTACGGCATCGACTAGCATCAGCATCAGCGACTAC\\n' > " + FOLDER + "/ref.fa"
				+ " && printf '@r1\\nGATCGATCGATTTACGGCATCG\\n+\\nIIIIIIIIIIIIIIIIIIIIII\\n' > " + FOLDER + "/r1.fastq"
				+ " && printf '@r2\\nCTAGCATCAGCATCAGCGACTA\\n+\\nIIIIIIIIIIIIIIIIIIIIII\\n' > " + FOLDER + "/r2.fastq");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		StandIn.removeRuns(FOLDER);
	}

	@Test
	void buildsTheIndexAndMapsEachInputFileUntilTheTrackEndsFinished() throws Exception {
		WorkflowJob job = JobsCatalog.createJobInstance(MappingBwaJob.class);
		job.setValue("INPUT_INDEX_CHOICE", "true");
		job.setValue("INPUT_INDEX_FASTA_FILE", "/" + FOLDER + "/ref.fa");
		job.setValue("INPUT_INDEX_PREFIX", "ref");
		job.setValue("INPUT_FILES", "/" + FOLDER + "/r1.fastq\n/" + FOLDER + "/r2.fastq");
		job.setValue("INPUT_OUTPUT_FOLDER", "/" + FOLDER + "/out");
		job.setValue("INPUT_CUSTOM_JOB_NAME", FOLDER);

		StandIn.runBehindLicenceCheck(job);

		// One shell command gathers all the evidence into a single string. Each name listed by ls
		// ends with a newline, which the contains checks below rely on.
		String files = StandIn.run("cd " + FOLDER + " && ls ref.* out/" + FOLDER + " && cat out/" + FOLDER + "/bwa_log"
				+ " && tail -2 ~/.gpro/pipelines/track/" + FOLDER + "_*.track");
		for (String output : new String[] { "ref.bwt", "ref.sa", "r1.bam", "r2.bam", "report.html" })
			assertTrue(files.contains(output + "\n"), output + " in " + files);
		assertTrue(files.contains("[main] CMD: bwa index -p " + StandIn.HOME + "/" + FOLDER + "/ref -a bwtsw"), files);
		// The track must end with a passing output check for r2.bam, followed by the job's Ended
		// Finished line as the very last line.
		assertTrue(files.matches("(?s).*\tCheck\t" + StandIn.HOME + "/" + FOLDER + "/out/" + FOLDER + "/r2.bam\tOutput\tPass\tExist\tOk\n"
				+ "\\d+\tEnded\tbwa\tFinished\n$"), files);
	}
}
