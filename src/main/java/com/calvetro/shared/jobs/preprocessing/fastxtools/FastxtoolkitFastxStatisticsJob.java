/*
 * Defines a job that runs the FASTX-Toolkit statistics tool on a list of FASTA/FASTQ files and
 * writes the bash for it. The constructor registers one required file input and an output folder,
 * then calls initJobFromDesc. generateCommand changes into the output folder and, for each input,
 * writes one text file whose name is built from the input's base name.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.utils.Constants;

public class FastxtoolkitFastxStatisticsJob extends WorkflowJob {

	private static final String TITLE = "FASTXTOOLKIT: FASTX Statistics" ;

	private static final String HELP = "FASTX Statistics: Generate statistics from FASTA/FASTQ files. If FASTA file is given, only nucleotide distribution is calculated (there's no quality info)" ;

	private static final String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_statistics_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_statistics_usage</a>" ;

	public static final String JOB_ID = "FASTX_Stats" ;
	public static final String JOB_NAME = TITLE ;

	/**
	 * The same constant names the input when it is registered and when generateCommand fetches it.
	 */
	private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

	public FastxtoolkitFastxStatisticsJob() {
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



		// Runs after both variables are added, so the description it receives is complete.
		initJobFromDesc( jobDesc );
	}


	@Override
	public void generateCommand( StringBuilder command )
	{
		// -Q33 is part of the fixed program string on every run, not a user option.
		String progName = Constants.PIPELINE_FASTXTOOLKIT_FASTX_STATISTICS_EXE+" -Q33 ";

		// Changing into the output folder first puts each relative _stats.txt file there.
		command.append( "cd " + getVariable( "JOB_OUTPUT_FOLDER" ).$() + "\n") ;

		// Output is the base name up to the last dot plus "_stats.txt", e.g. "s1.R1.fq" gives
		// "s1.R1_stats.txt"; inptFileExt is computed but not used here.
		String forBody = "inptFileBaseName=$(basename $_File | rev | cut -d. -f2- | rev);\n" +
						 "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n" +
						progName+ " -i $_File  -o \"$inptFileBaseName\"\"_stats.txt\" " + getOptionParamaters();

		// The output name is quoted in two pieces because bash would read $inptFileBaseName_stats
		// as a different variable; the split quotes end the name before _stats.txt.
		command.append( BashHelper.forEachValue( "_File", getVariable( INPUT_FASTA_FILE ).$( "@" ), forBody ) );
	}

}
