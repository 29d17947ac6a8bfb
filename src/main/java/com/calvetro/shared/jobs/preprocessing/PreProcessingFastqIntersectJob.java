/*
 * Builds the bash that intersects paired FASTQ inputs. It runs FastqIntersect.jar once per pair
 * through BashHelper.Batcher and keeps only reads whose mates appear in both files. Three checkbox
 * options add -m, -n or -u to the command line through getOptionParamatersStrAs$. Each run's
 * stdout is copied with tee into a per-pair summary file, and pipefail is on around the batch so a
 * failing jar still fails the pipe. After each run the <base>_intersect.fastq results are renamed
 * to <base>.fastq, the paths recorded in OUTPUT_FILES.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.pipelinestools.workflow.variables.FileListVariable;
import com.calvetro.pipelinestools.workflow.variables.FileVariable;
import com.calvetro.utils.Constants;

public class PreProcessingFastqIntersectJob  extends  WorkflowJob {


    public static final String JOB_ID = "FastqIntersect";
    public static final String JOB_NAME = "FastqIntersect";


    private static final String INPUT_FASTQ_FILE = "INPUT_FILES";

    public PreProcessingFastqIntersectJob(){

        jobName = "FastqIntersect";
        this.jobDesc = new WorkflowJobDesc("FastqIntersect");
        this.jobDesc.setDesc("FastqIntersect is a calvetro script that gets two fastq paired end files that have been independently preprocessed and performs an intersection between the reads of both files in order to keep only the mate reads that are present in both files. If both files does not have the same sequence order, it automatically sorts output file #2 following file #1’s order");

        VariableDesc varFastaQ = new VariableDesc(INPUT_FASTQ_FILE, VariableDesc.VariableType.FileList,
                VariableDesc.VariableRole.Input);
        varFastaQ.isRequired = true;
        varFastaQ.setVarName("FASTQ");
        varFastaQ.addAcceptedFileFormat("FASTQ", true, false);

        this.jobDesc.addVariable(varFastaQ);


        // All three options are Checked variables created with the id "auto"; they differ only in
        // display name and in the flag set through setCommandParamater.
        VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOption.setVarName("Output mismatching sequence names");
        varOption.setCommandParamater("-m");
        this.jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOption.setVarName("Export non-matching FASTQ files");
        varOption.setCommandParamater("-n");
        this.jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOption.setVarName("Do not sort output files");
        varOption.setCommandParamater("-u");
        this.jobDesc.addVariable(varOption);

        VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar();

        this.jobDesc.addVariable(outputfolderVar);

        VariableDesc varOutputFiles = new VariableDesc("OUTPUT_FILES", VariableDesc.VariableType.FileList,
                VariableDesc.VariableRole.Output);
        varOutputFiles.setVarName("Output Files");
        varOutputFiles.addAcceptedFileFormat("FASTQ", true, false);
        this.jobDesc.addVariable(varOutputFiles);
        initJobFromDesc(this.jobDesc);
    }

    @Override
    protected void generateCommand(StringBuilder command) {
        // Ends with spaces so the option flags appended next stay separate from the jar name.
        String progName = new StringBuilder("java -jar ").append(Constants.PIPELINE_BASE_PATH).append("FastqIntersect.jar  ").toString();

        // Flags of the checked options, placed directly after the jar name and before -o.
        String parsedOptions = getOptionParamatersStrAs$();
        command.append(
                new StringBuilder("outputFolder=\"").append(getVariable("JOB_OUTPUT_FOLDER").$()).append("\"\n").toString());

        // Creates summary only when it is absent; mkdir has no -p, so the output folder itself
        // must already exist.
        command.append(" [ -d \"${outputFolder}/summary\" ] || mkdir \"${outputFolder}/summary\" \n");


        command.append("# to cause fail of pipe - tee \n");
        // Without pipefail the pipe's status would be tee's, which would hide a failed jar run; it
        // is turned off again after the batch.
        command.append("set -o pipefail \n");
        // _inputFile1, _inputFile2 and their base names are set by the loop Batcher emits, not
        // here. Summary names join both base names, e.g. s1_R1 and s1_R2 give
        // summary/s1_R1_s1_R2_summary.txt. The post-run part points outputs 0 and 1 at
        // <base>.fastq and moves s1_R1_intersect.fastq onto s1_R1.fastq.
        command.append(BashHelper.Batcher(
                (FileListVariable) getVariable(INPUT_FASTQ_FILE),
                "",
                "",
                new StringBuilder().append(progName).append(parsedOptions)
                        .append( " -o  \"${outputFolder}\" -i1 ${_inputFile1}  -i2 ${_inputFile2} -v | tee \"${outputFolder}/summary/${inputFile1BaseName}_${inputFile2BaseName}_summary.txt\"").toString(),
                new StringBuilder()
                        .append(getVariable("OUTPUT_FILES").getBashVarName("0,$_i")).append("=\"${outputFolder}/${inputFile1BaseName}.fastq\" \n")
                        .append(getVariable("OUTPUT_FILES").getBashVarName("1,$_i")).append("=\"${outputFolder}/${inputFile2BaseName}.fastq\" \n")
                        .append(BashHelper.moveWithWarning("${outputFolder}/${inputFile1BaseName}_intersect.fastq" , "${outputFolder}/${inputFile1BaseName}.fastq" ))
                        .append(BashHelper.moveWithWarning("${outputFolder}/${inputFile2BaseName}_intersect.fastq","${outputFolder}/${inputFile2BaseName}.fastq"))
                        .toString()));
        // Restores the shell default so later pipes in the same script keep their usual status.
        command.append("set +o pipefail \n");
    }
    /**
     * Appends OUTPUT_FILES' properties first, then its FASTQ format built with the input list
     * passed in.
     */
    @Override
    protected void generateCommandWrapUp(StringBuilder command) {

        ((FileVariable) getVariable("OUTPUT_FILES")).setFileFormat("FASTQ");
        command.append(getVariable("OUTPUT_FILES").getPropertiesAsBashVar());
        command.append(((FileVariable) getVariable("OUTPUT_FILES")).getFileFormatAsBashVar(getVariable(INPUT_FASTQ_FILE)));
    }
}
