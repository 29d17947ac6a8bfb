/*
 * Runs a Hisat2 mapping job end to end on the server, with one FASTQ file of two reads mapped
 * against a small reference whose index the job builds. The evidence is gathered into one string:
 * the listing of the index and output files, the records of r1.bam as samtools view prints them,
 * and the last two track lines.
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

/** The Hisat2 job as its form sets it, run on the stand-in behind the licence check. */
class MappingHisat2JobRunTest {

	private static final String FOLDER = "MappingHisat2JobRunTest";

	@BeforeAll
	static void setUp() throws Exception {
		StandIn.start();
		UserManager.getDefault().userChanged();
		// Earlier outputs are removed first, so they cannot satisfy the checks.
		cleanUp();
		StandIn.run("mkdir -p " + FOLDER + "/out && printf '>chr1\\n"
				+ "ACGTACGTTAGCTAGCTAGGATCGATCGATTTACGGCATCGACTAGCATCAGCATCAGCGACTACGGATTACCAGTTAGCCATGACTTAGGCA\\n' > " + FOLDER + "/ref.fa"
				+ " && printf '@r1\\nCAGCGACTACGGATTACCAGTTAGCC\\n+\\nIIIIIIIIIIIIIIIIIIIIIIIIII\\n"
				+ "@r2\\nGATCGATCGATTTACGGCATCGACTAG\\n+\\nIIIIIIIIIIIIIIIIIIIIIIIIIII\\n' > " + FOLDER + "/r1.fastq");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		StandIn.removeRuns(FOLDER);
	}

	@Test
	void buildsTheIndexAndMapsTheReadsUntilTheTrackEndsFinished() throws Exception {
		WorkflowJob job = JobsCatalog.createJobInstance(MappingHisat2Job.class);
		job.setValue("INPUT_INDEX_CHOICE", "true");
		job.setValue("INDEX_FASTA_FILE", "/" + FOLDER + "/ref.fa");
		job.setValue("INPUT_FILES", "/" + FOLDER + "/r1.fastq");
		job.setValue("INPUT_OUTPUT_FOLDER", "/" + FOLDER + "/out");
		job.setValue("INPUT_CUSTOM_JOB_NAME", FOLDER);

		StandIn.runBehindLicenceCheck(job);

		// Each name listed by ls ends with a newline, which the contains checks below rely on.
		String files = StandIn.run("cd " + FOLDER + " && ls ref.* out/" + FOLDER + " && samtools view out/" + FOLDER + "/r1.bam"
				+ " && tail -2 ~/.gpro/pipelines/track/" + FOLDER + "_*.track");
		for (String output : new String[] { "ref.1.ht2", "r1.bam", "r1.bam.bai", "report.html" })
			assertTrue(files.contains(output + "\n"), output + " in " + files);
		// Both reads must map forward, with flag 0, to chr1: r2 at position 20 and r1 at 56. r2 is
		// listed first, which is the order samtools view gives for a BAM sorted by position.
		assertTrue(files.matches("(?s).*\nr2\t0\tchr1\t20\t.*\nr1\t0\tchr1\t56\t.*"), files);
		// As in the Bwa run, the track must end with r1.bam's passing output check followed by
		// hisat2's Ended Finished line.
		assertTrue(files.matches("(?s).*\tCheck\t" + StandIn.HOME + "/" + FOLDER + "/out/" + FOLDER + "/r1.bam\tOutput\tPass\tExist\tOk\n"
				+ "\\d+\tEnded\thisat2\tFinished\n$"), files);
	}
}
