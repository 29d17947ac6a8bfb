/*
 * Describes a workflow job that converts FASTQ files to FASTA with the FASTX converter, one run
 * per input file. The constructor registers a required FASTQ file-list input, two optional
 * switches and the output-folder variable, then initialises the job. The switches are -r, which
 * renames identifiers to numbers, and -n, which keeps reads with N bases. generateCommand appends
 * a cd into the output folder and a bash loop to the caller's builder. getJobCommand_notNeeded
 * builds a whole command string by itself, including variable declarations and a final return to
 * $HOME.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.utils.Constants;

public class FastxtoolkitFastqToFastaJob extends WorkflowJob {
    private static final String TITLE = "FASTXTOOLKIT: FASTQ to FASTA";
    private static final String HELP = "FASTQ to FASTA : "
            + "convert fastq files into fasta";
    private static final String LINK =
            "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/"
            + "commandline.html#fastq_to_fasta_usage\">"
            + "http://hannonlab.cshl.edu/fastx_toolkit/"
            + "commandline.html#fastq_to_fasta_usage</a>";
    public static final String JOB_ID = "FASTQ_to_FASTA";
    public static final String JOB_NAME = "FASTXTOOLKIT: FASTQ to FASTA";
    private static final String INPUT_FASTQ_FILE = "INPUT_FASTQ_FILE";

    public FastxtoolkitFastqToFastaJob() {
        this.jobName = JOB_NAME;
        this.jobDesc = new WorkflowJobDesc(JOB_ID);
        this.jobDesc.setDesc(HELP);
        this.jobDesc.setRef(LINK);

        VariableDesc varFastaQ = new VariableDesc(INPUT_FASTQ_FILE,
                VariableDesc.VariableType.Files,
                VariableDesc.VariableRole.Input);
        varFastaQ.isRequired = true;
        varFastaQ.setVarName("FASTQ");
        this.jobDesc.addVariable(varFastaQ);

        VariableDesc varOption = new VariableDesc("auto",
                VariableDesc.VariableType.Checked,
                VariableDesc.VariableRole.Option);
        varOption.setVarName("Rename sequence identifiers to numbers");
        varOption.setCommandParamater("-r");
        varOption.setHelpMsg("Rename sequence identifiers to numbers");
        this.jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto",
                VariableDesc.VariableType.Checked,
                VariableDesc.VariableRole.Option);
        varOption.setVarName("keep sequences with unknown (N) nucleotides");
        varOption.setCommandParamater("-n");
        varOption.setHelpMsg("keep sequences with unknown (N) nucleotides. "
                + "Default is to discard such sequences");
        this.jobDesc.addVariable(varOption);

        VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar();
        this.jobDesc.addVariable(outputfolderVar);

        initJobFromDesc(this.jobDesc);
    }

    /**
     * Connects the data first and returns null if the job is not valid. Otherwise it names the
     * output folder after the job description id, relative to the INPUT_OUTPUT_FOLDER variable,
     * and builds the whole script in a new builder.
     */
    public String getJobCommand_notNeeded() {
        String progName = Constants.PIPELINE_FASTXTOOLKIT_FASTQ_TO_FASTA_EXE + " -Q33 ";

        autoConnentData();
        if (!isValid()) {
            return null;
        }

        String outputFolder = getJobDescID();
        // The relative base is set before the value, so the folder named by the id is resolved
        // under the input/output folder.
        getVariable("JOB_OUTPUT_FOLDER").setRelativeTo(getVariable("INPUT_OUTPUT_FOLDER"));
        setValue("JOB_OUTPUT_FOLDER", outputFolder);

        StringBuilder command = new StringBuilder();
        // The declarations are emitted before the cd and the loop that use these variables.
        command.append(getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration());
        command.append(getVariable(INPUT_FASTQ_FILE).getBashVarDecleration());

        command.append("cd ").append(getVariable("JOB_OUTPUT_FOLDER").$()).append("\n");

        // Create the body
        String forBody = "inptFileBaseName=$(basename $_File | rev | cut -d. -f2- | rev);\n"
                + "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n"
                + progName + " -i $_File  -o $inptFileBaseName.fasta "
                + getOptionParamaters();
        command.append(BashHelper.forEachValue("_File",
                getVariable(INPUT_FASTQ_FILE).$("@"),
                forBody));

        // Return to the home directory
        command.append("cd $HOME \n");

        command.append("\n");
        return command.toString();
    }

    @Override
    public void generateCommand(StringBuilder command) {
        // As in getJobCommand_notNeeded, -Q33 is fixed on the program name, so quality scores are
        // always read with an offset of 33.
        String progName = Constants.PIPELINE_FASTXTOOLKIT_FASTQ_TO_FASTA_EXE + " -Q33 ";

        command.append("cd ").append(getVariable("JOB_OUTPUT_FOLDER").$()).append("\n");

        // Create the body
        String forBody = "inptFileBaseName=$(basename $_File | rev | cut -d. -f2- | rev);\n"
                + "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n"
                + progName + " -i $_File  -o $inptFileBaseName.fasta "
                + getOptionParamaters();
        // Each output is the input's base name with .fasta added. For example, /raw/s1.fastq gives
        // s1.fasta and /raw/s1.trim.fq gives s1.trim.fasta, both written to the output folder.
        command.append(BashHelper.forEachValue("_File",
                getVariable(INPUT_FASTQ_FILE).$("@"),
                forBody));

    }
}
