/*
 * Describes a job that runs FastqCsvTrimmer.jar once over a FASTQ folder and a folder of CSV
 * tables, which the job description says supply the start and end positions for trimming. The
 * constructor declares the two input folders, a separator choice, a divide flag and several column
 * and cutoff options, each bound to a command flag. getJobCommand joins all of them into a single
 * java -jar call through getOptionParamaters(). The job output folder is placed under
 * INPUT_OUTPUT_FOLDER and passed with -output. No per-file loop and no output file list is
 * generated.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.utils.Constants;

public class PreProcessingFastqCSVTrimerJob extends WorkflowJob {

    public final static String JOB_ID = "FastqCsvTrimmer";
    public final static String JOB_NAME = "FastqCSVTrimer";
// Options
    private static final String INPUT_FASTQ_FILE = "INPUT_FASTQ_FILE";
    private static final String INPUT_CSV_FOLDER = "INPUT_CSV_FOLDER";
    private static final String INPUT_CREATE_DIVIDED_OUTPUTS = "INPUT_CREATE_DIVIDED_OUTPUTS";
    private static final String OPTION_SEPARATOR = "OPTION_SEPARATOR";

    public PreProcessingFastqCSVTrimerJob() {
        jobName = JOB_NAME;
        jobDesc = new WorkflowJobDesc(JOB_ID);
        jobDesc.setDesc("FastqCsvTrimmer  : Trimming of Fastq files using blat output table. It "
                + "Parse in batch mode a FASTQ and a CSV folder to get trimmed FASTQs"
                + "based on it correspondig CSV start and end positions.");

        // Both inputs are folders, not file lists, so each supplies one path bound to its flag,
        // -fastq and -csv.
        VariableDesc varFastaQ = new VariableDesc(INPUT_FASTQ_FILE, VariableDesc.VariableType.Folder, VariableDesc.VariableRole.Input);
        varFastaQ.isRequired = true;
        varFastaQ.setVarName("Input FASTQ folder");
        varFastaQ.setCommandParamater("-fastq");
        jobDesc.addVariable(varFastaQ);

        varFastaQ = new VariableDesc(INPUT_CSV_FOLDER, VariableDesc.VariableType.Folder, VariableDesc.VariableRole.Input);
        varFastaQ.isRequired = true;
        varFastaQ.setVarName("Input CSV folder");
        varFastaQ.setCommandParamater("-csv");
        jobDesc.addVariable(varFastaQ);

        // The separator is declared with the Input role; getOptionParamaters() passes it on by its
        // command parameter, with the chosen name as its value.
        VariableDesc varSeparator = new VariableDesc(OPTION_SEPARATOR, VariableDesc.VariableType.List, VariableDesc.VariableRole.Input);
        // Four separator names are offered; the help text names TAB as the default.
        varSeparator.setPValues("TAB");
        varSeparator.setPValues("SPACE");
        varSeparator.setPValues("SEMICOLON");
        varSeparator.setPValues("COLON");
        varSeparator.setVarName("CSV Separator");
        varSeparator.setHelpMsg("CSV separator: TAB, SPACE, SEMICOLON, COLON. Default TAB.");
        varSeparator.setCommandParamater("-separator ");
        jobDesc.addVariable(varSeparator);

        // A Checked variable bound to -divide; like the separator, it is declared with the Input
        // role.
        VariableDesc varDivided= new VariableDesc(INPUT_CREATE_DIVIDED_OUTPUTS, VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Input);
        varDivided.setVarName("Create divided outputs for matching and non-matching sequences.");
        varDivided.setHelpMsg("Create divided outputs for matching and non-matching sequences.");
        varDivided.setCommandParamater("-divide ");
        jobDesc.addVariable(varDivided);
        
        // All of the following option variables share the id "auto" and differ only in their names
        // and command flags.
        VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOption.setVarName("CSV match column");
        varOption.setHelpMsg("CSV match column. Default 1");
        varOption.setCommandParamater("-match ");
        jobDesc.addVariable(varOption);

        // The help texts give the column defaults: match 1, start 12, end 13 and name 10.
        varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOption.setVarName("CSV start column index.");
        varOption.setHelpMsg("CSV start column index. Default 12.");
        varOption.setCommandParamater("-start ");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOption.setVarName("CSV end column index");
        varOption.setHelpMsg("CSV end column index. Default 13");
        varOption.setCommandParamater("-end ");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOption.setVarName("CSV name column index");
        varOption.setHelpMsg("CSV name column index. Default 10");
        varOption.setCommandParamater("-name ");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOption.setVarName("CSV file extension.");
        varOption.setHelpMsg("CSV file extension. Default 'psl'");
        varOption.setCommandParamater("-extension ");
        jobDesc.addVariable(varOption);
        
        // The maximum and minimum match cutoffs are optional integers, bound to -max_match and
        // -min_match.
        varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOption.setVarName("Maximum match cutoff value");
        varOption.setHelpMsg("Maximum match cutoff value. Optional");
        varOption.setCommandParamater("-max_match ");
        jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
        varOption.setVarName("Minimum match cutoff value");
        varOption.setHelpMsg("Minimum match cutoff value. Optional");
        varOption.setCommandParamater("-min_match ");
        jobDesc.addVariable(varOption);
        
        // -notrim is a Checked option, with no value to enter beyond being set.
        varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
        varOption.setVarName("Do not trim sequences.");
        varOption.setHelpMsg("Do not trim sequences. Optional");
        varOption.setCommandParamater("-notrim ");
        jobDesc.addVariable(varOption);
        
        
        VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar();
        jobDesc.addVariable(outputfolderVar);
        initJobFromDesc(jobDesc);
    }

    /**
     * Returns one command line running the trimmer jar, or null when the job fails validation
     * after auto-connecting its data.
     */
    @Override
    public String getJobCommand() {
        // The jar path is PIPELINE_BASE_PATH with the file name appended directly, so that
        // constant has to end with a path separator.
        String progName = "java -jar " + Constants.PIPELINE_BASE_PATH + "FastqCsvTrimmer.jar ";


        // auto connect data)
        autoConnentData();
        // then validate
        if (!isValid()) {
            return null;
        }
        // update group based output folder
        String outputFolder = getJobDescID();
        // The folder is made relative to INPUT_OUTPUT_FOLDER before the job description ID is
        // stored as its value.
        getVariable("JOB_OUTPUT_FOLDER").setRelativeTo(getVariable("INPUT_OUTPUT_FOLDER"));
        setValue("JOB_OUTPUT_FOLDER", outputFolder);

        // Generate command 
        StringBuilder command = new StringBuilder();
        // Create output folder and collect output files 
        command.append(getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration());

            // A single invocation covers all the data: -output names the job folder, followed by
            // every flag and value that getOptionParamaters() assembles from the variables
            // declared in the constructor.
            command.append(progName + " -output " + getVariable("JOB_OUTPUT_FOLDER").$()+ " "+getOptionParamaters()+" ");


        return command.toString();
    }
}
