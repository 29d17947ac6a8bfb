/*
 * Builds the bash script that runs canu on each input PacBio FASTQ file in three stages (correct,
 * trim, assemble), all inside the job output folder. Each stage writes under a prefix taken from
 * the input file name. The trim and assemble stages read the previous stage's output through paths
 * relative to that folder, so the cd before the loop must come first. After the loop, an indexed
 * pass fills OUTPUT_FILES with the trimmed-reads FASTQ path for each input. generateCommand and
 * getJobCommand emit the same script body; getJobCommand also connects data, validates, places the
 * output folder and declares the bash variables it uses.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.pipelinestools.workflow.variables.FileVariable;

public class PreProcessingCorrectTrimPacbioReadsJob extends WorkflowJob {

    public final static String JOB_ID = "correct_trim_pacbio";
    public final static String JOB_NAME = "Correct and Trim Pacbio";
    // Options
    private static final String INPUT_FASTQ_FILE = "INPUT_FILES";

    public PreProcessingCorrectTrimPacbioReadsJob() {
        jobName = JOB_NAME;
        jobDesc = new WorkflowJobDesc(JOB_ID);
        jobDesc.setDesc("Correct and Trim Pacbio Reads");

        // The only required input is a FASTQ file list; every value in it gets its own correct,
        // trim and assemble sequence in the loop of the generated script.
        VariableDesc varFastaQ = new VariableDesc(INPUT_FASTQ_FILE, VariableDesc.VariableType.FileList, VariableDesc.VariableRole.Input);
        varFastaQ.isRequired = true;
        varFastaQ.setVarName("FASTQ Files");
        varFastaQ.addAcceptedFileFormat("FASTQ", false, true);
        jobDesc.addVariable(varFastaQ);
        // Genome size is a required string option passed to all three canu stages through
        // getOptionParamaters(); the "=" separator joins flag and value into one token, so a value
        // of 5m is meant to appear as -genomeSize=5m.
        VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
        varOption.isRequired = true;
        varOption.setVarName("Genome Size");
        varOption.setHelpMsg("Genome Size in the format <number>[g|m|k] ");
        varOption.setCommandParamater("-genomeSize");
        varOption.setCommandParamaterSep("=");
        jobDesc.addVariable(varOption);
        //// Set output variables
        // Outout folder variable 
        VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar();
        jobDesc.addVariable(outputfolderVar);

        // Output variable. Output file for each input file. 
        VariableDesc varOutputFiles = new VariableDesc("OUTPUT_FILES", VariableDesc.VariableType.FileList, VariableDesc.VariableRole.Output);
        varOutputFiles.setVarName("Output Files");
        varOutputFiles.addAcceptedFileFormat("FASTQ", true, false);
        jobDesc.addVariable(varOutputFiles);

        initJobFromDesc(jobDesc);
    }

    @Override
    protected void generateCommand(StringBuilder command) {
        String progName = "canu";

        // Moce to JOB_OUTPUT folder. this assume that we are in workdir
        command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");
        // The file name without its last extension is used as the canu prefix, so
        // "sample.subreads.fastq" and "sample.other.fastq" write to different canu prefixes.
        String forBody = "inputBaseName=$(basename $_File | rev | cut -d. -f2- | rev);\n";
        // Step 1 : Correct 
        forBody += progName + " -correct " + getOptionParamaters() + " -d " + getVariable("JOB_OUTPUT_FOLDER").$() + " -p $inputBaseName  -pacbio-raw $_File \n";
        // Step 2 : Trim 
        forBody += progName + " -trim " + getOptionParamaters() + " -d " + getVariable("JOB_OUTPUT_FOLDER").$() + " -p $inputBaseName  -pacbio-corrected  correction/$inputBaseName.correctedReads.fastq \n";
        // Step 3 : Assemble 
        forBody += progName + " -assemble " + getOptionParamaters() + " -d " + getVariable("JOB_OUTPUT_FOLDER").$() + " -p $inputBaseName  -pacbio-corrected trimming/$inputBaseName.trimmedReads.fastq \n ";
        // Each INPUT_FILES value is bound to _File in turn, and the three canu calls of one
        // iteration run one after another because trim reads
        // correction/<prefix>.correctedReads.fastq and assemble reads
        // trimming/<prefix>.trimmedReads.fastq.
        command.append(BashHelper.forEachValue("_File", getVariable("INPUT_FILES").$("@"), forBody));
        // configure output files
        forBody = "inputFileBaseName=$(basename " + getVariable("INPUT_FILES").$("0,$_i") + " | rev | cut -d. -f2- | rev);\n";
        // The output path mirrors the trim stage's file name: input /data/s1.fastq gives prefix
        // s1, and slot 0,$_i of OUTPUT_FILES becomes
        // <JOB_OUTPUT_FOLDER>/trimming/s1.trimmedReads.fastq; a name without any dot is kept
        // whole, because cut prints lines that lack the delimiter unchanged.
        forBody += getVariable("OUTPUT_FILES").getBashVarName("0,$_i") + "=" + getVariable("JOB_OUTPUT_FOLDER").$() + "/trimming/${inputFileBaseName}.trimmedReads.fastq ";
        // The second slot is set only when INPUT_FILES has a non-empty value at 1,$_i, so an entry
        // holding a single file leaves OUTPUT_FILES at 1,$_i unassigned.
        forBody += BashHelper.IF("-n \"" + getVariable("INPUT_FILES").$("1,$_i") + "\"",
                "inputFileBaseName=$(basename " + getVariable("INPUT_FILES").$("1,$_i") + " | rev | cut -d. -f2- | rev);\n"
                + getVariable("OUTPUT_FILES").getBashVarName("1,$_i") + "=" + getVariable("JOB_OUTPUT_FOLDER").$() + "/trimming/${inputFileBaseName}.trimmedReads.fastq "
        );
        // The loop index _i is stepped with _i++ and bounded by the bash count variable of
        // INPUT_FILES, so the output assignment runs once per counted input entry.
        command.append(BashHelper.forIndex("_i", ((FileVariable) getVariable("INPUT_FILES")).getCountAsBashVarName(), "_i++", forBody));

        // Returns the shell to $HOME so that commands appended after this job do not run from
        // inside the job output folder.
        command.append("cd $HOME \n");
    }

    /**
     * Builds the whole script for the job, or returns null when validation fails after
     * auto-connecting inputs; it first declares JOB_OUTPUT_FOLDER, INPUT_FILES and OUTPUT_FILES as
     * bash variables.
     */
    @Override
    public String getJobCommand() {
        String progName = "canu";

        // auto connect data)
        autoConnentData();
        // then validate
        if (!isValid()) {
            // A null return means no script was built, and callers have to handle it.
            return null;
        }
        // update group based output folder
        String outputFolder = getJobDescID();
        // The folder is made relative to INPUT_OUTPUT_FOLDER before its value is set, so the job
        // description ID stored next is read relative to that folder.
        getVariable("JOB_OUTPUT_FOLDER").setRelativeTo(getVariable("INPUT_OUTPUT_FOLDER"));
        setValue("JOB_OUTPUT_FOLDER", outputFolder);

        // Generate command 
        StringBuilder command = new StringBuilder();
        // Create output folder and collect output files 
        command.append(getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration());

        // The input and output lists are declared here because both loops below refer to them by
        // their bash names.
        command.append(getVariable("INPUT_FILES").getBashVarDecleration());
        command.append(getVariable("OUTPUT_FILES").getBashVarDecleration());

        // Moce to JOB_OUTPUT folder. this assume that we are in workdir
        command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");
        // Same prefix rule as in generateCommand: /data/s1.subreads.fastq yields s1.subreads for
        // all three canu stages.
        String forBody = "inputBaseName=$(basename $_File | rev | cut -d. -f2- | rev);\n";
        // Step 1 : Correct 
        forBody += progName + " -correct " + getOptionParamaters() + " -d " + getVariable("JOB_OUTPUT_FOLDER").$() + " -p $inputBaseName  -pacbio-raw $_File \n";
        // Step 2 : Trim 
        forBody += progName + " -trim " + getOptionParamaters() + " -d " + getVariable("JOB_OUTPUT_FOLDER").$() + " -p $inputBaseName  -pacbio-corrected  correction/$inputBaseName.correctedReads.fastq \n";
        // Step 3 : Assemble 
        forBody += progName + " -assemble " + getOptionParamaters() + " -d " + getVariable("JOB_OUTPUT_FOLDER").$() + " -p $inputBaseName  -pacbio-corrected trimming/$inputBaseName.trimmedReads.fastq \n ";
        command.append(BashHelper.forEachValue("_File", getVariable("INPUT_FILES").$("@"), forBody));
        // configure output files
        forBody = "inputFileBaseName=$(basename " + getVariable("INPUT_FILES").$("0,$_i") + " | rev | cut -d. -f2- | rev);\n";
        forBody += getVariable("OUTPUT_FILES").getBashVarName("0,$_i") + "=" + getVariable("JOB_OUTPUT_FOLDER").$() + "/trimming/${inputFileBaseName}.trimmedReads.fastq ";
        forBody += BashHelper.IF("-n \"" + getVariable("INPUT_FILES").$("1,$_i") + "\"",
                "inputFileBaseName=$(basename " + getVariable("INPUT_FILES").$("1,$_i") + " | rev | cut -d. -f2- | rev);\n"
                + getVariable("OUTPUT_FILES").getBashVarName("1,$_i") + "=" + getVariable("JOB_OUTPUT_FOLDER").$() + "/trimming/${inputFileBaseName}.trimmedReads.fastq "
        );
        // Same indexed pass as in generateCommand, pointing OUTPUT_FILES at the trimming folder of
        // each input.
        command.append(BashHelper.forIndex("_i", ((FileVariable) getVariable("INPUT_FILES")).getCountAsBashVarName(), "_i++", forBody));
        command.append("cd $HOME \n");

        // Ends the script with a newline.
        command.append("\n");
        return command.toString();
    }
}
