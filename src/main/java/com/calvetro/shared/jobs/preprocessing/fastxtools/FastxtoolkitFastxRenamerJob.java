/*
 * Defines a job that runs the FASTX-Toolkit renamer on a list of FASTA/FASTQ files and writes the
 * bash for it. The constructor builds a description with one required file input, a list option
 * and an output folder, then passes it to initJobFromDesc. generateCommand later reads the input
 * and output folder back by name. It writes a cd into the output folder, then a per-file body that
 * BashHelper.forEachValue applies to the input values.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.utils.Constants;

public class FastxtoolkitFastxRenamerJob extends WorkflowJob {

	private static final String TITLE = "FASTXTOOLKIT: FASTX Renamer" ;

	private static final String HELP = "FASTX Renamer: Rename sequences from FASTA/FASTQ files" ;

	private static final String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_renamer_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_renamer_usage</a>" ;

	public static final String JOB_ID = "FASTX_Renamer" ;
	public static final String JOB_NAME = TITLE ;

	/**
	 * Used both to register the input in the constructor and to fetch it in generateCommand, so
	 * the two lookups always use the same name.
	 */
	private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

	public FastxtoolkitFastxRenamerJob() {
		jobName = JOB_NAME;
		jobDesc = new WorkflowJobDesc( JOB_ID );

		jobDesc.setDesc( HELP );
		jobDesc.setRef( LINK );

		// Input *************************** **************************** ****************************
		VariableDesc varFasta = new VariableDesc( INPUT_FASTA_FILE, VariableDesc.VariableType.Files, VariableDesc.VariableRole.Input );
		varFasta.isRequired = true;
		varFasta.setVarName( "FASTA/FASTQ" );
		jobDesc.addVariable( varFasta );


		// Options *************************** **************************** ****************************

		VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.List, VariableDesc.VariableRole.Option);
		varOption.setVarName( "Rename type: SEQ - use the nucleotides sequence as the name. COUNT - use simply counter as the name");
		varOption.setCommandParamater("-n");
		varOption.setHelpMsg("Rename type: SEQ - use the nucleotides sequence as the name. COUNT - use simply counter as the name.");
		// SEQ and COUNT are added by two separate calls, one per allowed value of this list, whose
		// flag is -n.
		varOption.setPValues("SEQ");
		varOption.setPValues("COUNT");
		jobDesc.addVariable( varOption );



		// Outputs *************************** **************************** ****************************
		VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar();
		jobDesc.addVariable( outputfolderVar );



		// Comes after every addVariable call, so the description it receives already holds the
		// input, the option and the output folder.
		initJobFromDesc( jobDesc );
	}


	@Override
	public void generateCommand( StringBuilder command )
	{
		// -Q33 is built into the program string on every run rather than offered as an option, and
		// the trailing space keeps it apart from -i.
		String progName = Constants.PIPELINE_FASTXTOOLKIT_FASTX_RENAMER_EXE+" -Q33 ";

		// The cd comes first so the relative -o name resolves inside the output folder; for
		// example, input /data/s1.fq is written as s1.fq there.
		command.append( "cd " + getVariable( "JOB_OUTPUT_FOLDER" ).$() + "\n") ;

		// Base name drops only the last extension, which is taken after the last dot, so
		// "reads.trim.fq" keeps its name; the output keeps the input's name, so inputs already in
		// the output folder are the same path as their output.
		String forBody = "inptFileBaseName=$(basename $_File | rev | cut -d. -f2- | rev);\n" +
						 "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n" +
						progName+ " -i $_File  -o $inptFileBaseName.$inptFileExt " + getOptionParamaters();

		// The body names each file $_File, the loop name given as the first argument here; options
		// from getOptionParamaters come after -i and -o.
		command.append( BashHelper.forEachValue( "_File", getVariable( INPUT_FASTA_FILE ).$( "@" ), forBody ) );
	}

}
