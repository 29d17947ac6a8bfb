/*
 * Registers a mate-pair trimming job and generates the bash that runs it on each pair of input
 * FASTQ files. The constructor declares the required FASTQ list, the adaptor, quality and
 * short-pair options, the output folder and the output file list, then builds the job with
 * initJobFromDesc. generateCommand changes into the output folder, runs the trimmer once per input
 * entry and moves the ".int_trimmed" files it expects into that folder under the inputs' own
 * basenames. getJobCommand_notNeeded assembles a similar script by hand, declaring variables
 * itself and running all trims before any moves.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableRole;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableType;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.pipelinestools.workflow.variables.FileVariable;

public class PreProcessingPlatanusTrimJob extends WorkflowJob
{
	/**
	 * Besides identifying the job, this value is used as the program name in the generated
	 * command, so changing it changes which executable the script calls.
	 */
	public static final String JOB_ID = "platanus_internal_trim";
	public static final String JOB_NAME = "Platanus mate-pair Trimmer";

	
	/**
	 * Variable ID of the required FASTQ list; generateCommand reads the first and second file of
	 * each entry _i from it with the "0,$_i" and "1,$_i" selectors.
	 */
	private static final String INPUT_FASTQ_FILE = "INPUT_FILES";
	
	private static final String INPUT_FASTQ_FILE2 = "INPUT_FASTQ_FILE2";
	
	public PreProcessingPlatanusTrimJob()
	{
		jobName = JOB_NAME;
		jobDesc = new WorkflowJobDesc(JOB_ID);
		jobDesc.setDesc("Platanus mate-pair Trimmer is designed for mate-pair library. It is used for trimming internal adaptor sequence, adaptor sequences, and low quality regions. ");
		jobDesc.setRef("Kajitani R, Toshimoto K, Noguchi H, Toyoda A, Ogura Y, Okuno M, Yabana M, Harada M, Nagayasu E, Maruyama H, Kohara Y, Fujiyama A, Hayashi T, Itoh T, “Efficient de novo assembly of highly heterozygous genomes from whole-genome shotgun short reads”. Genome Res. 2014 Aug;24(8):1384-95.<a href=\"http://doi.org/10.1101/gr.170720.113\">doi 10.1101/gr.170720.113</a>");
		
		VariableDesc varFastaQ = new VariableDesc( INPUT_FASTQ_FILE, VariableType.FileList,
				VariableRole.Input);
		varFastaQ.isRequired = true;
		varFastaQ.setVarName("FASTQ Files");
		varFastaQ.addAcceptedFileFormat("FASTQ", true, false);

		jobDesc.addVariable(varFastaQ);

		
		
		// The options below are not placed in the command by hand; generateCommand emits them all
		// through getOptionParamatersStrAs$, each tied to the command parameter set on it.
		VariableDesc varOption = new VariableDesc("auto", VariableType.List,
				VariableRole.Option);
  	  varOption.setVarName("Internal adaptor type");
  	  varOption.setHelpMsg("Select internal adaptor type (default Nextera adaptor)");
  	  varOption.setPValues("454 adaptor", "1", "454 adaptor (ATCGTATAACTTCGTATAATGTATGCTATACGAAGTTATTACGT)");
  	  varOption.setPValues("Nextera adaptor", "2", "Nextera adaptor (CTGTCTCTTATACACATCTAGATGTGTATAAGAGACAG)");
  	  varOption.setPValues("Solid adaptor", "3", "Solid adaptor (TGCTGTACCGTACATCCGCCTTGGCCGTACAGCAG)");
  	  varOption.setCommandParamater("-a");
		jobDesc.addVariable(varOption);
		
		varOption = new VariableDesc("auto", VariableType.String,
		        			VariableRole.Option);
				  varOption.setVarName("Internal adaptor seq");
				  varOption.setHelpMsg("Set internal adaptor seq (if you can use original internal adaptor without -a option)");
				  varOption.setCommandParamater("-b");
				  jobDesc.addVariable(varOption);	
				  
			 varOption = new VariableDesc("auto", VariableType.Int,
		        				VariableRole.Option);
					  varOption.setVarName("Quality cutoff value");
					  varOption.setHelpMsg("Quality cutoff value (default 15)");
					  varOption.setCommandParamater("-q");
					  jobDesc.addVariable(varOption);
	 
					  varOption = new VariableDesc("auto", VariableType.String,
		        						VariableRole.Option);
						  varOption.setVarName("Adaptor 1");
						  varOption.setHelpMsg("adaptor 1 (default AATGATACGGCGACCACCGAGATCTACACTCTTTCCCTACACGACGCTCTTCCGATCT)");
						  varOption.setCommandParamater("-1");
						  jobDesc.addVariable(varOption);
	
						  varOption = new VariableDesc("auto", VariableType.String,
		        						VariableRole.Option);
							  varOption.setVarName("Adaptor 2");
							  varOption.setHelpMsg("adaptor 2 (default CAAGCAGAAGACGGCATACGAGATCGGTCTCGGCATTCCTGCTGAACCGCTCTTCCGATCT)");
							  varOption.setCommandParamater("-2");
							  jobDesc.addVariable(varOption);
		
							  // A checkbox option tied to the -f parameter, added last among the
							  // options.
							  varOption = new VariableDesc("auto", VariableType.Checked,
		        								VariableRole.Option);
								  varOption.setVarName("Do not remove read even if the pair is too short ");
								  varOption.setHelpMsg("Not remove read even if the pair is too short ");
								  varOption.setCommandParamater("-f");
		
								  jobDesc.addVariable(varOption);
		//output folder
		VariableDesc outputfolderVar = WorkflowJob.createJobOutputFolderVar();
		jobDesc.addVariable(outputfolderVar);
		// output files
		VariableDesc varOutputFiles = new VariableDesc("OUTPUT_FILES",
				VariableType.FileList, VariableRole.Output);
		varOutputFiles.setVarName("Output Files");
		varOutputFiles.addAcceptedFileFormat("FASTQ", true, false);
		jobDesc.addVariable(varOutputFiles);

		// Called after every variable has been added, so the job is built from the complete
		// description.
		initJobFromDesc(jobDesc);
	}

	@Override
	protected void generateCommand(StringBuilder command)
	{
		// The job ID doubles as the executable name invoked for each pair.
		String progName = JOB_ID;
	
		// Changing into the output folder first is what makes the relative mv targets below land
		// in that folder.
		command.append("cd ").append(getVariable(WorkflowJob.JOB_OUTPUT_FOLDER).$()).append("\n");
		StringBuilder bodyBuilder = new StringBuilder();

		// Per-entry setup: the basenames of both files of entry _i, and the output entry recorded
		// as the output folder plus the first file's basename, which is the name the first mv
		// gives its trimmed file; for example an input "/d/lib1_R1.fq" records "<out>/lib1_R1.fq".
		bodyBuilder.append(
				"_inputFiles=\" -i1 "+getVariable(INPUT_FASTQ_FILE).$("0,$_i")+"  \"\n" 
				+ "inptFileExt=`rev <<< \""+ getVariable(INPUT_FASTQ_FILE).$("0,$_i")
					+ "\" | cut -d. -f1 | rev`;\n" 
				+ "_inputFile1Name=$(basename "+ getVariable(INPUT_FASTQ_FILE).$("0,$_i")+" );\n"
				+ "_inputFile2Name=$(basename "+ getVariable(INPUT_FASTQ_FILE).$("1,$_i")+" );\n"
				
				+ getVariable(OUTPUT_FILES).getBashVarName("0,$_i")+"=\""+ getVariable(WorkflowJob.JOB_OUTPUT_FOLDER).$()+"/${_inputFile1Name} \"\n"
				);
		
		// Runs the trimmer with the user options on both files of entry _i, passed by their full
		// paths.
		bodyBuilder.append(progName).append("  ").append(getOptionParamatersStrAs$()).append(" ").append(getVariable(INPUT_FASTQ_FILE).$("0,$_i"))
		.append("  ").append(getVariable(INPUT_FASTQ_FILE).$("1,$_i")).append("  \n");
		
		// move the trimmed results into the job output folder
		bodyBuilder.append(BashHelper.IF( " -f "+ getVariable(INPUT_FASTQ_FILE).$("0,$_i")+".int_trimmed", 
			"mv "+ getVariable(INPUT_FASTQ_FILE).$("0,$_i")+".int_trimmed  ${_inputFile1Name} \n"
			));
		// Only the first file's result is recorded in OUTPUT_FILES; the second is moved under its
		// own basename but not registered. Each move is guarded by a file test, so a trim that
		// produced nothing leaves no error from mv.
		bodyBuilder.append(BashHelper.IF( " -f "+ getVariable(INPUT_FASTQ_FILE).$("1,$_i")+".int_trimmed", 
			"mv "+ getVariable(INPUT_FASTQ_FILE).$("1,$_i")+".int_trimmed ${_inputFile2Name} \n"
			));
		
		
		// Wraps the body in a loop with _i running from 0 to the run-time count of input entries,
		// so every "$_i" selector above picks a different entry on each pass.
		command.append(BashHelper.forIndex("_i", ((FileVariable)getVariable(INPUT_FASTQ_FILE)).getCountAsBashVarName(),"_i++", bodyBuilder.toString()));
	}
	
	/**
	 * Builds a complete standalone script instead of filling a builder: it connects data, returns
	 * null when validation fails, sets the output folder, emits the variable declarations and then
	 * the loops.
	 */
	public String getJobCommand_notNeeded()
	{
		String progName = PreProcessingPlatanusTrimJob.JOB_ID;
		
		autoConnentData();
		// Validate paramaters
		if (isValid() == false)
			return null;
		
		// The output folder is named after the job description ID and made relative to the
		// workflow's INPUT_OUTPUT_FOLDER before its value is set.
		String outputFolder = getJobDescID();
		getVariable(JOB_OUTPUT_FOLDER).setRelativeTo(getVariable(INPUT_OUTPUT_FOLDER));
		setValue(JOB_OUTPUT_FOLDER, outputFolder);
		
		StringBuilder command = new StringBuilder();

		// Declarations are written before the loops because the loop bodies expand these bash
		// variables.
		command.append(getVariable(JOB_OUTPUT_FOLDER).getBashVarDecleration());
		command.append(getVariable(INPUT_FASTQ_FILE).getBashVarDecleration());
		command.append(getVariable(INPUT_FASTQ_FILE2).getBashVarDecleration());
	
		command.append("cd ").append(getVariable(JOB_OUTPUT_FOLDER).$()).append("\n");
		String forBody = progName + " " + getOptionParamaters() + " " +
		getVariable(INPUT_FASTQ_FILE).$("$_i") + " " + getVariable(INPUT_FASTQ_FILE2).$("$_i");
		// Two separate loops are emitted, so every run finishes before the first move starts.
		command.append(BashHelper.forEachIndex("_i", getVariable(INPUT_FASTQ_FILE).getBashVarName(), forBody));
		
		// Each trimmed file is moved into "." (the output folder after the cd) and keeps its
		// ".int_trimmed" suffix.
		forBody = BashHelper.IF( " -f "+ getVariable(INPUT_FASTQ_FILE).$("$_i")+".int_trimmed", 
				"mv "+ getVariable(INPUT_FASTQ_FILE).$("$_i")+".int_trimmed . \n");
		forBody +=
				BashHelper.IF( " -f "+ getVariable(INPUT_FASTQ_FILE2).$("$_i")+".int_trimmed", 
					"mv "+ getVariable(INPUT_FASTQ_FILE2).$("$_i")+".int_trimmed . \n");
		
		command.append(BashHelper.forEachIndex("_i", getVariable(INPUT_FASTQ_FILE).getBashVarName(), forBody));
		
		// Returns to the home directory so later script text does not run inside the output
		// folder.
		command.append("cd $HOME \n");
		
		command.append("\n");
		
		return command.toString();
	}

	
	
}
