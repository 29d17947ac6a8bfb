package com.calvetro.shared.jobs.mapping;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.Tracking;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableRole;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableType;
import com.calvetro.pipelinestools.workflow.VariablesRule;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.pipelinestools.workflow.variables.FileListVariable;
import com.calvetro.pipelinestools.workflow.variables.FileVariable;
import com.calvetro.pipelinestools.workflow.variables.FilesVariable;
import com.calvetro.utils.Constants;
import com.calvetro.utils.FilenameUtils;

/**
 * This job builds a bash script that either builds a bwa index or reuses an existing one. It then
 * aligns every input with mem, aln/samse/sampe or bwasw, converts each SAM to BAM, writes stats,
 * and sorts and indexes the BAMs. All variables are declared in the constructor and found by their
 * string keys.
 */
public class MappingBwaJob extends WorkflowJob {

	public static final String JOB_ID = "bwa";
	public static final String JOB_NAME = "Bwa";

	/**
	 * The key is "OPTION_RM", not the constant name, so lookups by string must use the key.
	 */
	public static final String OPTION_RM_FILTER = "OPTION_RM";

	private static final String OPTION_ALN_BACKTRACK = "BWA-Backtrack";
	private static final String OPTION_ALN_SW = "BWS-SW";
	private static final String OPTION_ALN_MEM = "BWA-MEM";

	public static final String INPUT_INDEX_CHOICE = "INPUT_INDEX_CHOICE";
	public static final String INPUT_INDEX_FASTA_FILE = "INPUT_INDEX_FASTA_FILE";
	public static final String INPUT_INDEX_PREFIX = "INPUT_INDEX_PREFIX";
	public static final String INPUT_INDEX_ALG = "INPUT_INDEX_ALG";
	
	public static final String INPUT_ALN_ALG = "INPUT_ALN_ALG";
	public static final String OPTION_ALN_ALG = "OPTION_ALN_ALG";
	private static final String OUTPUT_LIBRARY_NAMES = "OUTPUT_LIBRARY_NAMES";

	public static final String INPUT_INDEX_FILE = "INPUT_INDEX_FILE";
	public static final String INPUT_FILES = "INPUT_FILES";
	public static final String INPUT_READS_SIZE = "INPUT_READS_SIZE";
	public static final String OPTION_KEEP_TO_SAM = "OPTION_KEEP_TO_SAM";

	public static final String INPTU_OPTION_ALN_ALN = "OPTIONS_ALN";
	public static final String INPTU_OPTION_ALN_MEM = "OPTIONS_MEM";
	public static final String INPTU_OPTION_ALN_SAM = "OPTIONS_SAM";

	/**
	 * This text is the list value, the value compared in notifyVarValueChanged, the value tested
	 * in the generated bash condition, and the value in the rule that enables the algorithm
	 * choice. All four must keep the same text.
	 */
	private static final String Short_Read = "Short Read";
	private static final String Long_Read = "Long Read";

