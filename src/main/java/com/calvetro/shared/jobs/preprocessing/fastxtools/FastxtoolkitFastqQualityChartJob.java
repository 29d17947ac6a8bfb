/*
 * Describes a workflow job that draws a quality box-plot chart from each input file. According to
 * the help text, each input must be a stats file made by the FASTQ/A quality stats tool. The
 * constructor registers the required file-list input, an optional free-text title passed with -t,
 * and the output-folder variable, then initialises the job from them. generateCommand changes into
 * the output folder and loops over the input files, running the chart program once per file.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.utils.Constants;

public class FastxtoolkitFastqQualityChartJob extends WorkflowJob {
    private static final String TITLE = "FASTXTOOLKIT: FASTQ Quality Chart";
    private static final String HELP = "FASTQ Quality Chart: "
            + "Solexa-Quality BoxPlot plotter";
    private static final String LINK =
            "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/"
            + "commandline.html#fastq_quality_boxplot_usage\">"
            + "http://hannonlab.cshl.edu/fastx_toolkit/"
            + "commandline.html#fastq_quality_boxplot_usage</a>";

    public static final String JOB_ID = "FASTX_Quality_Chart";
    public static final String JOB_NAME = "FASTXTOOLKIT: FASTQ Quality Chart";
    private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

    public FastxtoolkitFastqQualityChartJob() {
        this.jobName = JOB_NAME;
        this.jobDesc = new WorkflowJobDesc(JOB_ID);
        this.jobDesc.setDesc(HELP);
        this.jobDesc.setRef(LINK);

        VariableDesc varFasta = new VariableDesc(INPUT_FASTA_FILE,
                VariableDesc.VariableType.Files,
                VariableDesc.VariableRole.Input);
        varFasta.isRequired = true;
        varFasta.setVarName("Stats Files");
        varFasta.setHelpMsg("FASTQ Quality Chart requires stats files generated "
                + "with FASTQ/A Quality Stats tool");
        this.jobDesc.addVariable(varFasta);

        VariableDesc varOption = new VariableDesc("auto",
                VariableDesc.VariableType.String,
                VariableDesc.VariableRole.Option);
        varOption.setVarName("Title will be plotted on the graph.");
        varOption.setCommandParamater("-t");
        varOption.setHelpMsg("Title (usually the solexa file name) - will be plotted on the graph.");
        // The title is the only option of this job, so it is the only text getOptionParamaters can
        // add to each run.
        this.jobDesc.addVariable(varOption);

        VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar();
        this.jobDesc.addVariable(outputfolderVar);

        initJobFromDesc(this.jobDesc);
    }

    @Override
    public void generateCommand(StringBuilder command) {
        String progName = Constants.PIPELINE_FASTXTOOLKIT_FASTQ_QUALITY_CHART_EXE;

        // Chart files are named relative to the current directory, so this cd has to come before
        // the loop.
        command.append("cd ").append(getVariable("JOB_OUTPUT_FOLDER").$()).append("\n");

        // Create the body
        String forBody = "inptFileBaseName=$(basename $_File | rev | cut -d. -f2- | rev);\n"
                + "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n"
                + progName + " -i $_File  -o $inptFileBaseName.png "
                + getOptionParamaters();

        // Each chart is written as the input's base name plus .png. For example,
        // /stats/lane1.qstats.txt gives lane1.qstats.png in the output folder, because only the
        // last extension is dropped.
        command.append(BashHelper.forEachValue("_File",
                getVariable(INPUT_FASTA_FILE).$("@"),
                forBody));

    }
}
