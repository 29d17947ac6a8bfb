/*
 * Describes a workflow job that runs the cutadapt executable on a list of FASTQ, FASTA or paired
 * FASTA and QUAL files, and writes the bash script fragment for that run. The constructor
 * registers every input, option and output variable on jobDesc and then calls initJobFromDesc, so
 * all variables must be added before that call. generateCommand builds one shared cutadapt prefix
 * from the adapter lists and options, records the output paths, runs one cutadapt process per file
 * or pair, and tees each report into a summary folder. getFilterCheckCommand later reads those
 * summaries, compares the percentage on each "Total written" line with a threshold, and logs a
 * pass or a failure through Tracking.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.Tracking;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.pipelinestools.workflow.variables.FileListVariable;
import com.calvetro.pipelinestools.workflow.variables.FileVariable;
import com.calvetro.utils.Constants;

public class PreProcessingCUTADAPTJob extends WorkflowJob {

    /**
     * The job id also serves as the job name and as the title of the job description.
     */
    public static final String JOB_ID = "CUTADAPT";
    public static final String JOB_NAME = JOB_ID;
    /**
     * Keys of the three adapter text variables, which both isValid and getAdapters read; each
     * value holds adapter sequences separated by newlines.
     */
    public static final String INPUT_5_ADAPTERS = "INPUT_5_ADAPTERS";
    public static final String INPUT_3_ADAPTERS = "INPUT_3_ADAPTERS";
    public static final String INPUT_5_3_ADAPTERS = "INPUT_5_3_ADAPTERS";
    /**
     * Key of the success-threshold option, which getFilterCheckCommand looks up by this name.
     */
    public static final String OPTION_PR_FILTER = "OPTION_PR_FILTER";

    public PreProcessingCUTADAPTJob() {
        super();

        jobName = JOB_NAME;
        jobDesc = new WorkflowJobDesc(JOB_NAME);
        jobDesc.setDesc("Cutadapt finds and removes adapter sequences, primers, poly-A tails and other types of unwanted sequence from your high-throughput sequencing reads.");
        jobDesc.setRef("Martin M. 2011. Cutadapt removes adapter sequences from high-throughput sequencing reads. EMBnetjournal Vol 17. <a href=\"http://doi.org/10.14806/ej.17.1.200\">doi: 10.14806/ej.17.1.200</a>. Online docs: <a href=\"https://cutadapt.readthedocs.org/en/stable/\">https://cutadapt.readthedocs.org/en/stable/</a>");

        // Vars ============================================================
        // Input ------------------------------------------------------------------------------
        // FastaQ Files
        VariableDesc varFastaQ = new VariableDesc("INPUT_FILES", VariableDesc.VariableType.FileList, VariableDesc.VariableRole.Input);
        varFastaQ.isRequired = true;
        varFastaQ.setVarName("Input Files");
        varFastaQ.addAcceptedFileFormat("FASTQ", false, false, "FASTQ", "");
        varFastaQ.addAcceptedFileFormat("FASTA", false, false, "FASTA", "");
        // FASTA and QUAL is registered with two format names, which matches the paired branch in
        // generateCommand that passes two files to a single cutadapt call.
        varFastaQ.addAcceptedFileFormat("FASTA and QUAL", true, "FASTA", "QUAL");
        jobDesc.addVariable(varFastaQ);

        VariableDesc var5Adapters = new VariableDesc(INPUT_5_ADAPTERS, VariableDesc.VariableType.Strings, VariableDesc.VariableRole.Input);
        // All three adapter fields start out required, but every call to isValid resets this to
        // false and instead puts a warning on each field when all of them are empty.
        var5Adapters.isRequired = true;
        var5Adapters.setVarName("5` Adapters");
        var5Adapters.setVarGroup("Adapters");
        jobDesc.addVariable(var5Adapters);

        VariableDesc var53Adapters = new VariableDesc(INPUT_5_3_ADAPTERS, VariableDesc.VariableType.Strings, VariableDesc.VariableRole.Input);
        var53Adapters.isRequired = true;
        var53Adapters.setVarName("5` and 3` Adapters");
        var53Adapters.setVarGroup("Adapters");
        jobDesc.addVariable(var53Adapters);

        VariableDesc var3Adapters = new VariableDesc(INPUT_3_ADAPTERS, VariableDesc.VariableType.Strings, VariableDesc.VariableRole.Input);
        var3Adapters.isRequired = true;
        var3Adapters.setVarName("3` Adapters");
        var3Adapters.setVarGroup("Adapters");
        jobDesc.addVariable(var3Adapters);

        // Options
        VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        // Every command-line option here uses the key "auto" and is never looked up by key in this
        // class; only the values of their command parameters tie them to cutadapt flags.
        varOption.setVarName("Max COUNT");
        varOption.setCommandParamater("-n");
        varOption.setHelpMsg("Try to remove adapters at most COUNT times. Useful when an adapter gets appended multiple time.");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOption.setVarName("Minimum overlap LENGTH");
        varOption.setCommandParamater("-O");
        varOption.setHelpMsg("If the overlap between the read and the adapter is shorter than LENGTH, the read is not modified. This reduces the no. of bases trimmed purely due to short random adapter matches");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOption.setVarName("Minimum LENGTH");
        varOption.setCommandParamater("-m");
        varOption.setCommandParamaterAlt("--minimum-length");
        varOption.setHelpMsg("MINIMUM LENGTH: Discard trimmed reads that are shorter than LENGTH. Reads that are too short even before adapter removal are also discarded. In colorspace, an initial primer is not counted.");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOption.setVarName("Maximum LENGTH");
        varOption.setCommandParamater("-M");
        varOption.setHelpMsg("MAXIMUM LENGTH: Discard trimmed reads that are longer than LENGTH. Reads that are too long even before adapter removal are also discarded. In colorspace, an initial primer is not counted.");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.File, VariableDesc.VariableRole.Option);
        varOption.setVarName("File to write reads after the adapter");
        varOption.setCommandParamater("-r");
        varOption.setHelpMsg("FILE: When the adapter matches in the middle of a read, write the rest (after the adapter) into a file.");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.File, VariableDesc.VariableRole.Option);
        varOption.setVarName("WILDCARD FILE");
        varOption.setCommandParamater("--wildcard-file");
        varOption.setHelpMsg("WILDCARD-FILE: When the adapter has wildcard bases (`N`s) write adapter bases matching wildcard positions to FILE.");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.File, VariableDesc.VariableRole.Option);
        varOption.setVarName("File to write reads that are too short");
        varOption.setCommandParamater("--too-short-output");
        varOption.setHelpMsg("Write reads that are too short (according to length specified by -m) to FILE.");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.File, VariableDesc.VariableRole.Option);
        varOption.setVarName("Fiel to write reads that do not contain the adapter");
        varOption.setCommandParamater("--untrimmed-output");
        varOption.setHelpMsg("Write reads that do not contain the adapter to FILE, instead of writing them to the regular output file.");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOption.setVarName("Quality Base");
        varOption.setCommandParamater("--quality-base");
        varOption.setHelpMsg("Assume that quality values are encoded as ascii(quality + QUALITY_BASE). The default (33) is usually correct, except for reads produced by some versions of the Illumina pipeline, where this should be set to 64");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOption.setVarName("Prefix to read names");
        varOption.setCommandParamater("-x");
        varOption.setHelpMsg("PREFIX: Add this prefix to read names.");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOption.setVarName("Suffix to read names");
        varOption.setCommandParamater("-y");
        varOption.setHelpMsg("SUFFIX: Add this suffix to read names.");
        jobDesc.addVariable(varOption);

        // Flags
        varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOption.setVarName("Trim low-quality ends");
        // -q is declared as a Checked flag like the entries below it, even though its help text
        // describes a cutoff value.
        varOption.setCommandParamater("-q");
        varOption.setHelpMsg("Trim low-quality ends from reads before adapter removal. The algorithm is the same as the one used by BWA ). This parameter can be used to trim low-quality ends from reads before adapter removal. For this to work correctly, the quality values must be encoded as ascii(phred quality + 33). If they are encoded as ascii(phred quality + 64), you currently have to add 31 to the cutoff. For example, if you actually mean \"-q 10\", you have to write \"-q 41\"");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOption.setVarName("Discard reads that contain the adapter instead of trimming them");
        varOption.setCommandParamater("--discard");
        varOption.setHelpMsg("Discard reads that contain the adapter instead of trimming them. Also use -O in order to avoid throwing away too many randomly matching reads!");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOption.setVarName("Colorspace mode");
        varOption.setCommandParamater("-c");
        varOption.setHelpMsg("Colorspace mode: Also trim the color that is adjacent to the found adapter.");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOption.setVarName("Double-encode colors");
        varOption.setCommandParamater("-d");
        varOption.setHelpMsg("When in color space, double-encode colors (map 0,1,2,3,4 to A,C,G,T,N).");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOption.setVarName("Trim primer base and the first color");
        varOption.setCommandParamater("-t");
        varOption.setHelpMsg("When in color space, trim primer base and the first color (which is the transition to the first nucleotide).");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOption.setVarName("Strip the _F3 suffix of read names");
        varOption.setCommandParamater("--strip-f3");
        varOption.setHelpMsg("For color space: Strip the _F3 suffix of read names.");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOption.setVarName("MAQ compatible color space output");
        varOption.setCommandParamater("--maq");
        varOption.setHelpMsg("MAQ- -compatible color space output. This enables -c, -d, - t, --strip-f3, -y `/1` and -z.");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOption.setVarName("BWA compatible color space output");
        varOption.setCommandParamater("--bwa");
        varOption.setHelpMsg("BWA-compatible color space output. This enables -c, -d, -t, -- strip-f3, -y `/1` and -z.");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOption.setVarName("Change negative quality values to zero");
        varOption.setCommandParamater("-z");
        varOption.setHelpMsg("Change negative quality values to zero (workaround to avoid segmentation faults in BWA).");
        jobDesc.addVariable(varOption);

        // filters options
        varOption = new VariableDesc(OPTION_PR_FILTER, VariableDesc.VariableType.Double, VariableDesc.VariableRole.Option);
        // Unlike the options above, this one gets no command parameter; only getFilterCheckCommand
        // reads its value, and it uses 80 when the value is empty.
        varOption.setVarName("Good sequences percet after filtering");
        varOption.setHelpMsg("Min Good sequences percet of the total sequences input before preprocessing" +
                "  to consider the preprocessing as succesfull. Has no effect on the bahavoiur of cutapat. Used only for managment pipeline and tracking. Default 80");
        jobDesc.addVariable(varOption);

        //  Output ------------------------------------------------------------------------------
        VariableDesc varOutputFiles = new VariableDesc("OUTPUT_FILES", VariableDesc.VariableType.FileList, VariableDesc.VariableRole.Output);
        // Output is declared as FASTQ or FASTA and QUAL; generateCommandWrapUp then fixes the
        // format to FASTQ.
        varOutputFiles.setVarName("Output Files");
        varOutputFiles.isRequired = true;
        varOutputFiles.addAcceptedFileFormat("FASTQ", false, false);
        varOutputFiles.addAcceptedFileFormat("FASTA and QUAL", true, "FASTA", "QUAL");
        jobDesc.addVariable(varOutputFiles);

        // This supplies the JOB_OUTPUT_FOLDER variable that generateCommand reads to set the
        // script's outputFolder.
        VariableDesc varOutputFolder = WorkflowJob.createJobOutputFolderVar();
        jobDesc.addVariable(varOutputFolder);

        // after jobDesc filling
        initJobFromDesc(jobDesc);
    }

    /**
     * Every key, including the two listed cases, falls through to return true, and no change
     * triggers any action.
     */
    @Override
    public boolean notifyVarValueChanged(String varKey, String value) {
        switch (varKey) {
            case "INPUT_FILES":
                break;
            case "INPUT_OUTPUT_FOLDER":
                break;
        }
        return true;
    }

    @Override
    protected void generateCommand(StringBuilder command) {
        // fileFormat is the name of a bash variable, not a format value, so the FASTQ/FASTA versus
        // FASTA and QUAL branches below are chosen when the script runs rather than in Java.
        String parsedOptions = getOptionParamatersStrAs$();
        String fileFormat = ((FileVariable) getVariable("INPUT_FILES")).getFormatAsBashVarName();

        // cmdPart1 wraps the program path, adapters and options in double quotes, which is why
        // getAdapters escapes each adapter for that context; later uses expand $cmdPart1 unquoted,
        // so the shell splits it back into separate arguments.
        command.append("cmdPart1=\"").append(Constants.PIPELINE_CUTADAPT_PATH).append(" ")
                .append(getAdapters()).append(" ")
                .append(parsedOptions).append(" ").append("\"\n");

        command.append("outputFolder=\"").append(getVariable("JOB_OUTPUT_FOLDER").$()).append("\"\n");
        // cutadapt's report for each input is teed into this summary folder, and
        // getFilterCheckCommand greps those same file names, so the two paths must stay in step.
        command.append(" [ -d \"${outputFolder}/summary\" ] || mkdir \"${outputFolder}/summary\" \n");
        command.append("# to cause fail of pipe - tee \n");
        command.append("set -o pipefail \n");
        // This pass only assigns output file names and runs no cutadapt. For FASTQ or FASTA, each
        // input gets an entry at index $_p,$_i that keeps its own extension; otherwise entry 0,$_i
        // gets a .fastq name. These paths must match the -o paths in the two run blocks.
        command.append(BashHelper.Batcher_noLog((FileListVariable) getVariable("INPUT_FILES"),
                BashHelper.IF(" \"" + fileFormat + "\" = \"" + "FASTQ" + "\" ] || [ \"" + fileFormat + "\" = \"" + "FASTA" + "\" ",
                        "fileExt=" + BashHelper.getExt("_inputFile") + "" +
                                getVariable("OUTPUT_FILES").getBashVarName("$_p,$_i") + "=\"${outputFolder}/${inputFileBaseName}.${fileExt}\" \n",
                        getVariable("OUTPUT_FILES").getBashVarName("0,$_i") + "=\"${outputFolder}/${inputFileBaseName}.fastq\" \n")
                , true)
        );
        // For FASTQ or FASTA input, each file runs as its own parallel cutadapt call and writes to
        // the folder under its base name with its original extension.
        command.append(
                BashHelper.IF(" \"" + fileFormat + "\" = \"" + "FASTQ" + "\" ] || [ \"" + fileFormat + "\" = \"" + "FASTA" + "\" ",
                        BashHelper.BatcherParallel((FileListVariable) getVariable("INPUT_FILES"),
                                "fileExt=" + BashHelper.getExt("_inputFile") + "" +
                                        "$cmdPart1 -o \"${outputFolder}/${inputFileBaseName}.${fileExt}\" ${_inputFile} | tee \"${outputFolder}/summary/${inputFileBaseName}_summary.txt\"  \n")
                ));
        // For FASTA and QUAL input, each pair is passed together as two arguments, producing one
        // .fastq output and one summary, both named after the first file of the pair.
        command.append(
                BashHelper.IF("[ \"" + fileFormat + "\" = \"" + "FASTA and QUAL" + "\" ]",
                        BashHelper.BatcherParallelSingleton((FileListVariable) getVariable("INPUT_FILES"),
                                "",
                                "",
                                "$cmdPart1 -o \"${outputFolder}/${inputFile1BaseName}.fastq\" ${_inputFile1} ${_inputFile2} | tee \"${outputFolder}/summary/${inputFile1BaseName}_summary.txt\"")
                )
        );
        command.append("set +o pipefail \n");
    }

    /**
     * Output is always marked FASTQ before the format bash variable is emitted relative to
     * INPUT_FILES.
     */
    @Override
    protected void generateCommandWrapUp(StringBuilder command) {
        ((FileVariable) getVariable("OUTPUT_FILES")).setFileFormat("FASTQ");
        // Appends the bash text that getFileFormatAsBashVar builds from INPUT_FILES for the
        // FASTQ-marked output variable.
        command.append(((FileVariable) getVariable("OUTPUT_FILES")).getFileFormatAsBashVar(getVariable("INPUT_FILES")));
    }

    @Override
    public boolean isValid() {
        // valid is never changed, so the result equals super.isValid(); the adapter checks only
        // adjust required flags and warnings before the parent validation runs.
        boolean valid = true;
        String textAdapters3 = getValue(INPUT_3_ADAPTERS);
        String textAdapters53 = getValue(INPUT_5_3_ADAPTERS);
        String textAdapters5 = getValue(INPUT_5_ADAPTERS);

        // For example, if all three fields are empty strings, every field gets the warning; if
        // only the 3` field holds "AGATC", no warning is set, and all three fields are still made
        // optional.
        if ((textAdapters3.isEmpty() && textAdapters53.isEmpty() && textAdapters5.isEmpty())) {
            getVariable(INPUT_3_ADAPTERS).setRequired(false);
            getVariable(INPUT_5_3_ADAPTERS).setRequired(false);
            getVariable(INPUT_5_ADAPTERS).setRequired(false);
            getVariable(INPUT_3_ADAPTERS).setWarning("PLease enter at least one adapter");
            getVariable(INPUT_5_3_ADAPTERS).setWarning("PLease enter at least one adapter");
            getVariable(INPUT_5_ADAPTERS).setWarning("PLease enter at least one adapter");
        } else {
            getVariable(INPUT_3_ADAPTERS).setRequired(false);
            getVariable(INPUT_5_3_ADAPTERS).setRequired(false);
            getVariable(INPUT_5_ADAPTERS).setRequired(false);
        }

        if (super.isValid() && valid) {
            return true;
        }

        return false;
    }

    @Override
    protected String getFilterCheckCommand() {

        // A job with a parent reports a failed filter as Fail, while a job with no parent reports
        // it only as a Warning.
        String checkLevel = Tracking.TrackCheckLevels.Fail.toString();
        if (getParent() == null)
            checkLevel = Tracking.TrackCheckLevels.Warning.toString();

        String filterName = "PR";
        // When a file is below the threshold, this script variable is set to the check level;
        // otherwise it is left untouched.
        String statusVar = "_g_filter_status";
        String cmdCheck = "";
        cmdCheck += "dARate=\"" + getVariable(OPTION_PR_FILTER).$() + "\"\n";
        // An empty option falls back to 80. Each summary's "Total written" line is stripped of
        // spaces, cut at the last %, and cut after "bp(". For example, "Total written (filtered):
        // 1,234 bp (85.3%)" becomes 85.3, and bc then prints 1 for 85.3>=80. A missing line gives
        // 0. For FASTA and QUAL input, entries with $_p of 1 are skipped, since each pair has only
        // one summary.
        cmdCheck += "[ -n \"${dARate}\" ] ||  dARate=\"80\" \n";
        // reads the written percentage from each cutadapt summary and compares it with the threshold
        cmdCheck += BashHelper.Batcher_noLog((FileListVariable) getVariable("INPUT_FILES"), "",
                "[ \"" + ((FileVariable) getVariable("INPUT_FILES")).getFormatAsBashVarName() + "\" = \"" + "FASTA and QUAL" + "\" ] && [ $_p = \"1\" ] && continue \n" +
                        "wRes=$(grep  \"Total written\" \"${outputFolder}/summary/${inputFileBaseName}_summary.txt\")\n" +
                        "wRes=${wRes// /}\n" +
                        "wRes=${wRes%\\%*}\n" +
                        "wRes=${wRes#*bp(}\n" +
                        "[ -n \"${wRes}\" ] || wRes=\"0\"\n" +
                        "com=$(echo $wRes\">=\"$dARate | bc -l)\n" +
                        BashHelper.IF("[ com -eq 0 ]"
                                , "echo \"Total good reads=$wRes% should be more that the defined threshold $dARate% : Did no Pass the filter.\"\n" +
                                        Tracking.trackLogCheck("${_inputFile}", filterName, Tracking.TrackCheckType.Filter, checkLevel,
                                                "Total good reads=$wRes%% should be more that defined threshold $dARate%%") +
                                        BashHelper.assign(statusVar, checkLevel)
                                , "echo \"Total good reads=$wRes% are more that the defined threshold $dARate% : OK.\"\n" +
                                        Tracking.trackLogCheck("${_inputFile}", filterName, Tracking.TrackCheckType.Filter,
                                                Tracking.TrackCheckLevels.Pass, "Total good reads=$wRes%% are more that $dARate%% : Pass")
                        )

                ,
                "");

        // The script uses ${outputFolder}, which only the script written by generateCommand
        // assigns.
        return cmdCheck;
    }

    /**
     * Turns the three newline-separated adapter fields into cutadapt flags: 3` adapters become -a,
     * 5` and 3` adapters become -b, and 5` adapters become -g, always in that order. Each line is
     * trimmed and blank lines are skipped, so "AGATC\n\n  TTAGG " in the 3` field yields " -a
     * AGATC -a TTAGG". The result starts with a space, or is empty when no field has content.
     */
    private String getAdapters() {
        StringBuilder builder = new StringBuilder();
        String textAdaptersA = getValue(INPUT_3_ADAPTERS);
        String textAdaptersB = getValue(INPUT_5_3_ADAPTERS);
        String textAdaptersG = getValue(INPUT_5_ADAPTERS);

        if (!textAdaptersA.isEmpty()) {
            // Splitting on "\n" alone leaves a trailing '\r' on lines with Windows line endings,
            // and trim() then removes it along with any spaces.
            for (String s : textAdaptersA.split("\n")) {
                if (!s.trim().isEmpty())
                    builder.append(" -a ").append(escapeInDoubleQuotes(s.trim()));
            }
        }
        if (!textAdaptersB.isEmpty()) {
            for (String s : textAdaptersB.split("\n")) {
                if (!s.trim().isEmpty())
                    builder.append(" -b ").append(escapeInDoubleQuotes(s.trim()));
            }
        }
        if (!textAdaptersG.isEmpty()) {
            for (String s : textAdaptersG.split("\n")) {
                if (!s.trim().isEmpty())
                    builder.append(" -g ").append(escapeInDoubleQuotes(s.trim()));
            }
        }

        return builder.toString();
    }

    /**
     * Puts a backslash before each of the four characters that stay special inside a bash
     * double-quoted string, so the adapter text reaches cmdPart1 literally. For example, AC"G$T
     * becomes AC\"G\$T, and an empty string stays empty.
     */
    private static String escapeInDoubleQuotes(String s) {
        StringBuilder escaped = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '"' || c == '$' || c == '`') {
                escaped.append('\\');
            }
            escaped.append(c);
        }
        return escaped.toString();
    }
}
