/*
 * Writes a random FASTQ of 300 long reads and sets the Correct and Trim Pacbio job's input, genome
 * size, output folder and job name. It then runs the job and checks shell output. The corrected
 * and trimmed read files must each hold at least one line starting with >, and the contigs file
 * must hold one contig of 19,000 to 20,999 bases.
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

/** The Correct and Trim Pacbio job as its form sets it, run on the stand-in behind the licence check. */
class PreProcessingCorrectTrimPacbioReadsJobRunTest {

	private static final String FOLDER = "CorrectTrimPacbioReadsJobRunTest";

	@BeforeAll
	static void setUp() throws Exception {
		StandIn.start();
		UserManager.getDefault().userChanged();
		// Clearing here as well as after all tests removes leftovers from an earlier aborted run
		// before the folder is made again.
		cleanUp();
		// 300 long reads of 1.5 to 4 kb, each with about 2 % substitutions, from a seeded random 20 kb sequence
		StandIn.run("mkdir -p " + FOLDER + "/out && awk 'BEGIN { srand(7); for (i = 0; i < 20000; i++) g = g substr(\"ACGT\", int(rand() * 4) + 1, 1);"
				+ " for (r = 1; r <= 300; r++) { l = 1500 + int(rand() * 2500); s = \"\"; for (i = int(rand() * (20001 - l)); l-- > 0; i++)"
				+ " s = s (rand() < 0.02 ? substr(\"ACGT\", int(rand() * 4) + 1, 1) : substr(g, i + 1, 1));"
				+ " q = s; gsub(/./, \"I\", q); print \"@r\" r \"\\n\" s \"\\n+\\n\" q } }' > " + FOLDER + "/reads.fastq");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		StandIn.removeRuns(FOLDER);
	}

	@Test
	void correctsTrimsAndAssemblesTheReads() throws Exception {
		WorkflowJob job = JobsCatalog.createJobInstance(PreProcessingCorrectTrimPacbioReadsJob.class);
		job.setValue("INPUT_FILES", "/" + FOLDER + "/reads.fastq");
		// 20k matches the 20,000-base sequence that the reads were drawn from.
		job.setValueByCMDSwitch("-genomeSize", "20k");
		job.setValue("INPUT_OUTPUT_FOLDER", "/" + FOLDER + "/out");
		job.setValue("INPUT_CUSTOM_JOB_NAME", FOLDER);

		StandIn.runBehindLicenceCheck(job);

		String out = StandIn.run("cd " + FOLDER + "/out/*/ && grep -c '^>' correction/reads.correctedReads.fastq trimming/reads.trimmedReads.fastq"
				+ " && awk '/^>/ { n++ } !/^>/ { l += length($0) } END { print n, l }' reads.contigs.fasta");
		// For example, one contig of 19,850 bases prints "1 19850" and passes. Two contigs, or
		// 18,900 bases, fail.
		assertTrue(out.matches("correction/reads.correctedReads.fastq:[1-9]\\d*\ntrimming/reads.trimmedReads.fastq:[1-9]\\d*\n1 (19|20)\\d{3}\n"), out);
	}
}
