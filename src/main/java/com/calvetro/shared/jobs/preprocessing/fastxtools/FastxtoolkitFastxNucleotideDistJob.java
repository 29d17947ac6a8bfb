/*
 * Defines a workflow job that plots the nucleotide distribution of FASTA/FASTQ files. The
 * constructor registers a required multi-file input, a title option and the job output folder,
 * then calls initJobFromDesc once all are added. generateCommand writes a bash loop that runs the
 * plotter once per input inside the output folder, writing a PNG named after the input.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.utils.Constants;

/**
 * FASTXTOOLKIT: FASTX Nucleotide Distribution
 * @see http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_nucleotide_distribution_usage
 *
 */
public class FastxtoolkitFastxNucleotideDistJob extends WorkflowJob {
	
	private static final String TITLE = "FASTXTOOLKIT: FASTX Nucleotide Distribution";
	private static final String HELP = "FASTX Nucleotide Distribution: FASTA/Q Nucleotide Distribution Plotter";
	private static final String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_nucleotide_distribution_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_nucleotide_distribution_usage</a>";		
			
	public static final String JOB_ID = "FASTX_Nucleotide_Distribution";
	public static final String JOB_NAME = TITLE;
	
	/**
	 * Key shared by the input declaration and the lookup in generateCommand.
	 */
	private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

	public FastxtoolkitFastxNucleotideDistJob() {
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
		
		//==OPTIONS
        {
		//title        
			VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
			// String option whose flag is -t, holding the text drawn on the plot.
			varOption.setVarName("Title - will be plotted on the graph");
			varOption.setCommandParamater("-t");
			varOption.setHelpMsg("Title - will be plotted on the graph");
			this.jobDesc.addVariable(varOption);
        }
		
        {
		//==== output folder
        	VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar(); 
            jobDesc.addVariable(outputfolderVar);
        }

		initJobFromDesc(jobDesc);
	}
	
	@Override
	public void generateCommand(StringBuilder command) {				
		// No -Q33 or trailing space is added here; the forBody text supplies the space before -i.
		String progName = Constants.PIPELINE_FASTXTOOLKIT_FASTX_NUCLEOTIDE_DISTRIBUTION_EXE;
		// The cd makes the relative .png name below land in the output folder.
		command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");
		
		// inptFileExt is computed but not used; the output is the name up to the last dot plus
		// .png, so a.fastq and a.fasta both write a.png.
		String forBody = "inptFileBaseName=$(basename $_File | rev | cut -d. -f2- | rev);\n" 
		+ "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n"
		+ progName + " -i $_File  -o $inptFileBaseName.png " + this.getOptionParamaters();
		// Trace for /runs/s1.trim.fq: basename gives s1.trim.fq, and dropping the text after the
		// last dot leaves s1.trim, so the plot is written as s1.trim.png.
		command.append(
				BashHelper.forEachValue("_File", getVariable(INPUT_FASTA_FILE).$("@"), forBody)
				);
	}
	
}
