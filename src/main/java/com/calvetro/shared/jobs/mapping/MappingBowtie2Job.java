/*
 * Declares a workflow job that aligns FASTQ reads against a Bowtie2 index and leaves one sorted,
 * indexed BAM file per library. The constructor describes every input, option and output variable,
 * builds the job from that description, and then links variables with enable rules. While a user
 * edits the job, the two notify hooks keep the hidden reads type in step with the chosen files and
 * turn a picked index file into its index prefix. generateCommand writes a bash script that
 * optionally builds the index, names each library, runs bowtie2, converts SAM to BAM, and then
 * sorts and indexes the results. getFilterCheckCommand reads back the per-library alignment
 * summaries that this script wrote and tests each overall alignment rate against a threshold.
 */
package com.calvetro.shared.jobs.mapping;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.Tracking;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.VariablesRule;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.pipelinestools.workflow.variables.FileListVariable;
import com.calvetro.pipelinestools.workflow.variables.FileVariable;
import com.calvetro.pipelinestools.workflow.variables.FilesVariable;
import com.calvetro.utils.Constants;
import com.calvetro.utils.FilenameUtils;

/**
 * Job whose variables are declared once in the constructor; every later method finds them again by
 * the key constants below, through getVariable.
 */
public class MappingBowtie2Job extends WorkflowJob {
	/**
	 * JOB_NAME is used by the constructor as both the job name and the description key.
	 */
	public final static String JOB_ID = "Bowtie2";
	public final static String JOB_NAME = "Bowtie2";

	/**
	 * Each constant is the key a variable is stored under. The key text can differ from the
	 * constant name, so any lookup by literal string must use the key text, not the constant name.
	 */
	public final static String INPUT_INDEX_CHOICE = "INPUT_INDEX_CHOICE";
 	/**
 	 * Key text is INDEX_FASTA_FILE. It is used only when a new index is built from a reference
 	 * FASTA.
 	 */
 	public final static String INPUT_INDEX_FASTA_FILE = "INDEX_FASTA_FILE";
	/**
	 * Used only when building a new index; the script joins it to the FASTA file's folder.
	 */
	public final static String INPUT_INDEX_PREFIX = "INPUT_INDEX_PREFIX";
	public final static String INPUT_INDEX_FILE = "INPUT_INDEX_FILE";
	/**
	 * Holds Single-end or Paired-end. It is hidden in the GUI and rewritten from the read files,
	 * so the user does not set it directly.
	 */
	public final static String INPUT_READS_TYPE = "INPUT_READS_TYPE";
	
	/**
	 * Key text is INPUT_FILES.
	 */
	public final static String INPUT_FASTQ_FILE = "INPUT_FILES";
	
	
	/**
	 * Paired-end options; rules at the end of the constructor enable them only when the reads type
	 * equals Paired-end.
	 */
	public final static String INPUT_MAPPING_ORIENTATION = "INPUT_MAPPING_ORIENTATION";
	public final static String INPUT_MAPPING_MIN_INSERT = "INPUT_MAPPING_MIN_INSERT";
	public final static String INPUT_MAPPING_MAX_INSERT = "INPUT_MAPPING_MAX_INSERT";
	public final static String INPUT_MAPPING_INSERT_SIZE = "INPUT_MAPPING_INSERT_SIZE";
	
	
	/**
	 * Keys of list options whose selected choice supplies its own flag for the bowtie2 command
	 * line.
	 */
	private final static String OPTION_INPUT_FORMAT = "OPTION_INPUT_FORMAT";
	/**
	 * Public, unlike the other option keys in this group.
	 */
	public final static String OPTION_MODE = "OPTION_MODE";
	private final static String OPTION_PRESENT = "OPTION_PRESENT";
	private final static String OPTION_PRESENT_LOCAL = "OPTION_PRESENT_LOCAL";
	
	

	/**
	 * Internal list of per-library base names. The naming loop in generateCommand fills it, and
	 * every later loop reads entry $_i back to build file paths.
	 */
	private final static String OUTPUT_LIBRARY_NAMES = "OUTPUT_LIBRARY_NAMES";
	/**
	 * Key text is OPTION_KEEP_SAM.
	 */
	private final static String OPTION_KEEP_TO_SAM = "OPTION_KEEP_SAM";
	/**
	 * Key text is OUTPUT_FILES.
	 */
	public final static String OUTPUT_BAM_FILES = "OUTPUT_FILES";
	public final static String OUTPUT_SAM_FILES = "OUTPUT_SAM_FILES";

	/**
	 * Group labels under which related options are shown together.
	 */
	private final static String GROUP_ALIGNMENT = "Alignment";
	private final static String GROUP_PIAR = "Pair End";
	private final static String GROUP_SCORING = "Scoring";
	
