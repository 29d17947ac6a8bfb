/*
 * Declares a workflow job that wraps the STAR aligner: it registers the job's input, output and
 * option variables, links some of them with enable rules, and writes a bash script that runs STAR.
 * The create methods add variable descriptions to jobDesc, and createRules and generateCommand
 * look those variables up again by their string keys, so each key must match a variable that was
 * added. generateCommand appends three stages to one StringBuilder: choosing or building the
 * genome index, deriving the BAM flag and output suffix, then a per-sample naming pass followed by
 * a parallel STAR run per sample. Bash variables set in earlier stages, such as indexDir,
 * bamOutOption and outFilePostfix, are read by later ones.
 */
package com.calvetro.shared.jobs.mapping;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.VariablesRule;
import com.calvetro.pipelinestools.workflow.ext.ISWFJob;
import com.calvetro.pipelinestools.workflow.variables.FileListVariable;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.utils.Constants;

public class MappingSTARJob extends ISWFJob {

    /**
     * The same string serves as job id, job name and, through JOB_NAME, the last part of the STAR
     * executable path built in generateCommand.
     */
    public static final String JOB_ID = "STAR";
    public static final String JOB_NAME = JOB_ID;

    /**
     * These constants are keys for variables; generateCommand reads them back with getVariable, so
     * changing a value here changes which variable each lookup finds.
     */
    public static final String INPUT_FASTQ_FILE = "INPUT_FILES";
    public static final String OUTPUT_BAM_FILES = "OUTPUT_FILES";

    public static final String INPUT_INDEX_CHOICE = "INPUT_INDEX_CHOICE";

    public static final String INPUT_INDEX_FASTA_FILE = "INDEX_FASTA_FILE";

    public static final String INPUT_INDEX_PREFIX = "INPUT_INDEX_PREFIX";
    public static final String INPUT_INDEX_FILE = "INPUT_INDEX_FILE";

    /**
     * Internal, hidden variable whose per-sample entries are filled by the generated script and
     * then used to name each sample's output folder and BAM.
     */
    private static final String OUTPUT_LIBRARY_NAMES = "OUTPUT_LIBRARY_NAMES";

    /**
     * Key of the alignment-rate threshold option; it sets no command parameter, so its value is
     * not passed on the STAR command line.
     */
    public static final String OPTION_RM_FILTER = "OPTION_RM";
    public static final String OPTION_BAM_OUT = "BAM_OUT";
    /**
     * These two constants are used both as variable keys and as the values appended to
     * bamOutOption, so they must stay valid STAR --outSAMtype words.
     */
    public static final String OPTION_BAM_Unsorted = "Unsorted";
    public static final String OPTION_BAM_Sorted = "SortedByCoordinate";


    /**
     * Registers the job under the id "STAR" and sets its description and citation text.
     */
    public MappingSTARJob() {
        super(JOB_ID, JOB_NAME);

        jobDesc.setDesc("STAR: ultrafast universal RNA-seq aligner");
        jobDesc.setRef("Dobin, Alexander, et al. \"STAR: ultrafast universal RNA-seq aligner.\" Bioinformatics 29.1 (2013): 15-21.<a href=\"http://dx.doi.org/10.1093/bioinformatics/bts635\">DOI: 10.1093/bioinformatics/bts635</a>");
    }

