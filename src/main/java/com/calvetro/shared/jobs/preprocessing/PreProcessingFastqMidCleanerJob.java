/*
 * Builds the bash that runs FastqMidCleaner.jar once per FASTQ input, sorting its reads by the MID
 * sequences they contain. Unlike the other jobs it overrides getJobCommand itself. It connects
 * data, validates, places the output folder under INPUT_OUTPUT_FOLDER, and writes the variable
 * declarations before the loop that reads them. MID files and adapter strings are matched to
 * inputs by index when several are given; when only one is given, its first entry is shared by
 * every input. No output variable is declared.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.utils.Constants;

public class PreProcessingFastqMidCleanerJob  extends  WorkflowJob {



    public static final String JOB_ID = "FastqMidCleaner";
    public static final String JOB_NAME = "FastqMidCleaner";



    private static final String INPUT_FASTQ_FILE = "INPUT_FASTQ_FILE";
    private static final String INPUT_ADAPTERS = "INPUT_5_ADAPTERS";
    private static final String INPUT_MID_FILE = "INPUT_MID_FILE";



    /**
     * Both extra checks compare a count against the FASTQ files; &= evaluates each one even after
     * an earlier check fails, so all of them run.
     */
    @Override
    public boolean isValid() {
        boolean valid = super.isValid();

        valid &= validateEqualNumberOfFiles(INPUT_FASTQ_FILE, INPUT_MID_FILE,1);
        valid &= validateEqualNumberOfFiles(INPUT_FASTQ_FILE, INPUT_ADAPTERS,1);


        return valid;
    }

    public PreProcessingFastqMidCleanerJob(){

        jobName = "FastqMidCleaner";
        this.jobDesc = new WorkflowJobDesc("FastqMidCleaner");
        this.jobDesc.setDesc(
                "FastqMidCleaner :  Classifies sequences in a fastq depending on the presence of MID sequences in its sequences." +
                        "It generates 3 output files ; one output for sequences than have one MID in forward or reverse mode but not both, one output for sequences that contains any MID in forward and reverse mode and One output for sequences that not contains any MIDs.");


        this.jobDesc.setDesc("FastqMidCleaner splits sequencing reads of a fastq file according to a set of given MIDs");

        // Files and Strings variables here are indexed by a single $_i in getJobCommand, unlike
        // the two-part index of the FileList jobs.
        VariableDesc varFastaQ = new VariableDesc(INPUT_FASTQ_FILE, VariableDesc.VariableType.Files, VariableDesc.VariableRole.Input);
        varFastaQ.isRequired = true;
        varFastaQ.setVarName("FASTQ Files");
        varFastaQ.setCommandParamater("-i");
        varFastaQ.setHelpMsg("Input Fastq Files");

        this.jobDesc.addVariable(varFastaQ);

        VariableDesc varMIDFile = new VariableDesc(INPUT_MID_FILE, VariableDesc.VariableType.Files, VariableDesc.VariableRole.Input);
        varMIDFile.isRequired = true;
        varMIDFile.setVarName("MID Files");
        varMIDFile.setHelpMsg("MID sequences are very short sequences known as multiplex identifiers for marking sequences.");
        varMIDFile.setCommandParamater("-m");

        this.jobDesc.addVariable(varMIDFile);

        VariableDesc varAdapters = new VariableDesc(INPUT_ADAPTERS, VariableDesc.VariableType.Strings, VariableDesc.VariableRole.Input);
        varAdapters.isRequired = true;
        varAdapters.setVarName("Adapters");
        varAdapters.setCommandParamater("-a");

        this.jobDesc.addVariable(varAdapters);

        VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar();
        this.jobDesc.addVariable(outputfolderVar);

        initJobFromDesc(this.jobDesc);
    }


    @Override
    public String getJobCommand() {
        String progName = new StringBuilder("java -jar ").append(Constants.PIPELINE_BASE_PATH).append("FastqMidCleaner.jar ").toString();

        // Data is connected before validation so isValid sees the linked inputs; an invalid job
        // returns null rather than a command, so callers must handle null.
        autoConnentData();
        if (!isValid()) {
            return null;
        }

        // The output folder is named after the job description id and resolved relative to
        // INPUT_OUTPUT_FOLDER.
        String outputFolder = getJobDescID();
        getVariable("JOB_OUTPUT_FOLDER").setRelativeTo(getVariable("INPUT_OUTPUT_FOLDER"));
        setValue("JOB_OUTPUT_FOLDER", outputFolder);

        StringBuilder command = new StringBuilder();
        // Declarations come before the loop so the arrays it indexes exist when it runs.
        command.append(getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration());
        command.append(getVariable(INPUT_FASTQ_FILE).getBashVarDecleration());


        // getOptionParamaters() is followed directly by "-i ", so its result has to be empty or
        // end in whitespace for the arguments to stay apart.
        String forBody = new StringBuilder().append(progName).append(" -o ").append(getVariable("JOB_OUTPUT_FOLDER").$()).append(" ").append(getOptionParamaters()) + "-i " + getVariable(INPUT_FASTQ_FILE).$("$_i");

        // An empty MID value skips both the declaration and the -m argument.
        if (!getValue(INPUT_MID_FILE).isEmpty()) {
            command.append(getVariable(INPUT_MID_FILE).getBashVarDecleration());

            // One MID file per input when several are given, otherwise the single one is shared
            if (JobVariable.numberOfLines(getVariable(INPUT_MID_FILE).getValue()) > 1) {
                // E.g. three MID lines give each run its own line $_i, while a single line gives
                // all three runs entry 0.
                forBody += " -m " + getVariable(INPUT_MID_FILE).$("$_i");
            }else{
                forBody += " -m " + getVariable(INPUT_MID_FILE).$("0");
            }

        }

        // Adapters follow the MID rule: per-index when the value has more than one line, entry 0
        // otherwise, and no -a when empty.
        if (!getValue(INPUT_ADAPTERS).isEmpty()) {
            command.append(getVariable(INPUT_ADAPTERS).getBashVarDecleration());
            if (JobVariable.numberOfLines(getVariable(INPUT_ADAPTERS).getValue()) > 1) {
                forBody += " -a " + getVariable(INPUT_ADAPTERS).$("$_i");
            }else{
                forBody += " -a " + getVariable(INPUT_ADAPTERS).$("0");
            }

        }

        // Runs forBody once per index of the FASTQ array, with _i bound to that index; the newline
        // then ends the command.
        command.append(BashHelper.forEachIndex("_i", getVariable(INPUT_FASTQ_FILE).getBashVarName(), forBody));
        command.append("\n");

        return command.toString();
    }
}
