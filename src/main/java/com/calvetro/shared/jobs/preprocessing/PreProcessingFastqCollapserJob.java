/*
 * Builds the bash that removes duplicate reads from each FASTQ input, or input pair, by running
 * FastqCollapser.jar once per index of the input file list. generateCommand emits two loops over
 * the same index _i. The first sets the OUTPUT_FILES entries to the output folder plus each
 * input's basename and runs the jar. The second moves each <base>_collapsed.<ext> result onto that
 * same basename, so the recorded output paths only exist once both loops have run. Position 1 of
 * each index is optional, which allows single-end input, and generateCommandWrapUp records FASTQ
 * as the output format.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.pipelinestools.workflow.variables.FileVariable;
import com.calvetro.utils.Constants;

public class PreProcessingFastqCollapserJob extends  WorkflowJob{


    public static final String JOB_ID = "FastqCollapser";
    public static final String JOB_NAME = "FastqCollapser";
    /**
     * Id shared by the constructor's VariableDesc and every getVariable lookup below, so the two
     * must stay equal.
     */
    private static final String INPUT_FASTQ_FILE = "INPUT_FILES";
    /**
     * The ids registered here, INPUT_FILES and OUTPUT_FILES plus the folder variable from
     * createJobOutputFolderVar, are the ones generateCommand looks up by string, so renaming one
     * breaks those lookups.
     */
    public PreProcessingFastqCollapserJob(){
        jobName = "FastqCollapser";
        this.jobDesc = new WorkflowJobDesc("FastqCollapser");
        this.jobDesc.setDesc("FastqCollapser is a calvetro script to remove duplicate reads from fastq files (Based on sequences' content)");

        VariableDesc varFastaQ = new VariableDesc(INPUT_FASTQ_FILE, VariableDesc.VariableType.FileList,
                VariableDesc.VariableRole.Input);
        varFastaQ.isRequired = true;
        varFastaQ.setVarName("FASTQ");
        varFastaQ.addAcceptedFileFormat("FASTQ", false, true);

        this.jobDesc.addVariable(varFastaQ);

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
        // The base path is joined with no separator, so Constants.PIPELINE_BASE_PATH must end with
        // one; the trailing space keeps the jar name apart from the next argument.
        String progName = new StringBuilder("java -jar ").append(Constants.PIPELINE_BASE_PATH).append("FastqCollapser.jar ").toString();

        StringBuilder bodyBuilder= new StringBuilder();
        // _inputFiles starts as the -i1 argument for position 0 of index _i and gains -i2 below
        // only when a mate is present.
        bodyBuilder.append(
                new StringBuilder("_inputFiles=\" -i1 ").append(getVariable(INPUT_FASTQ_FILE).$("0,$_i")).append("  \"\n")
                        .toString());
        bodyBuilder.append(new StringBuilder("inptFileExt=`rev <<< \"").append(getVariable(INPUT_FASTQ_FILE).$("0,$_i")).append("\" | cut -d. -f1 | rev`;\n").toString());
        bodyBuilder.append(new StringBuilder("_inputFileName=$(basename ").append(getVariable(INPUT_FASTQ_FILE).$("0,$_i")).append(" );\n").toString());
        // Output 0 of index _i is the input's basename in the job output folder, e.g.
        // /data/s1.R1.fastq gives <folder>/s1.R1.fastq; that file is only created by the rename
        // loop further down.
        bodyBuilder.append(new StringBuilder(getVariable("OUTPUT_FILES").getBashVarName("0,$_i")).append("=\"").append(getVariable("JOB_OUTPUT_FOLDER").$()).append("/${_inputFileName}\"\n").toString());

        // Position 1 is empty for single-end data; the -n test then skips the -i2 argument and
        // leaves output 1 of this index unset.
        bodyBuilder.append(BashHelper.IF(new StringBuilder("-n \"").append(getVariable(INPUT_FASTQ_FILE).$("1,$_i")).append("\"").toString(),

        new StringBuilder("_inputFiles=\"${_inputFiles} -i2 ").append(getVariable(INPUT_FASTQ_FILE).$("1,$_i")).append("\"\n")
                        .append("_inputFileName=$(basename ").append(getVariable(INPUT_FASTQ_FILE).$("1,$_i")).append(" );\n")
                        .append(getVariable("OUTPUT_FILES").getBashVarName("1,$_i")).append("=\"").append(getVariable("JOB_OUTPUT_FOLDER").$()).append("/${_inputFileName}\"\n")
                        .toString()));

        // _inputFiles is left unquoted so the shell splits it into the separate -i1 and -i2
        // arguments.
        bodyBuilder.append(new StringBuilder(progName)
                .append(" -o ")
                .append(getVariable("JOB_OUTPUT_FOLDER").$())
                .append("  ${_inputFiles} \n")
                .toString());



        // First loop: one jar run per index, with _i counting up to the value held in the input
        // list's count variable.
        command.append(BashHelper.forIndex("_i",
                ((FileVariable) getVariable(INPUT_FASTQ_FILE)).getCountAsBashVarName(), "_i++", bodyBuilder.toString()));

        // Rename the "_collapsed" outputs back to the original input file names
        bodyBuilder=new StringBuilder();
        // Takes the text after the last dot: "s1.R1.fastq" reversed is "qtsaf.1R.1s", cut keeps
        // "qtsaf", and reversing again gives "fastq"; a name with no dot yields the whole name.
        bodyBuilder.append(new StringBuilder("_inptFileExt=`rev <<< \"").append(getVariable(INPUT_FASTQ_FILE).$("0,$_i")).append("\" | cut -d. -f1 | rev`;\n").toString());
        // cut -d. -f1 keeps the text before the first dot, so "s1.R1.fastq" becomes "s1"; the
        // move target is the original input basename, "s1.R1.fastq".
        bodyBuilder.append(new StringBuilder("_inputFileBaseName=$(basename ").append(getVariable(INPUT_FASTQ_FILE).$("0,$_i")).append(" | cut -d. -f1);\n").toString());
        // Moves the jar's result, e.g. s1_collapsed.fastq, onto the original basename s1.R1.fastq,
        // the path the first loop stored in OUTPUT_FILES.
        bodyBuilder.append(new StringBuilder("mv ").append(getVariable("JOB_OUTPUT_FOLDER").$()).append("/${_inputFileBaseName}_collapsed.${_inptFileExt}  ").append(getVariable("JOB_OUTPUT_FOLDER").$()).append("/$(basename ").append(getVariable(INPUT_FASTQ_FILE).$("0,$_i")).append(" ) \n").toString());

        // Same rename for the mate at position 1, guarded by the same -n test as the -i2 argument
        // so single-end runs skip it.
        bodyBuilder.append(BashHelper.IF(new StringBuilder("-n \"").append(getVariable(INPUT_FASTQ_FILE).$("1,$_i")).append("\"").toString(),

          new StringBuilder("_inptFileExt=`rev <<< \"").append(getVariable(INPUT_FASTQ_FILE).$("1,$_i")).append("\" | cut -d. -f1 | rev`;\n")
                        .append("_inputFileBaseName=$(basename ").append(getVariable(INPUT_FASTQ_FILE).$("1,$_i")).append(" | cut -d. -f1);\n")
                        .append("mv ").append(getVariable("JOB_OUTPUT_FOLDER").$()).append("/${_inputFileBaseName}_collapsed.${_inptFileExt}  ").append(getVariable("JOB_OUTPUT_FOLDER").$()).append("/$(basename ").append(getVariable(INPUT_FASTQ_FILE).$("1,$_i")).append(" ) \n")
                        .toString()));

        // A separate second loop, so every rename runs only after all jar invocations have
        // finished.
        command.append(BashHelper.forIndex("_i",
                ((FileVariable) getVariable(INPUT_FASTQ_FILE)).getCountAsBashVarName(), "_i++", bodyBuilder.toString()));
    }
    /**
     * Fixes OUTPUT_FILES to FASTQ, then appends the bash form of that format, built with the input
     * list passed in.
     */
    @Override
    protected void generateCommandWrapUp(StringBuilder command) {

        ((FileVariable) getVariable("OUTPUT_FILES")).setFileFormat("FASTQ");
        command.append(((FileVariable) getVariable("OUTPUT_FILES")).getFileFormatAsBashVar(getVariable(INPUT_FASTQ_FILE)));
    }
}
