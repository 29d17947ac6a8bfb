/*
 * Defines a workflow job that clips adapter sequence from FASTA/FASTQ reads with the FASTX
 * clipper. The constructor puts a required multi-file input, eight tool options and the job output
 * folder into a WorkflowJobDesc, and hands it to initJobFromDesc once all are added.
 * generateCommand then writes a bash script that changes into the output folder and runs the
 * clipper once per input. Each output name is derived from the input's base name and extension,
 * and the option parameters are appended after -i and -o.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.utils.Constants;

/**
 * FASTXTOOLKIT: FASTX Clipper
 * 
 * @see http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_clipper_usage
 */
public class FastxtoolkitFastxClipperJob extends WorkflowJob {

    private static final String TITLE = "FASTXTOOLKIT: FASTX Clipper";
    private static final String HELP = "FASTX Clipper: Clip adapter from FASTA/FASTQ files";
    private static final String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_clipper_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_clipper_usage</a>";

    /**
     * Becomes the id of the WorkflowJobDesc created in the constructor.
     */
    public static final String JOB_ID = "FASTX_Clipper";
    public static final String JOB_NAME = TITLE;

    /**
     * Key of the input variable, shared by the declaration and the lookup in generateCommand.
     */
    private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

    public FastxtoolkitFastxClipperJob() {
        super();
        this.jobName = JOB_NAME;
        this.jobDesc = new WorkflowJobDesc(JOB_ID);
        this.jobDesc.setDesc(HELP);
        this.jobDesc.setRef(LINK);

        //==INPUT
        // INPUT_FASTA_FILE
        {
            // Files type, so generateCommand can expand several inputs with $("@") and clip each
            // in turn.
            VariableDesc varFasta = new VariableDesc(INPUT_FASTA_FILE, VariableDesc.VariableType.Files, VariableDesc.VariableRole.Input);
            varFasta.isRequired = true;
            varFasta.setVarName("FASTA/FASTQ");
            jobDesc.addVariable(varFasta);
        }

        //==OPTIONS
        // rename
        {
            VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
            varOption.setVarName("Rename sequence identifiers to numbers");
            varOption.setCommandParamater("-r");
            varOption.setHelpMsg("Rename sequence identifiers to numbers");
            this.jobDesc.addVariable(varOption);
        }

        //-a        
        {
            // String type, since the adapter is a base sequence typed by the user rather than a
            // switch.
            VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
            varOption.setVarName("ADAPTER string.");
            varOption.setCommandParamater("-a");
            varOption.setHelpMsg("ADAPTER string. default is CCTTAAGG (dummy adapter).");
            this.jobDesc.addVariable(varOption);
        }

        //-l
        {
            // Worked rule from the help text: with -l 5 a clipped read of 4 bases is dropped and
            // one of 5 is kept.
            VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
            varOption.setVarName("Discard sequences shorter than N nucleotides.");
            varOption.setCommandParamater("-l");
            varOption.setHelpMsg("discard sequences shorter than N nucleotides. default is 5.");
            this.jobDesc.addVariable(varOption);
        }        //-d
        {
            // With -d 3 the tool keeps the adapter plus the 3 bases that follow it.
            VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
            varOption.setVarName("Keep the adapter and N bases after it");
            varOption.setCommandParamater("-d");
            varOption.setHelpMsg("Keep the adapter and N bases after it.");
            this.jobDesc.addVariable(varOption);
        }        //-c
        {
            VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
            varOption.setVarName("Discard non-clipped sequences.");
            varOption.setCommandParamater("-c");
            varOption.setHelpMsg("Discard non-clipped sequences.");
            this.jobDesc.addVariable(varOption);
        }        //-C
        {
            // -C differs from -c above only by letter case, so the case given to
            // setCommandParamater decides which filter runs.
            VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
            varOption.setVarName("Discard clipped sequences.");
            varOption.setCommandParamater("-C");
            varOption.setHelpMsg("Discard clipped sequences.");
            this.jobDesc.addVariable(varOption);
        }        //-k
        {
            VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
            varOption.setVarName("Report Adapter-Only sequences.");
            varOption.setCommandParamater("-k");
            varOption.setHelpMsg("Report Adapter-Only sequences.");
            this.jobDesc.addVariable(varOption);
        }        //-n        
        {
            VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
            varOption.setVarName("Keep sequences with unknown (N) nucleotides.");
            varOption.setCommandParamater("-n");
            varOption.setHelpMsg("Keep sequences with unknown (N) nucleotides. default is to discard such sequences.");
            this.jobDesc.addVariable(varOption);
        }

        {        	                        
            //==== output folder
        	VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar(); 
            jobDesc.addVariable(outputfolderVar);
        }
        
        initJobFromDesc(jobDesc);
    }

    /**
     * Builds the script into the given builder; the loop body refers to each file as $_File, the
     * name passed to forEachValue.
     */
    @Override
    public void generateCommand(StringBuilder command) {
        // -Q33 tells the tool to read FASTQ quality characters with an ASCII offset of 33.
        String progName = Constants.PIPELINE_FASTXTOOLKIT_FASTX_CLIPPER_EXE
                + " -Q33 ";
        // The cd comes first so the relative -o name below is written inside the output folder.
        command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");
        // Output keeps the input base name before the last dot and the extension after it, so
        // sample.R1.fastq and sample.R2.fastq write their own files.
        String forBody = "inptFileBaseName=$(basename $_File | rev | cut -d. -f2- | rev);\n"
                + "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n"
                + progName + " -i $_File  -o $inptFileBaseName.$inptFileExt " + this.getOptionParamaters();
        // Trace for /data/s.R1.fastq: basename gives s.R1.fastq, and rev plus cut -f2- drop the
        // last field to leave s.R1. The extension step gives fastq, so the clipper writes
        // s.R1.fastq in the output folder. A name with no dot passes through cut whole.
        command.append(
                BashHelper.forEachValue("_File", getVariable(INPUT_FASTA_FILE).$("@"), forBody)
        );
    }
}
