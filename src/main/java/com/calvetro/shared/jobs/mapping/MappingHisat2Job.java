/*
 * Describes a HISAT2 read-mapping step for a bash-generating workflow and writes the script that
 * runs it. The constructor registers the inputs, options, outputs and internal variables on a job
 * description and hands it to initJobFromDesc. It then adds rules so the "Create new index"
 * checkbox switches between an existing index and a Fasta file to build one from.
 * notifyVarValueChanging rewrites a chosen index file path into an index prefix. generateCommand
 * emits, in order: index build or selection, per-library output names, hisat2 runs,
 * SAM-to-sorted-BAM conversion and BAM indexing, with later stages finding earlier results through
 * the library-name, SAM and BAM variables indexed by $_i.
 */
package com.calvetro.shared.jobs.mapping;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.Tracking;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.VariablesRule;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.pipelinestools.workflow.variables.FileListVariable;
import com.calvetro.pipelinestools.workflow.variables.FilesVariable;
import com.calvetro.utils.FilenameUtils;

/**
 * The string keys declared below link the variables the constructor registers to the values
 * generateCommand and notifyVarValueChanging read back through getVariable, so changing a key's
 * value changes what both sides look up.
 */
public class MappingHisat2Job extends WorkflowJob {

    /**
     * Passed to WorkflowJobDesc as the description's identifier, while JOB_NAME is assigned to
     * jobName.
     */
    public static final String JOB_ID = "hisat2";
    public static final String JOB_NAME = "Hisat2";

    /**
     * Key of the expected alignment rate option; it carries no command parameter and
     * generateCommand never reads it, so it does not reach hisat2.
     */
    public static final String OPTION_RM_FILTER = "OPTION_RM";

    /**
     * Checkbox key: the generated bash compares its value with the string "true" to decide whether
     * to build an index, and the rules at the end of the constructor are driven by it.
     */
    public static final String INPUT_INDEX_CHOICE = "INPUT_INDEX_CHOICE";
    public static final String INPUT_INDEX_FASTA_FILE = "INDEX_FASTA_FILE";
    public static final String INPUT_INDEX_PREFIX = "INPUT_INDEX_PREFIX";
    public static final String INPUT_INDEX_FILE = "INPUT_INDEX_FILE";
    public static final String INPUT_FASTQ_FILE = "INPUT_FILES";
    private static final String Use_Existing = "Use Existing";
    private static final String Build_New = "Build New";

    /**
     * The key's value is "OUTPUT_FILES", the name used in the conversion stage's heading for this
     * BAM list, even though the constant is named for accepted hits.
     */
    public static final String OUTPUT_ACCEPTED_HITS = "OUTPUT_FILES";
    public static final String OUTPUT_SAM_FILES = "OUTPUT_SAM_FILES";
    public static final String OUTPUT_REF_INDEX = "OUTPUT_REF_INDEX";

    private static final String OPTION_INPUT_GROUP = "Input Option";
    private static final String OPTION_ALIGNMENT_GROUP = "Alignment Option";
    private static final String OPTION_SCORING_GROUP = "Scoring Option";
    private static final String OPTION_SPLICED_ALIGNMENT_GROUP = "Spliced Alignment Option";
    private static final String OPTION_REPORTING_GROUP = "Reporting Option";
    private static final String OPTION_OUTPUT_GROUP = "Output Option";
    /**
     * Per-library base names, filled by the naming batch in generateCommand and read back by the
     * hisat2 and conversion batches so all three stages agree on file names.
     */
    private static final String OUTPUT_LIBRARY_NAMES = "OUTPUT_LIBRARY_NAMES";
    /**
     * Key of the checkbox that keeps SAM files; only the SAM-to-BAM stage in generateCommand reads
     * it.
     */
    private static final String OPTION_KEEP_TO_SAM = "OPTION_KEEP_SAM";

