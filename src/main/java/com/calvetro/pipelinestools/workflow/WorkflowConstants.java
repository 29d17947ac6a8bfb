/*
 * Holds the shared labels for read types and file formats, the integer event codes sent to
 * workflow observers, and the keys under which job and pipeline variables are stored. It also has
 * one helper that turns a format label into a file-extension filter pattern.
 */
package com.calvetro.pipelinestools.workflow;

public class WorkflowConstants {

    public static final String READS_TYPE_PAIRED_END = "Paired-end";
    public static final String READS_TYPE_SINGLE_END = "Single-end";
    public static final String FILE_FORMAT_FASTQ = "FASTQ";
    public static final String FILE_FORMAT_BAM = "BAM";
    public static final String FILE_FORMAT_GFF = "GFF";
    public static final String FILE_FORMAT_SAM = "SAM";
    public static final String FILE_FORMAT_FASTA = "FASTA";
    public static final String FILE_FORMAT_FASTA_QUAL = "FASTA and QUAL";
    public static final String FILE_FORMAT_CSV = "CSV";
    public static final String FILE_FORMAT_TSV = "TSV";
    public static final String FILE_FORMAT_TXT = "TXT";
    public static final String FILE_FORMAT_FASTA_FASTQ = "FASTA and FASTQ";
    public static final String FILE_FORMAT_FASTA_QUAL_FASTQ = "FASTA, QUAL and FASTQ";
    public static final String FILE_FORMAT_ZIP = "ZIP";
    public static final String FILE_FORMAT_VCF = "VCF";
    public static final String FILE_FORMAT_GVCF = "GVCF";
    public static final String FILE_FORMAT_MPILEUP = "MPILEUP";


    /**
     * Codes passed as the argument of notifyObservers by WorkflowObservable; that class sends only
     * the layout, values and structure codes.
     */
    public static final int EVENT_LAYOUT_CHANGED = 100;
    public static final int EVENT_VALUES_CHANGED = 200;
    public static final int EVENT_VISABLITY_CHANGED = 300;
    public static final int EVENT_VALIDATION_CHANGED = 400;
    public static final int EVENT_STRUCTURE_CHANGED=500;
    public static final int EVENT_NONE=10;
    

    public static final String EMAIL_VAR = "EMAIL_VAR";
	public static final String USER_MAX_NUM_SPAWN_PROCESSES="USER_MAX_NUM_SPAWN_PROCESSES";

    /**
     * The three combined labels map to pipe-separated extension lists, for example "FASTA and
     * QUAL" gives "fasta|qual". Any other label is just lowercased, so "FASTQ" gives "fastq". A
     * null label matches no branch and reaches toLowerCase, so it is not accepted.
     */
    public static String getFileFormatFilter(String constanFormatName) {
        if (FILE_FORMAT_FASTA_QUAL.equals(constanFormatName)) {
            return "fasta|qual";
        } else if (FILE_FORMAT_FASTA_QUAL_FASTQ.equals(constanFormatName)) {
            return "fastq|qual|fasta";
        } else if (FILE_FORMAT_FASTA_FASTQ.equals(constanFormatName)) {
            return "fastq|fasta";
        } else {
            return constanFormatName.toLowerCase();
        }
    }

	public static final String INPUT_OUTPUT_FOLDER = "INPUT_OUTPUT_FOLDER";
	public static final String CUSTOM_JOB_NAME = "INPUT_CUSTOM_JOB_NAME";
	public static final String JOB_OUTPUT_FOLDER = "JOB_OUTPUT_FOLDER";
    public static final String JOBS_OUTPUT_GROUP = "Output";
    
    
	/* Pipeline input and output names */
	public static final String INPUT_FILES = "INPUT_FILES";
	public static final String OUTPUT_FILES = "OUTPUT_FILES";
	public static final String WORKFLOW_INSTANT_NAME ="PROJECT_NAME";

	/**
	 * Not final: it takes whatever WorkflowStartupJob.JOB_ID holds when this class is initialized,
	 * and a later reassignment of JOB_ID does not change it.
	 */
	public static String WORKFLOW_OPTIONS_JOBID= WorkflowStartupJob.JOB_ID;
}
