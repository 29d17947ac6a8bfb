/*
 * Describes a workflow job that reformats FASTA files with the FASTX formatter, one program run
 * per input file. The constructor registers a required file-list input, three optional switches
 * and the output-folder variable: -w for line width, -t for tabular output and -e to keep empty
 * sequences. It then initialises the job from that description. generateCommand changes into the
 * output folder and emits a bash loop. The loop body rebuilds each file's name and appends the
 * option text returned by getOptionParamaters.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.utils.Constants;

public class FastxtoolkitFastaFormatterJob extends WorkflowJob {
    private static final String TITLE = "FASTXTOOLKIT: FASTA Formatter";
    private static final String HELP = "FASTA Formatter: "
            + "Format FASTA files";
    private static final String LINK =
            "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/"
            + "commandline.html#fasta_formatter_usage\">"
            + "http://hannonlab.cshl.edu/fastx_toolkit/"
            + "commandline.html#fasta_formatter_usage</a>";
    public static final String JOB_ID = "FASTX_FASTA_Formatter";
    public static final String JOB_NAME = "FASTXTOOLKIT: FASTA Formatter";

    private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

    public FastxtoolkitFastaFormatterJob() {
        this.jobName = JOB_NAME;
        this.jobDesc = new WorkflowJobDesc(JOB_ID);
        this.jobDesc.setDesc(HELP);
        this.jobDesc.setRef(LINK);

        VariableDesc varFasta = new VariableDesc(INPUT_FASTA_FILE,
                VariableDesc.VariableType.Files,
                VariableDesc.VariableRole.Input);
        varFasta.isRequired = true;
        varFasta.setVarName("FASTA");
        this.jobDesc.addVariable(varFasta);

        VariableDesc varOption = new VariableDesc("auto",
                VariableDesc.VariableType.Int,
                VariableDesc.VariableRole.Option);
        varOption.setVarName("Max. sequence line width for output FASTA file");
        // The help text says that 0 leaves sequence lines unwrapped. The integer is given to the
        // program through -w.
        varOption.setCommandParamater("-w");
        varOption.setHelpMsg("max. sequence line width for output FASTA file. When ZERO (the default), "
                + "sequence lines will NOT be wrapped - all nucleotides of each sequences "
                + "will appear on a single line (good for scripting)");
        this.jobDesc.addVariable(varOption);

        // varOption is reused for each further option. Each instance is added to the description
        // before the reference is overwritten, so reassigning it drops none of them.
        varOption = new VariableDesc("auto",
                VariableDesc.VariableType.Checked,
                VariableDesc.VariableRole.Option);
        varOption.setVarName("Output tabulated format (instead of FASTA format)");
        varOption.setCommandParamater("-t");
        varOption.setHelpMsg("Sequence-Identifiers will be on first column, Nucleotides will appear on second column (as single line).");
        this.jobDesc.addVariable(varOption);

        varOption = new VariableDesc("auto",
                VariableDesc.VariableType.Checked,
                VariableDesc.VariableRole.Option);
        varOption.setVarName("Output empty sequences (default is to discard them)");
        varOption.setCommandParamater("-e");
        varOption.setHelpMsg("Empty sequences are ones who have only a sequence identifier, but not actual nucleotides.");
        this.jobDesc.addVariable(varOption);

        VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar();
        this.jobDesc.addVariable(outputfolderVar);

        // Runs last, so the job is initialised with all of the input, option and output-folder
        // variables in place.
        initJobFromDesc(this.jobDesc);
    }

    @Override
    public void generateCommand(StringBuilder command) {
        String progName = Constants.PIPELINE_FASTXTOOLKIT_FASTA_FORMATTER_EXE;

        // The loop body writes its outputs under relative names, so this cd decides where they are
        // written.
        command.append("cd ").append(getVariable("JOB_OUTPUT_FOLDER").$()).append("\n");

        // Create the body
        String forBody = "inptFileBaseName=$(basename $_File | rev | cut -d. -f2- | rev);\n"
                + "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n"
                + progName + " -i $_File  -o $inptFileBaseName.$inptFileExt "
                + getOptionParamaters();

        // For each file the body works out two parts: the base name without its last extension,
        // and the text after the path's last dot. For /in/reads.v2.fasta these are reads.v2 and
        // fasta. The output is therefore reads.v2.fasta inside the output folder, the same file
        // name as the input.
        command.append(BashHelper.forEachValue("_File",
                getVariable(INPUT_FASTA_FILE).$("@"),
                forBody));

    }
}
