/*
 * Describes a workflow job that filters FASTQ reads by quality with the FASTX quality filter, one
 * run per input file. The constructor registers a required file-list input, two optional integers
 * and the output-folder variable, then initialises the job. The integers are the minimum quality
 * (-q) and the minimum percent of bases that must reach it (-p). generateCommand changes into the
 * output folder and loops over the inputs, writing each filtered file there under its original
 * name.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.utils.Constants;

public class FastxtoolkitFastqQualityFilterJob extends WorkflowJob {
    private static final String TITLE = "FASTXTOOLKIT: FASTQ Quality Filter";
    private static final String HELP = "FASTQ Quality Filter: "
            + "Filter FASTQ files";
    private static final String LINK =
            "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/"
            + "commandline.html#fastq_quality_filter_usage\">"
            + "http://hannonlab.cshl.edu/fastx_toolkit/"
            + "commandline.html#fastq_quality_filter_usage</a>";
    public static final String JOB_ID = "FASTX_Quality_Filter";
    public static final String JOB_NAME = "FASTXTOOLKIT: FASTQ Quality Filter";
    private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

    public FastxtoolkitFastqQualityFilterJob() {
        this.jobName = JOB_NAME;
        this.jobDesc = new WorkflowJobDesc(JOB_ID);
        this.jobDesc.setDesc(HELP);
        this.jobDesc.setRef(LINK);

        VariableDesc varFasta = new VariableDesc(INPUT_FASTA_FILE,
                VariableDesc.VariableType.Files,
                VariableDesc.VariableRole.Input);
        varFasta.isRequired = true;
        varFasta.setVarName("FASTQ");
        this.jobDesc.addVariable(varFasta);

        VariableDesc varOption = new VariableDesc("auto",
                VariableDesc.VariableType.Int,
                VariableDesc.VariableRole.Option);
        varOption.setVarName("Minimum quality score");
        varOption.setCommandParamater("-q");
        varOption.setHelpMsg("Minimum quality score to keep");
        this.jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto",
                VariableDesc.VariableType.Int,
                VariableDesc.VariableRole.Option);
        varOption.setVarName("Minimum percent of bases that must have the Minimum quality score");
        // Works together with -q. As the help text describes it, with -q 20 -p 80 a read is kept
        // only when at least 80 percent of its bases score 20 or more.
        varOption.setCommandParamater("-p");
        varOption.setHelpMsg("Minimum percent of bases that must have [-q] quality");
        this.jobDesc.addVariable(varOption);

        VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar();
        this.jobDesc.addVariable(outputfolderVar);

        initJobFromDesc(this.jobDesc);
    }

    @Override
    public void generateCommand(StringBuilder command) {
        // -Q33 is fixed on the program name, so every run reads quality scores with an ASCII
        // offset of 33 and no option can change it.
        String progName = Constants.PIPELINE_FASTXTOOLKIT_FASTQ_QUALITY_FILTER_EXE + " -Q33 ";

        command.append("cd ").append(getVariable("JOB_OUTPUT_FOLDER").$()).append("\n");

        // Create the body
        String forBody = "inptFileBaseName=$(basename $_File | rev | cut -d. -f2- | rev);\n"
                + "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n"
                + progName + " -i $_File  -o $inptFileBaseName.$inptFileExt "
                + getOptionParamaters();
        // The output keeps the input's base name and last extension, so /raw/s1.fastq becomes
        // s1.fastq in the output folder. The option text follows.
        command.append(BashHelper.forEachValue("_File",
                getVariable(INPUT_FASTA_FILE).$("@"),
                forBody));
    }
}