    /**
     * Variables are registered top to bottom: identity and citation, index choice, reads, output
     * folder, hisat2 options grouped with setVarGroup, then outputs and internal variables. All of
     * them are added before initJobFromDesc, and the rules created after that call fetch their
     * variables through getVariable on the initialised job.
     */
    public MappingHisat2Job() {
        jobName = JOB_NAME;

        ///////////////////////////////////////////////////////////////
        //
        //  Describe the job
        //
        jobDesc = new WorkflowJobDesc(JOB_ID);
        jobDesc.setDesc(
                "HISAT2 is a fast and sensitive alignment program for mapping next-generation " +
                        "sequencing reads (whole-genome, transcriptome, and exome sequencing data) against the general " +
                        "human population (as well as against a single reference genome).");
        jobDesc.setRef("Kim D, Langmead B and Salzberg SL. 2015. HISAT: a fast spliced aligner with low memory requirements. Nature methods 12: 357-360. <a href=\"http://doi.org/10.1038/nmeth.3317\">doi 10.1038/nmeth.3317</a>");

        ///////////////////////////////////////////////////////////////
        //
        //  Job inputs and Parameters
        //

        //
        //  Use existing index File or Create new Reference Index
        //
        VariableDesc varIndexChioce = new VariableDesc(INPUT_INDEX_CHOICE, VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Input);
        // Unchecked, which is the "false" default, selects an existing index; checked selects
        // building one from a Fasta file. The generated bash tests for the literal "true", so any
        // other stored value takes the existing-index branch.
        varIndexChioce.setVarName("Create new index");
        varIndexChioce.setHelpMsg("Use an exisiting index or create new one from a Fasta File");
        varIndexChioce.setDefaultValue("false");
        jobDesc.addVariable(varIndexChioce);

        //
        // 1:Use Exisiting
        //
        VariableDesc varUsedIndexFile = new VariableDesc(INPUT_INDEX_FILE, VariableDesc.VariableType.File, VariableDesc.VariableRole.Input);
        // Both this field and the Fasta input are marked required; the rules at the end of the
        // constructor enable only the one that matches the checkbox. notifyVarValueChanging
        // rewrites values set on this key.
        varUsedIndexFile.isRequired = true;
        varUsedIndexFile.setVarName("Index File");
        varUsedIndexFile.setShortHelpMsg("Drag an Existing index .ht2 extension");

        varUsedIndexFile.setHelpMsg("hisat2 Index files end with .ht2 extensions and are build by hisat2-build program.");

        jobDesc.addVariable(varUsedIndexFile);
        //////////////////////////

        //
        // 2:Build New
        //
        VariableDesc varIndexFile = new VariableDesc(INPUT_INDEX_FASTA_FILE, VariableDesc.VariableType.File, VariableDesc.VariableRole.Input);
        varIndexFile.isRequired = true;
        varIndexFile.setVarName("Input Ref Fasta File");
        varIndexFile.setHelpMsg("Reference Fasta file to build a new index.");
        varIndexFile.setShortHelpMsg("Drag a Fasta file to build a new index.");
        jobDesc.addVariable(varIndexFile);
        //////////////

        //
        // 3: post new build
        //
        VariableDesc varIndexFilePrefix = new VariableDesc(INPUT_INDEX_PREFIX, VariableDesc.VariableType.String, VariableDesc.VariableRole.Input);
        // In the build branch the index is written to the Fasta file's own directory joined with
        // this value, so it acts as a bare name. When it is empty, the name BashHelper.getBaseName
        // yields for the Fasta file is used instead; for example, Fasta /ref/hg.fa with prefix
        // hgidx gives /ref/hgidx.
        varIndexFilePrefix.setVarName("Prefix");
        varIndexFilePrefix.setIsFileName(true);
        varIndexFilePrefix.setHelpMsg("A prefix name for the output index file. Defualt same as the prefix of the input Fasta File Name.");
        jobDesc.addVariable(varIndexFilePrefix);
        //////////////

        //
        //  Input File
        //
        VariableDesc varReadInputFile = new VariableDesc(INPUT_FASTQ_FILE, VariableDesc.VariableType.FileList, VariableDesc.VariableRole.Input);
        // FileList-typed so generateCommand can walk it with the Batcher helpers, which expose
        // _inputFile1 and, for a pair, _inputFile2; each entry takes the single-end or the
        // paired-end branch of the hisat2 command.
        varReadInputFile.isRequired = true;
        varReadInputFile.setVarName("Input File");
        varReadInputFile.addAcceptedFileFormat("FASTQ", false, true);
        varReadInputFile.setHelpMsg("Input Fastq files to map.");
        jobDesc.addVariable(varReadInputFile);


        //
        //  Output folder
        //
        VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar();
        jobDesc.addVariable(outputfolderVar);

        // Has no command parameter, so it only records an expected rate for tracking and never
        // changes the hisat2 command line.
        VariableDesc varOptions = new VariableDesc(OPTION_RM_FILTER, VariableDesc.VariableType.Double, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Expected Overall alignment rate");
        varOptions.setHelpMsg("Min/Expected overall alignment rate to consider the mapping succesfull. Has no effect of the bahavoiur of The mapper. Used only for managment pipeline and tracking. Default 80");
        varOptions.setDefaultValue("80");
        jobDesc.addVariable(varOptions);


        ////////
        //
        //  Inpute Options
        //
        //
        /////////////
        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Skip the first n reads or pairs in the input");
        varOptions.setHelpMsg("Skip (i.e. do not align) the first <int> reads or pairs in the input.");
        // The command parameter set here ties the option to the flag text that
        // getOptionParamatersStrAs$ splices into both hisat2 command lines in generateCommand; for
        // example, a value of 1000 makes hisat2 skip the first 1000 reads or pairs.
        varOptions.setCommandParamater("-s");
        varOptions.setVarGroup(OPTION_INPUT_GROUP);
        jobDesc.addVariable(varOptions);

        /////////////
        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Only Align the first <int> reads or read pairs from the input");
        varOptions.setHelpMsg("Align the first <int> reads or read pairs from the input (after the -s/--skip reads or pairs have been skipped), then stop. Default: no limit.");
        // Counted after the skip: with -s 1000 and -u 500, reads 1001 to 1500 are aligned.
        varOptions.setCommandParamater("-u");
        varOptions.setVarGroup(OPTION_INPUT_GROUP);
        jobDesc.addVariable(varOptions);

        /////////////
        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Trim <n> bases from 5' end");
        varOptions.setHelpMsg("Trim <n> bases from 5' (left) end of each read before alignment. Default is 0.");
        // Trimming happens per read before alignment; with -5 3 and -3 2, a 100-base read is
        // aligned as 95 bases.
        varOptions.setCommandParamater("-5");
        varOptions.setVarGroup(OPTION_INPUT_GROUP);
        jobDesc.addVariable(varOptions);

        /////////////
        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Trim <n> bases from 3'");
        varOptions.setHelpMsg("Trim <n> bases from 3' (right) end of each read before alignment. Default is 0");
        varOptions.setCommandParamater("-3");
        varOptions.setVarGroup(OPTION_INPUT_GROUP);
        jobDesc.addVariable(varOptions);

        //
        ///////////////
        //
        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Input qualities are ASCII chars equal to the Phred quality plus 33");
        varOptions.setHelpMsg("Input qualities are ASCII chars equal to the Phred quality plus 33. This is also called the \"Phred+33\" encoding, which is used by the very latest Illumina pipelines");
        // Under Phred+33 the quality character 'I' (ASCII 73) stands for quality 40.
        varOptions.setCommandParamater("--phred33");
        varOptions.setVarGroup(OPTION_INPUT_GROUP);
        jobDesc.addVariable(varOptions);

        ///////////////////////////////////////
        //
        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Input qualities are ASCII chars equal to the Phred quality plus 64.");
        varOptions.setHelpMsg("Input qualities are ASCII chars equal to the Phred quality plus 64. This is also called the \"Phred+64\" encoding.");
        // Under Phred+64 the same 'I' would read as quality 9, so picking the wrong encoding
        // shifts every score.
        varOptions.setCommandParamater("--phred64");
        varOptions.setVarGroup(OPTION_INPUT_GROUP);
        jobDesc.addVariable(varOptions);


        ///////////////////////////////////////////////
        //
        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Convert input qualities from Solexa to Phred");
        varOptions.setHelpMsg("Convert input qualities from Solexa (which can be negative) to Phred (which can't). This scheme was used in older Illumina GA Pipeline versions (prior to 1.3). Default: off.");
        varOptions.setCommandParamater("--solexa-quals");
        varOptions.setVarGroup(OPTION_INPUT_GROUP);
        jobDesc.addVariable(varOptions);

        ///////////////////////////////////////////////
        //
        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Quality values are represented in the read input file as space-separated ASCII integers");
        varOptions.setHelpMsg("Quality values are represented in the read input file as space-separated ASCII integers, e.g., 40 40 30 40..., rather than ASCII characters, e.g., II?I.... Integers are treated as being on the Phred quality scale unless --solexa-quals is also specified. Default: off.");
        varOptions.setCommandParamater("--int-quals");
        varOptions.setVarGroup(OPTION_INPUT_GROUP);
        jobDesc.addVariable(varOptions);


        ///////////////////////////////////////////////
        //
        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Function governing the maximum number of ambiguous characters (usually Ns and/or .s) allowed in a read");
        varOptions.setHelpMsg("Sets a function governing the maximum number of ambiguous characters (usually Ns and/or .s) allowed in a read as a function of read length. For instance, specifying -L,0,0.15 sets the N-ceiling function f to f(x) = 0 + 0.15 * x, where x is the read length. See also: [setting function options]. Reads exceeding this ceiling are filtered out. Default: L,0,0.15.");
        // With the default L,0,0.15, a 100-base read may hold at most 15 ambiguous characters
        // before it is filtered out.
        varOptions.setCommandParamater("--n-ceil");
        varOptions.setVarGroup(OPTION_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        ///////////////////////////////////////////////
        //
        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Ignore Quality values.");
        varOptions.setHelpMsg("When calculating a mismatch penalty, always consider the quality value at the mismatched position to be the highest possible, regardless of the actual value. I.e. input is treated as though all quality values are high. This is also the default behavior when the input doesn't specify quality values (e.g. in -f, -r, or -c modes)");
        varOptions.setCommandParamater("--ignore-quals");
        varOptions.setVarGroup(OPTION_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        ///////////////////////////////////////////////
        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Do not attempt to align unpaired reads to the forward (Watson) reference strand");
        varOptions.setHelpMsg("If --nofw is specified, hisat2 will not attempt to align unpaired reads to the forward (Watson) reference strand. In paired-end mode, --nofw and --norc pertain to the fragments; i.e. specifying --nofw causes hisat2 to explore only those paired-end configurations corresponding to fragments from the reverse-complement (Crick) strand.");
        varOptions.setCommandParamater("--nofw");
        varOptions.setVarGroup(OPTION_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        ///////////////////////////////////////////////
        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Do not attempt to align unpaired reads against the reverse-complement (Crick) reference strand.");
        varOptions.setHelpMsg("If --nofw is specified, hisat2 will not attempt to align unpaired reads to the forward (Watson) reference strand. In paired-end mode, --nofw and --norc pertain to the fragments; i.e. specifying --nofw causes hisat2 to explore only those paired-end configurations corresponding to fragments from the reverse-complement (Crick) strand.");
        varOptions.setCommandParamater("--norc");
        varOptions.setVarGroup(OPTION_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        ////////////////////////////////////////////
        //
        //  Scoring Option
        //
        //
        ///////////////////////////////////////////////////


        varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOptions.setVarName("The maximum (MX) and minimum (MN) mismatch penalties, both integers.");
        varOptions.setHelpMsg("Sets the maximum (MX) and minimum (MN) mismatch penalties, both integers. A number less than or equal to MX and greater than or equal to MN is subtracted from the alignment score for each position where a read character aligns to a reference character, the characters do not match, and neither is an N. If --ignore-quals is specified, the number subtracted quals MX. Otherwise, the number subtracted is MN + floor( (MX-MN)(MIN(Q, 40.0)/40.0) ) where Q is the Phred quality value. Default: MX = 6, MN = 2");
        // String-typed because the flag takes a pair written as MX,MN. With the defaults 6,2 and a
        // mismatch at quality 30, the penalty is 2 + floor(4 x 30/40) = 5; at quality 40 or above
        // it reaches 6.
        varOptions.setCommandParamater("--mp");
        varOptions.setVarGroup(OPTION_SCORING_GROUP);
        jobDesc.addVariable(varOptions);

        ///////////////////////////////////////////////
        //
        varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOptions.setVarName("The maximum (MX) and minimum (MN) penalties for soft-clipping per base, both integers.");
        varOptions.setHelpMsg("Sets the maximum (MX) and minimum (MN) penalties for soft-clipping per base, both integers. A number less than or equal to MX and greater than or equal to MN is subtracted from the alignment score for each position. The number subtracted is MN + floor( (MX-MN)(MIN(Q, 40.0)/40.0) ) where Q is the Phred quality value. Default: MX = 2, MN = 1");
        // Uses the same quality-scaled formula: with defaults 2,1, a soft-clipped base at quality
        // 20 costs 1 + floor(1 x 20/40) = 1, and only quality 40 or higher costs 2.
        varOptions.setCommandParamater("--sp");
        varOptions.setVarGroup(OPTION_SCORING_GROUP);
        jobDesc.addVariable(varOptions);

        ////////////////////////////////////////////
        //
        VariableDesc varCreateIndex = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        // A checked flag like the others in this group; its command parameter is the bare switch
        // with no value.
        varCreateIndex.setVarName("Disallow soft-clipping");
        varCreateIndex.setHelpMsg("Disallow soft-clipping");
        varCreateIndex.setCommandParamater("--no-softclip");
        varCreateIndex.setVarGroup(OPTION_SCORING_GROUP);
        jobDesc.addVariable(varCreateIndex);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Penalty for positions where the read, reference, or both, contain an ambiguous character such as N.");
        varOptions.setHelpMsg("Sets penalty for positions where the read, reference, or both, contain an ambiguous character such as N. Default: 1.");
        // With the default of 1, a read carrying two N positions loses 2 points for them.
        varOptions.setCommandParamater("--np");
        varOptions.setVarGroup(OPTION_SCORING_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOptions.setVarName("The read gap open (<int1>) and extend (<int2>) penalties");
        varOptions.setHelpMsg("Sets the read gap open (<int1>) and extend (<int2>) penalties. A read gap of length N gets a penalty of <int1> + N * <int2>. Default: 5, 3");
        // String-typed because it takes two integers; with the defaults 5,3, a 3-base read gap
        // costs 5 + 3 x 3 = 14.
        varOptions.setCommandParamater("--rdg");
        varOptions.setVarGroup(OPTION_SCORING_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOptions.setVarName("The reference gap open (<int1>) and extend (<int2>) penalties");
        varOptions.setHelpMsg("Sets the reference gap open (<int1>) and extend (<int2>) penalties. A reference gap of length N gets a penalty of <int1> + N * <int2>. Default: 5, 3");
        // Same formula on the reference side: a single-base reference gap costs 5 + 1 x 3 = 8 by
        // default.
        varOptions.setCommandParamater("--rfg");
        varOptions.setVarGroup(OPTION_SCORING_GROUP);
        jobDesc.addVariable(varOptions);


        varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Function governing the minimum alignment score needed for an alignment to be considered valid");
        varOptions.setHelpMsg("Sets a function governing the minimum alignment score needed for an alignment to be considered \"valid\" (i.e. good enough to report). This is a function of read length. For instance, specifying L,0,-0.6 sets the minimum-score function f to f(x) = 0 + -0.6 * x, where x is the read length. See also: [setting function options]. The default is L,0,-0.2");
        // With the default L,0,-0.2, a 150-base read needs a score of at least -30 to be reported;
        // L,0,-0.6 would lower that floor to -90.
        varOptions.setCommandParamater("--score-min");
        varOptions.setVarGroup(OPTION_SCORING_GROUP);
        jobDesc.addVariable(varOptions);

        ///////////////////////////////////////
        //
        //  Spliced Alignment Option
        //
        ///////////////////////////////////////

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Penalty for each pair of canonical splice sites (e.g. GT/AG)");
        varOptions.setHelpMsg("Sets the penalty for each pair of canonical splice sites (e.g. GT/AG). Default: 0");
        // With the default of 0, a canonical GT/AG pair adds nothing beyond the intron-length
        // penalty set below.
        varOptions.setCommandParamater("--pen-cansplice");
        varOptions.setVarGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Penalty for each pair of non-canonical splice sites (e.g. non-GT/AG)");
        varOptions.setHelpMsg("Sets the penalty for each pair of non-canonical splice sites (e.g. non-GT/AG). Default: 12");
        varOptions.setCommandParamater("--pen-noncansplice");
        varOptions.setVarGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Penalty Function for long introns with canonical splice sites");
        varOptions.setHelpMsg("Sets the penalty for long introns with canonical splice sites so that alignments with shorter introns are preferred to those with longer ones. Default: G,-8,1");
        // String-typed because the value is a function specification such as G,-8,1, not a single
        // number; the same holds for the non-canonical variant below.
        varOptions.setCommandParamater("--pen-canintronlen");
        varOptions.setVarGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Penalty Function for long introns with noncanonical splice sites");
        varOptions.setHelpMsg("Sets the penalty for long introns with noncanonical splice sites so that alignments with shorter introns are preferred to those with longer ones. Default: G,-8,1");
        varOptions.setCommandParamater("--pen-noncanintronlen");
        varOptions.setVarGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Minimum intron length");
        varOptions.setHelpMsg("Minimum intron length. Default: 20");
        // Together with the maximum below, this bounds the intron lengths hisat2 will accept, 20
        // to 500000 bases by default.
        varOptions.setCommandParamater("--min-intronlen");
        varOptions.setVarGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Maximum intron length");
        varOptions.setHelpMsg("Maximum intron length. Default: 500000");
        varOptions.setCommandParamater("--max-intronlen");
        varOptions.setVarGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.File, VariableDesc.VariableRole.Option);
        varOptions.setVarName("List of known splice sites");
        varOptions.setHelpMsg("With this mode, you can provide a list of known splice sites, which HISAT2 makes use of to align reads with small anchors." +
                "You can create such a list using python hisat2_extract_splice_sites.py genes.gtf > splicesites.txt, where hisat2_extract_splice_sites.py is included in the HISAT2 package, genes.gtf is a gene annotation file, and splicesites.txt is a list of splice sites with which you provide HISAT2 in this mode." +
                " Note that it is better to use indexes built using annotated transcripts (such as genome_tran or genome_snp_tran), which works better than using this option. It has no effect to provide splice sites that are already included in the indexes.");
        // File-typed option: its value is a path handed to hisat2 after this flag, not a switch.
        varOptions.setCommandParamater("--known-splicesite-infile");
        varOptions.setVarGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        // Checked-typed, since --no-temp-splicesite is a flag with no value, as are
        // --no-spliced-alignment and --dta-cufflinks below.
        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Disables use of splice sites found by earlier reads to align later reads in the same run");
        varOptions.setHelpMsg("HISAT2, by default, makes use of splice sites found by earlier reads to align later reads in the same run, in particular, reads with small anchors (<= 15 bp). The option disables this default alignment strategy.");
        varOptions.setCommandParamater("--no-temp-splicesite");
        varOptions.setVarGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Disable spliced alignment");
        varOptions.setHelpMsg("Disable spliced alignment");
        varOptions.setCommandParamater("--no-spliced-alignment");
        varOptions.setVarGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);


        // List-typed so the user picks one of four strand codes as the flag's value: F and R apply
        // to single-end reads, FR and RF to paired-end reads.
        varOptions = new VariableDesc("auto", VariableDesc.VariableType.List, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Specify strand-specific information");
        varOptions.setHelpMsg("Specify strand-specific information: the default is unstranded. With this option being used, every read alignment will have an XS attribute tag: '+' means a read belongs to a transcript on '+' strand of genome. '-' means a read belongs to a transcript on '-' strand of genome.");
        varOptions.setPValues("F", "F", "Read corresponds to a transcript in single-end reads");
        varOptions.setPValues("R", "R", "Read corresponds to the reverse complemented counterpart of a transcript in single-end reads");
        varOptions.setPValues("FR", "FR", "Read corresponds to a transcript in paired-end reads");
        varOptions.setPValues("RF", "RF", "Read corresponds to the reverse complemented counterpart of a transcript in paired-end reads");
        varOptions.setCommandParamater("--rna-strandness");
        varOptions.setVarGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);


        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Report only those alignments within known transcripts");
        varOptions.setHelpMsg("Report only those alignments within known transcripts");
        varOptions.setCommandParamater("--tmo");
        varOptions.setVarGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        ///////////////////////////////////////////////
        //---------------------------
        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Report alignments tailored for transcript assemblers including StringTie");
        varOptions.setHelpMsg("Report alignments tailored for transcript assemblers including StringTie. With this option, HISAT2 requires longer anchor lengths for de novo discovery of splice sites. This leads to fewer alignments with short-anchors, which helps transcript assemblers improve significantly in computation and memory usage");
        varOptions.setCommandParamater("--dta");
        varOptions.setVarGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Report alignments tailored specifically for Cufflinks");
        varOptions.setHelpMsg("Report alignments tailored specifically for Cufflinks. In addition to what HISAT2 does with the (--dta) option , With this option, HISAT2 looks for novel splice sites with three signals (GT/AG, GC/AG, AT/AC), but all user-provided splice sites are used irrespective of their signals. HISAT2 produces an optional field, XS:A:[+-], for every spliced alignment");
        // The parameter string is the bare flag, which ends up in the generated
        // command.
        varOptions.setCommandParamater("--dta-cufflinks");
        varOptions.setVarGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        ///////////////////////////////////////////////
        //
        //
        VariableDesc varConvertToSam = new VariableDesc(OPTION_KEEP_TO_SAM, VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        // No command parameter is set, so the checkbox never reaches hisat2; the SAM-to-BAM stage
        // tests it with Conditions.False and deletes each SAM file only while it is unchecked.
        varConvertToSam.setVarName("Keep Sam Files");
        varConvertToSam.setHelpMsg("Output files are coverted to bam format and sam files are deleted by default. If you need to keep the sam files format check this option.");
        jobDesc.addVariable(varConvertToSam);

        //////////////////////////////////////////////////
        //
        //  Output
        //
        VariableDesc outputVarAcceptedHits = new VariableDesc(OUTPUT_ACCEPTED_HITS, VariableDesc.VariableType.Files, VariableDesc.VariableRole.Output);
        // One BAM path per input entry, assigned by index $_i in the naming batch as
        // outputFolder/name.bam; the indexing stage iterates this list.
        outputVarAcceptedHits.setVarName("Alignments File");
        outputVarAcceptedHits.setHelpMsg("A list of read alignments in BAM format.");
        jobDesc.addVariable(outputVarAcceptedHits);

        //////////////////////////////////////////////////
        //
        //  internal output
        //
        varOptions = new VariableDesc(OUTPUT_SAM_FILES, VariableDesc.VariableType.Files, VariableDesc.VariableRole.Internal);
        // Internal list of SAM paths assigned alongside the BAM paths; the conversion stage
        // iterates it, while its command rebuilds each path from outputFolder and the library
        // name.
        varOptions.setVarName("SAM Files");
        varOptions.setHelpMsg("SAM Files.");
        jobDesc.addVariable(varOptions);
        ///////////////
        //
        VariableDesc outputRefIndex = new VariableDesc(OUTPUT_REF_INDEX, VariableDesc.VariableType.File, VariableDesc.VariableRole.Internal);
        // Internal, never shown as a user input; the generated bash assigns it either the newly
        // built index prefix or the chosen existing index, and it then feeds hisat2 -x.
        outputRefIndex.setVarName("REF Index");
        outputRefIndex.setHelpMsg("Ref Index");
        jobDesc.addVariable(outputRefIndex);

        VariableDesc outputVarLibraryName = new VariableDesc(OUTPUT_LIBRARY_NAMES, VariableDesc.VariableType.Strings, VariableDesc.VariableRole.Internal);
        outputVarLibraryName.setVarName("Library Names");
        outputVarLibraryName.setHelpMsg("Library Names");
        // Hidden from the GUI because the naming batch fills it; a value already present for an
        // entry is kept as that library's name instead of one derived from the file names.
        outputVarLibraryName.setGUIVisible(false);
        jobDesc.addVariable(outputVarLibraryName);


        //
        //  setup the job desc
        //
        initJobFromDesc(jobDesc);

        ///////////////////////////////////////////////////
        //
        //  Adding variable rules
        //
        /////////////////////////////////////////////////
        //
        //  Manage Index File
        //
        // 1: Uexisting
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FILE), VariablesRule.Condition.False, VariablesRule.Action.Enable, true);
        // 2 : Build New

        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FASTA_FILE), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
        // Together with the two rules above: a false checkbox enables the existing index file, and
        // a true checkbox enables the Fasta input and this prefix.
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_PREFIX), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);

    }

    /**
     * Auto fill the Index File feild in the Use Existing case
     * The user must select the prefix only omitting the ht2 extentions an extra dot rev and extra numbering x
     */
    @Override
    public String notifyVarValueChanging(String varKey, String value) {
        try {
            // Only the existing-index field is rewritten; every other key passes through
            // unchanged.
            if (!varKey.equals(INPUT_INDEX_FILE))
                return value;

            String refIndex = value;
            // The comparisons below expect the extension with its leading dot. A null extension or
            // any other extension sets a warning on the field but keeps the user's value as typed.
            String ext = FilenameUtils.getExtension(refIndex);
            System.out.println(ext);
            if (ext == null || !(ext.equals(".ht2") || ext.equals(".ht"))) {

                getVariable(INPUT_INDEX_FILE).setWarning("May not be a Hisat2 Index File.");
                return value;
            }
            // Two strips turn a pick such as genome.1.ht2 into genome: the first drops ".ht2", the
            // second drops the numbered part.
            String raw = FilenameUtils.getBasename(refIndex, true);

            raw = FilenameUtils.getBasename(raw, true);

            String ext2 = FilenameUtils.getExtension(raw, true);

            // Reverse-index files carry an extra ".rev", as in genome.rev.1.ht2, so a third strip
            // is needed to reach the same prefix.
            if (ext2 != null && ext2.equals(".rev")) {
                raw = FilenameUtils.getBasename(raw, true);
            }
            // Commons IO getPath returns the directory without its root, for example data/idx/ for
            // /data/idx/genome.1.ht2, which is why a leading "/" is added on return; the result is
            // /data/idx/genome.
            String path = org.apache.commons.io.FilenameUtils.getPath(refIndex);

            return "/" + path + raw;
        } catch (Exception ex) {
            // Any exception while parsing is printed with the key and job id, and the original
            // value is returned as the fallback.
            System.out.println("notifyVarValueChanging Error in " + varKey + "  " + getJobDescID());
        }
        return value;
    }

    /**
     * Appends the bash body in a fixed order, and each stage reads shell variables set by the
     * stage before it. The index step sets the index variable, the naming batch sets library names
     * and output paths, hisat2 writes the SAM files, and conversion writes the BAM files that the
     * last stage indexes. Reordering the appends would leave a stage reading variables that are
     * not yet set.
     */
    @Override
    protected void generateCommand(StringBuilder builder) {

        // getBashVarName gives the bare shell variable name, used here as an assignment target,
        // whereas $() gives the expanded reference used when a value is read.
        String outputIndexFile = getVariable(OUTPUT_REF_INDEX).getBashVarName();

        // Build branch: _baseDir is the Fasta file's directory, the index path is that directory
        // plus the Fasta base name or the prefix when one is given, and hisat2-build runs under
        // command_withTrack with that path as its output prefix. Existing branch: the selected
        // index value is copied unchanged, so it must already be the prefix hisat2 -x expects.
        String buildIndex = BashHelper.If(BashHelper.Conditions.Equal(getVariable(INPUT_INDEX_CHOICE), "true"))
                .Then("_baseDir=$(dirname \"" + getVariable(INPUT_INDEX_FASTA_FILE).$() + "\")\n" +
                        "inputIndexFileBaseName=" + BashHelper.getBaseName(getVariable(INPUT_INDEX_FASTA_FILE)) + "\n" + outputIndexFile + "=\"${_baseDir}/${inputIndexFileBaseName}\"\n"
                        + BashHelper.If(BashHelper.Conditions.notEmptyStr(getVariable(INPUT_INDEX_PREFIX)))
                        .Then(outputIndexFile + "=\"${_baseDir}/" + getVariable(INPUT_INDEX_PREFIX).$() + "\"\n")
                        + "prefixOption=\"${" + outputIndexFile + "}\"\n" +
                        BashHelper.command_withTrack(getVariable(INPUT_INDEX_FASTA_FILE).$(),
                                "hisat2-build -q  " + getVariable(INPUT_INDEX_FASTA_FILE).$() + " ${prefixOption} ", "hisat2-build Reference Index"))
                .Else(outputIndexFile + "=\"" + getVariable(INPUT_INDEX_FILE).$() + "\"\n")
                .toString();


        // Appended first because _refIndex and every hisat2 run below read the index variable it
        // assigns.
        builder.append(buildIndex);

        // Every output path below is outputFolder/name. The naming batch picks the name per entry:
        // a stored library name when present, otherwise the first file's base name for single-end
        // input. For pairs it uses hlp_lncName of both base names, falling back to both joined by
        // an underscore, so reads S1_R1 and S1_R2 with an empty helper result give S1_R1_S1_R2.bam
        // and S1_R1_S1_R2.sam.
        builder.append("outputFolder=\"" + getVariable("JOB_OUTPUT_FOLDER").$() + "\"\n");

        // Read after the if/else, so _refIndex holds whichever prefix the chosen branch assigned.
        // The hisat2 batch then reloads each library name by $_i and writes outputFolder/name.sam,
        // passing -U for a single file or -1 and -2 for a pair. That SAM path must keep matching
        // the OUTPUT_SAM_FILES entry set during naming.
        builder.append("_refIndex=\"" + getVariable(OUTPUT_REF_INDEX).$() + "\"\n");

        /////////////////////
        //  Set Output file names
        //
        builder.append(BashHelper.Batcher_noLog((FileListVariable) getVariable(INPUT_FASTQ_FILE),
                BashHelper.IF(" -z  \"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\" "
                        , "outputFileName=\"${inputFile1BaseName}\"\n",
                        "outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n"
                ),
                "",
                BashHelper.IF(" -z  \"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\" ",
                        "outputFileName=$(hlp_lncName  \"$inputFile1BaseName\" \"$inputFile2BaseName\" )\n" +
                                "[ -z \"${outputFileName}\" ] && outputFileName=\"${inputFile1BaseName}_${inputFile2BaseName}\"\n"
                ),
                getVariable(OUTPUT_ACCEPTED_HITS).getBashVarName("$_i") + "=\"${outputFolder}/${outputFileName}.bam\"\n"
                        + getVariable(OUTPUT_SAM_FILES).getBashVarName("$_i") + "=\"${outputFolder}/${outputFileName}.sam\"\n"
                        + getVariable(OUTPUT_LIBRARY_NAMES).getBashVarName("$_i") + "=\"${outputFileName}\"\n"
                , true));


        ///////////
        //  Run hisat2 for single-end or paired-end input
        //
        builder.append(BashHelper.BatcherParallelSingleton((FileListVariable) getVariable(INPUT_FASTQ_FILE),
                "outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n",
                BashHelper.echo("Running Hisat2 for : ${_inputFile1}") + "hisat2  " + getOptionParamatersStrAs$()

                        + " -S  \"${outputFolder}/${outputFileName}.sam\" -x \"${_refIndex}\" -U \"${_inputFile1}\"  \n",

                BashHelper.echo("Running Hisat2 for : ${_inputFile1},${_inputFile2}") + "hisat2  " + getOptionParamatersStrAs$()
                        + " -S  \"${outputFolder}/${outputFileName}.sam\" -x \"${_refIndex}\" -1 \"${_inputFile1}\"  -2 \"${_inputFile2}\" \n"
        ));

        //////////////////////////////////////////////////
        //
        //  Convert OUTPUT_SAM_FILES to OUTPUT_FILES
        //
        builder.append(BashHelper.BatcherParallelSingleton((FilesVariable) getVariable(OUTPUT_SAM_FILES),
                "outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n",
                Tracking.trackLog("Converting Sam file ${outputFileName}.sam to Bam") +
                        BashHelper.echo("Converting Sam file ${outputFileName}.sam to Bam format.") +
                        "[ -s \"${outputFolder}/${outputFileName}.sam\" ] && samtools sort -o \"${outputFolder}/${outputFileName}.bam\" \"${outputFolder}/${outputFileName}.sam\"\n"
                        + BashHelper.IF(BashHelper.Conditions.False(getVariable(OPTION_KEEP_TO_SAM)),
                        Tracking.trackLog("Cleaning: Deleting sam file ${outputFileName}.sam") +
                                "[ -f \"${outputFolder}/${outputFileName}.sam\" ] && rm \"${outputFolder}/${outputFileName}.sam\" ")
                ,
                "Convert Sam to Bam"));


        //////////////////////////////////////////////////
        //
        //  Index Files
        //
        FilesVariable outBamFiles = (FilesVariable) getVariable(OUTPUT_ACCEPTED_HITS);
        // The conversion stage before this runs samtools sort only when a SAM file is non-empty,
        // so a library whose hisat2 run produced an empty SAM has no BAM; the existence test here
        // skips it instead of calling samtools index on a missing file.
        builder.append(BashHelper.BatcherParallelSingleton(outBamFiles,
                "",
                BashHelper.If(BashHelper.Conditions.fileExist(outBamFiles.$("${_i}")))
                        .Then("samtools index " + outBamFiles.$("${_i}"))
                        .toString()
                , "samtools index"));
    }

    /**
     * No wrap-up commands are emitted; all work happens in the per-library stages of
     * generateCommand.
     */
    @Override
    protected void generateCommandWrapUp(StringBuilder builder) {

    }
}
