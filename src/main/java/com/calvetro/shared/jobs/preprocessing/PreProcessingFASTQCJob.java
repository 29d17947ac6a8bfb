/*
 * Describes a FastQC job and generates bash that runs FastQC on every input file, each into its
 * own subfolder of the job output folder, and then checks each report against optional quality
 * thresholds. generateCommand first creates the per-file folders and records each report zip path
 * in OUTPUT_REPORT_FILES. It then runs FastQC on the files in parallel into those same folders.
 * getFilterCheckCommand reads the reports back from the same <folder>/<base>/<base>_fastqc.zip
 * layout, so the two methods must agree on it. OUTPUT_FILES is mapped to INPUT_FILES, and the
 * wrap-up step copies the input file format onto it.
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

public class PreProcessingFASTQCJob extends WorkflowJob {

    public final static String JOB_ID = "FASTQC";
    public final static String JOB_NAME = "FASTQC";
    // Input variables
    public final static String INPUT_FILES = "INPUT_FILES";
    /**
     * Optional contaminants file, passed to FastQC as -c through the option string that
     * generateCommand builds.
     */
    public final static String OPTION_CONTAMINANTS_FILE = "OPTION_CONTAMINANTS_FILE";
    private static final String OUTPUT_FILES = "OUTPUT_FILES";
    private static final String OUTPUT_REPORT_FILES = "OUTPUT_REPORT_FILES";
    /**
     * Groups the threshold options shown together; getFilterCheckCommand passes Q, QP and GC to
     * fastqcFilter.py.
     */
    private static final String GROUP_FILTERS = "Filters";
    public final static String FILTER_OPT_Q = "Q_Filter";
    public final static String FILTER_OPT_QP = "QP_Filter";
    public final static String FILTER_OPT_SC = "SC_Filter";
    public final static String FILTER_OPT_GC = "GC_Filter";
    public final static String FILTER_OPT_OS = "OS_Filter";
    public final static String FILTER_OPT_AC = "AC_Filter";
    public final static String FILTER_OPT_KC = "KC_Filter";

    public PreProcessingFASTQCJob() {
        // Set job info
        jobName = JOB_NAME;
        jobDesc = new WorkflowJobDesc(JOB_ID);
        jobDesc.setDesc("FASTQC: A quality control tool for high throughput sequence data.");
        jobDesc.setDesc("FastQC aims to provide a simple way to do some quality control checks on raw sequence data coming"
                + " from high throughput sequencing pipelines. It provides a modular set of analyses, which you can use to"
                + " give a quick impression of whether your data has any problems of which you should be aware before doing"
                + " any further analysis.");
        jobDesc.setRef("Online docs: <a href=\"http://www.bioinformatics.babraham.ac.uk/projects/fastqc/\">http://www.bioinformatics.babraham.ac.uk/projects/fastqc/</a>");

        // Options
        VariableDesc var = new VariableDesc(INPUT_FILES, VariableDesc.VariableType.FileList, VariableDesc.VariableRole.Input);
        var.isRequired = true;
        var.setVarName("Input File(s)");
        var.addAcceptedFileFormat("FASTQ", false, false);
        var.addAcceptedFileFormat("BAM", false, false);
        var.addAcceptedFileFormat("SAM", false, false);
        var.setHelpMsg("File could be BAM , FASTQ or SAM Formats");
        jobDesc.addVariable(var);

        var = new VariableDesc(OPTION_CONTAMINANTS_FILE, VariableDesc.VariableType.File, VariableDesc.VariableRole.Option);
        var.setVarName("Contaminants file");
        var.setHelpMsg("Contaminants file Optional ");
        var.setCommandParamater("-c");
        jobDesc.addVariable(var);

        //// Filter options
        VariableDesc filterOption = new VariableDesc(FILTER_OPT_Q, VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        filterOption.setVarGroup(GROUP_FILTERS);
        filterOption.setVarName("Min Per base sequence quality Score - Q");
        filterOption.setHelpMsg("Min Per base sequence quality Score that should be in qp% of the positions");
        jobDesc.addVariable(filterOption);

        filterOption = new VariableDesc(FILTER_OPT_QP, VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        filterOption.setVarGroup(GROUP_FILTERS);
        filterOption.setVarName("Percent of Positions with Q quality score - PQ ");
        filterOption.setHelpMsg("Percent of Positions QP that should have min qualty score of Q");

        jobDesc.addVariable(filterOption);

        filterOption = new VariableDesc(FILTER_OPT_SC, VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        filterOption.setVarGroup(GROUP_FILTERS);
        filterOption.setVarName("Max deviation value for Per base sequence content - SC");
        filterOption.setHelpMsg("Per base sequence content for all nucleotides should not deviates around the mean in any position more than SC");
        jobDesc.addVariable(filterOption);

        filterOption = new VariableDesc(FILTER_OPT_GC, VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        filterOption.setVarGroup(GROUP_FILTERS);
        filterOption.setVarName("Max GC content deviation - GC");
        filterOption.setHelpMsg("Per sequence GC content deviation from the theoretical distribution should be max represent GC precent of the total sequences ");
        jobDesc.addVariable(filterOption);

        //// Set output variables
        // Outout folder variable 
        VariableDesc varOutputFolder = WorkflowJob.createJobOutputFolderVar();
        jobDesc.addVariable(varOutputFolder);
        // Output variable. Output file for each input file. 
        VariableDesc varOutputFiles = new VariableDesc(OUTPUT_FILES, VariableDesc.VariableType.FileList, VariableDesc.VariableRole.Output);
        varOutputFiles.setVarName("Output Files");
        varOutputFiles.addAcceptedFileFormat("FASTQ", false, false);
        varOutputFiles.addAcceptedFileFormat("BAM", false, false);
        varOutputFiles.addAcceptedFileFormat("SAM", false, false);
        jobDesc.addVariable(varOutputFiles);
        // Report files
        varOutputFiles = new VariableDesc(OUTPUT_REPORT_FILES, VariableDesc.VariableType.FileList, VariableDesc.VariableRole.Output);
        varOutputFiles.setVarName("Output Reports");
        varOutputFiles.addAcceptedFileFormat("ZIP");
        jobDesc.addVariable(varOutputFiles);

        initJobFromDesc(jobDesc);
        // Builds the output based on formats input 
        addVariableMap(OUTPUT_FILES, getVariable(INPUT_FILES));
    }

    /**
     * Emits two batch passes over INPUT_FILES: a sequential pass that creates folders and records
     * report paths, then a parallel pass that runs FastQC, so each output folder exists before
     * FastQC writes into it.
     */
    @Override
    protected void generateCommand(StringBuilder command) {
        // Option values are taken in their bash-variable form and stored once in cmdPart1, so
        // every parallel call reuses the same command prefix.
        String parsedOptions = getOptionParamatersStrAs$();
        // outputFolder is a plain shell variable, so both batch bodies can build
        // ${outputFolder}/${inputFileBaseName}; for base name s1 the report path is
        // ${outputFolder}/s1/s1_fastqc.zip.
        command.append("outputFolder=\"" + getVariable("JOB_OUTPUT_FOLDER").$() + "\"\n");
        command.append("cmdPart1=\"" + Constants.PIPELINE_FASTQC_PATH + " " + parsedOptions + " \"\n");
        // Perform fastqc for each file 
        command.append(BashHelper.Batcher_noLog((FileListVariable) getVariable(INPUT_FILES),
                "fileDirName=\"${outputFolder}/${inputFileBaseName}\" \n"
                + "[ -d  \"${fileDirName}\" ] || mkdir \"${fileDirName}\" \n"
                + getVariable(OUTPUT_REPORT_FILES).getBashVarName("$_p,$_i") + "=\"${fileDirName}/${inputFileBaseName}_fastqc.zip\" \n",
                true));
        // Run the joobs based on this file 
        command.append(BashHelper.BatcherParallel((FileListVariable) getVariable(INPUT_FILES),
                "fileDirName=\"${outputFolder}/${inputFileBaseName}\" \n"
                + "$cmdPart1 --outdir \"${fileDirName}\" ${_inputFile} "));
    }

    /**
     * Returns bash that scores each FastQC report with fastqcFilter.py and logs every check; a
     * Fail result sets _g_filter_status to Fail, or only to Warning when the job has no parent.
     */
    @Override
    protected String getFilterCheckCommand() {
        String checkLevel = Tracking.TrackCheckLevels.Fail.toString();
        if (getParent() == null) {
            // Starter job .. enable warning only 
            checkLevel = Tracking.TrackCheckLevels.Warning.toString();
        }

        // Build filter options 
        String filterOption = "qcFilterOption=\" \"\n";
        // Each threshold flag is added only when its value is non-empty; with Q 28 and GC 10 set
        // and QP empty, the options come out as -q 28 -gc 10.
        filterOption += "[ -n \"" + getVariable(FILTER_OPT_Q).$() + "\" ] && " + "qcFilterOption=\"${qcFilterOption}  -q " + getVariable(FILTER_OPT_Q).$() + " \" \n";
        filterOption += "[ -n \"" + getVariable(FILTER_OPT_QP).$() + "\" ] && " + "qcFilterOption=\"${qcFilterOption}  -qp " + getVariable(FILTER_OPT_QP).$() + " \" \n";
        filterOption += "[ -n \"" + getVariable(FILTER_OPT_GC).$() + "\" ] && " + "qcFilterOption=\"${qcFilterOption}  -gc " + getVariable(FILTER_OPT_GC).$() + " \" \n";
        filterOption += "echo \"${qcFilterOption}\" \n";

        // Call the filters
        String statusVar = "_g_filter_status";

        // For each input, the report path is rebuilt from the base name, and every % in the filter
        // output is doubled so that printf prints it literally instead of reading it as a format
        // directive.
        String cmdCheck = "";
        cmdCheck += filterOption + "\n";
        // Each value of the filter output is split on "="; a value with no second field is taken
        // as the file name, while one like GC=Fail is logged as a Filter check named GC with
        // result Fail and also sets the status variable to checkLevel; any other result is only
        // logged.
        cmdCheck += BashHelper.forEachValue("_File", getVariable(INPUT_FILES).$("@"),
                "inputFileBaseName=" + BashHelper.getBaseName("_File") + "\n"
                + "filter=$( fastqcFilter.py    \"" + getVariable("JOB_OUTPUT_FOLDER").$() + "/$inputFileBaseName/$inputFileBaseName\"_fastqc.zip   ${qcFilterOption} -v)\n"
                + "filter=${filter//%/%%}\n"
                + "printf \"$filter\\n\"\n"
                + BashHelper.forEachValue("_line", "${filter}",
                        "IFS=\"=\" read -r -a fres <<< \"$_line\"\n"
                        + "[ -z ${fres[1]} ] &&  fileName=${fres[0]}   || { \n"
                        + Tracking.trackLogCheck("${_File}", "${fres[0]}", Tracking.TrackCheckType.Filter, "${fres[1]}", "${fres[1]}")
                        + BashHelper.IF(" \"${fres[1]}\" = \"Fail\" ",
                                BashHelper.assign(statusVar, checkLevel)
                        )
                        + "}\n"
                )
        );
        // The returned text is a script fragment, so the status is decided only when that fragment
        // runs.
        return cmdCheck;
    }

    /**
     * Appends bash that gives OUTPUT_FILES the file format of INPUT_FILES, so the outputs carry
     * the input's format.
     */
    @Override
    protected void generateCommandWrapUp(StringBuilder builder) {
        builder.append(((FileVariable) getVariable(OUTPUT_FILES)).getFileFormatAsBashVar(getVariable(INPUT_FILES)));

    }
}
