/*
 * Defines a workflow job that runs PRINSEQ over a list of sequence files and turns a job
 * description into a bash script. The constructor declares the input, option and output variables
 * and hands the description to initJobFromDesc. isValid adds a check that the chosen output format
 * fits the input format. generateCommand emits a script that picks format flags, runs the tool per
 * file or file pair with its console output teed into a summary file, then renames paired outputs
 * and fills the output variable. getFilterCheckCommand later reads those same summary files, so
 * the summary file names in both methods must stay in step.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.Tracking;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableRole;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableType;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.pipelinestools.workflow.variables.FileListVariable;
import com.calvetro.pipelinestools.workflow.variables.FileVariable;
import com.calvetro.pipelinestools.workflow.variables.ListJobVariable;
import com.calvetro.utils.Constants;

/**
 * Each instance builds its own description in the constructor; the only state shared between
 * instances is the static keys and labels below.
 */
public class PreProcessingPRINSEQJob extends WorkflowJob {

	public static final String JOB_ID = "PRINSEQ";
	public static final String JOB_NAME = "PRINSEQ";

	/**
	 * Key of the required file-list input. Both generated scripts loop over it, and the validator
	 * reads its format and whether it is paired.
	 */
	public static final String INPUT_FILES = "INPUT_FILES";
	/**
	 * Key of the output-format list option passed with -out_format. The validator and the
	 * formatExt tests in generateCommand both read it through this constant, so its spelling must
	 * match in every lookup.
	 */
	public static final String INPUT_OUTPUT_FOTMAT = "INPUT_OUTPUT_FOTMAT";
	

	/**
	 * Key of the output file list; its string value differs from the constant name.
	 * generateCommand fills its bash entries with the good-read files after renaming.
	 */
	public static final String OUTPUT_GOOD_FILES = "OUTPUT_FILES";
	public static final String OUTPUT_BAD_FILES = "OUTPUT_BAD_FILES";

	/**
	 * Key of the pass threshold, in percent of good reads. Unlike the tool options it is given no
	 * command parameter, and only getFilterCheckCommand reads it.
	 */
	public static final String OPTION_PR_FILTER = "OPTION_PR_FILTER";
	

	/**
	 * Variables are registered in this order: input files, output format, the tool options in four
	 * groups, the threshold, the output files and the output folder. initJobFromDesc is called
	 * only after every addVariable, so the job is built from the complete description.
	 */
	public PreProcessingPRINSEQJob() {
		jobName = JOB_NAME;
		jobDesc = new WorkflowJobDesc(jobName);
		jobDesc.setDesc("PRINSEQ is a tool that generates summary statistics of sequence and quality data and that is used "
				+ "to filter, reformat and trim next-generation sequence data. It is particular designed for 454/Roche "
				+ "data, but can also be used for other types of sequence data.");
		
		jobDesc.setDesc("PRINSEQ can be used to filter, reformat, or trim your genomic and metagenomic sequence data.");
		jobDesc.setRef(
				"Schmieder R and  Edwards R. 2011. Quality control and preprocessing of metagenomic datasets. Bioinformatics"
						+ " 27: 863-864. <a href=\"http://doi.org/10.1093/bioinformatics/btr026\">doi: 10.1093/bioinformatics/btr026</a>."
						+ " Online docs: <a href=\"http://prinseq.sourceforge.net/manual.html\">http://prinseq.sourceforge.net/manual.html</a>");
		

		
		// Required input list with three accepted formats: FASTQ, FASTA, and a FASTA and QUAL pair
		// whose two roles are named FASTA and QUAL.
		VariableDesc varInputFiles = new VariableDesc(INPUT_FILES, VariableType.FileList, VariableRole.Input);
		varInputFiles.isRequired = true;
		varInputFiles.setVarName("Input Files");
		// The format names registered here are the exact strings that customValidateOutputFormat
		// and the bash format tests compare against, for example "FASTA and QUAL". Renaming one
		// here breaks those comparisons.
		varInputFiles.addAcceptedFileFormat("FASTQ", false, true, "FASTQ1", "FASTQ2");
		varInputFiles.addAcceptedFileFormat("FASTA", false, true);
		varInputFiles.addAcceptedFileFormat("FASTA and QUAL", true, "FASTA", "QUAL");
		jobDesc.addVariable(varInputFiles);
		
		// Each setPValues entry pairs a label with the value sent after -out_format.
		// generateCommand looks these values up by label through getpValueCmdParamValue to choose
		// the file extension, so for example FASTQ maps to 3.
		VariableDesc varOutputFormat = new VariableDesc(INPUT_OUTPUT_FOTMAT, VariableType.List, VariableRole.Option);
		varOutputFormat.setVarName("Output Format");
		varOutputFormat.setPValues("FASTA", "1", "FASTA only");
		varOutputFormat.setPValues("FASTA and QUAL", "2", "FASTA and QUAL");
		varOutputFormat.setPValues("FASTQ", "3", "FASTQ");
		varOutputFormat.setPValues("FASTA and FASTQ", "4", "FASTQ and FASTA");
		varOutputFormat.setPValues("FASTA, QUAL and FASTQ", "5", "FASTQ, FASTA and QUAL");
		// An empty choice keeps the tool default, and customValidateOutputFormat accepts it
		// without further checks.
		varOutputFormat.setHelpMsg("Output format. Default same as input");
		varOutputFormat.setCommandParamater("-out_format");
		jobDesc.addVariable(varOutputFormat);
		
 		// One reference is reused for every tool option. Each option is created with the id
 		// "auto", fully configured and added before the reference moves on to the next new object.
 		VariableDesc varOption;
 		
 		// Group labels are attached with setVarGroup. The threshold option registered later gets
 		// no group.
 		String filterGroup="Filter options";
 		String trimGroup="Trim options";
 		String reformatGroup="Reformat options";
 		String summaryGroup="Summary statistic options";
 		

 		// Filter options start here. Each one names the PRINSEQ flag it maps to and is placed in
 		// filterGroup.
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Min length");
 		varOption.setCommandParamater("-min_len");
 		varOption.setHelpMsg("Filter sequence shorter than Min length");
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Max length");
 		varOption.setCommandParamater("-max_len");
 		varOption.setHelpMsg("Filter sequence longer than Max length");
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);
 		
