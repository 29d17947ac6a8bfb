/*
 * Builds a workflow job that aligns FASTQ reads to a Bowtie2 reference with TopHat and then checks
 * each library's alignment rate. The constructor declares every input, option and output as a
 * VariableDesc, turns them into live variables with initJobFromDesc, and links them with
 * VariablesRule objects that enable fields or make them required. notifyVarValueChanged keeps the
 * hidden reads type in step with whether the inputs are paired, and notifyVarValueChanging trims
 * dropped index file names down to their prefix. generateCommand writes a bash script that
 * resolves or builds the index, can build a transcriptome, names each library, runs tophat per
 * library and indexes the BAMs. getFilterCheckCommand writes a second script that reads the
 * summary files generateCommand moved into align_summary, using the same library names and
 * OUTPUT_LIBRARY_NAMES entries.
 */
package com.calvetro.shared.jobs.mapping;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.Tracking;
import com.calvetro.pipelinestools.workflow.Tracking.TrackCheckLevels;
import com.calvetro.pipelinestools.workflow.Tracking.TrackCheckType;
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
 * One alignment step. Its variables come from the description built in the constructor, and its
 * bash text comes from generateCommand and getFilterCheckCommand.
 */
public class MappingTophatJob extends WorkflowJob {

    /**
     * JOB_NAME names the WorkflowJobDesc below. The constructor sets jobName from a matching
     * literal rather than from either constant.
     */
    public static final String JOB_ID = "Tophat";
    public static final String JOB_NAME = "Tophat";

    /**
     * Keys passed to getVariable. The string value is what is stored, and several values differ
     * from the constant name: INPUT_INDEX_FASTA_FILE is stored as INDEX_FASTA_FILE and
     * INPUT_FASTQ_FILE as INPUT_FILES, so a lookup by literal string must use the value.
     */
    public static final String INPUT_INDEX_CHOICE = "INPUT_INDEX_CHOICE";
    public static final String INPUT_INDEX_FASTA_FILE = "INDEX_FASTA_FILE";
    public static final String INPUT_INDEX_PREFIX = "INPUT_INDEX_PREFIX";
    public static final String INPUT_INDEX_FILE = "INPUT_INDEX_FILE";

    public static final String INPUT_READS_TYPE = "INPUT_READS_TYPE";
    public static final String INPUT_FASTQ_FILE = "INPUT_FILES";

    public static final String INPUT_MAPPING_ORIENTATION = "INPUT_MAPPING_ORIENTATION";
    /**
     * Stored under INPUT_MAPPING_MIN_INSERT although it holds the --mate-std-dev value. Likewise,
     * INPUT_MEAN_INNER_DISTANCE is stored under INPUT_MAPPING_INSERT_SIZE.
     */
    public static final String INPUT_STD_INNER_DISTANCE = "INPUT_MAPPING_MIN_INSERT";
    public static final String INPUT_REPORT_DISCORDANT_PAIR = "INPUT_REPORT_DISCORDANT_PAIR";
    public static final String INPUT_MEAN_INNER_DISTANCE = "INPUT_MAPPING_INSERT_SIZE";
    /**
     * Private option keys. They are used only to register and look up tool options within this
     * class.
     */
    private static final String OPTION_MAX_REALIGN_EDIT_DISTANCE = "MAX_REALIGN_EDIT_DISTANCE";
    private static final String OPTION_MAX_EDIT_DISTANCE = "MAX_EDIT_DISTANCE";

    private static final String OPTION_LIBRARY_TYPE = "LIBRARY_TYPE";
    private static final String OPTION_FINAL_READ_MISMATCHES = "FINAL_READ_MISMATCHES";
    private static final String OPTION_USE_BOWTIE_N_MODE = "USE_BOWTIE_N_MODE";
    private static final String OPTION_MIN_ANCHOR_LENGTH = "MIN_ANCHOR_LENGTH";
    private static final String OPTION_SPLICE_MISMATCHES = "SPLICE_MISMATCHES";
    private static final String OPTION_MAXIMUM_INTRON_LENGTH = "MAXIMUM_INTRON_LENGTH";
    private static final String OPTION_MAX_INSERTION_LENGTH = "MAX_INSERTION_LENGTH";
    private static final String OPTION_MAX_DELETION_LENGTH = "MAX_DELETION_LENGTH";
    private static final String OPTION_MAXIMUM_NUMBER_OF_ALIGNMENTS = "MAXIMUM_NUMBER_OF_ALIGNMENTS";
    private static final String OPTION_MIN_SEGMENT_INTRON = "MIN_SEGMENT_INTRON";
    private static final String OPTION_MAX_SEGMENT_INTRON = "MAX_SEGMENT_INTRON";
    private static final String OPTION_SEGMENT_MISMATCHES = "SEGMENT_MISMATCHES";
    private static final String OPTION_SEGMENT_LENGTH = "SEGMENT_LENGTH";
    private static final String OPTION_USE_MICROEXON_SEARCH = "USE_MICROEXON_SEARCH";

    /**
     * The accepted-hits list is stored under OUTPUT_FILES. Its entries are the per-library BAM
     * paths assigned in generateCommand.
     */
    public static final String OUTPUT_ACCEPTED_HITS = "OUTPUT_FILES";
    public static final String OUTPUT_JUNCTION_FILE = "OUTPUT_JUNCTION_FILE";
    public static final String OUTPUT_INSERTION_FILE = "OUTPUT_INSERTION_FILE";
    public static final String OUTPUT_DELETION_FILE = "OUTPUT_DELETION_FILE";

    /**
     * Internal string holding the Bowtie2 index prefix that generateCommand picks or builds. The
     * tophat calls and the same-reference transcriptome branch both read it.
     */
    private static final String OUTPUT_REF_INDEX = "OUTPUT_REF_INDEX";

    /**
     * Labels passed to setVarGroup. Options with the same label are placed in the same section.
     */
    private static final String GROUP_TRANSCRIPTOME = "Reference Transcriptome";
    private static final String GROUP_GENERAL = "General";

    /**
     * Minimum overall alignment rate, in percent, checked by getFilterCheckCommand. It is never
     * passed to tophat.
     */
    public static final String OPTION_RM_FILTER = "OPTION_RM";
    /**
     * Per-library output names, indexed by input position. generateCommand fills them, and the
     * filter check reads them to locate each alignment summary.
     */
    private static final String OUTPUT_LIBRARY_NAMES = "OUTPUT_LIBRARY_NAMES";

    /**
     * Options for building a transcriptome index. The VariablesRule calls at the end of the
     * constructor enable them according to OPTION_BUILD_NEW_TRANS and OPTION_NEW_TRANS_SAME_REF.
     */
    private static final String OPTION_BUILD_NEW_TRANS = "OPTION_BUILD_NEW_TRANS";
    private static final String OPTION_REF_NEW_TRANS = "OPTION_REF_NEW_TRANS";
    private static final String OPTION_FODLER_NEW_TRANS = "OPTION_FODLER_NEW_TRANS";
    private static final String OPTION_TRANS_INDEX = "OPTION_TRANS_INDEX";
    private static final String OPTION_PREFIX_NEW_TRANS = "OPTION_PREFIX_NEW_TRANS";
    private static final String OPTION_NEW_TRANS_SAME_REF = "OPTION_NEW_TRANS_SAME_REF";

