/*
 * Defines a job that runs the FASTX-Toolkit trimmer on a list of FASTA/FASTQ files and writes the
 * bash for it. The constructor registers one required file input, four integer options and an
 * output folder, then passes the description to initJobFromDesc. generateCommand reads the input
 * and output folder back by name. It emits a cd into the output folder, then a per-file trimmer
 * call built by BashHelper.forEachValue, with the option flags appended after -i and -o.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.utils.Constants;

public class FastxtoolkitFastxTrimmerJob extends WorkflowJob {

	private static final String TITLE = "FASTXTOOLKIT: FASTX Trimmer" ;

	private static final String HELP = "FASTX Trimmer: Trim sequences from FASTA/FASTQ files" ;

	private static final String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_trimmer_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_trimmer_usage</a>" ;

	public static final String JOB_ID = "FASTX_Trimmer" ;
	public static final String JOB_NAME = TITLE ;

	/**
	 * Used for both registration and lookup, so the input is always fetched under the name it was
	 * added with.
	 */
	private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

	public FastxtoolkitFastxTrimmerJob() {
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

		VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
		// All four options are Int variables built with the same name "auto" and told apart by
		// their flags -f, -l, -t and -m; unlike the input, none has isRequired set.
		varOption.setVarName( "First base to keep");
		varOption.setCommandParamater("-f");
		varOption.setHelpMsg("First base to keep. Default is 1 (=first base)");
		jobDesc.addVariable( varOption );

		// Reusing varOption drops nothing, because each earlier instance was already added to
		// jobDesc before the reference is reassigned.
		varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
		varOption.setVarName( "Last base to keep.");
		varOption.setCommandParamater("-l");
		varOption.setHelpMsg("Last base to keep. Default is entire read");
		jobDesc.addVariable( varOption );

		varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
		varOption.setVarName( "Trim N nucleotides from the end of the read.");
		varOption.setCommandParamater("-t");
		varOption.setHelpMsg("Trim N nucleotides from the end of the read. '-t'  can not be used with '-l' and '-f'.");
		jobDesc.addVariable( varOption );

		varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
		varOption.setVarName( "Discard reads shorter than");
		varOption.setCommandParamater("-m");
		// The help text ties -m to -t, but nothing here links the two options; each is simply
		// added as its own variable.
		varOption.setHelpMsg("With [-t], discard reads shorter than MINLEN.");
		jobDesc.addVariable( varOption );



		// Outputs *************************** **************************** ****************************
		VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar();
		jobDesc.addVariable( outputfolderVar );



		// Comes after every addVariable call, so the description holds the input, all four options
		// and the output folder.
		initJobFromDesc( jobDesc );
	}


	@Override
	public void generateCommand( StringBuilder command )
	{
		// -Q33 is fixed in the program string, and the trailing space separates it from -i.
		String progName = Constants.PIPELINE_FASTXTOOLKIT_FASTX_TRIMMER_EXE+" -Q33 ";

		// The cd makes the relative -o name land in the output folder, so /data/x.R2.fastq is
		// written there as x.R2.fastq.
		command.append( "cd " + getVariable( "JOB_OUTPUT_FOLDER" ).$() + "\n") ;

		// Name example: "/data/x.R2.fastq" yields base "x.R2" and extension "fastq", output
		// "x.R2.fastq"; a file with no dot uses its whole name for both parts.
		String forBody = "inptFileBaseName=$(basename $_File | rev | cut -d. -f2- | rev);\n" +
						 "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n" +
						progName+ " -i $_File  -o $inptFileBaseName.$inptFileExt " + getOptionParamaters();

		// The body refers to each file as $_File, the name passed first here, and runs once for
		// each value of the input variable.
		command.append( BashHelper.forEachValue( "_File", getVariable( INPUT_FASTA_FILE ).$( "@" ), forBody ) );
	}

}
