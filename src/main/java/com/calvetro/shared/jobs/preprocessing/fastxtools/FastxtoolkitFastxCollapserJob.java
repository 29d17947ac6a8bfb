/*
 * Defines a workflow job that runs the FASTX collapser over one or more FASTA/FASTQ files. The
 * constructor registers a required multi-file input and the job output folder, then calls
 * initJobFromDesc. generateCommand writes a bash loop that runs the collapser once per input
 * inside the output folder.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.utils.Constants;

/**
 * FASTXTOOLKIT: FASTX Collapser
 * @see http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_collapser_usage
 *
 */
public class FastxtoolkitFastxCollapserJob extends WorkflowJob {
	
	private static final String TITLE = "FASTXTOOLKIT: FASTX Collapser";
	private static final String HELP = "FASTX Collapser: Collapse FASTA/FASTQ files";
	private static final String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_collapser_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_collapser_usage</a>";		
			
	public static final String JOB_ID = "FASTX_Collapser";
	public static final String JOB_NAME = TITLE;
	
	/**
	 * Key shared by the input declaration and the lookup in generateCommand.
	 */
	private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

	public FastxtoolkitFastxCollapserJob() {
        super();
		this.jobName = JOB_NAME;
		this.jobDesc = new WorkflowJobDesc(JOB_ID);
        this.jobDesc.setDesc(HELP);
        this.jobDesc.setRef(LINK);

		//==INPUT
		// INPUT_FASTA_FILE
        {            
            VariableDesc varFasta = new VariableDesc(INPUT_FASTA_FILE, VariableDesc.VariableType.Files, VariableDesc.VariableRole.Input);
            varFasta.isRequired = true;
            varFasta.setVarName("FASTA/FASTQ");
            jobDesc.addVariable(varFasta);
        }
		
        {
		// output folder
        	VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar(); 
            jobDesc.addVariable(outputfolderVar);
        }
		
		initJobFromDesc(jobDesc);
	}
	
	@Override
	public void generateCommand(StringBuilder command) {				
		// -Q33 tells the tool to read FASTQ quality characters with an ASCII offset of 33.
		String progName = Constants.PIPELINE_FASTXTOOLKIT_FASTX_COLLAPSER_EXE
				+ " -Q33 ";
		
		// The cd comes first so each relative -o name lands in the output folder.
		command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");
		// Output uses the input base name without its last extension plus that extension, so x.a.fq
		// becomes x.a.fq in the output folder.
		String forBody = "inptFileBaseName=$(basename $_File | rev | cut -d. -f2- | rev);\n" 
		+ "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n"
		+ progName + " -i $_File  -o $inptFileBaseName.$inptFileExt " + this.getOptionParamaters();
		// The base name is cut from basename $_File but the extension from the full path in
		// $_File; both split at the last dot, so /d/x.a.fq gives x.a and fq.
		command.append(
				BashHelper.forEachValue("_File", getVariable(INPUT_FASTA_FILE).$("@"), forBody)
				);
	}
	
}