    /**
     * Declares every variable on jobDesc and turns the description into live variables with
     * initJobFromDesc. Only then does it link them with VariablesRule objects, because the rules
     * take variables fetched with getVariable. Options with a command switch describe tophat
     * arguments. Variables without a switch, such as the alignment-rate threshold, only steer the
     * generated script.
     */
    public MappingTophatJob() {
        super();
        this.jobName = "Tophat";
        jobDesc = new WorkflowJobDesc(JOB_NAME);
        jobDesc.setDesc("TopHat is a program that aligns RNA-Seq reads to a genome in order to identify"
                + " exon-exon splice junctions.");
        jobDesc.setRef("Trapnell C, Roberts A, Goff L, et al. 2012. Differential gene and transcript expression "
                + "analysis of RNA-seq experiments with TopHat and Cufflinks. NatProtoc 7: 562-578."
                + "<a href=\"http://doi.org/10.1038/nprot.2012.016\">doi:10.1038/nprot.2012.016</a>");
        // Index source switch. Unchecked means an existing Bowtie2 index is given in
        // INPUT_INDEX_FILE; checked means an index is built from INPUT_INDEX_FASTA_FILE with an
        // optional prefix.
        VariableDesc varIndexChioce = new VariableDesc(INPUT_INDEX_CHOICE, VariableType.Checked, VariableRole.Input);
        varIndexChioce.isRequired = true;
        varIndexChioce.setVarName("Create new index");
        varIndexChioce.setHelpMsg("Use an exisiting index or create new one from a Fasta File");
        // Stores the text "false". generateCommand compares this variable with the text "true", so
        // only a checked box triggers the index build.
        varIndexChioce.setDefaultValue(false + "");
        jobDesc.addVariable(varIndexChioce);

        // Marked required, but the rule on INPUT_INDEX_CHOICE enables it only while the box is
        // unchecked. Values set here pass through notifyVarValueChanging, which cuts a Bowtie2
        // file name down to its index prefix.
        VariableDesc varUsedIndexFile = new VariableDesc(INPUT_INDEX_FILE, VariableType.File, VariableRole.Input);
        varUsedIndexFile.isRequired = true;
        varUsedIndexFile.setVarName("Index File");
        varUsedIndexFile.setShortHelpMsg("Drag an Existing index .bt2 or .bt2l extensions");
        varUsedIndexFile.setHelpMsg("Bowtie2 Index files end with bt2 or bt2l extensions and are build by bowtie2-build program.");
        jobDesc.addVariable(varUsedIndexFile);

        // Enabled only when INPUT_INDEX_CHOICE is checked. Its folder and base name locate and
        // name the newly built index.
        VariableDesc varIndexFile = new VariableDesc(INPUT_INDEX_FASTA_FILE, VariableType.File, VariableRole.Input);
        varIndexFile.isRequired = true;
        varIndexFile.setVarName("Input Ref Fasta File");
        varIndexFile.setHelpMsg("Reference Fasta file to build a new index.");
        varIndexFile.setShortHelpMsg("Drag a Fasta file to build a new index.");
        jobDesc.addVariable(varIndexFile);

        // Optional. When empty, generateCommand names the new index after the FASTA file; when
        // set, the index is written next to the FASTA under this name.
        VariableDesc varIndexFilePrefix = new VariableDesc(INPUT_INDEX_PREFIX, VariableType.String, VariableRole.Input);
        varIndexFilePrefix.setVarName("Prefix");
        varIndexFilePrefix.setIsFileName(true);
        varIndexFilePrefix.setHelpMsg("A prefix name for the output index file. Defualt same as the prefix of the input Fasta File Name.");
        jobDesc.addVariable(varIndexFilePrefix);

        // Tracked list of FASTQ inputs. Its paired flag decides INPUT_READS_TYPE here and in
        // notifyVarValueChanged, and its entries drive every per-library loop in both generated
        // scripts.
        VariableDesc varReadInputFile = new VariableDesc(INPUT_FASTQ_FILE, VariableType.FileList, VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVarName("Input File");
        varReadInputFile.addAcceptedFileFormat("FASTQ", true, true);
        varReadInputFile.setHelpMsg("Input Fastq files to map.");
        varReadInputFile.setIsTracked(true);
        jobDesc.addVariable(varReadInputFile);

        // Bound to --mate-inner-dist and enabled only for Paired-end input. Following the help
        // text, 300bp fragments with 50bp ends give 300 - 2*50 = 200.
        VariableDesc varMeanInnerDistance
                = new VariableDesc(INPUT_MEAN_INNER_DISTANCE, VariableType.Int, VariableRole.Input);
        varMeanInnerDistance.setVarName("Mean Inner Distance between Mate Pairs");
        varMeanInnerDistance.setHelpMsg("This is the expected (mean) inner distance between mate pairs."
                + "For, example, for paired end runs with fragments selected at 300bp, where "
                + "each end is 50bp, you should set the mean value to be 200. The default is 50bp.");
        varMeanInnerDistance.setCommandParamater("--mate-inner-dist");
        jobDesc.addVariable(varMeanInnerDistance);

        // Bound to --mate-std-dev and, like the mean, enabled only for Paired-end input.
        VariableDesc varStdInnerDistance = new VariableDesc(INPUT_STD_INNER_DISTANCE, VariableType.Int, VariableRole.Input);
        varStdInnerDistance.setVarName("Std. Dev for Distance between Mate Pairs");
        varStdInnerDistance.setHelpMsg("The standard deviation for the distribution on inner distances between mate pairs.");
        varStdInnerDistance.setCommandParamater("--mate-std-dev");
        jobDesc.addVariable(varStdInnerDistance);

        // Checkbox bound to --no-discordant, enabled only for Paired-end input.
        VariableDesc varReportDiscordantPair
                = new VariableDesc(INPUT_REPORT_DISCORDANT_PAIR, VariableType.Checked, VariableRole.Input);
        varReportDiscordantPair.setVarName("Report only concordant mappings.");
        varReportDiscordantPair.setCommandParamater("--no-discordant");
        jobDesc.addVariable(varReportDiscordantPair);

        // Hidden list that only steers the paired-end rules. Index 0, Single-end, is the default,
        // and code rather than the user switches it to Paired-end.
        VariableDesc varShortReadsType = new VariableDesc(INPUT_READS_TYPE, VariableDesc.VariableType.List, VariableDesc.VariableRole.Input);
        varShortReadsType.isRequired = true;
        varShortReadsType.setPValues("Single-end");
        varShortReadsType.setPValues("Paired-end");
        varShortReadsType.setVarName("Reads Input Type");
        varShortReadsType.setDefaultIndexValue(0);
        varShortReadsType.setGUIVisible(false);
        jobDesc.addVariable(varShortReadsType);

        // generateCommand later reads a variable keyed JOB_OUTPUT_FOLDER as the folder for all
        // per-library output.
        VariableDesc outputfolderVar = createJobOutputFolderVar();
        jobDesc.addVariable(outputfolderVar);

        // Annotation file for -G/--GTF. It is registered under the key "auto", as are other
        // options below, and this class reaches it through getVariableByCMDSwitch("-G") instead.
        // The empty default means no annotation file is set.
        VariableDesc varOptions = new VariableDesc("auto", VariableType.File, VariableRole.Option);
        varOptions.setVarName("Genome Reference annotations GTF/GFF3");
        varOptions.setHelpMsg("Supply TopHat with a set of gene model annotations and/or known transcripts, as a GTF 2.2 or GFF3 "
                + "formatted file. If this option is provided, TopHat will first extract the transcript sequences "
                + "and use Bowtie to align reads to this virtual transcriptome first. Only the reads that do "
                + "not fully map to the transcriptome will then be mapped on the genome. The reads that did "
                + "map on the transcriptome will be converted to genomic mappings (spliced as needed) and "
                + "merged with the novel mappings and junctions in the final tophat output.");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("-G");
        varOptions.setCommandParamaterAlt("--GTF");
        varOptions.setVarGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);

        // When checked, a rule at the end of the constructor makes the -G annotation file
        // required. generateCommand then builds a transcriptome index before mapping.
        varOptions = new VariableDesc(OPTION_BUILD_NEW_TRANS, VariableType.Checked, VariableRole.Option);
        varOptions.setVarName("Build New Transcriptome");
        varOptions.setHelpMsg("To build new Transcriptome provide reference Fasta File and Path to build the Transcriptome.");
        varOptions.setVarGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);

