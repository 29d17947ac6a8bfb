/*
 * Describes a workflow job that converts FASTA files between the DNA and RNA alphabets with the
 * FASTX nucleotide changer, one run per input file. The constructor registers a required file-list
 * input, a required list option holding the two modes, and the output-folder variable, then
 * initialises the job. generateCommand emits a cd into the output folder, then a bash loop over
 * the input files that runs the program with the selected option text.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.utils.Constants;

public class FastxtoolkitFastaNucleotidesChangerJob extends WorkflowJob {
    private static final String TITLE = "FASTXTOOLKIT: FASTA Nucleotides Changer";
    private static final String HELP = "FASTA Nucleotides Changer: "
            + "Change DNA-to-RNA or RNA-to-DNA in FASTA files";
    private static final String LINK =
            "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/"
            + "commandline.html#fasta_nucleotide_changer_usage\">"
            + "http://hannonlab.cshl.edu/fastx_toolkit/"
            + "commandline.html#fasta_nucleotide_changer_usage</a>";
    public static final String JOB_ID = "FASTX_Nucleotides_Changer";
    public static final String JOB_NAME = "FASTXTOOLKIT: FASTA Nucleotides Changer";

    private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

    public FastxtoolkitFastaNucleotidesChangerJob() {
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
                VariableDesc.VariableType.List,
                VariableDesc.VariableRole.Option);
        // The mode has to be chosen. The command parameter is only a single space; the flags
        // appear in the two listed values, each with its label and description: -r turns T into U
        // and -d turns U into T.
        varOption.isRequired = true;
        varOption.setVarName("Change Mode");
        varOption.setCommandParamater(" ");
        varOption.setPValues("DNA-to-RNA", "-r", "DNA-to-RNA mode - change T's into U's");
        varOption.setPValues("RNA-to-DNA", "-d", "RNA-to-DNA mode - change U's into T's");
        varOption.setHelpMsg("Change Mode");
        this.jobDesc.addVariable(varOption);

        VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar();
        this.jobDesc.addVariable(outputfolderVar);

        // Called after both variables and the output folder have been added, so initialisation
        // sees the full description.
        initJobFromDesc(this.jobDesc);
    }

    @Override
    public void generateCommand(StringBuilder command) {
        String progName = Constants.PIPELINE_FASTXTOOLKIT_FASTA_NUCLEOTIDES_CHANGER_EXE;

        command.append("cd ").append(getVariable("JOB_OUTPUT_FOLDER").$()).append("\n");

        // Create the body
        String forBody = "inptFileBaseName=$(basename $_File | rev | cut -d. -f2- | rev);\n"
                + "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n"
                + progName + " -i $_File  -o $inptFileBaseName.$inptFileExt "
                + getOptionParamaters();

        // The output name reuses the input's base name and last extension, so /in/sample.fa is
        // written again as sample.fa inside the output folder. The text returned by
        // getOptionParamaters follows the -o argument.
        command.append(BashHelper.forEachValue("_File",
                getVariable(INPUT_FASTA_FILE).$("@"),
                forBody));

    }
}