 		// String rather than Int because the value can hold several comma-separated ranges, such
 		// as 50-100,250-300.
 		varOption = new VariableDesc("auto", VariableType.String, VariableRole.Option);
 		varOption.setVarName("Length Range");
 		varOption.setCommandParamater("-range_len");
 		varOption.setHelpMsg("Filter sequence by length range. Multiple range values should be separated by comma without spaces."
 				+ " Examples: 50-100,250-300");
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Min GC content");
 		varOption.setCommandParamater("-min_gc");
 		varOption.setHelpMsg("Filter sequence with GC content below min_gc");
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Max GC content");
 		varOption.setCommandParamater("-max_gc");
 		varOption.setHelpMsg("Filter sequence with GC content above max_gc");
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.String, VariableRole.Option);
 		varOption.setVarName("Range GC content");
 		varOption.setCommandParamater("-range_gc");
 		varOption.setHelpMsg("Filter sequence by GC content range. "
 				+ " Multiple range values should be separated by comma without spaces");
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);
 		

 		
 		// The minimum and maximum quality-score filters act on single scores, while the two mean
 		// options below act on a read's average score.
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Min quality score");
 		varOption.setCommandParamater("-min_qual_score");
 		varOption.setHelpMsg("Filter sequence with at least one quality score below min_qual_score");
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Max quality score");
 		varOption.setCommandParamater("-max_qual_score");
 		varOption.setHelpMsg("Filter sequence with at least one quality score above max_qual_score");
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Min quality score mean");
 		varOption.setCommandParamater("-min_qual_mean");
 		varOption.setHelpMsg("Filter sequence with quality score mean below min_qual_mean");
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Max quality score mean");
 		varOption.setCommandParamater("-max_qual_mean");
 		varOption.setHelpMsg("Filter sequence with quality score mean above max_qual_mean");
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Max Ns percentage");
 		varOption.setCommandParamater("-ns_max_p");
 		varOption.setHelpMsg("Filter sequence with more than ns_max_p percentage of Ns");
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Max Ns count");
 		varOption.setCommandParamater("-ns_max_n");
 		varOption.setHelpMsg("Filter sequence with more than ns_max_n Ns");
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Number of sequences to keep");
 		varOption.setCommandParamater("-seq_num");
 		varOption.setHelpMsg("Only keep the first seq_num number of sequences (that pass all other filters)");
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);
 		
 		// Kept as String because the value is a set of digit codes, such as 124, not a single
 		// number.
 		varOption = new VariableDesc("auto", VariableType.String, VariableRole.Option);
 		varOption.setVarName("Filter duplicates");
 		varOption.setCommandParamater("-derep");
 		varOption.setHelpMsg("Filter duplicates. Type of duplicates to filter. Example: 124 to use type 1, 2 and 4."
 				+ " The order does not matter. Option 2 and 3 will set 1 and option 5 will set 4 as these are "
 				+ "subsets of the other option. 1 (exact duplicate), 2 (5 duplicate), 3 (3 duplicae), "
 				+ "4 (reverse complement exact duplicate), 5 (reverse complement 5`/3` duplicate)");
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);
 		
 		// The display name is the raw flag. Per its help text, it only has an effect together with
 		// -derep types 1 and/or 4.
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("-derep_min");
 		varOption.setCommandParamater("-derep_min");
 		varOption.setHelpMsg("This option specifies the number of allowed duplicates. If you want to remove sequence "
 				+ "duplicates that occur more than x times, then you would specify x+1 as the -derep_min values. "
 				+ "For examples, to remove sequences that occur more than 5 times, you would specify -derep_min 6. "
 				+ "This option can only be used in combination with -derep 1 and/or 4 (forward and/or reverse exact "
 				+ "duplicates). Default is 2");
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);

 		// List option. Each one-argument setPValues call adds one choice, here dust or entropy.
 		varOption = new VariableDesc("auto", VariableType.List, VariableRole.Option);
 		varOption.setVarName("Method to filter low complexity sequences");
 		varOption.setCommandParamater("-lc_method");
 		varOption.setPValues("dust");
 		varOption.setPValues("entropy");
 		varOption.setHelpMsg("Method to filter low complexity sequences \"dust\",\"entropy\"");
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);
 		
 		// The same threshold is read in opposite directions depending on -lc_method: a maximum
 		// score for dust and a minimum value for entropy, in the range 0..100.
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Threshold value used to filter sequences by sequence complexity");
 		varOption.setCommandParamater("-lc_threshold");
 		varOption.setHelpMsg("The threshold value used to filter sequences by sequence complexity. "
 				+ "The dust method uses this as maximum allowed score and the entropy method as minimum allowed value. "
 				+ "Integer [0..100]");
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);
 		
 		// Free text holding one or more pattern rules separated by semicolons. Per the help text,
 		// the user must supply the surrounding quotes.
 		varOption = new VariableDesc("auto", VariableType.String, VariableRole.Option);
 		varOption.setVarName("Custom params");
 		varOption.setCommandParamater("-custom_params");
 		varOption.setHelpMsg("Can be used to specify additional filters. The current set of possible "
 				+ "rules is limited and has to follow the specifications below. The custom parameters "
 				+ "have to be specified within quotes (either ` or \"). Please separate parameter values with a space "
 				+ "and separate new parameter sets with semicolon (;). Parameters are defined by two values: "
 				+ "(1) the pattern (any combination of the letters \"ACGTN\"), (2) the number of repeats or "
 				+ "percentage of occurence Percentage values are defined by a number followed by the %-sign "
 				+ "(without space). If no %-sign is given, it is assumed that the given number specifies the "
 				+ "number of repeats of the pattern.Examples: \"AAT 10\" "
 				+ "(filters out sequences containing AATAATAATAATAATAATAATAATAATAAT anywhere in the sequence),"
 				+ " \"T 70%\" (filters out sequences with more than 70% Ts in the sequence), "
 				+ "\"A 15\" (filters out sequences containing AAAAAAAAAAAAAAA anywhere in the sequence), "
 				+ "\"AAT 10;T 70%;A 15\" (apply all three filters)"); 	
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);
 		
 		// Checked options are plain flags with no value, such as -noniupac.
 		varOption = new VariableDesc("auto", VariableType.Checked, VariableRole.Option);
 		varOption.setVarName("Filter sequence with characters other than A, C, G, T or N");
 		varOption.setCommandParamater("-noniupac");
 		varOption.setHelpMsg("Filter sequence with characters other than A, C, G, T or N");
 		varOption.setVarGroup(filterGroup);
 		jobDesc.addVariable(varOption);
 		
 		//Trim options.......
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		// Trim options start here. All are Int except the two quality lists further down.
 		varOption.setVarName("Trim to length");
 		varOption.setCommandParamater("-trim_to_len");
 		varOption.setHelpMsg("Trim all sequence from the 3`-end to result in sequence with this length");
 		varOption.setVarGroup(trimGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Trim sequence at the 5`-end by trim_left positions");
 		varOption.setCommandParamater("-trim_left");
 		varOption.setHelpMsg("Trim sequence at the 5`-end by trim_left positions");
 		varOption.setVarGroup(trimGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Trim sequence at the 3`-end by trim_right positions");
 		varOption.setCommandParamater("-trim_right");
 		varOption.setHelpMsg("Trim sequence at the 3`-end by trim_right positions");
 		varOption.setVarGroup(trimGroup);
 		jobDesc.addVariable(varOption);
 		
 		// Takes a whole percent from 1 to 100. For example, 10% of a 1436-base read is 143.6,
 		// which is rounded down to a 143-position trim.
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Trim sequence at the 5`-end by percentage");
 		varOption.setCommandParamater("-trim_left_p");
 		varOption.setHelpMsg("Trim sequence at the 5`-end by trim_left_p percentage of read length. "
 				+ "The trim length is rounded towards the lower integer (e.g. 143.6 is rounded to 143 positions). "
 				+ "Use an integer between 1 and 100 for the percentage value.");
 		varOption.setVarGroup(trimGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Trim sequence at the 3`-end by percentage");
 		varOption.setCommandParamater("-trim_right_p");
 		varOption.setHelpMsg("Trim sequence at the 3`-end by trim_right_p percentage of read length. "
 				+ "The trim length is rounded towards the lower integer (e.g. 143.6 is rounded to 143 positions). "
 				+ "Use an integer between 1 and 100 for the percentage value.");
 		varOption.setVarGroup(trimGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Trim poly-A/T tail with a minimum length at the 5`-end");
 		varOption.setCommandParamater("-trim_tail_left");
 		varOption.setHelpMsg("Trim poly-A/T tail with a minimum length of trim_tail_left at the 5`-end");
 		varOption.setVarGroup(trimGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Trim poly-A/T tail with a minimum length at the 3`-end");
 		varOption.setCommandParamater("-trim_tail_right");
 		varOption.setHelpMsg("Trim poly-A/T tail with a minimum length of trim_tail_right at the 3`-end");
 		varOption.setVarGroup(trimGroup);
 		jobDesc.addVariable(varOption);
 		

 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Trim poly-N tail with a minimum length at the 5`-end");
 		varOption.setCommandParamater("-trim_ns_left");
 		varOption.setHelpMsg("Trim poly-N tail with a minimum length of trim_ns_left at the 5`-end");
 		varOption.setVarGroup(trimGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Trim poly-N tail with a minimum length at the 3`-end");
 		varOption.setCommandParamater("-trim_ns_right");
 		varOption.setHelpMsg("Trim poly-N tail with a minimum length of trim_ns_right at the 3`-end");
 		varOption.setVarGroup(trimGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		// The quality trims from each end use the score type, rule, window and step options that
 		// follow.
 		varOption.setVarName("Trim sequence by quality score from the 5`-end with this threshold score");
 		varOption.setCommandParamater("-trim_qual_left");
 		varOption.setHelpMsg("Trim sequence by quality score from the 5`-end with this threshold score");
 		varOption.setVarGroup(trimGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Trim sequence by quality score from the 3`-end with this threshold score");
 		varOption.setCommandParamater("-trim_qual_right");
 		varOption.setHelpMsg("Trim sequence by quality score from the 3`-end with this threshold score");
 		varOption.setVarGroup(trimGroup);
 		jobDesc.addVariable(varOption);
 		
 		// The choices are min, mean, max and sum; per the help text, min applies when nothing is
 		// picked.
 		varOption = new VariableDesc("auto", VariableType.List, VariableRole.Option);
 		varOption.setVarName("Type of quality score calculation");
 		varOption.setCommandParamater("-trim_qual_type");
 		varOption.setPValues("min");
 		varOption.setPValues("mean");
 		varOption.setPValues("max");
 		varOption.setPValues("sum");
 		varOption.setHelpMsg("Type of quality score calculation to use (default min): \"min\", \"mean\", \"max\", \"sum\"");
 		varOption.setVarGroup(trimGroup);
 		jobDesc.addVariable(varOption);
 		
 		// The comparison rule is lt, gt or et; per the help text, lt applies when nothing is
 		// picked.
 		varOption = new VariableDesc("auto", VariableType.List, VariableRole.Option);
 		varOption.setVarName("Rule to use to compare quality score");
 		varOption.setCommandParamater("-trim_qual_rule");
 		varOption.setPValues("lt");
 		varOption.setPValues("gt");
 		varOption.setPValues("et");
 		varOption.setHelpMsg("Rule to use to compare quality score to calculated value (default lt): \"lt\", \"gt\", \"et\"");
 		varOption.setVarGroup(trimGroup);
 		jobDesc.addVariable(varOption);
 		
 		// Window and step work as a pair. With window 5 and step 5 every score is covered once,
 		// while step 6 would skip one position on each move.
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Sliding window size used to calculate quality score");
 		varOption.setCommandParamater("-trim_qual_window");
 		varOption.setHelpMsg("The sliding window size used to calculate quality score by type. To stop at the"
 				+ " first base that fails the rule defined, use a window size of 1");
 		varOption.setVarGroup(trimGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Step size used to move the sliding window");
 		varOption.setCommandParamater("-trim_qual_step");
 		varOption.setHelpMsg("Step size used to move the sliding window. To move the window over all quality "
 				+ "scores without missing any, the step size should be less or equal to the window size");
 		varOption.setVarGroup(trimGroup);
 		jobDesc.addVariable(varOption);
 		
 		
 		// Reformat options ....................
 			
 		varOption = new VariableDesc("auto", VariableType.List, VariableRole.Option);
 		// Reformat options start here. Both list options offer exactly two choices.
 		varOption.setVarName("Changes sequence character case");
 		varOption.setCommandParamater("-seq_case");
 		varOption.setPValues("upper");
 		varOption.setPValues("lower");
 		varOption.setHelpMsg("Changes sequence character case to \"upper\" or \"lower\" case");
 		varOption.setVarGroup(reformatGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.List, VariableRole.Option);
 		varOption.setVarName("Convert sequence between DNA and RNA");
 		varOption.setCommandParamater("-dna_rna");
 		varOption.setPValues("dna");
 		varOption.setPValues("rna");
 		varOption.setHelpMsg("Convert sequence between DNA and RNA: \"dna\", \"rna\"");
 		varOption.setVarGroup(reformatGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
 		varOption.setVarName("Sequence characters per line");
 		varOption.setCommandParamater("-line_width");
 		// Per the help text, this has no effect on FASTQ or QUAL outputs.
 		varOption.setHelpMsg("Sequence characters per line. This option only applies to FASTA output files");
 		varOption.setVarGroup(reformatGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.String, VariableRole.Option);
 		varOption.setVarName("Rename the sequence identifier");
 		varOption.setCommandParamater("-seq_id");
 		// Per the help text, PRINSEQ appends a counter to the new identifier so that renamed reads
 		// stay unique.
 		varOption.setHelpMsg("Rename the sequence identifier. A counter is added to each identifier to assure its uniqueness");
 		varOption.setVarGroup(reformatGroup);
 		jobDesc.addVariable(varOption);
 		
 	
 		
 		//Summary statistic......................
 		
 		varOption = new VariableDesc("auto", VariableType.Checked, VariableRole.Option);
 		// Summary statistics flags. Their output goes to the tool's console report, which
 		// generateCommand tees into the per-input summary file.
 		varOption.setVarName("Outputs basic information");
 		varOption.setCommandParamater("-stats_info");
 		varOption.setHelpMsg("Outputs basic information such as number of reads (reads) and total bases (bases)");
 		varOption.setVarGroup(summaryGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Checked, VariableRole.Option);
 		varOption.setVarName("Outputs statistics for read length");
 		varOption.setCommandParamater("-stats_len");
 		varOption.setHelpMsg("Outputs minimum (min), maximum (max), range (range), mean (mean), "
 				+ "standard deviation (stddev), mode (mode) and mode value (modeval), and median (median) "
 				+ "for read length");
 		varOption.setVarGroup(summaryGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Checked, VariableRole.Option);
 		varOption.setVarName("Outputs the dinucleotide odds ratio");
 		varOption.setCommandParamater("-stats_dinuc");
 		varOption.setHelpMsg("Outputs the dinucleotide odds ratio for AA/TT (aatt), AC/GT (acgt), AG/CT (agct), AT (at), "
 				+ "CA/TG (catg), CC/GG (ccgg), CG (cg), GA/TC (gatc), GC (gc) and TA (ta)");
 		varOption.setVarGroup(summaryGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Checked, VariableRole.Option);
 		varOption.setVarName("Outputs the probability of a tag sequence");
 		varOption.setCommandParamater("-stats_tag");
 		varOption.setHelpMsg("Outputs the probability of a tag sequence at the 5`- end (prob5) and 3`-end (prob3) in percentage. "
 				+ "Provides the number of predefined MIDs (midnum) and the MID sequences (midseq, separated by comma, "
 				+ "only provided if midnum > 0) that occur in more than 34/100 (approx. 3%) of the reads");
 		varOption.setVarGroup(summaryGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Checked, VariableRole.Option);
 		varOption.setVarName("Outputs the number of exact duplicates");
 		varOption.setCommandParamater("-stats_dupl");
 		varOption.setHelpMsg("Outputs the number of exact duplicates (exact), 5` duplicates (5), 3` duplicates (3), "
 				+ "exact duplicates with reverse complements (exactrevcom) and 5`/3` duplicates with reverse "
 				+ "complements (revcomp), and total number of duplicates (total). The maximum number of "
 				+ "duplicates is given under the value namewith an additional \"maxd\" (e.g. exactmaxd or 5maxd)");
 		varOption.setVarGroup(summaryGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Checked, VariableRole.Option);
 		varOption.setVarName("Outputs Info of reads with ambiguous base N");
 		varOption.setCommandParamater("-stats_ns");
 		varOption.setHelpMsg("Outputs the number of reads with ambiguous base N (seqswithn), the maximum number "
 				+ "of Ns per read (maxn) and the maximum percentage of Ns per read (maxp). The maxn and maxp value "
 				+ "are not necessary from the same sequence");
 		varOption.setVarGroup(summaryGroup);
 		jobDesc.addVariable(varOption);
 		
 		varOption = new VariableDesc("auto", VariableType.Checked, VariableRole.Option);
 		varOption.setVarName("Outputs all available summary statistics");
 		varOption.setCommandParamater("-stats_all");
 		varOption.setHelpMsg("Outputs all available summary statistics");
 		varOption.setVarGroup(summaryGroup);
 		jobDesc.addVariable(varOption);
		
		
		// Threshold option with no command parameter and no group. Double allows fractional
		// percentages such as 75.5, and bc -l compares it with the good-read percentage in the
		// filter check.
		varOption = new VariableDesc(OPTION_PR_FILTER, VariableType.Double, VariableRole.Option);
		varOption.setVarName("Good sequences percet after filtering");
		varOption.setHelpMsg("Min Good sequences percet of the total sequences input before preprocessing "
				+ " to consider the preprocessing as succesfull. Has no effect on the bahavoiur of "
				+ "prinseq. Used only for managment pipeline and tracking. Default 80");
		
		// If left empty, the filter check falls back to 80.
		jobDesc.addVariable(varOption);
 		
 		
 		
		// The output list mirrors the input formats. generateCommand assigns its entries per
		// input, and generateCommandWrapUp sets their format from the input list.
		VariableDesc varOutputFiles = new VariableDesc(OUTPUT_GOOD_FILES, VariableType.FileList, VariableRole.Output);
		varOutputFiles.setVarName("Output Files");
		varOutputFiles.isRequired = true;
		varOutputFiles.addAcceptedFileFormat("FASTQ", true, true,  "FASTQ1","FASTQ2");
		varOutputFiles.addAcceptedFileFormat("FASTA", false, false);
		varOutputFiles.addAcceptedFileFormat("FASTA and QUAL", true, "FASTA", "QUAL");
		jobDesc.addVariable(varOutputFiles);
		
		// generateCommand reads this folder back through the key JOB_OUTPUT_FOLDER.
		VariableDesc varOutputFolder = createJobOutputFolderVar();
		jobDesc.addVariable(varOutputFolder);		
		
		initJobFromDesc(jobDesc);
		
	}

	/**
	 * The non-short-circuit &= still runs customValidateOutputFormat when the base check has
	 * already failed, so its error message is set as well.
	 */
	@Override
	public boolean isValid() {

		boolean valid = super.isValid();
		valid &= customValidateOutputFormat();

		return valid;
	}
	
	
	/**
	 * Returns false, after attaching a message to the output-format variable, for only two
	 * combinations. Every other case returns true, including an empty choice and any exception
	 * thrown while reading the variables.
	 */
	boolean customValidateOutputFormat(){
		try{
		String value = getValue(INPUT_OUTPUT_FOTMAT);
		// If getFileFormat returns null, the equals call below throws, and the empty catch lets
		// the method fall through to true.
		String inputFormat = ((FileVariable) getVariable(INPUT_FILES)).getFileFormat();
		// Empty means the tool default of the same format as the input, which needs no
		// cross-check.
		if (value.isEmpty() )
			return true;
		
		// FASTA input has no quality scores to write, so only FASTA output is allowed. For
		// example, FASTA input with FASTQ chosen fails here.
		if (inputFormat.equals("FASTA") && !value.equals("FASTA")){
			getVariable(INPUT_OUTPUT_FOTMAT).setExternalErrMsg("Only Fasta output format can be used "
					+ "with Fasta input files.");
			return false;
		}
		// Paired FASTQ or FASTA input rejects the three multi-format outputs. A FASTA and QUAL
		// pair is exempt because its two files are run as one -fasta/-qual input. For example,
		// paired FASTQ with "FASTA and FASTQ" fails, while paired FASTQ with "FASTQ" passes.
		if (((FileVariable) getVariable(INPUT_FILES)).getIsPairedFiles() &&
				!((FileVariable) getVariable(INPUT_FILES)).getFileFormat().equals("FASTA and QUAL") && 
				(value.equals("FASTA and QUAL") || value.equals("FASTA and FASTQ") ||
				value.equals("FASTA, QUAL and FASTQ"))){
			getVariable(INPUT_OUTPUT_FOTMAT).setExternalErrMsg("Can not use this format with pair end mode.");
			return false;
		}
		

		}catch(Exception e){
			
		}
		
		return true;
	}
	
	/**
	 * Emits bash in four stages: shared variables, format flags and extension, the per-input
	 * PRINSEQ run, and renaming of paired outputs into the output variable. The order matters
	 * because later stages read bash variables set by earlier ones, such as selector1, formatExt
	 * and outputFolder.
	 */
	@Override
	protected void generateCommand(StringBuilder command) {
 		
		
		// The option string is built once and placed in cmdPart1, so every per-file run gets the
		// same options.
		String parsedOptions = getOptionParamatersStrAs$();
		// Input format as a bash expression. It is compared at script run time with the names
		// FASTQ, FASTA and "FASTA and QUAL".
		String fileFormat = ((FileVariable) getVariable(INPUT_FILES)).getFormatAsBashVarName();

		 
		command.append("cmdPart1=\"" + Constants.PIPELINE_PRINSEQ_PATH + " "+ parsedOptions+" \"\n");
		command.append("outputFolder=\"" + getVariable("JOB_OUTPUT_FOLDER").$() + "\"\n");
		// The summary subfolder is created only if missing. Both the run below and
		// getFilterCheckCommand read and write files in it.
		command.append(" [ -d \"${outputFolder}/summary\" ] || mkdir \"${outputFolder}/summary\" \n");
		
		command.append("# to cause fail of pipe - tee \n");
		// Without pipefail, a pipeline ending in tee would report success even when PRINSEQ fails.
		// It is switched off again after the runs.
		command.append("set -o pipefail \n");
		// fastq is the starting extension. The tests below may reassign it, and the last matching
		// assignment wins.
		command.append("formatExt=\"fastq\"\n");
		
		// The input format picks the flags for the first and second file: FASTQ uses
		// -fastq/-fastq2, FASTA uses -fasta/-fasta2, and a FASTA and QUAL pair uses -fasta/-qual.
		// The two FASTA-based inputs also switch the extension to fasta.
		command.append(BashHelper.IF("[ \"" + fileFormat + "\" = \""+"FASTQ"+"\" ]",
				"selector1=\"-fastq\"\n"+"selector2=\"-fastq2\"\n"
				));
		
		
		command.append(BashHelper.IF("[ \"" + fileFormat + "\" = \""+"FASTA"+"\" ]",
				"selector1=\"-fasta\"\n"+"selector2=\"-fasta2\"\n"+"formatExt=\"fasta\"\n"
				));
		command.append(BashHelper.IF("[ \"" + fileFormat + "\" = \""+"FASTA and QUAL"+"\" ]",
				"selector1=\"-fasta\"\n"+"selector2=\"-qual\"\n"+"formatExt=\"fasta\"\n"
				));
		
		// The output-format tests run after the input tests, so an explicit choice overrides the
		// input-based extension. For example, FASTQ input with "FASTA only" (value 1) ends with
		// formatExt=fasta. With no choice, none of the tests match and the input-based extension
		// stays.
		ListJobVariable inputOutputFormat = (ListJobVariable) getVariable(INPUT_OUTPUT_FOTMAT);
		
		command.append(BashHelper.IF("[ \"" + getVariable(INPUT_OUTPUT_FOTMAT).$() + "\" = \""+
				inputOutputFormat.getpValueCmdParamValue("FASTQ")+"\" ]",
				"formatExt=\"fastq\"\n"
				));
		command.append(BashHelper.IF("[ \"" + getVariable(INPUT_OUTPUT_FOTMAT).$() + "\" = \""+
				inputOutputFormat.getpValueCmdParamValue("FASTA")+"\" ]",
				"formatExt=\"fasta\"\n"
				));
		command.append(BashHelper.IF("[ \"" + getVariable(INPUT_OUTPUT_FOTMAT).$() + "\" = \""+
				inputOutputFormat.getpValueCmdParamValue("FASTA and QUAL")+"\" ]",
				"formatExt=\"fasta\"\n"
				));
		// Every output choice that includes FASTQ uses the fastq extension; the FASTA-only and
		// FASTA and QUAL choices use fasta.
		command.append(BashHelper.IF("[ \"" + getVariable(INPUT_OUTPUT_FOTMAT).$() + "\" = \""+
				inputOutputFormat.getpValueCmdParamValue("FASTA and FASTQ")+"\" ]",
				"formatExt=\"fastq\"\n"
				));
		
		command.append(BashHelper.IF("[ \"" + getVariable(INPUT_OUTPUT_FOTMAT).$() + "\" = \""+
				inputOutputFormat.getpValueCmdParamValue("FASTA, QUAL and FASTQ")+"\" ]",
				"formatExt=\"fastq\"\n"
				));
		
		 
		// For each input the helper emits cmdPart2, with -out_good and -out_bad prefixes taken
		// from the first file's base name, followed by either the single-file or the paired
		// command. A single input a writes summary/a_summary.txt. A pair a and b writes
		// a_b_summary.txt, except a FASTA and QUAL pair, which keeps a_summary.txt. The |&
		// operator sends stderr through tee as well.
		String parallelBath = BashHelper.BatcherParallelSingleton(((FileListVariable) getVariable(INPUT_FILES)), 
				"cmdPart2=\" -out_good ${outputFolder}/${inputFile1BaseName} -out_bad ${outputFolder}/${inputFile1BaseName}_bad \"\n", 
				
				"$cmdPart1 $cmdPart2 ${selector1} ${_inputFile1} |& tee "
						+ "\"${outputFolder}/summary/${inputFile1BaseName}_summary.txt\"  \n",
			"summaryFileName=\"${inputFile1BaseName}_${inputFile2BaseName}_summary.txt\"\n"
			+ "[ \"" + fileFormat + "\" = \""+"FASTA and QUAL"+"\" ] && "
						+ "summaryFileName=\"${inputFile1BaseName}_summary.txt\" \n"
			+ "$cmdPart1 $cmdPart2 ${selector1} "
							+ "${_inputFile1} ${selector2} ${_inputFile2} |& tee \"${outputFolder}/summary/${summaryFileName}\"");
		command.append(parallelBath);
		// Restores normal pipeline status so that later lines of the script are not affected.
		command.append("set +o pipefail \n");
		
		// paired runs write _1/_2 outputs; rename them after each input file
		String prinseq_fastq_fasta = BashHelper.Batcher_noLog(((FileListVariable) getVariable(INPUT_FILES)), "", 
				"", "", 
				getVariable(OUTPUT_GOOD_FILES).getBashVarName("0,$_i") +"=\"${outputFolder}/${inputFile1BaseName}.${formatExt}\" \n"
				+ BashHelper.IF("[ \"" + fileFormat + "\" != \""+"FASTA and QUAL"+"\" ]", 
				BashHelper.IF("[ -n ${_inputFile2} ]", 
				
				BashHelper.moveWithWarning("${outputFolder}/${inputFile1BaseName}_1_singletons.${formatExt}",
				"${outputFolder}/${inputFile1BaseName}_singletons.${formatExt}") +
				
				BashHelper.moveWithWarning(
						"${outputFolder}/${inputFile1BaseName}_1.${formatExt}",
						"${outputFolder}/${inputFile1BaseName}.${formatExt}") +
				BashHelper.moveWithWarning(
						"${outputFolder}/${inputFile1BaseName}_1_bad.${formatExt}",
						"${outputFolder}/${inputFile1BaseName}_bad.${formatExt}") +
				BashHelper.moveWithWarning(
						"${outputFolder}/${inputFile1BaseName}_2_singletons.${formatExt}",
						"${outputFolder}/${inputFile2BaseName}_singletons.${formatExt}") +
				BashHelper.moveWithWarning(
						"${outputFolder}/${inputFile1BaseName}_2.${formatExt}",
						"${outputFolder}/${inputFile2BaseName}.${formatExt}") +

				BashHelper.moveWithWarning(
						"${outputFolder}/${inputFile1BaseName}_2_bad.${formatExt}",
						"${outputFolder}/${inputFile2BaseName}_bad.${formatExt}") +
				
				getVariable(OUTPUT_GOOD_FILES).getBashVarName("1,$_i") +"=\"${outputFolder}/${inputFile2BaseName}.${formatExt}\" \n")
	
				), true);
		
		// For each input, output entry 0,$_i points at the first file's good output. When there is
		// a second file and the input is not FASTA and QUAL, the files named after the first base
		// name with _1/_2 are moved to each input's own base name, and entry 1,$_i is set. For
		// example, a_2.fastq becomes b.fastq.
		command.append(prinseq_fastq_fasta);
		
 		
	}
	
	
	/**
	 * Builds bash that checks, for each input, whether the share of good reads reaches the
	 * threshold, logging Pass or Fail through Tracking. It depends on the summary files being
	 * named exactly as generateCommand writes them and on the outputFolder variable set there.
	 */
	@Override
	protected String getFilterCheckCommand(){
		  
		
		// A failing check is logged at Fail level when the job has a parent, but only at Warning
		// when it runs on its own.
		String checkLevel = Tracking.TrackCheckLevels.Fail.toString();
		if(getParent() == null)
			checkLevel = Tracking.TrackCheckLevels.Warning.toString();
		Tracking.TrackCheckLevels passLevel = Tracking.TrackCheckLevels.Pass;
		// filterName labels the tracking entries. Each failing check assigns the check level to
		// statusVar, which is tested once at the end.
		String filterName = "PR";
		String statusVar = "_g_filter_status";
		// For pairs, the lines ending in 1) and 2) are checked separately and logged against each
		// input file. A FASTA and QUAL pair reads one plain line and skips the second check with
		// continue. Because of the && / || chain, the file-1 grep also runs when the FASTA and
		// QUAL grep finds nothing.
		String cmdCheck = "";
		cmdCheck += "dARate=\"" + getVariable(OPTION_PR_FILTER).$() + "\"\n";
		// An empty threshold falls back to 80. Each check removes spaces, cuts from the last % and
		// then up to the first "(". For example, "Bad sequences: 120 (12.00%)" becomes 12.00, good
		// reads are 100-12.00=88.00, and bc prints 1 for 88.00>=80, so the check passes. A missing
		// line counts as 100% bad, giving 0% good and a fail unless the threshold is 0.
		cmdCheck += "[ -n \"${dARate}\" ] ||  dARate=\"80\" \n";
		// good reads percentage = 100 - "Bad sequences" percentage from the prinseq summary
		cmdCheck += BashHelper.Batcher_noLog(((FileListVariable) getVariable(INPUT_FILES)), "", 
				"wRes=$(grep  \"Bad sequences\" \"${outputFolder}/summary/${inputFile1BaseName}_summary.txt\")\n"
				+ "wRes=${wRes// /}\n"
				+ "wRes=${wRes%\\%*}\n"
				+ "wRes=${wRes#*(}\n"
				+ "[ -n \"${wRes}\" ] || wRes=\"100\"\n"
				+ "wRes=$(echo \"100-\"$wRes | bc -l)\n"
				+ "com=$(echo $wRes\">=\"$dARate | bc -l)\n"

				+ BashHelper.IF("[ $com -eq 0 ]", "echo \"Total good reads=$wRes% should be more that "
						+ "the defined threshold $dARate% : Fail.\"\n" +
						Tracking.trackLogCheck("${_inputFile1}", filterName, Tracking.TrackCheckType.Filter,
								checkLevel, "Fail") + BashHelper.assign(statusVar, checkLevel)
						,
					"echo \"Total good reads=$wRes% are more "
							+ "that the defined threshold $dARate% : OK.\"\n"
					+ Tracking.trackLogCheck("${_inputFile1}", filterName, Tracking.TrackCheckType.Filter, 
							passLevel, "Pass")
					
					),
				
				"summaryFileName=\"${outputFolder}/summary/${inputFile1BaseName}_${inputFile2BaseName}_summary.txt\"\n" + 
				"[ \"" + ((FileVariable) getVariable(INPUT_FILES)).getFormatAsBashVarName() + "\" = \""+"FASTA and QUAL"+"\" ] && "
						+ "summaryFileName=\"${outputFolder}/summary/"
						+ "${inputFile1BaseName}_summary.txt\" && "
								+ "wRes=$(grep  \"Bad sequences\" \"${summaryFileName}\") "+
						"||"+
						"wRes=$(grep  \"Bad sequences.*1)\" \"${summaryFileName}\")\n"
				+ "wRes=${wRes// /}\n"
				+ "wRes=${wRes//(f/}\n"
				+ "wRes=${wRes%\\%*}\n"
				+ "wRes=${wRes#*(}\n"
				+ "[ -n \"${wRes}\" ] || wRes=\"100\"\n"
				+ "echo \"${wRes[@]}\"\n"
				+ "wRes=$(echo \"100-\"$wRes | bc -l)\n"
				+ "com=$(echo $wRes\">=\"$dARate | bc -l)\n"

				+ BashHelper.IF("[ $com -eq 0 ]", "echo \"Total good reads=$wRes% should be more that "
						+ "the defined threshold $dARate% : Fail.\"\n" +
						Tracking.trackLogCheck("${_inputFile1}", filterName, Tracking.TrackCheckType.Filter,
								checkLevel, "Fail") + BashHelper.assign(statusVar, checkLevel)
						,
					"echo \"Total good reads=$wRes% are more "
							+ "that the defined threshold $dARate% : OK.\"\n"
					+ Tracking.trackLogCheck("${_inputFile1}", filterName, Tracking.TrackCheckType.Filter, 
							passLevel, "Pass")
					
					)
				
				+ "[ \"" + ((FileVariable) getVariable(INPUT_FILES)).getFormatAsBashVarName() + "\" = \""+"FASTA and QUAL"+"\" ] "
						+ " && continue \n"
				+ "wRes=$(grep  \"Bad sequences.*2)\" \"${summaryFileName}\")\n"
				+ "wRes=${wRes// /}\n"
				+ "wRes=${wRes//(f/}\n"
				+ "wRes=${wRes%\\%*}\n"
				+ "wRes=${wRes#*(}\n"
				+ "[ -n \"${wRes}\" ] || wRes=\"100\"\n"
				+ "wRes=$(echo \"100-\"$wRes | bc -l)\n"
				+ "com=$(echo $wRes\">=\"$dARate | bc -l)\n"

				+ BashHelper.IF("[ $com -eq 0 ]", "echo \"Total good reads=$wRes% should be more that "
						+ "the defined threshold $dARate% : Fail.\"\n" +
						Tracking.trackLogCheck("${_inputFile2}", filterName, Tracking.TrackCheckType.Filter,
								checkLevel, "Fail") + BashHelper.assign(statusVar, checkLevel)
						,
					"echo \"Total good reads=$wRes% are more "
							+ "that the defined threshold $dARate% : OK.\"\n"
					+ Tracking.trackLogCheck("${_inputFile2}", filterName, Tracking.TrackCheckType.Filter, 
							passLevel, "Pass")
					
					), "");
		 
		
		// Emitted once after the loop: when the test on the status variable holds, a Failed job
		// event is logged and the script exits with -1, which bash reports as status 255.
		cmdCheck += BashHelper.IF("${" + statusVar + "} = true", 
				Tracking.trackLog(Tracking.TrackEventType.Failed, getJobID(), "Job Filter Fail .... terminate execution.")
				+ "exit -1")	;		
		
		return cmdCheck;
	}
	/**
	 * Appends bash that sets the format of the output files from the input file list through
	 * getFileFormatAsBashVar.
	 */
	@Override
	protected  void generateCommandWrapUp(StringBuilder builder){
		
		builder.append(((FileVariable) getVariable(OUTPUT_GOOD_FILES)).getFileFormatAsBashVar(getVariable(INPUT_FILES)));
	}
}