	/**
	 * Key text is OPTION_RM; the value is read only by getFilterCheckCommand.
	 */
	public final static String OPTION_RM_FILTER = "OPTION_RM";
	
	
	/**
	 * The order here is required. Every VariableDesc must be added to jobDesc before
	 * initJobFromDesc builds the variables. Only after that call can getVariable return them for
	 * the paired-files check and the VariablesRule links.
	 */
	public MappingBowtie2Job() {
		jobName = JOB_NAME;
		jobDesc = new WorkflowJobDesc(JOB_NAME);
		jobDesc.setDesc("Bowtie 2 is an ultrafast and memory-efficient tool for aligning sequencing reads to long reference sequences particularly good at aligning reads of about 50 up to 100s or 1,000s of characters to relatively long (e.g. mammalian) genomes");
		jobDesc.setRef(
				"Langmead B, Trapnell C, Pop M and Salzberg SL. 2009. Ultrafast and memory-efficient alignment of short DNA sequences to the human genome. Genome Biol 10: R25.<a href=\"http://doi.org/10.1186/gb-2009-10-3-r25\">doi: 10.1186/gb-2009-10-3-r25</a>");
		// Defaults to false, so a fresh job uses an existing index. Rules at the end of the
		// constructor enable either the index file or the FASTA and prefix inputs, depending on
		// this value.
		VariableDesc varIndexChioce = new VariableDesc(INPUT_INDEX_CHOICE, VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Input);
		varIndexChioce.isRequired = true;
		varIndexChioce.setVarName("Create new index from a Fasta File");
		varIndexChioce.setHelpMsg("Create new one from a Fasta File or Use an exisiting index.");
		varIndexChioce.setDefaultValue("false");
		jobDesc.addVariable(varIndexChioce);
		
		// notifyVarValueChanging rewrites the chosen file into its index prefix, which the script
		// passes to bowtie2 as -x.
		VariableDesc varUsedIndexFile = new VariableDesc(INPUT_INDEX_FILE,VariableDesc.VariableType.File, VariableDesc.VariableRole.Input);
		varUsedIndexFile.isRequired = true;
		varUsedIndexFile.setVarName("Index File");
		varUsedIndexFile.setShortHelpMsg("Drag an Existing index .bt2 or .bt2l extensions");
		varUsedIndexFile.setHelpMsg("Bowtie2 Indices files end with .bt2 or .bt2l extensions and are build by bowtie2-build program.");
		jobDesc.addVariable(varUsedIndexFile);
		
		// The script builds the new index in this file's own folder, not in the job output folder.
		VariableDesc varIndexFile = new VariableDesc(INPUT_INDEX_FASTA_FILE,VariableDesc.VariableType.File, VariableDesc.VariableRole.Input);
		varIndexFile.isRequired = true;
		varIndexFile.setVarName("Input Ref Fasta File");
		varIndexFile.setHelpMsg("Reference Fasta file to build a new index.");
		varIndexFile.setShortHelpMsg("Drag  a Fasta file to build a new index.");
		jobDesc.addVariable(varIndexFile);
		
		// When left empty, the script falls back to the FASTA base name inside the FASTA folder.
		VariableDesc varIndexFilePrefix = new VariableDesc(INPUT_INDEX_PREFIX,VariableDesc.VariableType.String, VariableDesc.VariableRole.Input);
		varIndexFilePrefix.isRequired = true;
		varIndexFilePrefix.setVarName("Prefix");
		// Marked as a file name because it becomes the last part of the index path.
		varIndexFilePrefix.setIsFileName(true);
		varIndexFilePrefix.setHelpMsg("A prefix name for the output index file. Defualt same as the prefix of the input Fasta File Name.");
		jobDesc.addVariable(varIndexFilePrefix);
		
		// The Batcher helpers in the script iterate this list one library at a time, exposing the
		// files as _inputFile1 and, for pairs, _inputFile2.
		VariableDesc varReadInputFile = new VariableDesc(INPUT_FASTQ_FILE,VariableDesc.VariableType.FileList, VariableDesc.VariableRole.Input);
		varReadInputFile.isRequired = true;
		varReadInputFile.setVarName("Input File");
		varReadInputFile.setHelpMsg("Input fastq files to map.");
		varReadInputFile.addAcceptedFileFormat("FASTQ", true, true);
		jobDesc.addVariable(varReadInputFile);
 
		VariableDesc varReadMinInsert = new VariableDesc(INPUT_MAPPING_MIN_INSERT, VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
		varReadMinInsert.setVarName("Min Insert");
		// The flag that is paired with the entered value when the option is emitted.
		varReadMinInsert.setCommandParamater("-I");
		varReadMinInsert.setHelpMsg("The minimum fragment length for valid paired-end alignments. "
				+ "E.g. if -I 60 is specified and a paired-end alignment consists of two 20-bp alignments in the appropriate orientation with a 20-bp gap between them,"
				+ " that alignment is considered valid (as long as -X is also satisfied). "
				+ "A 19-bp gap would not be valid in that case. If trimming options -3 or -5 are also used, the -I constraint is applied with respect to the untrimmed mates."
				+ " The larger the difference between -I and -X, the slower Bowtie 2 will run. This is because larger differences bewteen -I and -X require that Bowtie 2 scan a"
				+ " larger window to determine if a concordant alignment exists. For typical fragment length ranges (200 to 400 nucleotides), Bowtie 2 is very efficient."
				+ " Default: 0 (essentially imposing no minimum)");
		jobDesc.addVariable(varReadMinInsert);

		VariableDesc varReadMaxInsert = new VariableDesc(INPUT_MAPPING_MAX_INSERT, VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
		varReadMaxInsert.setVarName("Max Insert");
		varReadMaxInsert.setCommandParamater("-X");
		varReadMaxInsert.setHelpMsg("The maximum fragment length for valid paired-end alignments. "
				+ "E.g. if -X 100 is specified and a paired-end alignment consists of two 20-bp alignments in the proper orientation with a 60-bp gap between them, "
				+ "that alignment is considered valid (as long as -I is also satisfied). A 61-bp gap would not be valid in that case. "
				+ "If trimming options -3 or -5 are also used, the -X constraint is applied with respect to the untrimmed mates, not the trimmed mates."
				+ " Default: 500.");
		jobDesc.addVariable(varReadMaxInsert);

		// Each setPValues call takes the shown choice name, the flag written for that choice, and
		// a help text, as the input format list below also shows.
		VariableDesc varReadOrientation = new VariableDesc(INPUT_MAPPING_ORIENTATION, VariableDesc.VariableType.List, VariableDesc.VariableRole.Option);
		varReadOrientation.setPValues("fr", "--fr", "fw/rev");
		varReadOrientation.setPValues("rf", "--rf", "rev/fw");
		varReadOrientation.setPValues("ff", "--ff", "fw/fw");

		varReadOrientation.setVarName("upstream/downstream mate orientations");
		// A blank parameter instead of a flag, because each choice already carries its own flag,
		// such as --fr or --rf.
		varReadOrientation.setCommandParamater(" ");
		varReadOrientation.setHelpMsg(
				"The upstream/downstream mate orientations for a valid paired-end alignment against the forward reference strand. E.g., if --fr is specified and there is a candidate paired-end alignment where mate 1 appears upstream of the reverse complement of mate 2 and the fragment length constraints (-I and -X) are met, that alignment is valid. Also, if mate 2 appears"
				+ " upstream of the reverse complement of mate 1 and all other constraints are met, that too is valid. "
				+ "--rf likewise requires that an upstream mate1 be reverse-complemented and a downstream mate2 be forward-oriented. "
				+ "--ff requires both an upstream mate 1 and a downstream mate 2 to be forward-oriented. "
				+ "Default: --fr (appropriate for Illumina's Paired-end Sequencing Assay).");
		jobDesc.addVariable(varReadOrientation);
		
		// Index 0 selects Single-end. The constructor and notifyVarValueChanged overwrite it with
		// Paired-end when the read list holds paired files.
		VariableDesc varShortReadsType = new VariableDesc(INPUT_READS_TYPE, VariableDesc.VariableType.List, VariableDesc.VariableRole.Input);
		varShortReadsType.isRequired = true;
		varShortReadsType.setPValues("Single-end");
		varShortReadsType.setPValues("Paired-end");
		varShortReadsType.setVarName("Reads Input Type");
		// Index 0 is Single-end, the first choice added above.
		varShortReadsType.setDefaultIndexValue(0);
		varShortReadsType.setGUIVisible(false);
		jobDesc.addVariable(varShortReadsType);
		
		// The script reads this folder back under the key JOB_OUTPUT_FOLDER.
		VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar();
		jobDesc.addVariable(outputfolderVar);
		
		// The FASTQ choice writes -q and the FASTA choice writes -f.
		VariableDesc varOptions = new VariableDesc(OPTION_INPUT_FORMAT, VariableDesc.VariableType.List,VariableDesc.VariableRole.Option);
		varOptions.setPValues("FASTQ", "-q",
				"Reads are FASTQ files. FASTQ files usually have extension .fq or .fastq. FASTQ is the default format.");
		varOptions.setPValues("FASTA", "-f",
				"Reads are FASTA files. FASTA files usually have extension .fa, .fasta, .mfa, .fna or similar. FASTA files do not have a way of specifying quality values, so when if this option is set, the result is as if --ignore-quals is also set.");

		varOptions.setVarName("Input Format");
		varOptions.setCommandParamater(" ");
		jobDesc.addVariable(varOptions);

		// End-to-end and local modes. As their help texts state, only local mode uses the --ma
		// match bonus.
		varOptions = new VariableDesc(OPTION_MODE, VariableDesc.VariableType.List, VariableDesc.VariableRole.Option);
		varOptions.setPValues("end-to-end", "--end-to-end",
				"In this mode, Bowtie 2 requires that the entire read align from one end to the other, without any trimming (or \"soft clipping\") of characters from either end. The match bonus --ma always equals 0 in this mode, so all alignment scores are less than or equal to 0, and the greatest possible alignment score is 0. --end-to-end is the default mode.");
		varOptions.setPValues("local", "--local",
				"In this mode, Bowtie 2 does not require that the entire read align from one end to the other. Rather, some characters may be omitted (\"soft clipped\") from the ends in order to achieve the greatest possible alignment score. The match bonus --ma is used in this mode, and the best possible alignment score is equal to the match bonus (--ma) times the length of the read. Specifying --local and one of the presets (e.g. --local --very-fast) is equivalent to specifying the local version of the preset (--very-fast-local). This is mutually exclusive with --end-to-end. --end-to-end is the default mode.");

				varOptions.setVarName("Alignment Mode");
		varOptions.setHelpMsg("Local mode: does not require that the entire read align from one end to the other."
				+ "Rather, some characters may be omitted (\"soft clipped\") from the ends in order to achieve the greatest possible alignment score.");
		varOptions.setCommandParamater(" ");
		// Only this list goes in the Alignment group; both preset lists stay ungrouped.
		varOptions.setVarGroup(GROUP_ALIGNMENT);
		jobDesc.addVariable(varOptions);

		// The presets for the two modes are separate options with different flags; for example,
		// Fast writes --fast here and --fast-local in the local list.
		varOptions = new VariableDesc(OPTION_PRESENT, VariableDesc.VariableType.List, VariableDesc.VariableRole.Option);
		varOptions.setPValues("Fast", "--fast", "Same as:  -D 10 -R 2 -N 0 -L 22 -i S,0,2.50");
		varOptions.setPValues("Very fast", "--very-fast", "Same as:  -D 5 -R 1 -N 0 -L 22 -i S,0,2.50");
		varOptions.setPValues("Sensitive", "--sensitive", "Same as: -D 15 -R 2 -N 0 -L 22 -i S,1,1.15");
		varOptions.setPValues("Very sensitive", "--very-sensitive", "Same as: -D 20 -R 3 -N 0 -L 20 -i S,1,0.50");

		varOptions.setVarName("Presets End-to-End");
		varOptions.setCommandParamater(" ");
		varOptions.setHelpMsg("Presets for end to end alignment mode.");
		jobDesc.addVariable(varOptions);

		// Same choice names as the end-to-end presets, but each choice writes the -local form of
		// the flag.
		varOptions = new VariableDesc(OPTION_PRESENT_LOCAL, VariableDesc.VariableType.List, VariableDesc.VariableRole.Option);
		varOptions.setPValues("Fast", "--fast-local", "Same as:  -D 10 -R 2 -N 0 -L 22 -i S,1,1.75");
		varOptions.setPValues("Very fast", "--very-fast-local", "Same as:  -D 5 -R 1 -N 0 -L 25 -i S,1,2.00");
		varOptions.setPValues("Sensitive", "--sensitive-local", "Same as: -D 15 -R 2 -N 0 -L 20 -i S,1,0.75");
		varOptions.setPValues("Very sensitive", "--very-sensitive-local", "Same as: -D 20 -R 3 -N 0 -L 20 -i S,1,0.50");

		varOptions.setVarName("Presets Local");
		varOptions.setCommandParamater(" ");
		varOptions.setHelpMsg("Presets for local alignment mode.");
		jobDesc.addVariable(varOptions);
		
		
			
			// Percentage, 80 by default, that getFilterCheckCommand compares with each library's
			// overall alignment rate.
			varOptions = new VariableDesc(OPTION_RM_FILTER, VariableDesc.VariableType.Double, VariableDesc.VariableRole.Option);
			varOptions.setVarName("Expected Overall alignment rate");
			varOptions.setHelpMsg("Min/Expected overall alignment rate to consider the mapping succesfull. Has no effect of the bahavoiur of The mapper. Used only for managment pipeline and tracking. Default 80");
			varOptions.setDefaultValue("80");
			jobDesc.addVariable(varOptions);

		// ------ Pair End Paramaters
		varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
		// Checked options carry only a flag, such as --no-mixed. The Int and String options
		// further down pair a flag with the entered value.
		varOptions.setVarName("Suppress unpaired alignments for paired reads");
		varOptions.setHelpMsg(
				"By default, when bowtie2 cannot find a concordant or discordant alignment for a pair, it then tries to find alignments for the individual mates. This option disables that behavior.");
		varOptions.setCommandParamater("--no-mixed");
		varOptions.setVarGroup(GROUP_PIAR);
		jobDesc.addVariable(varOptions);

		varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);

		varOptions.setVarName("Suppress discordant alignments for paired reads");
		varOptions.setHelpMsg(
				"By default, bowtie2 looks for discordant alignments if it cannot find any concordant alignments. A discordant alignment is an alignment where both mates align uniquely, but that does not satisfy the paired-end constraints (--fr/--rf/--ff, -I, -X). This option disables that behavior.");
		varOptions.setCommandParamater("--no-discordant");
		varOptions.setVarGroup(GROUP_PIAR);
		jobDesc.addVariable(varOptions);

		varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);

		varOptions.setVarName("Not concordant when mates extend past each other");
		varOptions.setHelpMsg(
				"If the mates \"dovetail\", that is if one mate alignment extends past the beginning of the other such that the wrong mate begins upstream, consider that to be concordant. See also: Mates can overlap, contain or dovetail each other. Default: mates cannot dovetail in a concordant alignment.");
		varOptions.setCommandParamater("--dovetail");
		varOptions.setVarGroup(GROUP_PIAR);
		jobDesc.addVariable(varOptions);

		varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);