        // When checked, the transcriptome build reuses the reference index from the input section
        // (OUTPUT_REF_INDEX) instead of running bowtie2-build on OPTION_REF_NEW_TRANS.
        varOptions = new VariableDesc(OPTION_NEW_TRANS_SAME_REF, VariableType.Checked, VariableRole.Option);
        varOptions.setVarName("Same as Input reference index Options");
        varOptions.setHelpMsg("Use refenernece index or fasta file provided in the input section.");
        varOptions.setVarGroup(GROUP_TRANSCRIPTOME);
        varOptions.setDefaultValue(false+"");
        jobDesc.addVariable(varOptions);

        // Required, yet enabled only while OPTION_NEW_TRANS_SAME_REF is unchecked. It is the FASTA
        // passed to bowtie2-build for the transcriptome reference.
        varOptions = new VariableDesc(OPTION_REF_NEW_TRANS, VariableType.File, VariableRole.Option);
        varOptions.isRequired = true;
        varOptions.setVarName("Transcriptome Reference Fasta file");
        varOptions.setHelpMsg("Reference Fasta file to build a new Transcriptome.");
        varOptions.setVarGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);

        // Joined with the transcript prefix, this folder forms the --transcriptome-index path
        // written by generateCommand.
        varOptions = new VariableDesc(OPTION_FODLER_NEW_TRANS, VariableType.Folder, VariableRole.Option);
        varOptions.isRequired = true;
        varOptions.setVarName("Output Folder for the Transcriptome");
        varOptions.setHelpMsg("Folder to build the new Transcriptome.");
        varOptions.setVarGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);

        // Optional. When empty, the generated script uses the base name of the -G annotation file
        // as the prefix.
        varOptions = new VariableDesc(OPTION_PREFIX_NEW_TRANS, VariableType.String, VariableRole.Option);
        varOptions.setVarName("Prefix for the Transcriptome");
        varOptions.setHelpMsg("Default same as the reference annotations  gtf or gff file used to build the Transcriptome");
        varOptions.setIsFileName(true);
        varOptions.setVarGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);

        // Existing transcriptome index, enabled only when no new transcriptome is built. The
        // separator "=" matches the --transcriptome-index=path form. notifyVarValueChanging trims
        // a dropped .fa, .gff, .tlst, .ver or Bowtie2 file name to the prefix they share.
        varOptions = new VariableDesc(OPTION_TRANS_INDEX, VariableType.File, VariableRole.Option);
        varOptions.setVarName("Transcriptome index path");
        varOptions.setShortHelpMsg("Drag any of the transcriptome file  "
                + "prefix.fa, "
                + "prefix.gff or "
                + "prefix.*.bowtie "
                + "index files ");
        varOptions.setHelpMsg("Path for Transcriptome index that contains transcriptome data. "
                + "Drag any of the transcriptome file  "
                + "prefix.fa, "
                + "prefix.gff or "
                + "prefix.*.bowtie "
                + "index files ");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("--transcriptome-index");
        varOptions.setCommandParamaterSep("=");
        varOptions.setVarGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);

        // Flag for -T/--transcriptome-only. As its help says, it is meant for use together with -G
        // or a transcriptome index.
        varOptions = new VariableDesc("auto", VariableType.Checked, VariableRole.Option);
        varOptions.setVarName("Only align the reads to the transcriptome and report only those mappings as genomic mappings");
        varOptions.setHelpMsg("Used with when Reference transcriptome is provided -G/--transcriptome-index options");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("-T");
        varOptions.setCommandParamaterAlt("--transcriptome-only");
        varOptions.setVarGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);

        // Integer for -x/--transcriptome-max-hits. Unlike most neighbouring options, no default
        // value is set for it.
        varOptions = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
        varOptions.setVarName("Maximum number of mappings allowed for a read, when aligned to the transcriptome.");
        varOptions.setHelpMsg("Any reads found with more then this number of mappings will be discarded. Used with when Reference transcriptome is provided -G/--transcriptome-index options");
        varOptions.setCommandParamater("-x");
        varOptions.setCommandParamaterAlt("--transcriptome-max-hits");
        varOptions.setVarGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);

        // Flag for -M/--prefilter-multihits. Its help ties it to the --max-multihits value
        // declared further down.
        varOptions = new VariableDesc("auto", VariableType.Checked, VariableRole.Option);
        varOptions.setVarName("First align the reads to the whole genome in order to determine and exclude multi-mapped reads.");
        varOptions.setHelpMsg("When mapping reads on the transcriptome, some repetitive or low complexity reads that would be "
                + "discarded in the context of the genome may appear to align to the transcript sequences "
                + "and thus may end up reported as mapped to those genes only. This option directs "
                + "TopHat to first align the reads to the whole genome in order to determine and exclude "
                + "such multi-mapped reads (according to the value of the -g/--max-multihits option).");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("-M");
        varOptions.setCommandParamaterAlt("--prefilter-multihits");
        varOptions.setVarGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);

        // General-group limits follow, each bound to its tophat switch. The defaults quoted in the
        // help texts belong to the tool; the only defaults set here are the empty strings and
        // "false" values.
        varOptions = new VariableDesc(OPTION_FINAL_READ_MISMATCHES, VariableType.Int, VariableRole.Option);
        varOptions.setVarName("Max Read mismatches");
        varOptions.setHelpMsg(" Final read alignments having more than these many mismatches are discarded. "
                + "The default is 2.");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("--read-mismatches");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
        varOptions.setVarName("Max read gap length");
        varOptions.setHelpMsg(" Final read alignments having more than these many total length of gaps are "
                + "discarded. The default is 2. ");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("--read-gap-length");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc(OPTION_MAX_EDIT_DISTANCE, VariableType.Int, VariableRole.Option);
        varOptions.setVarName("Max edit distance");
        varOptions.setHelpMsg("Final read alignments having more than these many edit distance are discarded. "
                + "The default is 2.");
        varOptions.setCommandParamater("--read-edit-dist");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        // Bound to --read-realign-edit-dist. Per its help, a value of 0 realigns every read in
        // every mapping step, at a cost in running time.
        varOptions = new VariableDesc(OPTION_MAX_REALIGN_EDIT_DISTANCE, VariableType.Int, VariableRole.Option);
        varOptions.setVarName("Max realign edit distance");
        varOptions.setHelpMsg("Some of the reads spanning multiple exons may be mapped incorrectly as a "
                + "contiguous alignment to the genome even though the correct alignment should "
                + "be a spliced one - this can happen in the presence of processed pseudogenes "
                + "that are rarely (if at all) transcribed or expressed. This option can direct "
                + "TopHat to re-align reads for which the edit distance of an alignment "
                + "obtained in a previous mapping step is above or equal to this option "
                + "value. If you set this option to 0, TopHat will map every read in all the "
                + "mapping steps (transcriptome if you provided gene annotations, genome, and "
                + "finally splice variants detected by TopHat), reporting the best possible "
                + "alignment found in any of these mapping steps. This may greatly increase the "
                + "mapping accuracy at the expense of an increase in running time. The default "
                + "value for this option is set such that TopHat will not try to realign reads "
                + "already mapped in earlier steps.");
        varOptions.setCommandParamater("--read-realign-edit-dist");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        // The lower bound of 3 is only stated to the user; this class passes the value on without
        // checking it.
        varOptions = new VariableDesc(OPTION_MIN_ANCHOR_LENGTH, VariableType.Int, VariableRole.Option);
        varOptions.setVarName("Min Anchor length (at least 3)");
        varOptions.setHelpMsg("TopHat will report junctions spanned by reads with at least this many bases "
                + "on each side of the junction. Note that individual spliced alignments may span "
                + "a junction with fewer than this many bases on one side. However, every junction "
                + "involved in spliced alignments is supported by at least one read with this many"
                + " bases on each side. This must be at least 3 and the default is 8.");
        varOptions.setCommandParamater("--min-anchor-length");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc(OPTION_SPLICE_MISMATCHES, VariableType.Int, VariableRole.Option);
        varOptions.setVarName("Max Splice Mismatches");
        varOptions.setHelpMsg("The maximum number of mismatches that may appear in the \"anchor\" "
                + "region of a spliced alignment. The default is 0.");
        varOptions.setCommandParamater("--splice-mismatches");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        // Registered under "auto" with no constant key, so this class never reads it directly.
        varOptions = new VariableDesc("auto", VariableType.Int, VariableRole.Option);
        varOptions.setVarName("Min intron length");
        varOptions.setHelpMsg(" The minimum intron length. TopHat will ignore donor/acceptor pairs "
                + "closer than this many bases apart. The default is 70. ");
        varOptions.setCommandParamater("--min-intron-length");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        // Bound to --max-intron-length. The split-segment search has its own intron limits,
        // declared further below.
        varOptions = new VariableDesc(OPTION_MAXIMUM_INTRON_LENGTH, VariableType.Int, VariableRole.Option);
        varOptions.setVarName("Maximum intron length");
        varOptions.setHelpMsg("The maximum intron length. When searching for junctions ab initio, TopHat "
                + "will ignore donor/acceptor pairs farther than this many bases apart, except when "
                + "such a pair is supported by a split segment alignment of a long read. The "
                + "default is 500000.");
        varOptions.setCommandParamater("--max-intron-length");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        // The insertion and deletion limits use their own local variables instead of reusing
        // varOptions. Both are bound to their tophat switches in the General group.
        VariableDesc varOptions_OPTION_MAX_INSERTION_LENGTH
                = new VariableDesc(OPTION_MAX_INSERTION_LENGTH, VariableType.Int, VariableRole.Option);
        varOptions_OPTION_MAX_INSERTION_LENGTH.setVarName("Max insertion length");
        varOptions_OPTION_MAX_INSERTION_LENGTH.setHelpMsg("The maximum insertion length. The default is 3.");
        varOptions_OPTION_MAX_INSERTION_LENGTH.setCommandParamater("--max-insertion-length");
        varOptions_OPTION_MAX_INSERTION_LENGTH.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions_OPTION_MAX_INSERTION_LENGTH);

        VariableDesc varOptions_OPTION_MAX_DELETION_LENGTH
                = new VariableDesc(OPTION_MAX_DELETION_LENGTH, VariableType.Int, VariableRole.Option);
        varOptions_OPTION_MAX_DELETION_LENGTH.setVarName("Max deletion length");
        varOptions_OPTION_MAX_DELETION_LENGTH.setHelpMsg("The maximum deletion length. The default is 3.");
        varOptions_OPTION_MAX_DELETION_LENGTH.setCommandParamater("--max-deletion-length");
        varOptions_OPTION_MAX_DELETION_LENGTH.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions_OPTION_MAX_DELETION_LENGTH);

        // List option for --library-type with three choices. Each setPValues call repeats the
        // choice string and adds its description.
        varOptions = new VariableDesc(OPTION_LIBRARY_TYPE, VariableType.List, VariableRole.Option);
        varOptions.setVarName("Library Type");
        varOptions.setPValues("fr-unstranded", "fr-unstranded", "Reads from the left-most end of the fragment (in transcript coordinates) map to "
                + "the transcript strand, and the right-most end maps to the opposite strand. Examples:- Standard Illumina");
        varOptions.setPValues("fr-firststrand", "fr-firststrand", "Same as fr-unstranded except it enforces the rule that the right-most end of the fragment (in transcript coordinates) is the "
                + "first sequenced (or only sequenced for single-end reads). Equivalently, it is assumed that only the strand generated "
                + "during first strand synthesis is sequenced. Examples:- dUTP, NSR, NNSR");
        varOptions.setPValues("fr-secondstrand", "fr-secondstrand", "Same as fr-unstranded except it enforces the rule that the left-most end of the fragment (in transcript coordinates) is the "
                + "first sequenced (or only sequenced for single-end reads). Equivalently, it is assumed that only the strand generated "
                + "during second strand synthesis is sequenced. Examples:- Directional Illumina (Ligation), Standard SOLiD");
        varOptions.setHelpMsg("The default is unstranded (fr-unstranded). If either fr-firststrand or fr-secondstrand "
                + "is specified, every read alignment will have an XS attribute tag. Consider "
                + "supplying library type options to select the correct RNA-seq protocol.");
        varOptions.setCommandParamater("--library-type");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        // Flag for --bowtie-n with the text "false" as default. The Bowtie and quality-encoding
        // flags that follow use the same pattern.
        varOptions = new VariableDesc(OPTION_USE_BOWTIE_N_MODE, VariableType.Checked, VariableRole.Option);
        varOptions.setVarName("Use bowtie -n mode");
        varOptions.setHelpMsg("TopHat uses \"-v\" in Bowtie for initial read mapping"
                + " (the default), but with this option, \"-n\" is used instead. Read segments are "
                + "always mapped using \"-v\" option.");
        varOptions.setDefaultValue(false + "");
        varOptions.setCommandParamater("--bowtie-n");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        // This flag and the quality and colorspace flags after it are registered under "auto", so
        // none of them can be fetched by key in this class.
        varOptions = new VariableDesc("auto", VariableType.Checked, VariableRole.Option);
        varOptions.setVarName("Use bowtie1");
        varOptions.setHelpMsg("Uses Bowtie1 instead of Bowtie2. If you use "
                + "colorspace reads, you need to use this option as Bowtie2 does not support "
                + "colorspace reads.");
        varOptions.setDefaultValue(false + "");
        varOptions.setCommandParamater("--bowtie1");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableType.Checked, VariableRole.Option);
        varOptions.setVarName("Use the Solexa scale for quality values in FASTQ files");
        varOptions.setHelpMsg("Use the Solexa scale for quality values in FASTQ files.");
        varOptions.setDefaultValue(false + "");
        varOptions.setCommandParamater("--solexa-quals");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableType.Checked, VariableRole.Option);
        varOptions.setVarName("Use the Solexa scale for Illumina GA pipeline version 1.3");
        varOptions.setHelpMsg("As of the Illumina GA pipeline version 1.3, quality scores are encoded in "
                + "Phred-scaled base-64. Use this option for FASTQ files from pipeline "
                + "1.3 or later.");
        varOptions.setDefaultValue(false + "");
        varOptions.setCommandParamater("--solexa1.3-quals");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableType.Checked, VariableRole.Option);
        varOptions.setVarName("Use Separated quality value files");
        varOptions.setHelpMsg(" Separate quality value files - colorspace read files (CSFASTA)"
                + " come with separate qual files.");
        varOptions.setDefaultValue(false + "");
        varOptions.setCommandParamater("--quals");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableType.Checked, VariableRole.Option);
        varOptions.setVarName("Quality values are space-delimited integer values");
        varOptions.setHelpMsg("Quality values are space-delimited integer values, this becomes "
                + "default when you specify -C/--color.");
        varOptions.setDefaultValue(false + "");
        varOptions.setCommandParamater("--integer-quals");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        // Colorspace flag. Its help says it needs a colorspace index, and the help on --bowtie1
        // says Bowtie2 cannot read such reads.
        varOptions = new VariableDesc("auto", VariableType.Checked, VariableRole.Option);
        varOptions.setVarName("Colorspace reads");
        varOptions.setHelpMsg("Colorspace reads, note that it uses a colorspace bowtie index");
        varOptions.setDefaultValue(false + "");
        varOptions.setCommandParamater("--color");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        // Flag for --microexon-search. Per its help, it only applies to reads of 50bp or longer.
        varOptions = new VariableDesc(OPTION_USE_MICROEXON_SEARCH, VariableType.Checked, VariableRole.Option);
        varOptions.setVarName("Use Microexon Search");
        varOptions.setHelpMsg("With this option, the pipeline will attempt to find alignments "
                + "incident to micro-exons. Works only for reads 50bp or longer.");
        varOptions.setDefaultValue(false + "");
        varOptions.setCommandParamater("--microexon-search");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        // Ceiling for --max-multihits. The -M prefilter and --report-secondary-alignments help
        // texts both refer to this limit.
        varOptions = new VariableDesc(OPTION_MAXIMUM_NUMBER_OF_ALIGNMENTS, VariableType.Int, VariableRole.Option);
        varOptions.setVarName("Maximum number of alignments to be allowed");
        varOptions.setHelpMsg("Instructs TopHat to allow up to this many alignments to the reference "
                + "for a given read, and choose the alignments based on their alignment scores if "
                + "there are more than this number. The default is 20 for read mapping. Unless you "
                + "use --report-secondary-alignments, TopHat will report the alignments with the best "
                + "alignment score. If there are more alignments with the same score than this number, "
                + "TopHat will randomly report only this many alignments. In case of using "
                + "--report-secondary-alignments, TopHat will try to report alignments up to this option "
                + "value, and TopHat may randomly output some of the alignments with the same score "
                + "to meet this number.");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("--max-multihits");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableType.Checked, VariableRole.Option);
        varOptions.setVarName("Report secondary alignments");
        varOptions.setHelpMsg("By default TopHat reports best or primary alignments based on "
                + "alignment scores (AS). Use this option if you want to output"
                + " additional or secondary alignments  (up to 20 alignments will be reported this way,"
                + " this limit can be changed by using the -g/--max-multihits option above).");
        varOptions.setDefaultValue(false + "");
        varOptions.setCommandParamater("--report-secondary-alignments");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        // Flag for --no-coverage-search, with no default value set.
        varOptions = new VariableDesc("auto", VariableType.Checked, VariableRole.Option);
        varOptions.setVarName("Disables the coverage based search for junctions. ");
        varOptions.setHelpMsg("Disables the coverage based search for junctions.");
        varOptions.setCommandParamater("--no-coverage-search");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        // Split-segment limits follow: minimum and maximum intron length found by segment search,
        // mismatches per segment and segment length, each bound to its own switch.
        varOptions = new VariableDesc(OPTION_MIN_SEGMENT_INTRON, VariableType.Int, VariableRole.Option);
        varOptions.setVarName("Minimum intron length that may be found during split-segment");
        varOptions.setHelpMsg("The minimum intron length that may be found during split-segment "
                + "search. The default is 50.");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("--min-segment-intron");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc(OPTION_MAX_SEGMENT_INTRON, VariableType.Int, VariableRole.Option);
        varOptions.setVarName("Maximum intron length that may be found during split-segment");
        varOptions.setHelpMsg("The maximum intron length that may be found during split-segment "
                + "search. The default is 500000.");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("--max-segment-intron");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc(OPTION_SEGMENT_MISMATCHES, VariableType.Int, VariableRole.Option);
        varOptions.setVarName("Number of mismatches allowed in each segment alignment");
        varOptions.setHelpMsg("Read segments are mapped independently, allowing up to this many "
                + "mismatches in each segment alignment. The default is 2.");
        varOptions.setCommandParamater("--segment-mismatches");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc(OPTION_SEGMENT_LENGTH, VariableType.Int, VariableRole.Option);
        varOptions.setVarName("Minimum length of read segments");
        varOptions.setHelpMsg("Each read is cut up into segments, each at least this long. These "
                + "segments are mapped independently. The default is 25.");
        varOptions.setCommandParamater("--segment-length");
        varOptions.setVarGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        //CUTOFF
        varOptions = new VariableDesc(OPTION_RM_FILTER, VariableDesc.VariableType.Double, VariableDesc.VariableRole.Option);
        // Threshold in percent for the overall read alignment rate. No command switch is set, so
        // it stays out of the tophat call; getFilterCheckCommand reads it and falls back to 80
        // when it is empty.
        varOptions.setVarName("Overall alignment rate");
        varOptions.setHelpMsg("Min overall alignment rate to consider the mapping succesfull. Has no effect of the bahavoiur of "
                + "The mapper. Only used for pipeline managment and tracking. Default " + 80);
        // Matches the fallback of 80 written into the filter script, so an empty field and the
        // default give the same check.
        varOptions.setDefaultValue(80 + "");
        jobDesc.addVariable(varOptions);
        //OUTPUT

        VariableDesc outputVarLibraryName = new VariableDesc(OUTPUT_LIBRARY_NAMES, VariableDesc.VariableType.Strings, VariableDesc.VariableRole.Internal);
        // Hidden internal list of per-library names, indexed with $_i in the scripts.
        // generateCommand fills it in a sequential pass before the parallel tophat runs.
        outputVarLibraryName.setVarName("Library Names");
        outputVarLibraryName.setHelpMsg("Library Names");
        outputVarLibraryName.setGUIVisible(false);
        jobDesc.addVariable(outputVarLibraryName);

        // Required list of BAM files. Entry $_i is set to ${outputFolder}/${outputFileName}.bam,
        // the path each run's accepted_hits.bam is moved to.
        VariableDesc outputVarAcceptedHits = new VariableDesc(OUTPUT_ACCEPTED_HITS, VariableDesc.VariableType.Files, VariableDesc.VariableRole.Output);
        outputVarAcceptedHits.isRequired = true;
        outputVarAcceptedHits.setVarName("accepted_hits.bam");
        outputVarAcceptedHits.setHelpMsg("A list of read alignments in BAM format.");

        jobDesc.addVariable(outputVarAcceptedHits);

        // Internal holder for the reference index prefix. It has no switch; generateCommand
        // assigns it and reads it back.
        VariableDesc outputRefIndex = new VariableDesc(OUTPUT_REF_INDEX, VariableType.String, VariableRole.Internal);
        outputRefIndex.setVarName("REF Index");
        outputRefIndex.setHelpMsg("Ref Index");
        jobDesc.addVariable(outputRefIndex);

        // Turns the description into the job's variables. All getVariable calls below depend on
        // this having run.
        initJobFromDesc(jobDesc);

        // These three rules keep one index source active: unchecked enables the existing index
        // file, while checked enables the FASTA and its prefix.
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FILE), VariablesRule.Condition.False, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FASTA_FILE), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_PREFIX), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);

        // Sets Paired-end at construction time if the input list already holds pairs.
        // notifyVarValueChanged keeps the value in step afterwards.
        if (((FileListVariable) getVariable(INPUT_FASTQ_FILE)).getIsPairedFiles()) {
            getVariable(INPUT_READS_TYPE).setValue("Paired-end");
        }
        // The mean, standard deviation and concordance options are enabled only when the reads
        // type equals the text "Paired-end".
        new VariablesRule(getVariable(INPUT_READS_TYPE), getVariable(INPUT_MEAN_INNER_DISTANCE), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "Paired-end");
        new VariablesRule(getVariable(INPUT_READS_TYPE), getVariable(INPUT_STD_INNER_DISTANCE), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "Paired-end");
        new VariablesRule(getVariable(INPUT_READS_TYPE), getVariable(INPUT_REPORT_DISCORDANT_PAIR), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "Paired-end");

        // Transcriptome rules. Building enables same-ref, prefix and folder. Same-ref unchecked
        // enables the separate FASTA. Building unchecked enables the existing transcriptome index.
        // Building checked makes the -G file required, and its base name can become the transcript
        // prefix.
        new VariablesRule(getVariable(OPTION_BUILD_NEW_TRANS), getVariable(OPTION_NEW_TRANS_SAME_REF), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(OPTION_NEW_TRANS_SAME_REF), getVariable(OPTION_REF_NEW_TRANS), VariablesRule.Condition.False, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(OPTION_BUILD_NEW_TRANS), getVariable(OPTION_PREFIX_NEW_TRANS), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(OPTION_BUILD_NEW_TRANS), getVariable(OPTION_FODLER_NEW_TRANS), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(OPTION_BUILD_NEW_TRANS), getVariable(OPTION_TRANS_INDEX), VariablesRule.Condition.False, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(OPTION_BUILD_NEW_TRANS), getVariableByCMDSwitch("-G"), VariablesRule.Condition.True, VariablesRule.Action.SetToRequired, true);
    }

    /**
     * Called after a variable changes. For the FASTQ list, it sets INPUT_READS_TYPE from the
     * list's paired flag, which in turn drives the paired-end rules. Any exception is caught and
     * ignored, and the method returns true in every case.
     */
    @Override
    public boolean notifyVarValueChanged(String varKey, String value) {
        try {
            // Logs every call, whatever the key, with the current paired flag before the key is
            // checked.
            System.out.println(" Tophat notifyVarValueChanged" + varKey + " " + ((FileVariable) getVariable(INPUT_FASTQ_FILE)).getIsPairedFiles());
            if (varKey.equals(INPUT_FASTQ_FILE)) {
                if (((FileVariable) getVariable(INPUT_FASTQ_FILE)).getIsPairedFiles()) {
                    getVariable(INPUT_READS_TYPE).setValue("Paired-end");
                } else {
                    getVariable(INPUT_READS_TYPE).setValue("Single-end");
                }
            }
        } catch (Exception ex) {
        }

        return true;
    }

    /**
     * Called while a value is being set; the returned string is what the variable receives. For
     * INPUT_INDEX_FILE and OPTION_TRANS_INDEX it trims a file name to the index prefix. It returns
     * the value unchanged for other keys, for unrecognised extensions and after an exception.
     */
    @Override
    public String notifyVarValueChanging(String varKey, String value) {
        try {
            if (varKey.equals(INPUT_INDEX_FILE)) {
                String refIndex = value;

                // The extension is compared with a leading dot, for example ".bt2".
                String ext = FilenameUtils.getExtension(refIndex);
                System.out.println(ext);
                // Two basename steps, plus a third when the remainder ends in .rev, strip the
                // numbered Bowtie2 suffixes. So genome.1.bt2 reduces to genome, and
                // genome.rev.1.bt2 takes the extra step to reach genome too.
                if (ext != null && (ext.equals(".bt2") || ext.equals(".bt") || ext.equals(".bt2l"))) {
                    String raw = FilenameUtils.getBasename(refIndex, true);
                    raw = FilenameUtils.getBasename(raw, true);
                    String ext2 = FilenameUtils.getExtension(raw, true);
                    if (ext2 != null && ext2.equals(".rev")) {
                        raw = FilenameUtils.getBasename(raw, true);
                    }
                    // Commons IO getPath drops the leading prefix, so "/" is put back. For
                    // example, /data/ref/genome.1.bt2 gives data/ref/, and the result is
                    // /data/ref/genome.
                    String path = org.apache.commons.io.FilenameUtils.getPath(refIndex);
                    return "/" + path + raw;
                } else {
                    // Only a warning is set; execution falls through and the value is stored as
                    // given.
                    getVariable(INPUT_INDEX_FILE).setWarning("May not be a Bowtie Index File.");
                }
            }

            // Transcriptome index files share one prefix. Every accepted extension loses one
            // suffix; .bt2, .bt2l and .tlst take one more basename step, and a remaining .rev is
            // removed as well. For example, /t/known.gff and /t/known.1.bt2 both give /t/known.
            if(varKey.equals(OPTION_TRANS_INDEX)){
                String refIndex = value;
                String ext = FilenameUtils.getExtension(refIndex);
                System.out.println(ext);
                if (ext != null && (ext.equals(".bt2") || ext.equals(".bt2l") || ext.equals(".fa") || ext.equals(".gff")
                        || ext.equals(".tlst") || ext.equals(".ver"))) {
                    String raw = FilenameUtils.getBasename(refIndex, true);
                    if (ext.equals(".bt2") || ext.equals(".bt2l") || ext.equals(".tlst")) {
                        raw = FilenameUtils.getBasename(raw, true);
                    }

                    String ext2 = FilenameUtils.getExtension(raw, true);
                    if (ext2 != null && ext2.equals(".rev")) {
                        raw = FilenameUtils.getBasename(raw, true);
                    }

                    String path = org.apache.commons.io.FilenameUtils.getPath(refIndex);
                    return "/" + path + raw;
                } else {
                    // Other extensions are returned unchanged, without the warning the reference
                    // index gets.
                    return value;
                }
            }
        } catch (Exception ex) {
            // The error is only logged with the key and the job id; the original value is then
            // returned.
            System.out.println("notifyVarValueChanging Error in " + varKey + "  " + getJobDescID());
        }
        return value;
    }

    /**
     * Builds bash text that checks each library's overall alignment rate against OPTION_RM_FILTER
     * and logs a tracked pass or fail. It reads the summary files that generateCommand moves into
     * align_summary, so it depends on that script's file naming.
     */
    @Override
    protected String getFilterCheckCommand() {
        // A failed check records Fail when this job has a parent, and only Warning when
        // getParent() is null.
        String checkLevel = TrackCheckLevels.Fail.toString();
        if (getParent() == null) {
            checkLevel = TrackCheckLevels.Warning.toString();
        }
        String filterName = "RM";
        // Shell variable that receives checkLevel when a library falls below the threshold.
        String statusVar = "_g_filter_status";

        String cmdCheck = "";

        // The threshold is quoted into dARate. The next line sets it to 80 when the field was left
        // empty.
        cmdCheck += "dARate=\"" + getVariable(OPTION_RM_FILTER).$() + "\"\n";
        cmdCheck += "[ -n \"${dARate}\" ] ||  dARate=\"" + 80 + "\" \n";

        // For each input, outputFileName is the stored library name, and fileNames lists its FASTQ
        // files, with the second mate appended for pairs. The summary is printed with % doubled to
        // %% because it is used as a printf format. The line containing "overall read" is split on
        // %, and the first field is the rate: "85.30% overall read mapping rate" gives 85.30, and
        // bc turns 85.30>=80 into 1, a pass. A missing file or empty field sets the rate to 0,
        // which fails against any positive threshold.
        cmdCheck += BashHelper.Batcher_noLog((FileListVariable) getVariable(INPUT_FASTQ_FILE),
                "outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n"
                + "fileNames=\"${_inputFile1}\"\n",
                "", "fileNames=\"${fileNames},${_inputFile2}\"\n",
                BashHelper.If("-f \"${outputFolder}/align_summary/${outputFileName}_align_summary.txt\"").Then("allRes=$(cat  \"${outputFolder}/align_summary/${outputFileName}_align_summary.txt\" )\n"
                        + "allRes=${allRes//%/%%}\n"
                        + "printf \"A summary of the alignment counts:\\n\"\n"
                        + "printf \"$allRes\\n\\n\"\n"
                        + "alignRes=$(grep  \"overall read\" \"${outputFolder}/align_summary/${outputFileName}_align_summary.txt\")\n"
                        + "IFS=\"%\" read -r -a fres <<< \"$alignRes\"\n"
                        + "aRate=${fres[0]}\n"
                        + "[ -n \"${aRate}\" ] || aRate=\"0\"\n")
                        .Else(" echo \"ERROR : Missing alignment summary File\" \n"
                                + "aRate=\"0\"\n")
                + "com=$(echo $aRate\">=\"$dARate | bc -l)\n"
                + BashHelper.IF("[ \"$com\" -eq 0 ]",
                        Tracking.trackLogCheck("${fileNames}", filterName, TrackCheckType.Filter, TrackCheckLevels.Fail, "Overall Alignment rate ${aRate} is less than definded threshold $dARate")
                        + BashHelper.assign(statusVar, checkLevel),
                        Tracking.trackLogCheck("${fileNames}", filterName, TrackCheckType.Filter, TrackCheckLevels.Pass, "Overall Alignment rate ${aRate} is Ok")
                )
        );

        // Only the text is returned; nothing runs here.
        return cmdCheck;
    }

    /**
     * Appends the mapping script in an order the later steps depend on. It resolves or builds the
     * reference index, optionally builds the transcriptome, sets outputFolder and _refIndex, and
     * makes sure a FASTA exists beside the index. It then names every library, runs tophat in
     * parallel and indexes the BAMs. Library names must be stored before the parallel block,
     * because that block reads them by position.
     */
    @Override
    protected void generateCommand(StringBuilder builder) {
        // Shell variable name behind OUTPUT_REF_INDEX, assigned in both branches of the first
        // block. When OPTION_BUILD_NEW_TRANS is "true", the second block sets transcriptPrefix
        // from OPTION_PREFIX_NEW_TRANS or the -G file's base name. It uses this reference prefix
        // as transRef when same-ref is "true", and otherwise runs bowtie2-build on the folder plus
        // prefix. It stores the option string with --transcriptome-index appended in
        // <jobId>_oa_all, then runs tophat with -G and that index path.
        String outputIndexFile = getVariable(OUTPUT_REF_INDEX).getBashVarName();
        // A checked INPUT_INDEX_CHOICE builds an index next to the FASTA. The prefix is the
        // FASTA's folder plus its base name, or plus INPUT_INDEX_PREFIX when that is not empty, so
        // /ref/hg.fa with prefix mine gives /ref/mine. bowtie2-build then runs quietly under
        // tracking. Otherwise the prefix is the INPUT_INDEX_FILE value, already trimmed by
        // notifyVarValueChanging.
        builder.append(BashHelper.If(BashHelper.Conditions.Equal(getVariable(INPUT_INDEX_CHOICE), "true")).
                Then("_baseDir=$(dirname \"" + getVariable(INPUT_INDEX_FASTA_FILE).$() + "\")\n"
                        + "inputIndexFileBaseName=" + BashHelper.getBaseName(getVariable(INPUT_INDEX_FASTA_FILE)) + "\n"
                        + outputIndexFile + "=\"${_baseDir}/${inputIndexFileBaseName}\"\n"
                        + BashHelper.If(BashHelper.Conditions.notEmptyStr(getVariable(INPUT_INDEX_PREFIX))).
                        Then(outputIndexFile + "=\"${_baseDir}/" + getVariable(INPUT_INDEX_PREFIX).$() + "\"\n") + "prefixOption=\"${" + outputIndexFile + "}\"\n"
                        + BashHelper.command_withTrack(getVariable(INPUT_INDEX_FASTA_FILE).$(),
                                Constants.PIPELINE_BASE_PATH + "bowtie2-build -q  " + getVariable(INPUT_INDEX_FASTA_FILE).$() + " ${prefixOption} ", "bowtie2-build Reference Index")
                )
                .Else(outputIndexFile + "=\"" + getVariable(INPUT_INDEX_FILE).$() + "\"\n"));
        
        //BUILD new Transcriptome 
        builder.append(BashHelper.IF(BashHelper.Conditions.Equal(getVariable(OPTION_BUILD_NEW_TRANS), "true"),
                    "printf \"Buidling transcriptome ........ \\n\\n\" \n"
                        + BashHelper.IF("[ -z \"" + getVariable(OPTION_PREFIX_NEW_TRANS).$() + "\" ]", 
                                "transcriptPrefix=" + BashHelper.getBaseName(getVariableByCMDSwitch("-G").getBashVarName()) + " \n",
                                "transcriptPrefix=\"" + getVariable(OPTION_PREFIX_NEW_TRANS).$() + "\" \n")
                        + BashHelper.IF("[ \"" + getVariable(OPTION_NEW_TRANS_SAME_REF).$() + "\" = \"" + "true" + "\" ]", 
                                "transRef=\"" + getVariable(OUTPUT_REF_INDEX).$() + "\"\n",
                                "transRef=\"" + getVariable(OPTION_FODLER_NEW_TRANS).$() + "/${transcriptPrefix}\" \n"
                                + BashHelper.command_withTrack(getVariable(OPTION_REF_NEW_TRANS).$(), Constants.PIPELINE_BASE_PATH
									+ "bowtie2-build " + getVariable(OPTION_REF_NEW_TRANS).$() + "  ${transRef} \n", "bowtie2-build Transcriptome Index")
							)
                        + jobId + "_oa_all=\"" + getOptionParamatersStrAs$() + " --transcriptome-index=" + getVariable(OPTION_FODLER_NEW_TRANS).$() + "/${transcriptPrefix} \" \n"
                        + BashHelper.command_withTrack("${transRef}",
                                Constants.PIPELINE_BASE_PATH + "tophat -G " + getVariableByCMDSwitch("-G").$() + "  --transcriptome-index=" + getVariable(OPTION_FODLER_NEW_TRANS).$() + "/${transcriptPrefix}  ${transRef} \n",
									"Tophat Build Transcriptome"
							)
                        + "printf \"  ========================================== \\n\\n \" \n"
                )
        );

        // Sets outputFolder for the loops below. The filter script also reads ${outputFolder}
        // without assigning it.
        builder.append("outputFolder=\"" + getVariable("JOB_OUTPUT_FOLDER").$() + "\"\n");
        // Copies the index prefix into _refIndex, which every tophat call below uses as the
        // reference argument.
        builder.append("_refIndex=\"" + getVariable(OUTPUT_REF_INDEX).$() + "\"\n");

        // If no FASTA sits beside the index prefix, a tracked warning is logged and
        // bowtie2-inspect writes one from the index. The parentheses keep both steps on the
        // failed-test side of ||.
        builder.append("[ -f \"${_refIndex}.fa\" ]  || (  " + Tracking.trackLogWarning("Could not find FASTA file ${_refIndex}.fa , Will create it.")
                + Constants.PIPELINE_BASE_PATH + "bowtie2-inspect ${_refIndex} > \"${_refIndex}.fa\"  )\n");

        // Created once before the runs, since every run moves its summary here. Plain mkdir needs
        // outputFolder to exist already.
        builder.append("[ -d \"${outputFolder}/align_summary\" ] ||  mkdir \"${outputFolder}/align_summary\" \n");

        // Sequential pass that fixes each library's name before the parallel runs read it. A
        // stored name at $_i wins. Otherwise a single input takes inputFile1BaseName, and a pair
        // takes hlp_lncName of both base names; if that prints nothing, the two names are joined
        // with an underscore, so s_R1 and s_R2 give s_R1_s_R2. The name and the BAM path
        // ${outputFolder}/<name>.bam are then stored at $_i.
        builder.append(BashHelper.Batcher_noLog((FileListVariable) getVariable(INPUT_FASTQ_FILE),
                BashHelper.IF(" -z  \"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\" ",
                        "outputFileName=\"${inputFile1BaseName}\"\n",
                        "outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n"
                ),
                "",
                BashHelper.IF(" -z  \"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\" ",
                        "outputFileName=$(hlp_lncName  \"$inputFile1BaseName\" \"$inputFile2BaseName\" )\n"
                        + "[ -z \"${outputFileName}\" ] && outputFileName=\"${inputFile1BaseName}_${inputFile2BaseName}\"\n"
                ),
                getVariable(OUTPUT_LIBRARY_NAMES).getBashVarName("$_i") + "=\"${outputFileName}\"\n"
                + getVariable(OUTPUT_ACCEPTED_HITS).getBashVarName("$_i") + "=\"${outputFolder}/${outputFileName}.bam\"\n",
                true
        ));

        // Runs tophat per library in parallel, using the shared option string, the output folder
        // ${outputFolder}/<name>, the reference prefix and one or two FASTQ files. Afterwards,
        // accepted_hits.bam moves to ${outputFolder}/<name>.bam, matching OUTPUT_ACCEPTED_HITS.
        // align_summary.txt moves to align_summary/<name>_align_summary.txt, the path
        // getFilterCheckCommand reads.
        builder.append(BashHelper.BatcherParallel((FileListVariable) getVariable(INPUT_FASTQ_FILE),
                "outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n",
                "",
                "echo \"Running Tophat2 for : ${_inputFile1}\"\n"
                + Constants.PIPELINE_BASE_PATH + "tophat  " + getOptionParamatersStrAs$()
                + " -o \"${outputFolder}/${outputFileName}\"  \"${_refIndex}\" \"${_inputFile1}\"  \n",
                "",
                "echo \"Running Tophat2 for : ${_inputFile1},${_inputFile2}\"\n"
                + Constants.PIPELINE_BASE_PATH + "tophat  " + getOptionParamatersStrAs$()
                + " -o \"${outputFolder}/${outputFileName}\"  \"${_refIndex}\" \"${_inputFile1}\"  \"${_inputFile2}\" \n",
                BashHelper.moveWithWarning("${outputFolder}/${outputFileName}/accepted_hits.bam", "${outputFolder}/${outputFileName}.bam")
                + BashHelper.moveWithWarning("${outputFolder}/${outputFileName}/align_summary.txt", "${outputFolder}/align_summary/${outputFileName}_align_summary.txt")
        ));
        // Indexes each BAM listed in OUTPUT_ACCEPTED_HITS only when the file exists, so a library
        // whose BAM is missing is skipped. samtools is called without the PIPELINE_BASE_PATH
        // prefix used for the other tools.
        FilesVariable outBamFiles = (FilesVariable) getVariable(OUTPUT_ACCEPTED_HITS);
        builder.append(BashHelper.BatcherParallelSingleton(outBamFiles, "",
                BashHelper.If(BashHelper.Conditions.fileExist(outBamFiles.$("${_i}")))
                .Then("samtools index " + outBamFiles.$("${_i}")).toString(),
                "samtools index"));

    }

    /**
     * Appends nothing; every step of this job is written by generateCommand.
     */
    @Override
    protected void generateCommandWrapUp(StringBuilder builder) {
    }
}
