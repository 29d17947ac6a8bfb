/*
 * Defines a job that runs the FASTX-Toolkit reverse-complement tool on a list of FASTA/FASTQ files
 * and writes the bash for it. The constructor registers one required file input and an output
 * folder, and no option variables, then calls initJobFromDesc. generateCommand changes into the
 * output folder and runs the tool once per input through BashHelper.forEachValue.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.utils.Constants;

public class FastxtoolkitFastxReverseComplementjOB extends WorkflowJob {

	private static final String TITLE = "FASTXTOOLKIT: FASTX Reverse Complement" ;

	private static final String HELP = "FASTX Reverse Complement: Reverse complement FASTA/FASTQ files" ;

	private static final String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_revcomp_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_revcomp_usage</a>" ;

	public static final String JOB_ID = "FASTX_Reverse_Complement" ;
	public static final String JOB_NAME = TITLE ;

	/**
	 * Shared by the constructor's registration and generateCommand's getVariable lookup, so both
	 * refer to the same variable.
	 */
	private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

	public FastxtoolkitFastxReverseComplementjOB() {
		jobName = JOB_NAME;
		jobDesc = new WorkflowJobDesc( JOB_ID );

		jobDesc.setDesc( HELP );
		jobDesc.setRef( LINK );

		// Input *************************** **************************** ****************************
		VariableDesc varFasta = new VariableDesc( INPUT_FASTA_FILE, VariableDesc.VariableType.Files, VariableDesc.VariableRole.Input );
		varFasta.isRequired = true;
		varFasta.setVarName( "FASTA/FASTQ" );
		jobDesc.addVariable( varFasta );



		// Outputs *************************** **************************** ****************************
		VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar();
		jobDesc.addVariable( outputfolderVar );



		// Called last so the description already holds the input and output folder variables.
		initJobFromDesc( jobDesc );
	}


	@Override
	public void generateCommand( StringBuilder command )
	{
		// -Q33 is fixed in the program string and is not among the user options.
		String progName = Constants.PIPELINE_FASTXTOOLKIT_FASTX_REVERSE_COMPLEMENT_EXE+" -Q33 ";

		// Because of this cd, the relative -o name is created in the output folder, not beside the
		// input file.
		command.append( "cd " + getVariable( "JOB_OUTPUT_FOLDER" ).$() + "\n") ;

		// Output name is the base up to the last dot plus the text after the last dot, e.g.
		// "s1.R1.fastq" gives "s1.R1.fastq", so inputs differing only in middle parts keep
		// separate outputs.
		String forBody = "inptFileBaseName=$(basename $_File | rev | cut -d. -f2- | rev);\n" +
						 "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n" +
						progName+ " -i $_File  -o $inptFileBaseName.$inptFileExt " + getOptionParamaters();

		// Each file in the input's value list is bound to $_File for one pass of the body.
		command.append( BashHelper.forEachValue( "_File", getVariable( INPUT_FASTA_FILE ).$( "@" ), forBody ) );
	}

}