		varOptions.setVarName("Not concordant when one mate alignment contains other");
		varOptions.setHelpMsg(
				"If one mate alignment contains the other, consider that to be non-concordant. See also: Mates can overlap, contain or dovetail each other. Default: a mate can contain the other in a concordant alignment.");
		varOptions.setCommandParamater("--no-contain");
		varOptions.setVarGroup(GROUP_PIAR);
		jobDesc.addVariable(varOptions);

		varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);

		varOptions.setVarName("Not concordant when mates overlap at all");
		varOptions.setHelpMsg(
				"If one mate alignment overlaps the other at all, consider that to be non-concordant. See also: Mates can overlap, contain or dovetail each other. Default: mates can overlap in a concordant alignment.");
		varOptions.setCommandParamater("--no-overlap");
		varOptions.setVarGroup(GROUP_PIAR);
		jobDesc.addVariable(varOptions);
		
		// ------ Alignment Paramaters
		
		varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
		// The help limits this value to 0 or 1.
		varOptions.setVarName("Max # of mismatches in seed alignment");
		varOptions.setHelpMsg(
				"Sets the Max number of mismatches allowed in a seed alignment during multiseed alignment. Can be set to 0 or 1. Setting this higher makes alignment slower (often much slower) but increases sensitivity. Default: 0");
		varOptions.setCommandParamater("-N");
		varOptions.setVarGroup(GROUP_ALIGNMENT);
		jobDesc.addVariable(varOptions);

		varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
		varOptions.setVarName("Length of seed substrings");
		varOptions.setHelpMsg(
				"Sets the length of the seed substrings to align during multiseed alignment. Smaller values make alignment slower but more sensitive. Default: the --sensitive preset is used by default, which sets -L to 20 both in --end-to-end mode and in --local mode. Must be > 3 and < 32. Default (22)");
		// The help states the value must be greater than 3 and less than 32.
		varOptions.setCommandParamater("-L");
		varOptions.setVarGroup(GROUP_ALIGNMENT);
		jobDesc.addVariable(varOptions);
		
		varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
		varOptions.setVarName("Interval between seed substrings w/r/t read len");
		varOptions.setHelpMsg(
				"Sets a function governing the interval between seed substrings to use during multiseed alignment. Default (S,1,1.15)");
		// String rather than Int because the value is a function, such as S,1,1.15.
		varOptions.setCommandParamater("-i");
		varOptions.setVarGroup(GROUP_ALIGNMENT);
		jobDesc.addVariable(varOptions);
		
		varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
		varOptions.setVarName("Func for max # non-A/C/G/Ts permitted in Alignment");
		varOptions.setHelpMsg(
				"Sets a function governing the maximum number of ambiguous characters (usually Ns and/or .s) allowed in a read as a function of read length. For instance, specifying -L,0,0.15 sets the N-ceiling function f to f(x) = 0 + 0.15 * x, where x is the read length. See also: setting function options. Reads exceeding this ceiling are filtered out. Default (L,0,0.15)");
		// Worked example of the ceiling function: with L,0,0.15, a 100-base read may hold at most
		// 0 + 0.15 × 100 = 15 ambiguous characters before it is filtered out.
		varOptions.setCommandParamater("--n-ceil");
		varOptions.setVarGroup(GROUP_ALIGNMENT);
		jobDesc.addVariable(varOptions);
				
		varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
		varOptions.setVarName("Number of extr ref char");
		varOptions.setHelpMsg(
				"Pads dynamic programming problems by <int> columns on either side to allow gaps. Default (15)");
		varOptions.setCommandParamater("--dpad");
		varOptions.setVarGroup(GROUP_ALIGNMENT);
		jobDesc.addVariable(varOptions);

		varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
		varOptions.setVarName("Disallow gaps within <int> nucs of read extremes");
		varOptions.setHelpMsg(
				"Disallow gaps within <int> nucs of read extremes. Default (4)");
		varOptions.setCommandParamater("--gbar");
		varOptions.setVarGroup(GROUP_ALIGNMENT);
		jobDesc.addVariable(varOptions);
				
		varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
		varOptions.setVarName("Treat all quality values as 30 on Phred scale");
		varOptions.setHelpMsg(
				"When calculating a mismatch penalty, always consider the quality value at the mismatched position to be the highest possible, regardless of the actual value. I.e. input is treated as though all quality values are high. This is also the default behavior when the input doesn't specify quality values (e.g. in -f, -r, or -c modes)");
		// According to the help, FASTA input with -f already behaves as if this option were set.
		varOptions.setCommandParamater("--ignore-quals");
		varOptions.setVarGroup(GROUP_ALIGNMENT);
		jobDesc.addVariable(varOptions);
		
		varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
		varOptions.setVarName("Do not align forward (original) version of read");
		varOptions.setHelpMsg("Bowtie2 will not attempt to align unpaired reads to the forward (Watson) reference strand.");
		varOptions.setCommandParamater("--nofw");
		varOptions.setVarGroup(GROUP_ALIGNMENT);
		jobDesc.addVariable(varOptions);
				
		varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
		varOptions.setVarName("Do not align reverse-complement version of read");
		varOptions.setHelpMsg(
				"bowtie2 will not attempt to align unpaired reads against the reverse-complement (Crick) reference strand. In paired-end mode, --nofw and --norc pertain to the fragments; i.e. specifying --nofw causes bowtie2 to explore only those paired-end configurations corresponding to fragments from the reverse-complement (Crick) strand.");
		varOptions.setCommandParamater("--norc");
		varOptions.setVarGroup(GROUP_ALIGNMENT);
		jobDesc.addVariable(varOptions);
		varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
		varOptions.setVarName("Do not allow 1 mismatch alignments before attempting to scan for the optimal seeded alignments");
		varOptions.setHelpMsg(
				"By default, Bowtie 2 will attempt to find either an exact or a 1-mismatch end-to-end alignment for the read before trying the multiseed heuristic. Such alignments can be found very quickly, and many short read alignments have exact or near-exact end-to-end alignments. However, this can lead to unexpected alignments when the user also sets options governing the multiseed heuristic, like -L and -N. For instance, if the user specifies -N 0 and -L equal to the length of the read, the user will be surprised to find 1-mismatch alignments reported. This option prevents Bowtie 2 from searching for 1-mismatch end-to-end alignments before using the multiseed heuristic, which leads to the expected behavior when combined with options such as -L and -N. This comes at the expense of speed.");
		// According to the help, this avoids unexpected 1-mismatch hits when -N and -L are tuned,
		// at some cost in speed.
		varOptions.setCommandParamater("--no-1mm-upfront");
		varOptions.setVarGroup(GROUP_ALIGNMENT);
		jobDesc.addVariable(varOptions);
		

		//Scoring
		varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
		// Matters only in local mode; in end-to-end mode the match bonus is always 0.
		varOptions.setVarName("Match bonus");
		varOptions.setHelpMsg(
				"Sets the match bonus. In --local mode <int> is added to the alignment score for each position where a read character aligns to a reference character and the characters match. Not used in --end-to-end mode. Default: 2.");
		varOptions.setCommandParamater("--ma");
		varOptions.setVarGroup(GROUP_SCORING);
		jobDesc.addVariable(varOptions);
		
		varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
		varOptions.setVarName("Max penalty for mismatch MX,MN ");
		varOptions.setHelpMsg(
				"Sets the maximum (MX) and minimum (MN) mismatch penalties, both integers. A number less than or equal to MX and greater than or equal to MN is subtracted from the alignment score for each position where a read character aligns to a reference character, the characters do not match, and neither is an N. If --ignore-quals is specified, the number subtracted quals MX. Otherwise, the number subtracted is MN + floor( (MX-MN)(MIN(Q, 40.0)/40.0) ) where Q is the Phred quality value. Default: MX = 6, MN = 2.. Default (6)");
		// Worked example of the penalty formula with MX 6, MN 2 and Phred quality 20: 2 + floor(4
		// × 20/40) = 4 is subtracted for that mismatch.
		varOptions.setCommandParamater("--mp");
		varOptions.setVarGroup(GROUP_SCORING);
		jobDesc.addVariable(varOptions);
		
		
		
		varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
		varOptions.setVarName("Penalty for non-A/C/G/Ts in read/ref");
		varOptions.setHelpMsg(
				"Sets penalty for positions where the read, reference, or both, contain an ambiguous character such as N. Default (1)");
		varOptions.setCommandParamater("--np");
		varOptions.setVarGroup(GROUP_SCORING);
		jobDesc.addVariable(varOptions);
		
		varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
		varOptions.setVarName("Read gap open, extend penalties <int1>,<int2>");
		varOptions.setHelpMsg(
				"Sets the read gap open (<int1>) and extend (<int2>) penalties. A read gap of length N gets a penalty of <int1> + N * <int2>. Default (5,3)");
		// Worked example with the default 5,3: a read gap of length 2 costs 5 + 2 × 3 = 11.
		varOptions.setCommandParamater("--rdg");
		varOptions.setVarGroup(GROUP_SCORING);
		jobDesc.addVariable(varOptions);
		
		varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
		varOptions.setVarName("Reference gap open, extend penalties <int1>,<int2>");
		varOptions.setHelpMsg(
				"Sets the reference gap open (<int1>) and extend (<int2>) penalties. A reference gap of length N gets a penalty of <int1> + N * <int2>. Default (5.3)");
		// Same form as the read gap option, but applied to gaps in the reference.
		varOptions.setCommandParamater("--rfg");
		varOptions.setVarGroup(GROUP_SCORING);
		jobDesc.addVariable(varOptions);
		
		varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
		varOptions.setVarName("Min acceptable alignment score w/r/t read length");
		varOptions.setHelpMsg(
				"Sets a function governing the minimum alignment score needed for an alignment to be considered valid (i.e. good enough to report). This is a function of read length. For instance, specifying L,0,-0.6 sets the minimum-score function f to f(x) = 0 + -0.6 * x, where x is the read length. See also: setting function options. Default ( G,20,8 for local, L,-0.6,-0.6 for end-to-end)");
		// Worked example with the end-to-end default L,-0.6,-0.6: a 100-base read needs a score of
		// at least -0.6 + -0.6 × 100 = -60.6.
		varOptions.setCommandParamater("--score-min");
		varOptions.setVarGroup(GROUP_SCORING);
		jobDesc.addVariable(varOptions);
		
		// When unchecked, the conversion loop in the script deletes each SAM file after writing
		// its BAM file.
		VariableDesc varConvertToSam = new VariableDesc(OPTION_KEEP_TO_SAM, VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
		varConvertToSam.setVarName("Keep Sam Files.");
		varConvertToSam.setHelpMsg("Output files are coverted to bam format and sam files are deleted by default. If you need to keep the sam files format check this option.");
		jobDesc.addVariable(varConvertToSam);

		// Public output. The script assigns one path per library, in the form
		// outputFolder/name.bam, and later sorts and indexes each file in place.
		VariableDesc outputVarAcceptedHits = new VariableDesc(OUTPUT_BAM_FILES, VariableDesc.VariableType.Files, VariableDesc.VariableRole.Output);
		outputVarAcceptedHits.setVarName("aligned Files");
		outputVarAcceptedHits.setHelpMsg("A list of read alignments in Bam format.");
		jobDesc.addVariable(outputVarAcceptedHits);
		
		// Internal list whose per-library entries drive the SAM to BAM conversion loop.
		VariableDesc outputVarSamFiles = new VariableDesc(OUTPUT_SAM_FILES, VariableDesc.VariableType.Files, VariableDesc.VariableRole.Internal);
		outputVarSamFiles.setVarName("SAM Files");
		outputVarSamFiles.setHelpMsg("SAM Files.");
		jobDesc.addVariable(outputVarSamFiles);

		// One entry per library index $_i.
		VariableDesc outputVarLibraryName = new VariableDesc(OUTPUT_LIBRARY_NAMES, VariableDesc.VariableType.Strings,VariableDesc.VariableRole.Internal);
		outputVarLibraryName.setVarName("Library Names");
		outputVarLibraryName.setHelpMsg("Library Names");
		// Hidden because the script derives the names rather than taking them from the user.
		outputVarLibraryName.setGUIVisible(false);
		jobDesc.addVariable(outputVarLibraryName);

		// Creates the job variables from jobDesc; getVariable cannot be used before this call.
		initJobFromDesc(jobDesc);

		// Sets the initial reads type from the preloaded read list; later changes go through
		// notifyVarValueChanged.
		if(((FileVariable)getVariable(INPUT_FASTQ_FILE)).getIsPairedFiles())
		 	getVariable(INPUT_READS_TYPE).setValue("Paired-end");
		
		// The index file is enabled when the choice is false. The two rules further down enable
		// the FASTA and the prefix when it is true, so only one index source is active at a time.
		new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FILE), VariablesRule.Condition.False, VariablesRule.Action.Enable, true );		
		// Min insert, max insert and orientation are enabled only when the reads type equals
		// Paired-end.
		new VariablesRule(getVariable(INPUT_READS_TYPE), getVariable(INPUT_MAPPING_MIN_INSERT), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "Paired-end" );
		new VariablesRule(getVariable(INPUT_READS_TYPE), getVariable(INPUT_MAPPING_MAX_INSERT), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "Paired-end" );
		new VariablesRule(getVariable(INPUT_READS_TYPE), getVariable(INPUT_MAPPING_ORIENTATION), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "Paired-end" );
		
		new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FASTA_FILE), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
		new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_PREFIX), VariablesRule.Condition.True, VariablesRule.Action.Enable, true );
	

	}
	
	/**
	 * Called after a value changes. Only a change to the read list matters here: the reads type is
	 * then recomputed from whether its files are paired. The method returns true in every case.
	 */
	@Override
	public boolean notifyVarValueChanged(String varKey, String value) {
		try {
			// Any other key falls straight through to the return.
			if (varKey.equals(INPUT_FASTQ_FILE)) {
				if (((FileVariable) getVariable(INPUT_FASTQ_FILE)).getIsPairedFiles()) {
					getVariable(INPUT_READS_TYPE).setValue("Paired-end");
				} else {
					getVariable(INPUT_READS_TYPE).setValue("Single-end");
				}
			}
		} catch (Exception e) {
			
		}
		
		
		return true;
	}
	
	
	@Override
	public String notifyVarValueChanging(String varKey, String value){
		
	// Called with a new value before it is stored, and returns the value to keep; only the index
	// file key is rewritten. Worked example: /data/ref/hg.1.bt2 passes the extension test, loses
	// .bt2 and then .1 to leave hg, and the stored value becomes /data/ref/hg.
	try {
		if (!varKey.equals(INPUT_INDEX_FILE))
			return value;
		String refIndex = value;
		String ext = FilenameUtils.getExtension(refIndex);
		// Extensions are compared including the leading dot. Any other extension, or none, only
		// sets a warning and keeps the value unchanged.
		if( ext == null || ! (ext.equals(".bt2") || ext.equals(".bt") || ext.equals(".bt2l")) ){
			  getVariable(INPUT_INDEX_FILE).setWarning("May not be a Bowtie Index File.");
			return value;
		}
		// strip both index extensions (e.g. ".1.bt2") to get the index prefix
		String raw = FilenameUtils.getBasename(refIndex,true);
				// The second strip removes the volume number, such as .1, left behind by the
				// first.
				raw = FilenameUtils.getBasename(raw,true);
		// Reverse index files carry an extra .rev part. It is stripped as well, so forward and
		// reverse files give the same prefix.
		String ext2 = FilenameUtils.getExtension(raw, true);
		if (ext2 != null && ext2.equals(".rev"))
			raw = FilenameUtils.getBasename(raw, true);
		// The commons-io getPath returns the folder without its leading prefix, so
		// /data/ref/hg.1.bt2 yields data/ref/ and the slash is added back on return.
		String path = org.apache.commons.io.FilenameUtils.getPath(refIndex);
			return "/"+path+raw;
	} catch (Exception ex) {
		// On any failure the value is kept as entered, and only the key and job description ID are
		// printed.
		System.out.println("notifyVarValueChanging Error in "+varKey+"  "+ getJobDescID());
	return value;
	}
	}
	/**
	 * Adds no checks of its own beyond those of the parent class.
	 */
	@Override
	public boolean isValid() {
		boolean valid = super.isValid();

		return valid;

	}

	/**
	 * Appends the job's bash script, and the steps must stay in this order. The alignment loop
	 * reads the index variable and library names set before it, conversion reads the SAM files
	 * that alignment writes, and sorting works on the BAM files that conversion writes.
	 */
	@Override
	protected void generateCommand(StringBuilder command) {

		// -q keeps bowtie2-build quiet.
		String indexCreateProg = Constants.PIPELINE_BASE_PATH+"bowtie2-build -q ";
		// Script-side value of the choice, compared with the string true when the script runs.
		String createNewIndex = getVariable(INPUT_INDEX_CHOICE).$();
		
		// Shell variable name shared by both branches below and by the -x argument of every
		// bowtie2 call.
		String outputIndexFile = "_outputIndexFile";
		
		// When a new index is requested, the prefix path starts as the FASTA folder plus the FASTA
		// base name. The user prefix replaces that name when one is given, and bowtie2-build then
		// writes the index there under tracking. Otherwise the prefix is taken from the index file
		// value. For example, /ref/hg.fa with prefix mine puts the index at /ref/mine.
		command.append(BashHelper.IF(
							BashHelper.Conditions.Equal(createNewIndex, "true")
							,"_baseDir=$(dirname \""+getVariable(INPUT_INDEX_FASTA_FILE).$()+"\")\n"
								+  "inputIndexFileBaseName="+   BashHelper.getBaseName(getVariable(INPUT_INDEX_FASTA_FILE)) +"\n"+outputIndexFile+"=\"${_baseDir}/${inputIndexFileBaseName}\"\n"
								+ BashHelper.IF(getVariable(INPUT_INDEX_PREFIX).$()  ,outputIndexFile+"=\"${_baseDir}/"+ getVariable(INPUT_INDEX_PREFIX).$() + "\"\n")
								+	"prefixOption=\"  ${"+outputIndexFile+"}\""+"\n"
								+   BashHelper.command_withTrack(getVariable(INPUT_INDEX_FASTA_FILE).$() , indexCreateProg + getVariable(INPUT_INDEX_FASTA_FILE).$() + " ${prefixOption} " ,"bowtie2-build Reference Index")
							,    outputIndexFile +"=\"" + getVariable(INPUT_INDEX_FILE).$() + "\"\n")
					);
		///Align Reads
		command.append("set -o pipefail \n");
		
		// Quoted so that folders containing spaces survive; every later path is built on
		// outputFolder.
		command.append("outputFolder=\""+ getVariable("JOB_OUTPUT_FOLDER").$()+"\"\n" );
		// The summary folder must exist before tee writes into it; getFilterCheckCommand later
		// reads the same files.
		command.append("[ -d \"${outputFolder}/align_summary\" ] ||  mkdir \"${outputFolder}/align_summary\" \n" );
		// Naming pass without logging. A single-end library takes its stored name or, when none is
		// stored, the input base name. A paired library calls hlp_lncName with both base names
		// and, if that prints nothing, joins them, so sample_R1 and sample_R2 become
		// sample_R1_sample_R2. Each entry $_i then gets its BAM path, SAM path and library name.
		command.append(BashHelper.Batcher_noLog((FileListVariable) getVariable(INPUT_FASTQ_FILE),
				BashHelper.IF(" -z  \"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\" ",
						"outputFileName=\"${inputFile1BaseName}\"\n",
						"outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n")
						, "",
						BashHelper.IF(" -z  \"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\" ",
								"outputFileName=$(hlp_lncName  \"$inputFile1BaseName\" \"$inputFile2BaseName\" "
										+ ")\n[ -z \"${outputFileName}\" ] && outputFileName=\"${inputFile1BaseName}_${inputFile2BaseName}\"\n")
				//Extra
				,		getVariable(OUTPUT_BAM_FILES).getBashVarName("$_i") + "=\"${outputFolder}/${outputFileName}.bam\"\n"
						+ getVariable(OUTPUT_SAM_FILES).getBashVarName("$_i") + "=\"${outputFolder}/${outputFileName}.sam\"\n"
						+ getVariable(OUTPUT_LIBRARY_NAMES).getBashVarName("$_i") + "=\"${outputFileName}\"\n"
										, true  ));

		// Runs bowtie2 once per library with the option string, using -U for single files or -1
		// and -2 for pairs. The pipefail set just before makes a bowtie2 failure the status of the
		// pipeline instead of tee's status. |& sends stderr, where bowtie2 prints its alignment
		// summary, into the summary file.
		command.append(BashHelper.BatcherParallelSingleton((FileListVariable) getVariable(INPUT_FASTQ_FILE),
				"outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n",
				"echo \"Running Bowtie2 for : ${_inputFile1}\"\n"
				+  Constants.PIPELINE_BOWTIE2_EXE + getOptionParamatersStrAs$()
					+ " -S \"${outputFolder}/${outputFileName}.sam\" -x \"${_outputIndexFile}\" -U \"${_inputFile1}\" |& tee  \"${outputFolder}/align_summary/${outputFileName}_align_summary.txt\" \n"
					 ,
				"echo \"Running Bowtie2 for : ${_inputFile1},${_inputFile2}\"\n"
				+  Constants.PIPELINE_BOWTIE2_EXE + getOptionParamatersStrAs$()
							+ " -S \"${outputFolder}/${outputFileName}.sam\" -x \"${_outputIndexFile}\" -1 \"${_inputFile1}\"  -2  \"${_inputFile2}\"  |& tee   \"${outputFolder}/align_summary/${outputFileName}_align_summary.txt\"  \n"
							 
				));
		
		// Restores the default, so later pipelines report only the status of their last command.
		command.append("set +o pipefail \n");

		// For each SAM path, converts to BAM only if the SAM file exists and is not empty. The SAM
		// file is then removed unless Keep Sam Files is checked, and a file test guards the rm so
		// a missing SAM file is skipped.
		command.append(BashHelper
				.BatcherParallelSingleton((FilesVariable) getVariable(OUTPUT_SAM_FILES),
						"outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n",

						Tracking.trackLog("Converting Sam file ${outputFileName}.sam to Bam")
						+ BashHelper.echo("Converting Sam file ${outputFileName}.sam to Bam format.")
						+ "[ -s \"${outputFolder}/${outputFileName}.sam\" ] && samtools view -S -b  \"${outputFolder}/${outputFileName}.sam\"  > \"${outputFolder}/${outputFileName}.bam\"\n"
						+ BashHelper.IF(BashHelper.Conditions.False(getVariable(OPTION_KEEP_TO_SAM)), 
								Tracking.trackLog("Cleaning: Deleting sam file ${outputFileName}.sam") + "[ -f \"${outputFolder}/${outputFileName}.sam\" ] && rm \"${outputFolder}/${outputFileName}.sam\" "), "Convert Sam to Bam"));

		// Cast once because the batch helper takes a FilesVariable, and the same reference builds
		// each path below.
		FilesVariable outBamFiles = (FilesVariable) getVariable(OUTPUT_BAM_FILES);
		
		// Only existing BAM files are processed. The && chain removes the original only after
		// samtools sort succeeds and then renames the sorted copy back, so samtools index works on
		// the same path the job reports.
		command.append(BashHelper.BatcherParallelSingleton(outBamFiles , "", 
				BashHelper.If(BashHelper.Conditions.fileExist(outBamFiles.$("${_i}"))).
				Then(
					st("samtools sort -o "+outBamFiles.$("${_i}")+".sorted.bam " + outBamFiles.$("${_i}")
						+ " && rm "+outBamFiles.$("${_i}")
						+ " && mv "+outBamFiles.$("${_i}")+".sorted.bam " + outBamFiles.$("${_i}") )+
					st("samtools index "+outBamFiles.$("${_i}")  )
				).toString(), "samtools index"));
		
	}
	
	/**
	 * Builds bash that checks each library's overall alignment rate. It relies on the outputFolder
	 * shell variable and the summary files from the generateCommand script; this method does not
	 * set either.
	 */
	@Override
	protected String getFilterCheckCommand(){

		// A rate below the threshold counts as a Fail when the job has a parent, and only as a
		// Warning when it runs on its own.
		String checkLevel = Tracking.TrackCheckLevels.Fail.toString();
		if(getParent()==null)
			checkLevel = Tracking.TrackCheckLevels.Warning.toString();
		
		// Label under which the check is tracked.
		String filterName = "RM";
		// Set to the check level when any library falls below the threshold; passing libraries
		// leave it untouched.
		String statusVar = "_g_filter_status";
		String cmdCheck = "";
		// An empty option value falls back to 80 inside the script.
		cmdCheck += "dARate=\""+getVariable(OPTION_RM_FILTER).$()+"\"\n";
		cmdCheck += "[ -n \"${dARate}\" ] ||  dARate=\"80\" \n";
		

		// For each library, prints the summary with % doubled to %% because it is used as a printf
		// format. It takes the overall alignment line and splits it at %, so 95.31% overall
		// alignment rate gives aRate 95.31, and bc prints 1 when the rate reaches the threshold.
		// With threshold 80, 95.31 passes, while 72.5 gives 0, logs the failure and sets the
		// status. A missing line makes aRate 0.
		cmdCheck += BashHelper.Batcher_noLog((FileListVariable) getVariable(INPUT_FASTQ_FILE),
					 "outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n"
					 +"fileNames=\"${_inputFile1}\"\n"
						, "","fileNames=\"${fileNames},${_inputFile2}\"\n", 
				 		"allRes=$(cat  \"${outputFolder}/align_summary/${outputFileName}_align_summary.txt\")\n" 
						+"allRes=${allRes//%/%%}\n"
						+"printf \"A summary of the alignment counts:\\n\"\nprintf \"$allRes\\n\\n\"\n"
											+"alignRes=$(grep  \"overall alignment\" \"${outputFolder}/align_summary/${outputFileName}_align_summary.txt\")\n" 
											+"IFS=\"%\" read -r -a fres <<< \"$alignRes\"\n" 
											+"aRate=${fres[0]}\n"
											+"[ -n \"${aRate}\" ] || aRate=\"0\"\n"
											+"com=$(echo $aRate\">=\"$dARate | bc -l)\n"
						+BashHelper.IF("[ $com -eq 0 ]"
											,Tracking.trackLogCheck("${fileNames}", filterName, Tracking.TrackCheckType.Filter,checkLevel
											    , "Overall Alignment rate ${aRate} is less than defined threshold $dARate")
												+BashHelper.assign(statusVar, checkLevel)
											,Tracking.trackLogCheck("${fileNames}", filterName, Tracking.TrackCheckType.Filter, Tracking.TrackCheckLevels.Pass, "Overall Alignment rate ${aRate} is Ok")));
		
		// Only the script text is returned; nothing is run here.
		return cmdCheck;
		
	}

}
