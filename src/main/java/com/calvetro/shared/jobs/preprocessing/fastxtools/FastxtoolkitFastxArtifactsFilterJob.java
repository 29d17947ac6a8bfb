/*
 * Defines a workflow job that runs the FASTX artifacts filter over one or more FASTA/FASTQ files.
 * The constructor fills a WorkflowJobDesc with a required multi-file input and the job output
 * folder, then passes it to initJobFromDesc. generateCommand reads those variables back by name
 * and writes a bash script. The script changes into the output folder and runs the filter once per
 * input, naming each result after its input file.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.utils.Constants;

/**
 * FASTXTOOLKIT: FASTX Artifacts Filter	
 * @see http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_artifacts_usage
 *
 */
public class FastxtoolkitFastxArtifactsFilterJob extends WorkflowJob {
	
	private static final String TITLE = "FASTXTOOLKIT: FASTX Artifacts Filter";
	private static final String HELP = "FASTX Artifacts Filter: Filter artifacts in FASTA/FASTQ files";
	private static final String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_artifacts_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_artifacts_usage</a>";		
			
	/**
	 * Becomes the id of the WorkflowJobDesc created in the constructor.
	 */
	public static final String JOB_ID = "FASTX_Artifacts_Filter";
	public static final String JOB_NAME = TITLE;
	
	/**
	 * Key of the input variable; the constructor declares it and generateCommand fetches it
	 * through this same constant.
	 */
	private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

	public FastxtoolkitFastxArtifactsFilterJob() {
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
            //==== output folder
        	VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar(); 
            jobDesc.addVariable(outputfolderVar);
        }
        
		//==OPTIONS
		/*
		 * NONE for fastx_artifacts_filter
		 */
        initJobFromDesc(jobDesc);
	}
	
	@Override
	public void generateCommand(StringBuilder command) {				
		// -Q33 tells the tool to read FASTQ quality characters with an ASCII offset of 33.
		String progName = Constants.PIPELINE_FASTXTOOLKIT_FASTX_ARTIFACTS_FILTER_EXE
				+ " -Q33 ";
		
		command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");
		// Base name keeps the part before the last dot and the extension the part after it, so
		// reads.trim.fastq in any folder keeps its name here; two inputs with the same name
		// overwrite each other.
		String forBody = "inptFileBaseName=$(basename $_File | rev | cut -d. -f2- | rev);\n" 
		+ "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n"
		+ progName + " -i $_File  -o $inptFileBaseName.$inptFileExt " + this.getOptionParamaters();
		// forBody refers to the current file as $_File, so it only works while "_File" is the loop
		// variable name passed here.
		command.append(
				BashHelper.forEachValue("_File", getVariable(INPUT_FASTA_FILE).$("@"), forBody)
				);
	}
	
}
