/*
 * Checks the job classes of the catalog. For each CSV row, a job is created by reflection and
 * given its inputs, an output folder and at most one option. Its script must then name the tool,
 * the input under $HOME and the option text, and it must pass bash's syntax check. Two further
 * tests cover the validation messages of the forms and the index prefix derived from an index file
 * name.
 */
package com.calvetro.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.StandIn;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.manager.JobsCatalog;
import com.calvetro.shared.jobs.mapping.MappingBowtie2Job;
import com.calvetro.shared.jobs.mapping.MappingBwaJob;
import com.calvetro.shared.jobs.mapping.MappingHisat2Job;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxTrimmerJob;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The scripts the catalog's jobs generate, and the validation of their forms. */
class JobScriptsTest {

	@BeforeAll
	static void startServer() throws Exception {
		// StandIn is started once, for every test of the class.
		StandIn.start();
	}

	/**
	 * Columns: class under com.calvetro.shared.jobs, inputs as ';'-separated name=value pairs,
	 * command-line switch, its value, text the script must contain, and expected option text.
	 * Empty cells become null, so rows without a switch set no option and check none. Quoting
	 * keeps a trailing blank: '-match ' with 2 gives "-match  2". The FASTQC row expects the value
	 * through ${FASTQC_OPTION_CONTAMINANTS_FILE} rather than inline, and the PacBio row expects
	 * "-genomeSize=5m".
	 */
	@ParameterizedTest(name = "{0}")
	@CsvSource(delimiter = '|', textBlock = """
			mapping.MappingBwaJob                | INPUT_INDEX_FILE=/data/ref.fa.bwt;INPUT_FILES=/data/r1.fastq       | -k                  | 19    | bwa mem                   | -k 19
			mapping.MappingBowtie2Job            | INPUT_INDEX_FILE=/data/ref.1.bt2;INPUT_FILES=/data/r1.fastq,/data/r2.fastq | --no-1mm-upfront | true | bowtie2       | --no-1mm-upfront
			mapping.MappingHisat2Job             | INPUT_INDEX_FILE=/data/ref.1.ht2;INPUT_FILES=/data/r1.fastq       | -s                  | 5     | hisat2                    | -s 5
			mapping.MappingHisat2Job             | INPUT_INDEX_FILE=/data/ref.1.ht2;INPUT_FILES=/data/r1.fastq       | --no-spliced-alignment | true | hisat2                 | --no-spliced-alignment
			mapping.MappingTophatJob             | INPUT_INDEX_FILE=/data/ref.1.bt2;INPUT_FILES=/data/r1.fastq,/data/r2.fastq | --min-intron-length | 50 | gpro_bin/tophat | --min-intron-length 50
			mapping.MappingTophatJob             | INPUT_INDEX_FILE=/data/ref.1.bt2;INPUT_FILES=/data/r1.fastq,/data/r2.fastq | --bowtie1 | true | gpro_bin/tophat         | --bowtie1
			mapping.MappingSTARJob               | INPUT_INDEX_FILE=/data/genome;INPUT_FILES=/data/r1.fastq,/data/r2.fastq | --sjdbOverhang | 99 | gpro_bin/STAR            | --sjdbOverhang 99
			mapping.MappingSTARJob               | INPUT_INDEX_FILE=/data/genome;INPUT_FILES=/data/r1.fastq,/data/r2.fastq | --outReadsUnmapped Fastx | true | gpro_bin/STAR          | --outReadsUnmapped Fastx
			preprocessing.PreProcessingCUTADAPTJob | INPUT_FILES=/data/r1.fastq;INPUT_3_ADAPTERS=AGATCGGAAGAGC          | -m                  | 20    | cutadapt  -a AGATCGGAAGAGC | -m 20
			preprocessing.PreProcessingTrimmomaticJob | INPUT_FILES=/data/r1.fastq,/data/r2.fastq                      |                     |       | cutadapt                  |
			preprocessing.PreProcessingPRINSEQJob | INPUT_FILES=/data/r1.fastq                                         | -min_len            | 20    | prinseq-lite              | -min_len 20
			preprocessing.PreProcessingFASTQCJob | INPUT_FILES=/data/r1.fastq                                         | -c                  | /data/adapters.txt | fastqc       | -c ${FASTQC_OPTION_CONTAMINANTS_FILE}
			preprocessing.PreProcessingPlatanusTrimJob | INPUT_FILES=/data/r1.fastq,/data/r2.fastq                     | -q                  | 20    | platanus_internal_trim    | -q 20
			preprocessing.PreProcessingCorrectTrimPacbioReadsJob | INPUT_FILES=/data/r1.fastq                          | -genomeSize         | 5m    | canu -correct             | -genomeSize=5m
			preprocessing.PreProcessingFastqCollapserJob | INPUT_FILES=/data/r1.fastq                                  |                     |       | FastqCollapser.jar        |
			preprocessing.PreProcessingFastqIntersectJob | INPUT_FILES=/data/r1.fastq,/data/r2.fastq                   | -m                  | true  | FastqIntersect.jar        | -m
			preprocessing.PreProcessingFastqMidCleanerJob | INPUT_FASTQ_FILE=/data/r1.fastq;INPUT_MID_FILE=/data/mids.txt;INPUT_5_ADAPTERS=ACGT | | | FastqMidCleaner.jar | -a ACGT
			preprocessing.PreProcessingFastqCSVTrimerJob | INPUT_FASTQ_FILE=/data/r1.fastq;INPUT_CSV_FOLDER=/data/csv      | '-match '           | 2     | FastqCsvTrimmer.jar       | -match  2
			preprocessing.PreProcessingFastqCSVTrimerJob | INPUT_FASTQ_FILE=/data/r1.fastq;INPUT_CSV_FOLDER=/data/csv      | '-separator '       | SEMICOLON | FastqCsvTrimmer.jar   | -separator  SEMICOLON
			preprocessing.fastxtools.FastxtoolkitFastaClippingHistogramJob | INPUT_FASTA_FILE=/data/r1.fastq           |                     |       | fasta_clipping_histogram.pl |
			preprocessing.fastxtools.FastxtoolkitFastaFormatterJob | INPUT_FASTA_FILE=/data/r1.fastq                   | -w                  | 60    | fasta_formatter           | -w 60
			preprocessing.fastxtools.FastxtoolkitFastaNucleotidesChangerJob | INPUT_FASTA_FILE=/data/r1.fastq          | ' '                 | -r    | fasta_nucleotide_changer  | -r
			preprocessing.fastxtools.FastxtoolkitFastqQualityChartJob | INPUT_FASTA_FILE=/data/r1.fastq                | -t                  | T1    | fastq_quality_boxplot_graph.sh | -t T1
			preprocessing.fastxtools.FastxtoolkitFastqQualityFilterJob | INPUT_FASTA_FILE=/data/r1.fastq               | -q                  | 20    | fastq_quality_filter      | -q 20
			preprocessing.fastxtools.FastxtoolkitFastqToFastaJob | INPUT_FASTQ_FILE=/data/r1.fastq                     | -n                  | true  | fastq_to_fasta            | -n
			preprocessing.fastxtools.FastxtoolkitFastxArtifactsFilterJob | INPUT_FASTA_FILE=/data/r1.fastq             |                     |       | fastx_artifacts_filter    |
			preprocessing.fastxtools.FastxtoolkitFastxBarcodeSplitterJob | FASTA_FILE=/data/r1.fastq;BARCODE_FILE=/data/bc.txt | --mismatches | 2 | fastx_barcode_splitter.pl | --mismatches 2
			preprocessing.fastxtools.FastxtoolkitFastxClipperJob | INPUT_FASTA_FILE=/data/r1.fastq                     | -a                  | AGATCGG | fastx_clipper           | -a AGATCGG
			preprocessing.fastxtools.FastxtoolkitFastxCollapserJob | INPUT_FASTA_FILE=/data/r1.fastq                   |                     |       | fastx_collapser           |
			preprocessing.fastxtools.FastxtoolkitFastxNucleotideDistJob | INPUT_FASTA_FILE=/data/r1.fastq              | -t                  | T1    | fastx_nucleotide_distribution_graph.sh | -t T1
			preprocessing.fastxtools.FastxtoolkitFastxRenamerJob | INPUT_FASTA_FILE=/data/r1.fastq                     | -n                  | COUNT | fastx_renamer             | -n COUNT
			preprocessing.fastxtools.FastxtoolkitFastxReverseComplementjOB | INPUT_FASTA_FILE=/data/r1.fastq           |                     |       | fastx_reverse_complement  |
			preprocessing.fastxtools.FastxtoolkitFastxStatisticsJob | INPUT_FASTA_FILE=/data/r1.fastq                  |                     |       | fastx_quality_stats       |
			preprocessing.fastxtools.FastxtoolkitFastxTrimmerJob | INPUT_FASTA_FILE=/data/r1.fastq                     | -f                  | 5     | fastx_trimmer             | -f 5
			""")
	void scriptCallsTheToolOnTheInputsWithTheOptions(String jobClass, String inputs, String option, String value,
			String tool, String expectedOption) throws Exception {
		// createJobInstance builds the job from the class named in the row.
		WorkflowJob job = JobsCatalog.createJobInstance(Class.forName("com.calvetro.shared.jobs." + jobClass));
		for (String input : inputs.split(";")) {
			// Only the text before a second '=' is kept, so input values must contain no '='.
			job.setValue(input.split("=")[0], input.split("=")[1]);
		}
		// Every job gets the same output folder, which the forms need in order to be valid.
		job.setValue("INPUT_OUTPUT_FOLDER", "/data/out");
		if (option != null)
			job.setValueByCMDSwitch(option, value);

		// getJobCommand returns null for an invalid form, as formsRejectAMissingRequiredInput
		// shows, so the message lists the form's errors.
		String script = job.getJobCommand();

		assertNotNull(script, String.valueOf(job.getAllErrorMsgs()));
		assertTrue(script.contains(tool), "tool " + tool);
		// Every row reads /data/r1.fastq, which the script must refer to under the server home as
		// $HOME/data/r1.fastq.
		assertTrue(script.contains("$HOME/data/r1.fastq"), "input");
		if (expectedOption != null)
			assertTrue(script.contains(expectedOption), "option " + expectedOption);
		// and bash can parse it, as the job's main command in runJob's "( ... )"
		Process bash = new ProcessBuilder("bash", "-n").redirectErrorStream(true).start();
		// bash -n parses without running anything. Closing stdin ends bash's input, and the script
		// is wrapped in "( ... )" as the job's main command is.
		try (OutputStream in = bash.getOutputStream()) {
			in.write(("( " + script + "\n)\n").getBytes(StandardCharsets.UTF_8));
		}
		// All output is read before waitFor, so bash cannot stall on a full pipe; stderr arrives
		// merged into it.
		String errors = new String(bash.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Exit code 0 means the script parsed; otherwise bash's messages become the failure
		// message.
		assertEquals(0, bash.waitFor(), errors);
	}

	@Test
	void formsRejectAMissingRequiredInput() {
		WorkflowJob trimmer = JobsCatalog.createJobInstance(FastxtoolkitFastxTrimmerJob.class);
		trimmer.setValue("INPUT_OUTPUT_FOLDER", "/data/out");
		// With only the output folder set, the form is invalid, its first error names the missing
		// FASTA/FASTQ field, and no script is produced.
		assertFalse(trimmer.isValid());
		assertEquals("FASTA/FASTQ field is required.", trimmer.getFirstErrorMsg());
		assertEquals(null, trimmer.getJobCommand());

		// an existing index is required unless a new one is built from a FASTA file
		WorkflowJob bwa = JobsCatalog.createJobInstance(MappingBwaJob.class);
		bwa.setValue("INPUT_FILES", "/data/r1.fastq");
		bwa.setValue("INPUT_OUTPUT_FOLDER", "/data/out");
		assertFalse(bwa.isValid());
		assertEquals("Index File field is required.", bwa.getFirstErrorMsg());
		// Choosing to build a new index, with a FASTA file and a prefix, takes the place of the
		// missing index file.
		bwa.setValue("INPUT_INDEX_CHOICE", "true");
		bwa.setValue("INPUT_INDEX_FASTA_FILE", "/data/ref.fa");
		bwa.setValue("INPUT_INDEX_PREFIX", "ref");
		assertTrue(bwa.isValid(), String.valueOf(bwa.getAllErrorMsgs()));
	}

	@Test
	void indexFilesGiveTheirIndexPrefix() {
		WorkflowJob bowtie2 = JobsCatalog.createJobInstance(MappingBowtie2Job.class);
		// The returned value is the index prefix: ".1.bt2" and ".rev.1.bt2" are both stripped for
		// bowtie2, and ".rev.1.ht2" for hisat2.
		assertEquals("/data/ref/genome", bowtie2.notifyVarValueChanging("INPUT_INDEX_FILE", "/data/ref/genome.1.bt2"));
		assertEquals("/data/ref/genome", bowtie2.notifyVarValueChanging("INPUT_INDEX_FILE", "/data/ref/genome.rev.1.bt2"));
		WorkflowJob hisat2 = JobsCatalog.createJobInstance(MappingHisat2Job.class);
		assertEquals("/data/ref/genome", hisat2.notifyVarValueChanging("INPUT_INDEX_FILE", "/data/ref/genome.rev.1.ht2"));
		// A name without an index suffix comes back unchanged.
		assertEquals("/data/ref/genome.fa", hisat2.notifyVarValueChanging("INPUT_INDEX_FILE", "/data/ref/genome.fa"));
	}
}