	/**
	 * The stored key is "OUTPUT_FILES", not the constant name. Lookups by string must use that
	 * key.
	 */
	public static final String OUTPUT_BAM_FILES = "OUTPUT_FILES";
	public static final String OUTPUT_SAM_FILES = "OUTPUT_SAM_FILES"; // SAM
																		// Files
																		// to be
																		// deleted
	
	
	public MappingBwaJob() {
		jobName = JOB_NAME;
		jobDesc = new WorkflowJobDesc(JOB_ID);
		jobDesc.setDesc("BWA is a software package for mapping low-divergent sequences against a large reference genome, such as the human genome. "
				+ "It consists of three algorithms: BWA-backtrack, BWA-SW and BWA-MEM. The first algorithm is designed for Illumina sequence reads up to 100bp, while the rest two for longer sequences ranged from 70bp to 1Mbp. "
				+ "BWA-MEM and BWA-SW share similar features such as long-read support and split alignment, but BWA-MEM, which is the latest, is generally recommended for high-quality queries as it is faster and more accurate");
		jobDesc.setRef("Li H and  Durbin R. 2009. Fast and accurate short read alignment with Burrows-Wheeler transform. Bioinformatics 25: 1754-1760."
                + "<a href=\"http://doi.org/10.1093/bioinformatics/btp324\">doi: 10.1093/bioinformatics/btp324</a>");


		// This checkbox drives the enable rules at the end of the constructor: on builds a new
		// index from a fasta file, off uses an existing one.
		VariableDesc varIndexChioce = new VariableDesc(INPUT_INDEX_CHOICE, VariableType.Checked, VariableRole.Input);
		varIndexChioce.isRequired = true;
		varIndexChioce.setVarName("Create new index from a Fasta File");
		varIndexChioce.setHelpMsg("Create new one from a Fasta File or Use an exisiting index.");
		jobDesc.addVariable(varIndexChioce);

		VariableDesc varUsedIndexFile = new VariableDesc(INPUT_INDEX_FILE, VariableType.File, VariableRole.Input);
		varUsedIndexFile.isRequired = true;
		varUsedIndexFile.setVarName("Index File");
		varUsedIndexFile.setShortHelpMsg("Drag an Existing index *.amb, *.ann, *.bwt, *.pac, or *.sa extension");
		varUsedIndexFile
				.setHelpMsg("Use an Existing index - Files end with ( *.amb, *.ann, *.bwt, *.pac, or *.sa ) extension. The index should have be built with (bwa index) program.");
		jobDesc.addVariable(varUsedIndexFile);

		VariableDesc varIndexFile = new VariableDesc(INPUT_INDEX_FASTA_FILE, VariableType.File, VariableRole.Input);
		varIndexFile.isRequired = true;
		varIndexFile.setVarName("Input Ref Fasta File");
		varIndexFile.setShortHelpMsg("Drag a Fasta file to build a new index");
		varIndexFile.setHelpMsg("Reference Fasta file to build a new index");
		jobDesc.addVariable(varIndexFile);

		VariableDesc varIndexFilePrefix = new VariableDesc(INPUT_INDEX_PREFIX, VariableType.String, VariableRole.Input);
		varIndexFilePrefix.setVarName("Prefix");
		varIndexFilePrefix.setIsFileName(true);
		varIndexFilePrefix.setHelpMsg("A prefix name for the output index file.");
		jobDesc.addVariable(varIndexFilePrefix);

		VariableDesc varIndexFileAlgorith = new VariableDesc(INPUT_INDEX_ALG, VariableType.List, VariableRole.Input);
		varIndexFilePrefix.isRequired = true;
		varIndexFileAlgorith.setVarName("Algorithm");
		varIndexFileAlgorith
				.setPValues(
						"is",
						"is",
						"IS linear-time algorithm for constructing suffix array. It requires 5.37N memory where N is the size of the database. "
								+ "IS is moderately fast, but does not work with database larger than 2GB.");
		varIndexFileAlgorith.setPValues("bwtsw", "bwtsw",
				" Algorithm implemented in BWT-SW. This method works with the whole human genome.");
		// Index 1 refers to the second value added, bwtsw. The default follows the order of the
		// setPValues calls above.
		varIndexFileAlgorith.setDefaultIndexValue(1); // bwtsw
		varIndexFileAlgorith.setHelpMsg("Algorithm for constructing BWT index.");
		jobDesc.addVariable(varIndexFileAlgorith);

		VariableDesc varMappingType = new VariableDesc(INPUT_READS_SIZE, VariableType.List, VariableRole.Input);
		varMappingType.isRequired = true;
		varMappingType.setPValues(Short_Read);
		varMappingType.setPValues(Long_Read);
		varMappingType.setVarName("Reads Size");
		// Index 0 is Short_Read, the first value added.
		varMappingType.setDefaultIndexValue(0); // Short_Read
		jobDesc.addVariable(varMappingType);

		VariableDesc varReadInputFile = new VariableDesc(INPUT_FILES, VariableType.FileList, VariableRole.Input);
		varReadInputFile.isRequired = true;
		varReadInputFile.setVarName("Input File");
		varReadInputFile.addAcceptedFileFormat("FASTQ", false, true);
		jobDesc.addVariable(varReadInputFile);

		VariableDesc varAlnAlgorith = new VariableDesc(INPUT_ALN_ALG, VariableType.List, VariableRole.Input);
		varAlnAlgorith.isRequired = true;
		varAlnAlgorith.setVarName("Alignment Algorithm");
		varAlnAlgorith.setPValues("mem");
		varAlnAlgorith.setPValues("aln/samse/sampe");
		// Index 0 is "mem" because it is the first value added. generateCommand compares against
		// the literal "mem", so reordering or renaming these values changes which algorithm runs.
		varAlnAlgorith.setDefaultIndexValue(0); // mem
		varAlnAlgorith.setHelpMsg("Algorithm to use for short reads alignment");
		jobDesc.addVariable(varAlnAlgorith);

		// Output Internal Variables
		VariableDesc outputVarLibraryName;
		// This is hidden and filled per input entry by the naming batch in generateCommand. Every
		// later batch reads it back as outputFileName, so its index $_i must line up with the
		// input list.
		outputVarLibraryName = new VariableDesc(OUTPUT_LIBRARY_NAMES, VariableType.Strings, VariableRole.Internal);
		outputVarLibraryName.setVarName("Library Names");
		outputVarLibraryName.setHelpMsg("Library Names");
		outputVarLibraryName.setGUIVisible(false);
		jobDesc.addVariable(outputVarLibraryName);

		
		// This only feeds tracking and never reaches bwa. It is a Double stored with the default
		// "80".
		VariableDesc varOptions = new VariableDesc(OPTION_RM_FILTER, VariableType.Double, VariableRole.Option);
		varOptions.setVarName("Expected Overall alignment rate");
		varOptions
				.setHelpMsg("Min/Expected overall alignment rate to consider the mapping succesfull. Has no effect of the bahavoiur of The mapper. Used only for managment pipeline and tracking. Default 80");
		varOptions.setDefaultValue("80");
		jobDesc.addVariable(varOptions);

		// bwa aln
		// -n NUM Maximum edit distance if the value is INT, or the fraction of
		// missing alignments given 2% uniform base error rate if FLOAT. In the
		// latter case, the maximum edit distance is automatically chosen for
		// different read lengths. [0.04]
		createOptionVar(
				VariableType.Double,
				"-n",
				"Maximum edit distance-fraction of missing alignments",
				"aln",
				"Maximum edit distance if the value is INT, or the fraction of missing alignments given 2% uniform base error rate if FLOAT. "
						+ "In the latter case, the maximum edit distance is automatically chosen for different read lengths. [0.04]");

		// -o INT Maximum number of gap opens [1]
		createOptionVar(VariableType.Int, "-o", "Maximum number of gap opens", "aln",
				"Maximum number of gap opens. Default [1]");

		// -e INT Maximum number of gap extensions, -1 for k-difference mode
		// (disallowing long gaps) [-1]
		createOptionVar(VariableType.Int, "-e", "Maximum number of gap extensions", "aln",
				"Maximum number of gap extensions, -1 for k-difference mode (disallowing long gaps). Default [-1]");

		// -d INT Disallow a long deletion within INT bp towards the 3’-end [16]
		createOptionVar(VariableType.Int, "-d", "Disallow a long deletion within INT bp towards the 3’-end",
				"aln", "Disallow a long deletion within INT bp towards the 3’-end. Default [16]");

		// -i INT Disallow an indel within INT bp towards the ends [5]
		createOptionVar(VariableType.Int, "-i", "Disallow an indel within INT bp towards the ends",
				"aln", "Disallow an indel within INT bp towards the ends. Default [5]");

		// -l INT Take the first INT subsequence as seed. If INT is larger than
		// the query sequence, seeding will be disabled. For long reads, this
		// option is typically ranged from 25 to 35 for -k 2. [inf]
		createOptionVar(
				VariableType.Int,
				"-l",
				"Take the first INT subsequence as seed", "aln",
				"Take the first INT subsequence as seed. If INT is larger than the query sequence, seeding will be disabled. For long reads, this option is typically ranged from 25 to 35 for -k 2. Default [inf]");

		// -k INT Maximum edit distance in the seed [2]
		createOptionVar(VariableType.Int, "-k", "Maximum edit distance", "aln",
				"Maximum edit distance in the seed. Default [2]");

		// -M INT Mismatch penalty. BWA will not search for suboptimal hits with
		// a score lower than (bestScore-misMsc). [3]
		createOptionVar(VariableType.Int, "-M", "Mismatch penalty", "aln",
				"Mismatch penalty. BWA will not search for suboptimal hits with a score lower than (bestScore-misMsc). Default [3]");

		// -O INT Gap open penalty [11]
		createOptionVar(VariableType.Int, "-O", "Gap open penalty", "aln",
				"Gap open penalty. Default [11]");

		// -E INT Gap extension penalty [4]
		createOptionVar(VariableType.Int, "-E", "Gap extension penalty", "aln",
				"Gap extension penalty. Default [4]");

		// -R INT Proceed with suboptimal alignments if there are no more than
		// INT equally best hits. This option only affects paired-end mapping.
		// Increasing this threshold helps to improve the pairing accuracy at
		// the cost of speed, especially for short reads (~32bp).
		createOptionVar(
				VariableType.Int,
				"-R",
				"Proceed with suboptimal alignments if there are no more than INT equally best hits.",
				"aln",
				"Proceed with suboptimal alignments if there are no more than INT equally best hits. This "
						+ "option only affects paired-end mapping. Increasing this threshold helps to improve the pairing "
						+ "accuracy at the cost of speed, especially for short reads (~32bp).");

		// -c Reverse query but not complement it, which is required for
		// alignment in the color space. (Disabled since 0.6.x)
		createOptionVar(VariableType.Checked, "-c", "Reverse query but not complement it", "aln",
				"Reverse query but not complement it, which is required for alignment in the color space. (Disabled since 0.6.x)");

		// -N Disable iterative search. All hits with no more than maxDiff
		// differences will be found. This mode is much slower than the default.
		createOptionVar(
				VariableType.Checked,
				"-N",
				"Disable iterative search",
				"aln",
				"Disable iterative search. All hits with no more than maxDiff differences will be found. This mode is much slower than the default.");

		// -q INT Parameter for read trimming. BWA trims a read down to
		// argmax_x{\sum_{i=x+1}^l(INT-q_i)} if q_l<INT where l is the original
		// read length. [0]
		createOptionVar(
				VariableType.Int,
				"-q",
				"Parameter for read trimming",
				"aln",
				"Parameter for read trimming. BWA trims a read down to argmax_x{\\sum_{i=x+1}^l(INT-q_i)} if q_l<INT where l is the original read length. Default [0]");

		// -I The input is in the Illumina 1.3+ read format (quality equals
		// ASCII-64)

		createOptionVar(VariableType.Checked, "-I", "The input is in the Illumina 1.3+ read format",
				"aln", "The input is in the Illumina 1.3+ read format (quality equals ASCII-64)");

		// -B INT Length of barcode starting from the 5’-end. When INT is
		// positive, the barcode of each read will be trimmed before mapping and
		// will be written at the BC SAM tag. For paired-end reads, the barcode
		// from both ends are concatenated. [0]

		createOptionVar(
				VariableType.Int,
				"-B",
				"Length of barcode starting from the 5’-end",
				"aln",
				"Length of barcode starting from the 5’-end. When INT is positive, the barcode of each read will "
						+ "be trimmed before mapping and will be written at the BC SAM tag. For paired-end reads, the "
						+ "barcode from both ends are concatenated. Default [0]");

		// -k INT Minimum seed length. Matches shorter than INT will be missed.
		// The alignment speed is usually insensitive to this value unless it
		// significantly deviates 20. [19]
		createOptionVar(
				VariableType.Int,
				"-k",
				"Minimum seed length", "mem",
				"Minimum seed length. Matches shorter than INT will be missed. The alignment speed is usually insensitive to this value unless it significantly deviates 20. [19]");

		// -w INT Band width. Essentially, gaps longer than INT will not be
		// found. Note that the maximum gap length is also affected by the
		// scoring matrix and the hit length, not solely determined by this
		// option. [100]
		createOptionVar(
				VariableType.Int,
				"-w",
				"Band width", "mem",
				"Band width. Essentially, gaps longer than INT will not be found. Note that the maximum gap length is "
						+ "also affected by the scoring matrix and the hit length, not solely determined by this "
						+ "option. [100]");

		// -d INT Off-diagonal X-dropoff (Z-dropoff). Stop extension when the
		// difference between the best and the current extension score is above
		// |i-j|*A+INT, where i and j are the current positions of the query and
		// reference, respectively, and A is the matching score. Z-dropoff is
		// similar to BLAST’s X-dropoff except that it doesn’t penalize gaps in
		// one of the sequences in the alignment. Z-dropoff not only avoids
		// unnecessary extension, but also reduces poor alignments inside a long
		// good alignment. [100]

		createOptionVar(
				VariableType.Int,
				"-d",
				"Off-diagonal X-dropoff (Z-dropoff)", "mem",
				"\tOff-diagonal X-dropoff (Z-dropoff). Stop extension when the difference between the best and the current extension score is above |i-j|*A+INT, where i and j are the current positions of the query and reference, respectively, and A is the matching score. Z-dropoff is similar to BLAST’s X-dropoff except that it doesn’t penalize gaps in one of the sequences in the alignment. Z-dropoff not only avoids unnecessary extension, but also reduces poor alignments inside a long good alignment. [100]");

		// -r FLOAT Trigger re-seeding for a MEM longer than minSeedLen*FLOAT.
		// This is a key heuristic parameter for tuning the performance. Larger
		// value yields fewer seeds, which leads to faster alignment speed but
		// lower accuracy. [1.5]
		createOptionVar(
				VariableType.Double,
				"-r",
				"Trigger re-seeding for a MEM longer than minSeedLen*FLOAT.", "mem",
				"Trigger re-seeding for a MEM longer than minSeedLen*FLOAT. This is a key heuristic parameter for tuning the performance. Larger value yields fewer seeds, which leads to faster alignment speed but lower accuracy. [1.5]");

		// -c INT Discard a MEM if it has more than INT occurence in the genome.
		// This is an insensitive parameter. [10000]
		createOptionVar(
				VariableType.Int,
				"-c",
				"Discard a MEM if it has more than INT occurence in the genome", "mem",
				"Discard a MEM if it has more than INT occurence in the genome. This is an insensitive parameter. [10000]");

		// -P In the paired-end mode, perform SW to rescue missing hits only but
		// do not try to find hits that fit a proper pair.
		createOptionVar(
				VariableType.Checked,
				"-P",
				"Perform SW in the paired-end mode", "mem",
				"In the paired-end mode, perform SW to rescue missing hits only but do not try to find hits that fit a proper pair");

		// -A INT Matching score. [1]
		createOptionVar(VariableType.Int, "-A", "Matching score", "mem", "Matching score. [1]s");

		// -B INT Mismatch penalty. The sequence error rate is approximately:
		// {.75 * exp[-log(4) * B/A]}. [4]
		createOptionVar(
				VariableType.Int,
				"-B",
				"Mismatch penalty", "mem",
				"Mismatch penalty. The sequence error rate is approximately: {.75 * exp[-log(4) * B/A]}. [4]");

		// -O INT Gap open penalty. [6]
		createOptionVar(VariableType.Int, "-O", "Gap open penalty", "mem", "Gap open penalty. [6]");

		// -E INT Gap extension penalty. A gap of length k costs O + k*E (i.e.
		// -O is for opening a zero-length gap). [1]
		createOptionVar(
				VariableType.Int,
				"-E",
				"Gap extension penalty", "mem",
				"Gap extension penalty. A gap of length k costs O + k*E (i.e. -O is for opening a zero-length gap). [1]");

		// -L INT Clipping penalty. When performing SW extension, BWA-MEM keeps
		// track of the best score reaching the end of query. If this score is
		// larger than the best SW score minus the clipping penalty, clipping
		// will not be applied. Note that in this case, the SAM AS tag reports
		// the best SW score; clipping penalty is not deducted. [5]
		createOptionVar(
				VariableType.Int,
				"-L",
				"Clipping penalty", "mem",
				"Clipping penalty. When performing SW extension, BWA-MEM keeps track of the best score reaching the end of query. If this score is larger than the best SW score minus the clipping penalty, clipping will not be applied. Note that in this case, the SAM AS tag reports the best SW score; clipping penalty is not deducted. [5]");

		// -U INT Penalty for an unpaired read pair. BWA-MEM scores an unpaired
		// read pair as scoreRead1+scoreRead2-INT and scores a paired as
		// scoreRead1+scoreRead2-insertPenalty. It compares these two scores to
		// determine whether we should force pairing. [9]
		createOptionVar(
				VariableType.Int,
				"-U",
				"Penalty for an unpaired read pair.", "mem",
				"Penalty for an unpaired read pair. BWA-MEM scores an unpaired read pair as scoreRead1+scoreRead2-INT and scores a paired as scoreRead1+scoreRead2-insertPenalty. It compares these two scores to determine whether we should force pairing. [9]");

		// -p Assume the first input query file is interleaved paired-end
		// FASTA/Q.
		createOptionVar(VariableType.Checked, "-p", "Assume the first input query file is interleaved paired-end FASTA/Q",
				"mem", "Assume the first input query file is interleaved paired-end FASTA/Q.");

		// -R STR Complete read group header line. ’\t’ can be used in STR and
		// will be converted to a TAB in the output SAM. The read group ID will
		// be attached to every read in the output. An example is
		// "@RG\tID:foo\tSM:bar". [null]
		createOptionVar(
				VariableType.String,
				"-R",
				"Complete read group header line", "mem",
				"Complete read group header line. ’\t’ can be used in STR and will be converted to a TAB in the output SAM. The read group ID will be attached to every read in the output. An example is \"@RG\tID:foo\tSM:bar\". [null]");

		// -T INT Don’t output alignment with score lower than INT. This option
		// only affects output. [30]
		createOptionVar(
				VariableType.Int,
				"-T",
				"Don’t output alignment with score lower than INT", "mem",
				"Don’t output alignment with score lower than INT. This option only affects output. [30]");

		// -a Output all found alignments for single-end or unpaired paired-end
		// reads. These alignments will be flagged as secondary alignments.
		createOptionVar(VariableType.Checked, "-a", "Output all found alignments", "mem",
				"Output all found alignments for single-end or unpaired paired-end reads. These alignments will be flagged as secondary alignments.");

		// -C Append append FASTA/Q comment to SAM output. This option can be
		// used to transfer read meta information (e.g. barcode) to the SAM
		// output. Note that the FASTA/Q comment (the string after a space in
		// the header line) must conform the SAM spec (e.g. BC:Z:CGTAC).
		// Malformated comments lead to incorrect SAM output.
		createOptionVar(
				VariableType.Checked,
				"-C",
				"Append append FASTA/Q comment to SAM output", "mem",
				"Append append FASTA/Q comment to SAM output. This option can be used to transfer read meta information (e.g. barcode) to the SAM output. Note that the FASTA/Q comment (the string after a space in the header line) must conform the SAM spec (e.g. BC:Z:CGTAC). Malformated comments lead to incorrect SAM output.");

		// -H Use hard clipping ’H’ in the SAM output. This option may
		// dramatically reduce the redundancy of output when mapping long contig
		// or BAC sequences.
		createOptionVar(VariableType.Checked, "-H", "Use hard clipping ’H’ in the SAM output", "mem",
				"Use hard clipping ’H’ in the SAM output. This option may dramatically reduce the redundancy of output when mapping long contig or BAC sequences.");

		// -M Mark shorter split hits as secondary (for Picard compatibility).
		createOptionVar(VariableType.Checked, "-M", "Mark shorter split hits as secondary", "mem",
				"Mark shorter split hits as secondary (for Picard compatibility).");

		// -a INT Score of a match [1]
		createOptionVar(VariableType.Int, "-a", "Score of a match", "bwasw", "Score of a match. Default [1]");

		// -b INT Mismatch penalty [3]
		createOptionVar(VariableType.Int, "-b", "Mismatch penalty", "bwasw", "Mismatch penalty. Default [3]");

		// -q INT Gap open penalty [5]
		createOptionVar(VariableType.Int, "-q", "Gap open penalty", "bwasw", "Gap open penalty. Default [5]");

		// -r INT Gap extension penalty. The penalty for a contiguous gap of
		// size k is q+k*r. [2]
		createOptionVar(
				VariableType.Int,
				"-r",
				"Gap extension penalty", "bwasw",
				"Gap extension penalty. The penalty for a contiguous gap of size k is q+k*r. Default [2]");

		// -w INT Band width in the banded alignment [33]
		createOptionVar(VariableType.Int, "-w", "Band width in the banded alignment", "bwasw",
				"Band width in the banded alignment. Default [33]");

		// -T INT Minimum score threshold divided by a [37]
		createOptionVar(VariableType.Int, "-T", "Minimum score threshold divided by a", "bwasw",
				"Minimum score threshold divided by -a (Score of a match). Default [37]");

		// -c FLOAT Coefficient for threshold adjustment according to query
		// length. Given an l-long query, the threshold for a hit to be retained
		// is a*max{T,c*log(l)}. [5.5]
		createOptionVar(
				VariableType.Double,
				"-c",
				"Coefficient for threshold adjustment according to query length", "bwasw",
				"Coefficient for threshold adjustment according to query length. Given an l-long query, the "
						+ "threshold for a hit to be retained is a*max{T,c*log(l)}. Default [5.5]");

		// -z INT Z-best heuristics. Higher -z increases accuracy at the cost of
		// speed. [1]
		createOptionVar(VariableType.Int, "-z", "Z-best heuristics", "bwasw",
				"Z-best heuristics. Higher -z increases accuracy at the cost of speed. Default [1]");

		// -s INT Maximum SA interval size for initiating a seed. Higher -s
		// increases accuracy at the cost of speed. [3]
		createOptionVar(VariableType.Int, "-s", "Maximum SA interval size for initiating a seed", "bwasw",
				"Maximum SA interval size for initiating a seed. Higher -s increases accuracy at the cost of speed. Default [3]");

		// -N INT Minimum number of seeds supporting the resultant alignment to
		// skip reverse alignment. [5]
		createOptionVar(
				VariableType.Int,
				"-N",
				"Minimum number of seeds supporting the resultant alignment", "bwasw",
				"Minimum number of seeds supporting the resultant alignment to skip reverse alignment. Default [5]");

		// -a INT Maximum insert size for a read pair to be considered being
		// mapped properly. Since 0.4.5, this option is only used when there are
		// not enough good alignment to infer the distribution of insert sizes.
		// [500]

		createOptionVar(
				VariableType.Int,
				"-a",
				"Maximum insert size", "sampe",
				"Maximum insert size for a read pair to be considered being mapped properly. Since 0.4.5, this option "
						+ "is only used when there are not enough good alignment to infer the distribution of "
						+ "insert sizes. [500]");

		// -o INT Maximum occurrences of a read for pairing. A read with more
		// occurrneces will be treated as a single-end read. Reducing this
		// parameter helps faster pairing. [100000]

		createOptionVar(VariableType.Int, "-o", "Maximum occurrences of a read for pairing", "sampe",
				"Maximum occurrences of a read for pairing. A read with more occurrneces will be treated as a single-end read. "
						+ "Reducing this parameter helps faster pairing. [100000]");

		// -n INT Maximum number of alignments to output in the XA tag for reads
		// paired properly. If a read has more than INT hits, the XA tag will
		// not be written. [3]

		createOptionVar(
				VariableType.Int,
				"-n",
				"Maximum number of alignments to output in the XA tag for reads paired properly", "sampe",
				"Maximum number of alignments to output in the XA tag for reads paired properly. "
						+ "If a read has more than INT hits, the XA tag will not be written. [3]");

		// -N INT Maximum number of alignments to output in the XA tag for
		// disconcordant
		// read pairs (excluding singletons). If a read has more than INT hits,
		// the
		// XA tag will not be written. [10]
		createOptionVar(
				VariableType.Int,
				"-N",
				"Maximum number of alignments to output in the XA tag for disconcordant read pairs (excluding singletons)",
				"sampe",
				"Maximum number of alignments to output in the XA tag for disconcordant read pairs (excluding singletons). "
						+ "If a read has more than INT hits, the XA tag will not be written. [10]");

		// -r STR Specify the read group in a format like ’@RG\tID:foo\tSM:bar’.
		// [null]
		createOptionVar(VariableType.String, "-r", "Specify the read group", "sampe",
				"Specify the read group in a format like ‘@RG\tID:foo\tSM:bar’. [null]");

		// -n INT Maximum number of alignments to output in the XA tag for reads
		// paired properly. If a read has more than INT hits, the XA tag will
		// not be written. [3]
		createOptionVar(
				VariableType.Int,
				"-n",
				"Maximum number of alignments to output in the XA tag for reads paired properly", "samse",
				"Maximum number of alignments to output in the XA tag for reads paired properly. "
						+ "If a read has more than INT hits, the XA tag will not be written. [3]");

		// -r STR Specify the read group in a format like ’@RG\tID:foo\tSM:bar’.
		// [null]
		createOptionVar(VariableType.String, "-r", "Specify the read group", "samse",
				"Specify the read group in a format like ‘@RG\tID:foo\tSM:bar’. [null]");
		
		
		// Output Directory
		VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar();
		jobDesc.addVariable(outputfolderVar);
		
		// This is unchecked by default, which deletes each SAM right after its BAM is written.
		// When checked, the SAM files stay in the output folder.
		VariableDesc varConvertToSam = new VariableDesc(OPTION_KEEP_TO_SAM, VariableType.Checked, VariableRole.Option);
		varConvertToSam.setVarName("Keep Sam Files");
		varConvertToSam.setHelpMsg("Output files are coverted to bam format and sam files are deleted by default. If you need to keep the sam files format check this option.");
		jobDesc.addVariable(varConvertToSam);

		// Output Variables
		VariableDesc outputVarAcceptedHits = new VariableDesc(OUTPUT_BAM_FILES, VariableType.Files,
				VariableRole.Output);
		// Each path is outputFolder/<library name>.bam. The sort step later replaces the file in
		// place with its sorted version.
		outputVarAcceptedHits.setVarName("aligned Files");
		outputVarAcceptedHits.setHelpMsg("A list of read alignments in Bam format.");
		jobDesc.addVariable(outputVarAcceptedHits);
		
		// Internal
		varOptions = new VariableDesc(OUTPUT_SAM_FILES, VariableType.Files, VariableRole.Internal);
		// varOptions is reused for a second variable. The SAM-to-BAM batch iterates over this
		// list, so each entry has to be set by the naming batch before that step runs.
		varOptions.setVarName("SAM Files");
		varOptions.setHelpMsg("SAM Files.");		
		jobDesc.addVariable(varOptions);
		
		// The rules below look variables up with getVariable, so they come after initJobFromDesc
		// and after every addVariable call.
		initJobFromDesc(jobDesc);

		// With the choice off, only the existing index file is enabled. With it on, the fasta
		// file, prefix and algorithm are enabled instead. This way only one index source is
		// editable at a time.
		new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FILE), VariablesRule.Condition.False,
				VariablesRule.Action.Enable, true);

		new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FASTA_FILE),
				VariablesRule.Condition.True, VariablesRule.Action.Enable, true);

		new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_PREFIX), VariablesRule.Condition.True,
				VariablesRule.Action.Enable, true);

		new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_ALG), VariablesRule.Condition.True,
				VariablesRule.Action.Enable, true);

		// Short Reads algorithms	
		new VariablesRule(getVariable(INPUT_READS_SIZE), getVariable(INPUT_ALN_ALG),
				VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, Short_Read, true);

	}

	private void createOptionVar(VariableType varType, String cmdParmName, String varName, String subProgName,
			String helpMsg) {
		// Every option is created under the same key "auto". The same flag letter means different
		// things in different sub-programs: -k is the seed edit distance for aln but the minimum
		// seed length for mem. So subProgName is what decides which bwa command receives the value
		// through getOptionParamatersStrAs$, and it also sets the GUI group.
		VariableDesc varOption = new VariableDesc("auto", varType, VariableRole.Option);
		varOption.setVarName(varName);
		varOption.setHelpMsg(helpMsg);
		varOption.setCommandParamater(cmdParmName);
		varOption.setSubProgName(subProgName);
		varOption.setVarGroup(subProgName);
		jobDesc.addVariable(varOption);
	}

	/**
	 * Pairing options on the input list are shown only for Short Read, since only the short-read
	 * commands have a paired form. This always returns true. A null value, or an input variable
	 * that is not a FileVariable, ends up in the catch and is only printed.
	 */
	@Override
	public boolean notifyVarValueChanged(String vKey, String value) {
		try {
			if (vKey.equals(INPUT_READS_SIZE)) {
				if (value.equals(Short_Read)) {
					((FileVariable) getVariable(INPUT_FILES)).setShowPairingOptions(true);
				} else {
					((FileVariable) getVariable(INPUT_FILES)).setShowPairingOptions(false);
				}
			}
		} catch (Exception ex) {
			System.out.println("Error in " + INPUT_READS_SIZE + "  " + getJobDescID() + ex.getMessage());
		}
		return true;
	}

	/**
	 * Exceptions here are printed and swallowed, and the value passes through unchanged. Keys
	 * other than INPUT_INDEX_FILE are never altered.
	 */
	@Override
	public String notifyVarValueChanging(String vKey, String value) {
		try {
			if (vKey.equals(INPUT_INDEX_FILE)) {
				String refIndex = value;

				System.out.println(refIndex);
				String ext = FilenameUtils.getExtension(refIndex);
				System.out.println(ext);
				// The extensions are compared with their leading dot. A file with no extension, or
				// an unlisted one, only gets a warning, and the value is kept exactly as typed, so
				// the job can still run with it.
				if (ext == null || (!ext.equals(".amb") && !ext.equals(".ann") && !ext.equals(".bwt")
						&& !ext.equals(".pac") && !ext.equals(".sa"))) {
					getVariable(INPUT_INDEX_FILE).setWarning("May not be a BWA Index File.");
					return value;
				}

				String raw = FilenameUtils.getBasename(refIndex, true);
				String path = org.apache.commons.io.FilenameUtils.getPath(refIndex);

				// The user may pick any one of the five index files, but bwa wants the shared
				// prefix, so the extension is dropped and the folder is re-attached. For
				// "/data/ref/hg.bwt", the commons-io getPath gives "data/ref/" without the leading
				// slash, which is why "/" is put back in front.
				return "/" + path + raw;
			}
		} catch (Exception ex) {
			System.out.println("Error in " + INPUT_READS_SIZE + "  " + getJobDescID());
		}
		return value;
	}

	
	/**
	 * This builds the script in a fixed order: the index, the output folder, the per-input names,
	 * the alignment, SAM to BAM with optional SAM removal, stats, then the sort and index. Later
	 * steps read shell variables set by earlier ones (_outputIndexFile, outputFolder and the
	 * per-entry library names), so the order of the appends cannot change.
	 */
	@Override
	protected void generateCommand(StringBuilder cmdBuilder) {
		// >>> Ref Index
		String createNewIndex = getVariable(INPUT_INDEX_CHOICE).$();
		// This is the name of the shell variable, not a path. Its value is filled in by the
		// generated script.
		final String outputIndexFile = "_outputIndexFile";
		// The script checks the index choice at run time, and both branches set _outputIndexFile,
		// which every later bwa call uses as its index prefix. The basename keeps only the text
		// before the first dot, so "hg19.chr1.fa" gives "hg19". prefixOption is set only when a
		// prefix is given; otherwise bwa index runs without -p.
		cmdBuilder.append(
				BashHelper.IF(BashHelper.Conditions.Equal(createNewIndex, "true"),
						// extract the input file basename
						"_baseDir=$(dirname \"" + getVariable(INPUT_INDEX_FASTA_FILE).$() + "\")" + "\n"
								+ "inputIndexFileBaseName=$(basename " + getVariable(INPUT_INDEX_FASTA_FILE).$()
								+ " | cut -d. -f1);" + "\n" + outputIndexFile + "=\"${_baseDir}/${inputIndexFileBaseName}\""
								+ "\n"
								+ BashHelper.IF(getVariable(INPUT_INDEX_PREFIX).$(), outputIndexFile + "=\"${_baseDir}/"
										+ getVariable(INPUT_INDEX_PREFIX).$() + "\"" + "\n" + "prefixOption=\" -p $"
										+ "{" + outputIndexFile + "}\"" + "\n")
								+ BashHelper.command_withTrack(getVariable(INPUT_INDEX_FASTA_FILE).$(),
										Constants.PIPELINE_BWA_EXE + " index " + " ${prefixOption} -a "
												+ getVariable(INPUT_INDEX_ALG).$() + " "
												+ getVariable(INPUT_INDEX_FASTA_FILE).$(),
										" bwa index build " + getVariable(INPUT_INDEX_ALG).$()),
						outputIndexFile + "=\"" + getVariable(INPUT_INDEX_FILE).$() + "\"" + "\n"));

		// >>> Output Folder
		cmdBuilder.append(
				"outputFolder=\"" + getVariable("JOB_OUTPUT_FOLDER").$() + "\"" + "\n");
		
		// >>> Define Output File Names
		cmdBuilder.append(BashHelper.Batcher_noLog((FileListVariable) getVariable(INPUT_FILES),
				BashHelper.IF(" -z  \"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\" ",
						"outputFileName=\"${inputFile1BaseName}\"" + "\n"
								+ "",
						"outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"" + "\n"
								+ ""),
				"",				
				BashHelper.IF(" -z  \"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\" ",
						"outputFileName=$(hlp_lncName"
								+ "  \"$inputFile1BaseName\" \"$inputFile2BaseName\" )" + "\n"
								+ "[ -z \"${outputFileName}\" ] && outputFileName=\"${inputFile1BaseName}_${inputFile2BaseName}\"" + "\n"
								+ ""),
				getVariable(OUTPUT_BAM_FILES).getBashVarName("$_i") + "=\"${outputFolder}/${outputFileName}.bam\"" + "\n"
						+ getVariable(OUTPUT_SAM_FILES).getBashVarName("$_i") + "=\"${outputFolder}/${outputFileName}.sam\"" + "\n"
						+ getVariable(OUTPUT_LIBRARY_NAMES).getBashVarName("$_i") + "=\"${outputFileName}\"" + "\n"
				, true));

		// Short Reads
		String alnCmd = BashHelper.BatcherParallelSingleton((FileListVariable) getVariable(INPUT_FILES),
				"outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"" + "\n",
				Constants.PIPELINE_BWA_EXE + " aln " 
						+ getOptionParamatersStrAs$("aln")
						+ "\"${"+outputIndexFile+"}\" \"${_inputFile1}\" > ${outputFolder}/${inputFile1BaseName}.bwa" + " \n "
						+Constants.PIPELINE_BWA_EXE + " samse " + getOptionParamatersStrAs$("samse")
						+ "\"${"+outputIndexFile+"}\""
						+ " ${outputFolder}/${inputFile1BaseName}.bwa  \"${_inputFile1}\" > ${outputFolder}/${outputFileName}.sam ",						
				Constants.PIPELINE_BWA_EXE + " aln " + getOptionParamatersStrAs$("aln")
						+ "\"${"+outputIndexFile+"}\" \"${_inputFile1}\" > ${outputFolder}/${inputFile1BaseName}.bwa" + " \n "
						+Constants.PIPELINE_BWA_EXE + " aln " + getOptionParamatersStrAs$("aln")
						+" \"${"+outputIndexFile+"}\" \"${_inputFile2}\" > ${outputFolder}/${inputFile2BaseName}.bwa" + " \n "
						+Constants.PIPELINE_BWA_EXE + " sampe " + getOptionParamatersStrAs$("sampe")
						+ " \"${"+outputIndexFile+"}\" ${outputFolder}/${inputFile1BaseName}.bwa ${outputFolder}/${inputFile2BaseName}.bwa "
						+ " \"${_inputFile1}\" \"${_inputFile2}\" > ${outputFolder}/${outputFileName}.sam "
				);
		

		// Every alignment batch first reloads outputFileName from the library name the naming
		// batch stored for entry $_i. This keeps each .sam path equal to its OUTPUT_SAM_FILES
		// entry. In that naming batch, an empty library name becomes the read-1 basename for
		// single-end input. For paired input it becomes the hlp_lncName of both basenames, and if
		// that is empty, "<r1>_<r2>", e.g. "S1_R1_S1_R2".
		String memCmd = BashHelper.BatcherParallelSingleton((FileListVariable) getVariable(INPUT_FILES),
				"outputFileName=\""+ getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") +"\"" + "\n",
				Constants.PIPELINE_BWA_EXE + " mem " + " "
						+ getOptionParamatersStrAs$("mem") + " "
						+" \"${"+outputIndexFile+"}\" \"${_inputFile1}\" > ${outputFolder}/${outputFileName}.sam ",
				Constants.PIPELINE_BWA_EXE + " mem " + " "
						+ getOptionParamatersStrAs$("mem")
						+" \"${"+outputIndexFile+"}\" "
						+ "  \"${_inputFile1}\" \"${_inputFile2}\" > ${outputFolder}/${outputFileName}.sam ");
		
				// The paired command is an empty string, so bwasw only ever runs single-end here.
				// For Long Read, notifyVarValueChanged hides the pairing options on the input list
				// for the same reason.
				String swCmd = BashHelper.BatcherParallelSingleton((FileListVariable) getVariable(INPUT_FILES),
						"outputFileName=\""+ getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") +"\"" + "\n",
						Constants.PIPELINE_BWA_EXE + " bwasw " + getOptionParamatersStrAs$("bwasw")
						+" \"${"+outputIndexFile+"}\" \"${_inputFile1}\" > ${outputFolder}/${outputFileName}.sam ",
						""
						);
		
				
		 // Only the exact value "mem" takes the mem path. Any other value, i.e. "aln/samse/sampe",
		 // runs aln followed by samse or sampe. The literal must stay the same as the first list
		 // value set in the constructor.
		 String ifShortReadBody = BashHelper.IF("[ \"" + getVariable(INPUT_ALN_ALG).$()
		 + "\" =  \"mem\" ]", memCmd, alnCmd);

		// Long Read ignores INPUT_ALN_ALG and always runs bwasw. This matches the rule that
		// enables the algorithm choice only for Short Read.
		cmdBuilder.append(BashHelper.IF("[ \"" + getVariable(INPUT_READS_SIZE).$() + "\" = \"" + Short_Read + "\" ]",
				ifShortReadBody,
				swCmd
				));
		
		// >>> Sam to Bam
		cmdBuilder.append(BashHelper.BatcherParallelSingleton((FilesVariable) getVariable(OUTPUT_SAM_FILES),
				"outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"" + "\n",
				Tracking.trackLog("Converting Sam file ${outputFileName}.sam to Bam") 
				+ BashHelper.echo("Converting Sam file ${outputFileName}.sam to Bam format.")
				+ "[ -s \"${outputFolder}/${outputFileName}.sam\" ] && " + "samtools view -S -b  \"${outputFolder}/${outputFileName}.sam\""
				+ "" + "  > \"${outputFolder}/${outputFileName}.bam\"" + "\n" + BashHelper.IF(
						BashHelper.Conditions.False(getVariable(OPTION_KEEP_TO_SAM)),
						Tracking.trackLog("Cleaning: Deleting sam file ${outputFileName}.sam")
								+ "[ -f \"${outputFolder}/${outputFileName}.sam\" ] && rm \"${outputFolder}/${outputFileName}.sam\" ")
		, "Convert Sam to Bam"));

		// >>>> Status
		cmdBuilder.append(BashHelper.Batcher_noLog((FilesVariable) getVariable(OUTPUT_BAM_FILES), "outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"" + "\n"
				+ Tracking.trackLog("Status Check ${outputFileName}.bam")
				+ "[ -s \"${outputFolder}/${outputFileName}.bam\" ] && " 
				+ "bamtools stats -in  \"${outputFolder}/${outputFileName}.bam\"" 
				+ "" + "  > \"${outputFolder}/${outputFileName}.stats\"" + "\n"
				, true));

		// Sort 
		FilesVariable outBamFiles = (FilesVariable) getVariable(OUTPUT_BAM_FILES);
		// The SAM-to-BAM step writes a BAM only from a non-empty SAM, and the stats step reads
		// only a non-empty BAM. So this existence check skips entries whose alignment produced
		// nothing. The sort writes "<bam>.sorted.bam", removes the unsorted file and moves the
		// sorted one back to the original name. OUTPUT_BAM_FILES paths therefore stay the same but
		// end up sorted and indexed. The order matters: the index has to be built after the move,
		// on the final path.
		cmdBuilder.append(BashHelper.BatcherParallelSingleton(outBamFiles,
 				""
				,BashHelper.If(BashHelper.Conditions.fileExist(outBamFiles.$("${_i}")))
				.Then(st("samtools sort -o " +outBamFiles.$("${_i}")+".sorted.bam "+outBamFiles.$("${_i}")
					+" && rm "+outBamFiles.$("${_i}")
					+" && mv "+outBamFiles.$("${_i}")+".sorted.bam "+outBamFiles.$("${_i}"))
					+st("samtools index "+outBamFiles.$("${_i}"))).toString()
				, 				
				"samtools index" ));
				
	}
	
	/**
	 * Nothing runs after the script. The .bwa files from the aln path, and the SAM files when
	 * kept, stay in the output folder.
	 */
	@Override
	protected void generateCommandWrapUp(StringBuilder builder) {
	}
	


}
