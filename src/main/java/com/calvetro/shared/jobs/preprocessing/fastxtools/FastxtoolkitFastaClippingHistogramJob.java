/*
 * Describes a workflow job that runs the FASTX clipping-histogram program once per input FASTA
 * file and writes one PNG per file into the job's output folder. The constructor builds the job
 * description from the help text, the reference link, a required file-list input and the
 * output-folder variable, then initialises the job from it. generateCommand later turns the
 * resolved variables into bash text and appends it to the caller's builder.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.utils.Constants;

public class FastxtoolkitFastaClippingHistogramJob extends WorkflowJob {
    private static final String TITLE = "FASTXTOOLKIT: FASTA Clipping Histogram";
    private static final String HELP = "FASTA Clipping Histogram: "
            + "Create a Linker Clipping Information Histogram";
    private static final String LINK =
            "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/"
            + "commandline.html#fastq_statistics_usage\">"
            + "http://hannonlab.cshl.edu/fastx_toolkit/"
            + "commandline.html#fastq_statistics_usage</a>";
    public static final String JOB_ID = "FASTX_Clipping_Histogram";
    public static final String JOB_NAME = "FASTXTOOLKIT: FASTA Clipping Histogram";
    private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

    public FastxtoolkitFastaClippingHistogramJob() {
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

        VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar();
        this.jobDesc.addVariable(outputfolderVar);

        // Called only after every variable has been added, so the job is set up from the complete
        // description.
        initJobFromDesc(this.jobDesc);
    }

    @Override
    public void generateCommand(StringBuilder command) {
        String progName = Constants.PIPELINE_FASTXTOOLKIT_FASTA_CLIPPING_HISTOGRAM_EXE;

        // The bash declarations for the output folder and the input list are emitted before the cd
        // and the loop below that use them.
        command.append(getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration());
        command.append(getVariable(INPUT_FASTA_FILE).getBashVarDecleration());

        command.append("cd ").append(getVariable("JOB_OUTPUT_FOLDER").$()).append("\n");

        // Create the body
        String forBody = "inptFileBaseName=$(basename $_File | rev | cut -d. -f2- | rev);\n" + progName
                + " $_File  $inptFileBaseName.png";

        // Each pass strips the last extension from the file's base name, so /data/run1.trimmed.fa
        // becomes run1.trimmed and the histogram is written as run1.trimmed.png in the current
        // folder, which is the output folder. A name with no dot is kept whole.
        command.append(BashHelper.forEachValue("_File",
                getVariable(INPUT_FASTA_FILE).$("@"),
                forBody));

    }
}