    @Override
    protected void createInputs() {
        // The index variables are added before the read files, so they appear ahead of the reads
        // in the job description.
        createIndexSection();

        // General Section
        VariableDesc varReadInputFile = new VariableDesc(INPUT_FASTQ_FILE, VariableDesc.VariableType.FileList, VariableDesc.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVarName("Input File");
        varReadInputFile.addAcceptedFileFormat("FASTQ", true, true);
        varReadInputFile.setHelpMsg("Input Fastq files to map.");
        varReadInputFile.setIsTracked(true);
        // The sub-program name "_NO_CMD_" goes with an explicit --readFilesIn that generateCommand
        // writes itself, once with one file and once with both mates of a pair.
        varReadInputFile.setCommandParamater("--readFilesIn");
        varReadInputFile.setSubProgName("_NO_CMD_");
        jobDesc.addVariable(varReadInputFile);


    }


    @Override
    protected void createOutputs() {
        // Output section
        VariableDesc outputVarLibraryName = new VariableDesc(OUTPUT_LIBRARY_NAMES, VariableDesc.VariableType.Strings, VariableDesc.VariableRole.Internal);
        outputVarLibraryName.setVarName("Library Names");
        outputVarLibraryName.setHelpMsg("Library Names");
        outputVarLibraryName.setGUIVisible(false);
        jobDesc.addVariable(outputVarLibraryName);

        // Each entry is set by the script to outputFolder/name.suffix, the place where the final
        // move step puts each sample's BAM.
        VariableDesc outputVarAcceptedHits = new VariableDesc(OUTPUT_BAM_FILES, VariableDesc.VariableType.Files, VariableDesc.VariableRole.Output);
        outputVarAcceptedHits.isRequired = true;
        outputVarAcceptedHits.setVarName("accepted_hits.bam");
        outputVarAcceptedHits.setHelpMsg("A list of read alignments in BAM format.");
        jobDesc.addVariable(outputVarAcceptedHits);

    }

    @Override
    protected void createOptions() {
        // Group label shared by the output-file options below, so they are shown together.
        final String OUTPUT_FILE_OPTION = "Output Files";

        VariableDesc varOptions = new VariableDesc(OPTION_RM_FILTER, VariableDesc.VariableType.Double, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Overall alignment rate");
        varOptions.setHelpMsg("Min overall alignment rate to consider the mapping succesfull. Has no effect of the bahavoiur of The mapper. Only used for pipeline managment and tracking. Default 80");
        varOptions.setDefaultValue("80");
        varOptions.setVarGroup(OUTPUT_FILE_OPTION);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Output Unmapped Reads");
        varOptions.setHelpMsg("Output of unmapped and partially mapped (i.e. mapped only one mate of a paired end read) reads in separate file(s).");
        varOptions.setVarGroup(OUTPUT_FILE_OPTION);
        // The flag string holds both the option and its value, Fastx, so checking the box passes
        // "--outReadsUnmapped Fastx" as a whole.
        varOptions.setCommandParamater("--outReadsUnmapped Fastx");
        jobDesc.addVariable(varOptions);

        // Master BAM switch. generateCommand reads it to decide whether bamOutOption is set at all
        // and whether the sorted and unsorted choices are applied; the createRules entries tie
        // those two checkboxes to it.
        varOptions = new VariableDesc(OPTION_BAM_OUT, VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Output Alignment files in Bam Format");
        varOptions.setHelpMsg("Output Alignment files in Bam Format");
        varOptions.setDefaultValue("true");
        varOptions.setVarGroup(OUTPUT_FILE_OPTION);
        varOptions.setSubProgName("_NO_CMD_");
        varOptions.setCommandParamater("--outSAMtype BAM");
        jobDesc.addVariable(varOptions);


        // Checked by default, so with both defaults the script passes "--outSAMtype BAM
        // SortedByCoordinate" and expects the suffix Aligned.sortedByCoord.out.bam.
        varOptions = new VariableDesc(OPTION_BAM_Sorted, VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Output Sorted By Coordinate Alignment Bam Files");
        varOptions.setHelpMsg("Output Alignment files in Bam Format");
        varOptions.setVarGroup(OUTPUT_FILE_OPTION);
        varOptions.setSubProgName("_NO_CMD_");
        varOptions.setDefaultValue("true");
        varOptions.setCommandParamater("--outSAMtype BAM SortedByCoordinate");
        jobDesc.addVariable(varOptions);

        // Has no default. If checked together with Sorted, generateCommand appends both words,
        // giving "--outSAMtype BAM SortedByCoordinate Unsorted", while the suffix stays the sorted
        // one.
        varOptions = new VariableDesc(OPTION_BAM_Unsorted, VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Output unsorted Alignment files Bam Files ");
        varOptions.setHelpMsg("Output Alignment files in Bam Format");
        varOptions.setVarGroup(OUTPUT_FILE_OPTION);
        varOptions.setSubProgName("_NO_CMD_");
        varOptions.setCommandParamater("--outSAMtype BAM Unsorted");
        jobDesc.addVariable(varOptions);

        // Group label for the splice-junction annotation options that follow.
        final String ANNOTATIONS_OPTION = "Splice Junctions";
        varOptions = new VariableDesc("auto", VariableDesc.VariableType.File, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Annotations GTF file");
        varOptions.setHelpMsg("GTF file with annotations to use in the mapping step");
        varOptions.setVarGroup(ANNOTATIONS_OPTION);
        varOptions.setCommandParamater("--sjdbGTFfile");
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Files, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Genomic coordinates file");
        varOptions.setHelpMsg("Files with genomic coordinates (chr <tab> start <tab> end <tab> strand) for the splice junction introns.");
        varOptions.setVarGroup(ANNOTATIONS_OPTION);
        varOptions.setCommandParamater("--sjdbFileChrStartEnd");
        // Several coordinate files are joined with single spaces behind one --sjdbFileChrStartEnd
        // flag instead of repeating the flag for each file.
        varOptions.setCmdListMergerSep(" ");
        varOptions.setCmdListMergeStrategy(VariableDesc.CmdListMergeStrategy.Once);
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Chromosome names prefix");
        varOptions.setHelpMsg("prefix for chromosome names in a GTF file (e.g. \u2019chr\u2019 for using ENSMEBL annotations with UCSC genomes)");
        varOptions.setVarGroup(ANNOTATIONS_OPTION);
        varOptions.setCommandParamater("--sjdbGTFchrPrefix");
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOptions.setVarName("GTF feature as Exon");
        varOptions.setHelpMsg("Feature type in GTF file to be used as exons for building transcripts. Default exon");
        varOptions.setVarGroup(ANNOTATIONS_OPTION);
        varOptions.setCommandParamater("--sjdbGTFfeatureExon");
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Exon Parent Transcript GTF tag");
        varOptions.setHelpMsg("Tag name to be used as exons\u2019 transcript-parents. Default transcript_id");
        varOptions.setVarGroup(ANNOTATIONS_OPTION);
        varOptions.setCommandParamater("--sjdbGTFtagExonParentTranscript");
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Exon Parent Gene GTF tag");
        varOptions.setHelpMsg("Tag name to be used as exons\u2019 gene-parents. Default gene_id");
        varOptions.setVarGroup(ANNOTATIONS_OPTION);
        varOptions.setCommandParamater("--sjdbGTFtagExonParentGene");
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Overhang");
        varOptions.setHelpMsg("Length of the donor/acceptor sequence on each side of the junctions, ideally = (mate length - 1). Default 100");
        varOptions.setVarGroup(ANNOTATIONS_OPTION);
        varOptions.setCommandParamater("--sjdbOverhang");
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Extra alignment score");
        varOptions.setHelpMsg("Extra alignment score for alignmets that cross database junctions. Default 2");
        varOptions.setVarGroup(ANNOTATIONS_OPTION);
        varOptions.setCommandParamater("--sjdbScore");
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        // The flag text carries its value, All, so checking the box emits "--sjdbInsertSave All".
        varOptions.isRequired = true;
        varOptions.setVarName("Save all files when splice junctions are inserted on the fly at the mapping step");
        varOptions.setHelpMsg("Indicate which files to save when sjdb junctions are inserted on the fly at the mapping step by  default only small junction / transcript files are saved. Selecting this option will save all files including big Genome, SA and SAindex - this will create a complete genome directory");
        varOptions.setVarGroup(ANNOTATIONS_OPTION);
        varOptions.setCommandParamater("--sjdbInsertSave All");
        jobDesc.addVariable(varOptions);


        // The read options are registered last, under their own group, by a separate method.
        createReadsOptions();
    }

    /**
     * Adds the read-parameter options. Most are typed String rather than Int, so that values for
     * both mates, such as two clip lengths, can be entered as one string.
     */
    private void createReadsOptions() {
        final String READ_PARAMETERS = "Read Parameters";
        VariableDesc varOptions = null;


        varOptions = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Read Map Number");
        varOptions.setHelpMsg("Number of reads to map from the beginning of the file, default -1 means map all reads. Default -1");
        varOptions.setVarGroup(READ_PARAMETERS);
        varOptions.setCommandParamater("--readMapNumber");
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.List, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Read Mates Lengths In");
        varOptions.setHelpMsg("are lengths of names,sequences,qualities for both mates are the same / not the same. NotEqual is safe in all situations. Default NotEqual");
        // Each call adds one selectable value with its label and description; NotEqual is added
        // first, and the help text names it as the default.
        varOptions.setPValues("NotEqual", "NotEqual", "NotEqual/ not the same. NotEqual is safe in all situations");
        varOptions.setPValues("Equal", "Equal", "Equal/ are the same");
        varOptions.setVarGroup(READ_PARAMETERS);
        varOptions.setCommandParamater("--readMatesLengthsIn");
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Read Name Separator");
        varOptions.setHelpMsg("Character(s) separating the part of the read names that will be trimmed in output (read name after space is always trimmed). Default /");
        varOptions.setVarGroup(READ_PARAMETERS);
        varOptions.setCommandParamater("--readNameSeparator");
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Clip 3p N bases");
        varOptions.setHelpMsg("Number(s) of bases to clip from 3p of each mate. If one value is given, it will be assumed the same for both mates. Default 0");
        varOptions.setVarGroup(READ_PARAMETERS);
        varOptions.setCommandParamater("--clip3pNbases");
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Clip 5p N bases");
        varOptions.setHelpMsg("number(s) of bases to clip from 5p of each mate. If one value is given, it will be assumed the same for both mates. Default 0");
        varOptions.setVarGroup(READ_PARAMETERS);
        varOptions.setCommandParamater("--clip5pNbases");
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Clip 3p Adapter Seq");
        varOptions.setHelpMsg("Adapter sequences to clip from 3p of each mate. If one value is given it will be assumed the same for both mates.");
        varOptions.setVarGroup(READ_PARAMETERS);
        varOptions.setCommandParamater("--clip3pAdapterSeq");
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Clip 3p Adapter max proportion of mismatches");
        varOptions.setHelpMsg("Max proportion of mismatches for 3p adpater clipping for each mate. If one value is given, it will be assumed the same for both mates. Default 0.1");
        varOptions.setVarGroup(READ_PARAMETERS);
        varOptions.setCommandParamater("--clip3pAdapterMMp");
        jobDesc.addVariable(varOptions);

        varOptions = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOptions.setVarName("Clip 3p N bases After Adapter ");
        varOptions.setHelpMsg("Number of bases to clip from 3p of each mate after the adapter clipping. If one value is given, it will be assumed the same for both mates. Default 0");
        varOptions.setVarGroup(READ_PARAMETERS);
        varOptions.setCommandParamater("--clip3pAfterAdapterNbases");
        jobDesc.addVariable(varOptions);
    }


    @Override
    protected void createRules() {
        // Enable rules keyed on the "Create new index" checkbox: when it is false the
        // existing-index folder is enabled, and when it is true the FASTA file and the index
        // output directory are enabled.
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FILE),
                VariablesRule.Condition.False, VariablesRule.Action.Enable, true);

        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FASTA_FILE),
                VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_PREFIX),
                VariablesRule.Condition.True, VariablesRule.Action.Enable, true);

        // The sorted and unsorted checkboxes are enabled only while BAM output is checked, which
        // matches generateCommand testing them only inside the BAM branch.
        new VariablesRule(getVariable(OPTION_BAM_OUT), getVariable(OPTION_BAM_Sorted), VariablesRule.Condition.True,
                VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(OPTION_BAM_OUT), getVariable(OPTION_BAM_Unsorted), VariablesRule.Condition.True,
                VariablesRule.Action.Enable, true);

    }

    /**
     * Registers the index choice and the three variables it selects between. Two of them, the
     * existing folder and the new-index directory, both carry --genomeDir, but the script always
     * passes --genomeDir from the bash variable indexDir instead.
     */
    private void createIndexSection() {
        VariableDesc varIndexChioce = new VariableDesc(INPUT_INDEX_CHOICE, VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Input);
        varIndexChioce.isRequired = true;
        varIndexChioce.setVarName("Create new index");
        varIndexChioce.setHelpMsg("Use an exisiting index or create new one from a Fasta File");
        // The default false means an existing index folder is expected unless the user asks for a
        // new index.
        varIndexChioce.setDefaultValue("false");
        jobDesc.addVariable(varIndexChioce);


        VariableDesc varUsedIndexFile = new VariableDesc(INPUT_INDEX_FILE, VariableDesc.VariableType.Folder, VariableDesc.VariableRole.Input);
        varUsedIndexFile.isRequired = true;
        varUsedIndexFile.setVarName("Genome Index Directory");
        varUsedIndexFile.setShortHelpMsg("Drag an Existing STAR referenece genome index folder");
        varUsedIndexFile.setHelpMsg("Directory where genome indices files are stored and genereted by STAR from prevoius runs.");
        varUsedIndexFile.setCommandParamater("--genomeDir");
        varUsedIndexFile.setSubProgName("_NO_CMD_");
        jobDesc.addVariable(varUsedIndexFile);

        VariableDesc varIndexFile = new VariableDesc(INPUT_INDEX_FASTA_FILE, VariableDesc.VariableType.File, VariableDesc.VariableRole.Input);
        varIndexFile.isRequired = true;
        varIndexFile.setVarName("Input Reference Fasta File");
        varIndexFile.setHelpMsg("Reference Fasta file with genome reference sequences to build a new index.");
        varIndexFile.setShortHelpMsg("Drag a Fasta file to build a new index.");
        varIndexFile.setCommandParamater("--genomeFastaFiles");
        varIndexFile.setSubProgName("_NO_CMD_");
        jobDesc.addVariable(varIndexFile);

        // This variable is not marked required; when it is left empty the script creates a folder
        // named geneomeDir inside outputFolder.
        VariableDesc varIndexFilePrefix = new VariableDesc(INPUT_INDEX_PREFIX, VariableDesc.VariableType.Folder, VariableDesc.VariableRole.Input);
        varIndexFilePrefix.setVarName("Genome directory");
        varIndexFilePrefix.setHelpMsg("Specifies path to the directory, where the genome indices are stored. The file system needs to have at least 100GB of diskspace available for a typical mammalian genome. It is recommended to remove all files from the genome directory before running the genome generation step. This directory path will be supplied at the mapping step to identify the reference genome. If not provided a directory will be created insided the job output folder.");
        varIndexFilePrefix.setCommandParamater("--genomeDir");
        varIndexFilePrefix.setSubProgName("_NO_CMD_");
        jobDesc.addVariable(varIndexFilePrefix);

    }

    @Override
    protected void generateCommand(StringBuilder command) {

        // Full path of the STAR executable: the pipeline base path followed by JOB_NAME.
        String starCmd = Constants.PIPELINE_BASE_PATH + JOB_NAME;
        // Name of a bash variable, not a path; every later stage reads the chosen index location
        // from $indexDir.
        String buildIndexDir = "indexDir";

        JobVariable buildIndex = getVariable(INPUT_INDEX_CHOICE);
        JobVariable buildIndexFastaFile = getVariable(INPUT_INDEX_FASTA_FILE);
        // Index stage. Example: with the checkbox true and the prefix empty, indexDir becomes
        // $outputFolder/geneomeDir, the folder is created, and STAR runs with --runMode
        // genomeGenerate on the FASTA file. With the checkbox false, indexDir is just the
        // existing-folder value and nothing is built.
        command.append(
                BashHelper.If(BashHelper.Conditions.Equal(buildIndex, "true")) //create a new index
                        .Then(
                                BashHelper.If(BashHelper.Conditions.emptyStr(getVariable(INPUT_INDEX_PREFIX)))
                                        .Then(
                                                st(BashHelper.assign(buildIndexDir, BashHelper.Path.path($("outputFolder"), "geneomeDir"))) +
                                                        st("mkdir -p " + $(buildIndexDir))
                                        )
                                        .Else(
                                                st(BashHelper.assign(buildIndexDir, getVariable(INPUT_INDEX_PREFIX)))
                                        ) +
                                BashHelper.command_withTrack(buildIndexFastaFile.$(),
                                        st(starCmd + "  --runMode genomeGenerate" +
                                                " " +
                                                " --genomeDir " + $(buildIndexDir) + " " +
                                                buildIndexFastaFile.getCMDParamaterValue()), "STAR Index Build")
                        )
                        .Else(
                                st(BashHelper.assign(buildIndexDir, getVariable(INPUT_INDEX_FILE)))
                        )
        );

        // Bash variable names shared by the BAM stage and the later naming and move steps.
        final String outFilePostfix = "outFilePostfix";
        final String bamOutOption = "bamOutOption";
        // The suffix starts as the SAM name and is replaced inside the BAM branch. Example: with
        // BAM true and Sorted true, bamOutOption is "--outSAMtype BAM SortedByCoordinate" and the
        // suffix is Aligned.sortedByCoord.out.bam. With BAM false, bamOutOption is not assigned
        // here, so $bamOutOption expands empty unless it was set earlier.
        command.append(st(BashHelper.assign(outFilePostfix, "Aligned.out.sam")) +
                        BashHelper.If(BashHelper.Conditions.True(getVariable(OPTION_BAM_OUT))). //if true
                                Then(
                                        st(BashHelper.assign(bamOutOption, "--outSAMtype BAM")) +
                                                st(BashHelper.assign(outFilePostfix, "Aligned.out.bam")) +
                                                BashHelper.If(BashHelper.Conditions.True(getVariable(OPTION_BAM_Sorted))). //if true
                                                        Then(
                                                                st(BashHelper.assign(bamOutOption, $(bamOutOption) + " SortedByCoordinate")) +
                                                                        st(BashHelper.assign(outFilePostfix, "Aligned.sortedByCoord.out.bam"))
                                                        )
                                                        +
                                                        BashHelper.If(BashHelper.Conditions.True(getVariable(OPTION_BAM_Unsorted))).Then(
                                                                st(BashHelper.assign(bamOutOption, $(bamOutOption) + " Unsorted"))
                                                        )
                                )
        );
        // The cast holds because INPUT_FASTQ_FILE is registered as a FileList in createInputs;
        // changing that type would make this line throw ClassCastException.
        FileListVariable inputFiles = (FileListVariable) getVariable(INPUT_FASTQ_FILE);

        // Naming pass. For each input index it uses the stored library name if one is present,
        // otherwise the first file's base name; the block that refers to both base names calls
        // hlp_lncName and, if that gives nothing, falls back to first_second. The result is stored
        // back as the library name, and the BAM path is set to outputFolder/name.suffix.
        command.append(BashHelper.Batcher_noLog(inputFiles,
                        //set the output file name
                        BashHelper.If(BashHelper.Conditions.emptyStr(getVariable(OUTPUT_LIBRARY_NAMES).$("$_i"))).
                                Then(
                                        st(BashHelper.assign("outputFileName", "${inputFile1BaseName}")) //get from base name of input file
                                ).
                                Else(
                                        st(BashHelper.assign("outputFileName", getVariable(OUTPUT_LIBRARY_NAMES).$("$_i")))
                                ).toString()
                        , ""
                        ,
                        BashHelper.If(BashHelper.Conditions.emptyStr(getVariable(OUTPUT_LIBRARY_NAMES).$("$_i")))
                                .Then(
                                        st("outputFileName=$(hlp_lncName  \"$inputFile1BaseName\" \"$inputFile2BaseName\" )") +
                                                st("[ -z \"${outputFileName}\" ] && " + "outputFileName=\"${inputFile1BaseName}_${inputFile2BaseName}\"")

                                ).toString(), //for the case the library name is empty

                        getVariable(OUTPUT_LIBRARY_NAMES).getBashVarName("$_i") + "=\"${outputFileName}\"\n" +
                                getVariable(OUTPUT_BAM_FILES).getBashVarName("$_i") + "=\"${outputFolder}/${outputFileName}.${outFilePostfix}\"\n",
                        true
                )
        );


        // Parallel run. For each sample it reads back the name set above and creates
        // outputFolder/name, then runs STAR with the option parameters, bamOutOption, the prefix
        // outputFolder/name/name. and --genomeDir $indexDir, giving one read file or both mates.
        command.append(BashHelper.BatcherParallel(inputFiles,
                st(BashHelper.assign("outputFileName", getVariable(OUTPUT_LIBRARY_NAMES).$("$_i"))) +
                        st("mkdir -p " + BashHelper.Path.path($("outputFolder"), "${outputFileName}")), //output folder for the current BAM
                "",

                starCmd + getOptionParamatersStrAs$() + $(bamOutOption) +
                        " --outFileNamePrefix \"${outputFolder}/${outputFileName}/${outputFileName}.\" " +
                        " --genomeDir " + $(buildIndexDir) +
                        " --readFilesIn " + "  \"${_inputFile1}\"  \n",
                "",

                starCmd + getOptionParamatersStrAs$() + $(bamOutOption) +
                        " --outFileNamePrefix \"${outputFolder}/${outputFileName}/${outputFileName}.\" " +
                        " --genomeDir " + $(buildIndexDir) +
                        " --readFilesIn " + "  \"${_inputFile1}\" \"${_inputFile2}\"  \n",

                BashHelper.moveWithWarning(BashHelper.Path.path($("outputFolder"), "${outputFileName}/${outputFileName}.${outFilePostfix}"),
                        BashHelper.Path.path($("outputFolder"), "${outputFileName}.${outFilePostfix}"))));
    }

}
