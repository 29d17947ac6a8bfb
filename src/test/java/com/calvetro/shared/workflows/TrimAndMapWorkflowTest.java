/*
 * Checks the catalog's first workflow template ("Trim and Map"): that cloning copies its jobs and
 * keeps the link between them, how a job inserted at an index is joined, that a second save under
 * the same ID is refused, and what the generated script contains. One test also runs that script
 * through StandIn on made-up reads. FOLDER names the test directory, the workflow and the files
 * that cleanUp deletes afterwards. startServer runs once before any test, so StandIn.run can be
 * used.
 */
package com.calvetro.shared.workflows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.StandIn;
import com.calvetro.commons.model.UserManager;
import com.calvetro.pipelinestools.workflow.Workflow;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.manager.WorkflowManager;
import com.calvetro.shared.SharedWorkflowCatalog;
import com.calvetro.shared.jobs.preprocessing.PreProcessingCUTADAPTJob;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TrimAndMapWorkflowTest {

	static final String FOLDER = "TrimAndMapWorkflowTest";
	/**
	 * Files are written under DIR, while the shell commands below start with cd FOLDER, so these
	 * two paths must name the same directory.
	 */
	static final Path DIR = Path.of(StandIn.HOME, FOLDER);
	static final String ADAPTER = "AGATCGGAAG";

	@BeforeAll
	static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// The sed step deletes each line containing ";FOLDER;" from the history file, so only this
		// test's runs are removed from it.
		StandIn.run("rm -rf " + FOLDER + " .gpro/pipelines/*/" + FOLDER + "_* .gpro/pipelines/lock/*_" + FOLDER + "_*; sed -i '/;" + FOLDER + ";/d' .gpro/pipelines/hist.hist");
	}

	/** A clone of the catalog's template with its inputs set: reads in the test folder, one 3' adapter, an index. */
	static Workflow filledClone() {
		// Index 0 is the template that the first test identifies by the name "Trim and Map".
		Workflow workflow = new SharedWorkflowCatalog().getWorkflowTemplatesAsArray()[0].createClone();
		workflow.setWorkflowName(FOLDER);
		workflow.getStartJob().setValue("INPUT_OUTPUT_FOLDER", DIR.toString());
		workflow.getJobById("CUTADAPT").setValue("INPUT_FILES", DIR + "/reads.fastq");
		workflow.getJobById("CUTADAPT").setValue("INPUT_3_ADAPTERS", ADAPTER);
		workflow.getJobById("Bowtie2").setValue("INPUT_INDEX_FILE", DIR + "/ref");
		return workflow;
	}


	@Test
	void cloneIsASeparateWorkflowWithTheJobsAndTheMapping() {
		Workflow template = new SharedWorkflowCatalog().getWorkflowTemplatesAsArray()[0];
		Workflow clone = template.createClone();

		assertNotSame(template, clone);
		assertEquals("Trim and Map", clone.getMetadata().getName());
		assertEquals("[Workflow_Options, CUTADAPT, Bowtie2]", clone.getAllJobs().stream().map(WorkflowJob::getJobID).toList().toString());
		WorkflowJob trim = clone.getJobById("CUTADAPT");
		assertNotSame(template.getJobById("CUTADAPT"), trim);
		// assertSame requires Bowtie2's INPUT_FILES to be the very variable object of the clone's
		// CUTADAPT OUTPUT_FILES, not an equal copy.
		assertSame(trim.getVariable("OUTPUT_FILES"), clone.getJobById("Bowtie2").getVariablesMap().get("INPUT_FILES"));
	}

	@Test
	void aJobInsertedAtAnIndexIsJoinedAsAnAppendedOne() {
		Workflow workflow = new SharedWorkflowCatalog().getWorkflowTemplatesAsArray()[0].createClone();
		WorkflowJob second = new PreProcessingCUTADAPTJob();
		// The template's jobs are [Workflow_Options, CUTADAPT, Bowtie2], yet the assertions expect
		// the new job at position 2, with an ID suffix "_1" and the prefix "03_", as if it had
		// been added as the third job.
		workflow.addJob(second, 1);

		assertSame(second, workflow.getAllJobs().get(2));
		assertEquals("CUTADAPT_1", second.getJobID());
		assertEquals("03_CUTADAPT", second.getValue("INPUT_CUSTOM_JOB_NAME"));
		assertSame(workflow.getStartJob().getVariable("JOB_OUTPUT_FOLDER"), second.getVariablesMap().get("INPUT_OUTPUT_FOLDER"));
		assertSame(workflow, second.getParent());
	}

	@Test
	void savingAPipelineUnderTheIdOfASavedOneIsRefused() {
		Workflow workflow = filledClone();
		workflow.setWorkflowID(FOLDER);
		// Deleting any file left by an earlier run lets the first save below succeed.
		new File(UserManager.getModuleFolder(), "Pipelines/" + FOLDER + ".gpiw").delete();
		WorkflowManager manager = new WorkflowManager(new SharedWorkflowCatalog(), null);

		assertTrue(manager.saveWorkflow(workflow).isValid);
		assertFalse(manager.saveWorkflow(workflow).isValid);
	}

	@Test
	void commandHoldsBothToolsWithTheTrimmedReadsAsTheMappersInput() {
		StringBuilder command = new StringBuilder();

		assertTrue(filledClone().getCommand(command));
		String script = command.toString();
		// The two spaces after cutadapt are part of the expected text.
		assertTrue(script.contains("cmdPart1=\"cutadapt  -a " + ADAPTER));
		assertTrue(script.contains("_inputFile1=\"${CUTADAPT_OUTPUT_FILES[0,$_i]}\""));
		assertTrue(script.contains("bowtie2 ${Bowtie2_oa_all}  -S \"${outputFolder}/${outputFileName}.sam\" -x \"${_outputIndexFile}\" -U \"${_inputFile1}\""));
	}

	@Test
	void generatedCommandTrimsThenMapsOnTheStandIn() throws Exception {
		// The fixed seed makes the reference, and so the reads, the same on every run.
		Random random = new Random(1);
		StringBuilder ref = new StringBuilder();
		for (int i = 0; i < 1000; i++)
			ref.append("ACGT".charAt(random.nextInt(4)));
		StringBuilder reads = new StringBuilder();
		for (int i = 0; i < 20; i++)
			reads.append("@r" + i + "\n" + ref.substring(i * 40, i * 40 + 50) + ADAPTER + "\n+\n" + "I".repeat(60) + "\n");
		Files.createDirectories(DIR);
		Files.writeString(DIR.resolve("ref.fa"), ">chr\n" + ref + "\n");
		Files.writeString(DIR.resolve("reads.fastq"), reads);
		// The index prefix "ref" matches the INPUT_INDEX_FILE set in filledClone.
		StandIn.run("cd " + FOLDER + " && bowtie2-build -q ref.fa ref");
		StringBuilder command = new StringBuilder();
		assertTrue(filledClone().getCommand(command));

		StandIn.run("cd " + FOLDER + " && " + command);

		Path trimmed = DIR.resolve(FOLDER + "/01_CUTADAPT/reads.fastq");
		Path mapped = DIR.resolve(FOLDER + "/02_Bowtie2");
		assertFalse(Files.readString(trimmed).contains(ADAPTER));
		assertTrue(Files.readString(mapped.resolve("Bowtie2_log")).contains("Running Bowtie2 for : " + trimmed));
		// Once the adapter is trimmed, each read is an exact piece of the reference, so every read
		// should align.
		assertTrue(Files.readString(mapped.resolve("align_summary/reads_align_summary.txt")).contains("100.00% overall alignment rate"));
	}
}
