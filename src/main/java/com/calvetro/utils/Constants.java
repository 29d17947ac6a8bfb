package com.calvetro.utils;

/**
 * Names and paths of the program and of the tools its jobs run on the pipeline server.
 * Server paths end with '/'.
 */
public class Constants {

	public static final String MODULE_NAME = "Pipelines";

	/**
	 * Demo mode is held as the text "true" or "false", not as a boolean.
	 */
	public static final String DEMO_MODE_TRUE = "true";
	public static final String DEMO_MODE_FALSE = "false";

	/** Server folder of the pipeline helpers (helper.sh, trackHelper.sh, createReport, jars). */
	public static final String PIPELINE_BASE_PATH = "/home/gpro/gpro_bin/";

	/**
	 * These are bare command names, not paths. The FastQC job writes its name straight into the
	 * bash command, so the server shell finds it through its PATH.
	 */
	public static final String PIPELINE_BWA_EXE = "bwa";
	public static final String PIPELINE_BOWTIE2_EXE = "bowtie2";
	public static final String PIPELINE_CUTADAPT_PATH = "cutadapt";
	public static final String PIPELINE_FASTQC_PATH = "fastqc";
	public static final String PIPELINE_PRINSEQ_PATH = "prinseq-lite";

	public static final String PIPELINE_FASTXTOOLKIT_FASTA_CLIPPING_HISTOGRAM_EXE = "fasta_clipping_histogram.pl";
	public static final String PIPELINE_FASTXTOOLKIT_FASTA_FORMATTER_EXE = "fasta_formatter";
	public static final String PIPELINE_FASTXTOOLKIT_FASTA_NUCLEOTIDES_CHANGER_EXE = "fasta_nucleotide_changer";
	public static final String PIPELINE_FASTXTOOLKIT_FASTQ_QUALITY_CHART_EXE = "fastq_quality_boxplot_graph.sh";
	public static final String PIPELINE_FASTXTOOLKIT_FASTQ_QUALITY_FILTER_EXE = "fastq_quality_filter";
	public static final String PIPELINE_FASTXTOOLKIT_FASTQ_TO_FASTA_EXE = "fastq_to_fasta";
	public static final String PIPELINE_FASTXTOOLKIT_FASTX_ARTIFACTS_FILTER_EXE = "fastx_artifacts_filter";
	public static final String PIPELINE_FASTXTOOLKIT_FASTX_BARCODE_SPLITTER_EXE = "fastx_barcode_splitter.pl";
	public static final String PIPELINE_FASTXTOOLKIT_FASTX_CLIPPER_EXE = "fastx_clipper";
	public static final String PIPELINE_FASTXTOOLKIT_FASTX_COLLAPSER_EXE = "fastx_collapser";
	public static final String PIPELINE_FASTXTOOLKIT_FASTX_NUCLEOTIDE_DISTRIBUTION_EXE = "fastx_nucleotide_distribution_graph.sh";
	public static final String PIPELINE_FASTXTOOLKIT_FASTX_RENAMER_EXE = "fastx_renamer";
	public static final String PIPELINE_FASTXTOOLKIT_FASTX_REVERSE_COMPLEMENT_EXE = "fastx_reverse_complement";
	public static final String PIPELINE_FASTXTOOLKIT_FASTX_STATISTICS_EXE = "fastx_quality_stats";
	public static final String PIPELINE_FASTXTOOLKIT_FASTX_TRIMMER_EXE = "fastx_trimmer";
}
