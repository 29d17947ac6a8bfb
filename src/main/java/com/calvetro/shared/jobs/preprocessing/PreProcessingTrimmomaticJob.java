/*
 * Generates a bash loop that runs the program at Constants.PIPELINE_CUTADAPT_PATH on every entry
 * of an input file list and records each result in OUTPUT_FILES. The constructor declares the
 * required FASTQ input list, an output list accepting FASTQ or "FASTA and QUAL", and the output
 * folder. generateCommand picks the arguments for each entry by comparing the input format at run
 * time, and generateCommandWrapUp runs afterwards to set the output format.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableRole;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableType;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.pipelinestools.workflow.variables.FileVariable;
import com.calvetro.utils.Constants;

public class PreProcessingTrimmomaticJob extends WorkflowJob
{
	public static final String JOB_ID = "trimmomatic";
	public static final String JOB_NAME = "trimmomatic";
	
	private static final String INPUT_FILE_FORMAT = "INPUT_FILE_FORMAT";
	private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";
	private static final String INPUT_QUAL_FILE = "INPUT_QUAL_FILE";
	private static final String INPUT_5_ADAPTERS = "INPUT_5_ADAPTERS";
	private static final String INPUT_3_ADAPTERS = "INPUT_3_ADAPTERS";
	private static final String INPUT_5_3_ADAPTERS = "INPUT_5_3_ADAPTERS";
	private static final String INPUT_READ_ADAPTERS = "INPUT_READ_ADAPTERS";
	
	private static final String INPUT_FASTQC_REPORT_PATH = "INPUT_FASTQC_REPORT_PATH";
	
	public PreProcessingTrimmomaticJob()
	{
		jobName = JOB_NAME;
		jobDesc = new WorkflowJobDesc(JOB_ID);
		jobDesc.setDesc("Trimmomatic is a flexible read trimming tool for Illumina NGS data and that performs a variety of " +
						"useful trimming tasks for illumina paired-end and single ended data");
		jobDesc.setRef("Bolger, A. M., Lohse, M., & Usadel, B. (2014). Trimmomatic: A flexible trimmer for Illumina" +
				" Sequence Data. Bioinformatics, btu170. Online docs: <a href=\"http://www.usadellab.org/cms/?page=trimmomatic\">http://www.usadellab.org/cms/?page=trimmomatic</a>");
		
		
		VariableDesc varFastaQ = new VariableDesc(INPUT_FILES,
				VariableType.FileList, VariableRole.Input);
		varFastaQ.isRequired = true;
		varFastaQ.setVarName("FASTQ");
		varFastaQ.addAcceptedFileFormat("FASTQ", true, true);
		jobDesc.addVariable(varFastaQ);
		
		// output files
		VariableDesc varOutputFiles = new VariableDesc("OUTPUT_FILES",
				VariableType.FileList, VariableRole.Output);
		varOutputFiles.setVarName("Output Files");
		varOutputFiles.addAcceptedFileFormat("FASTQ", false, false);
		// The "FASTA and QUAL" label is the same string generateCommand compares against the
		// run-time input format to choose the paired branch.
		varOutputFiles.addAcceptedFileFormat("FASTA and QUAL", true, "FASTA", "QUAL");
		jobDesc.addVariable(varOutputFiles);
		
		
		
		VariableDesc varOutputFolder = WorkflowJob.createJobOutputFolderVar();
		jobDesc.addVariable(varOutputFolder);
		
		initJobFromDesc(jobDesc);
	}
	
	@Override
	protected void generateCommand(StringBuilder command)
	{
		// Options are rendered once, outside the loop, and shared by every file processed.
		String parsedOptions = getOptionParamatersStrAs$();
		
		// fileFormat is a bash variable reference, so the format tests below are decided when the
		// script runs, not in Java.
		String fileFormat = ((FileVariable)getVariable("INPUT_FILES")).getFormatAsBashVarName();
		
		// cmdPart1 holds the program path and options; each branch sets cmdPart2 and runs
		// "$cmdPart1 $cmdPart2" unquoted so bash splits both into separate arguments. The "FASTA
		// and QUAL" branch passes both files of the entry in one call and writes a single ".fastq"
		// result.
		command.append("cmdPart1=\"").append(Constants.PIPELINE_CUTADAPT_PATH)
				.append(" ").append(parsedOptions).append(" \"\n");
			
			// Loops over the input files. The loop is opened with a raw string and closed by the
			// "done" at the end of this method.
			command.append("for ((_i=0;_i<").append(((FileVariable)getVariable("INPUT_FILES")).getCountAsBashVarName()).append(";_i++)) do\n");
			// Keeps the text before the last dot. For example, "s1.R1.fastq" becomes "s1.R1", so
			// two inputs that share a prefix keep their own output names.
			command.append("inputFileBaseName=$(basename ").append(getVariable(INPUT_FILES).$("0,$_i")).append(" | rev | cut -d. -f2- | rev);").append("\n");
		
			// FASTA and QUAL input
			command.append(BashHelper.IF("[ \"" + fileFormat + "\" = \"" + "FASTA and QUAL" + "\" ]",
					
					 "cmdPart2=\" -o " + getVariable(JOB_OUTPUT_FOLDER).$() + "/" + "$inputFileBaseName.fastq " +
		             "  " + getVariable(INPUT_FILES).$("0,$_i") + " " + getVariable(INPUT_FILES).$("1,$_i") + "\" \n"
		             + getVariable(OUTPUT_FILES).getBashVarName("0,$_i") + "=\"" + getVariable(JOB_OUTPUT_FOLDER).$() + "/" + "$inputFileBaseName.fastq\" \n" 
					 + "$cmdPart1 $cmdPart2 \n"
					 ) );

			// Each format test is a separate if against the same value with a different literal,
			// so at most one branch runs per entry. A FASTA entry uses only its first file and
			// writes "<out>/<base>.fasta".
			command.append(BashHelper.IF("[ \"" + fileFormat + "\" = \"" + "FASTA" + "\" ]",

					 "cmdPart2=\" -o " + getVariable(JOB_OUTPUT_FOLDER).$() + "/" + "$inputFileBaseName.fasta " +
		              getVariable(INPUT_FILES).$("0,$_i") +  "\" \n"
		             + getVariable(OUTPUT_FILES).getBashVarName("0,$_i") + "=\"" + getVariable(JOB_OUTPUT_FOLDER).$() + "/" + "$inputFileBaseName.fasta\" \n" 
					 + "$cmdPart1 $cmdPart2 \n"
					 ) );
			
			// A FASTQ entry runs once for its first file and again for its second if that is
			// non-empty, recomputing the base name and recording the result at index 1; for
			// example "s1_R1.fastq" and "s1_R2.fastq" give "<out>/s1_R1.fastq" and
			// "<out>/s1_R2.fastq".
			command.append(BashHelper.IF("[ \"" + fileFormat + "\" = \"" + "FASTQ" + "\" ]",

					 "cmdPart2=\" -o " + getVariable(JOB_OUTPUT_FOLDER).$() + "/" + "$inputFileBaseName.fastq " +
		              getVariable(INPUT_FILES).$("0,$_i")   +  "\" \n"
		             + getVariable(OUTPUT_FILES).getBashVarName("0,$_i") + "=\"" + getVariable(JOB_OUTPUT_FOLDER).$() + "/" + "$inputFileBaseName.fastq\" \n" 
					 + "$cmdPart1 $cmdPart2 \n" + 
					 
					 // executing for input file 2
		 			
		 			BashHelper.IF("-n \"" + getVariable(INPUT_FILES).$("1,$_i") + "\""  ,
		 					"inputFileBaseName=$(basename " + getVariable(INPUT_FILES).$("1,$_i") + " | rev | cut -d. -f2- | rev);" + "\n" + 
		 					 "cmdPart2=\" -o " + getVariable(JOB_OUTPUT_FOLDER).$() + "/" + "$inputFileBaseName.fastq " +
		 		              getVariable(INPUT_FILES).$("1,$_i")  + "\" \n"
		 		             + getVariable(OUTPUT_FILES).getBashVarName("1,$_i") + "=\"" + getVariable(JOB_OUTPUT_FOLDER).$() + "/" + "$inputFileBaseName.fastq\" \n" 
		 					 + "$cmdPart1 $cmdPart2 \n"
		 					 )
					 
					 ) );
		command.append("done\n");
	}
	
	/**
	 * Runs after generateCommand: sets the Java-side format of OUTPUT_FILES to FASTQ, then appends
	 * the bash that getFileFormatAsBashVar builds from the input variable.
	 */
	@Override
	protected void generateCommandWrapUp(StringBuilder command)
	{
		((FileVariable)getVariable("OUTPUT_FILES")).setFileFormat("FASTQ");
		command.append(((FileVariable)getVariable("OUTPUT_FILES")).getFileFormatAsBashVar(getVariable(INPUT_FILES)));

	}
	
}
