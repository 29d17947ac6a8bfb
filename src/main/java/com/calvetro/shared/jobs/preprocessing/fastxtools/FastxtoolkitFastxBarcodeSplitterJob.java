/*
 * Defines a workflow job that splits FASTA/FASTQ reads into separate files by matching them
 * against barcodes from a barcode file. The constructor registers two required inputs, six tool
 * options and the job output folder in a WorkflowJobDesc, and calls initJobFromDesc only after all
 * of them are added. generateCommand reads the variables back and writes a bash loop. The loop
 * streams each input file into the splitter with the same barcode file and a prefix built from
 * that input's name, with the option parameters appended last.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.utils.Constants;

/**
 * FASTXTOOLKIT: FASTX Barcode Splitter	
 * @see http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_barcode_splitter_usage
 *
 */
public class FastxtoolkitFastxBarcodeSplitterJob extends WorkflowJob {
	
	private static final String TITLE = "FASTXTOOLKIT: FASTX Barcode Splitter";
	private static final String HELP = "FASTX Barcode Splitter: reads FASTA/FASTQ file and splits it into several smaller files based on barcode matching";
	private static final String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_barcode_splitter_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_barcode_splitter_usage</a>";		
			
	/**
	 * Becomes the id of the WorkflowJobDesc created in the constructor.
	 */
	public static final String JOB_ID = "FASTX_Barcode_Splitter";
	public static final String JOB_NAME = TITLE;	
	
	/**
	 * Key text is FASTA_FILE; both the declaration and the lookup in generateCommand use this
	 * constant, so changing the text here keeps them in step.
	 */
	private static final String INPUT_FASTA_FILE = "FASTA_FILE";
	private static final String INPUT_BARCODE_FILE = "BARCODE_FILE";

	public FastxtoolkitFastxBarcodeSplitterJob() {
        super();
		this.jobName = JOB_NAME;
		this.jobDesc = new WorkflowJobDesc(JOB_ID);
        this.jobDesc.setDesc(HELP);
        this.jobDesc.setRef(LINK);

		//==INPUT
		// INPUT_FASTA_FILE
        {            
            // Files type: several inputs can be given, and generateCommand expands them with
            // $("@") for the per-file loop.
            VariableDesc varFasta = new VariableDesc(INPUT_FASTA_FILE, VariableDesc.VariableType.Files, VariableDesc.VariableRole.Input);
            varFasta.isRequired = true;
            varFasta.setVarName("FASTA/FASTQ");
            jobDesc.addVariable(varFasta);
        }
		
		// INPUT_BARCODE_FILE
        {            
            // A single File, read once with $() in generateCommand, so every input in the loop is
            // matched against the same barcode file.
            VariableDesc varBarCodeFile = new VariableDesc(INPUT_BARCODE_FILE, VariableDesc.VariableType.File, VariableDesc.VariableRole.Input);
            varBarCodeFile.isRequired = true;
            varBarCodeFile.setVarName("BarCode File");
            jobDesc.addVariable(varBarCodeFile);
        }
		
		//==OPTION
		//output file suffix
		{
			// Unlike the two inputs, none of the option variables sets isRequired.
			VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.String, VariableDesc.VariableRole.Option);
			varOption.setVarName("Output File suffix");
			varOption.setCommandParamater("--suffix");
			varOption.setHelpMsg("File suffix. Can be used to specify file extensions");
			this.jobDesc.addVariable(varOption);
		}
		
		// bol
		{
			// Each matching option is added with setCommandParamater set to the flag the splitter
			// takes, such as --bol here.
			VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
			varOption.setVarName("Try to match barcodes at the BEGINNING of sequences");
			varOption.setCommandParamater("--bol");
			varOption.setHelpMsg("Try to match barcodes at the BEGINNING of sequences. (What biologists would call the 5' end, and programmers would call index 0.)");
			this.jobDesc.addVariable(varOption);
		}		
		// eol
		{
			VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
			varOption.setVarName("Try to match barcodes at the END of sequences");
			varOption.setCommandParamater("--eol");
			varOption.setHelpMsg("Try to match barcodes at the END of sequences. (What biologists would call the 3' end, and programmers would call the end of the string.) NOTE: one of --bol, --eol must be specified, but not both.");
			this.jobDesc.addVariable(varOption);
		}
		//mismatches        
		{
			VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
			varOption.setVarName("Max. number of mismatches allowed");
			varOption.setCommandParamater("--mismatches");
			varOption.setHelpMsg("Max. number of mismatches allowed. default is 1");
			this.jobDesc.addVariable(varOption);
		}
		//Exact matches
		{
			VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.Checked, VariableDesc.VariableRole.Option);
			varOption.setVarName("Exact matches");
			varOption.setCommandParamater("--exact");
			varOption.setHelpMsg("Same as '--mismatches 0'. If both --exact and --mismatches are specified, '--exact' takes precedence");
			this.jobDesc.addVariable(varOption);
		}        
		//Allow partial overlap of barcodes
		{
			VariableDesc varOption = new VariableDesc("auto", VariableDesc.VariableType.Int, VariableDesc.VariableRole.Option);
			varOption.setVarName("Allow partial overlap of barcodes");
			varOption.setCommandParamater("--partial");
			varOption.setHelpMsg("Allow partial overlap of barcodes. (Default is not partial matching)");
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
	 * Writes the whole script into the given builder: one cd line followed by the loop built by
	 * BashHelper.forEachValue.
	 */
	@Override
	public void generateCommand(StringBuilder command) {				
		// The splitter takes no quality-offset flag, so only the executable is used here.
		String progName = Constants.PIPELINE_FASTXTOOLKIT_FASTX_BARCODE_SPLITTER_EXE
				+ " ";							
		
		// The cd runs before the loop, so any relative path the splitter writes lands in the
		// output folder.
		command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");
		
		// Input reaches the splitter through cat and a pipe, so no -i is given; the prefix is the
		// output folder plus the input file's name, so each input file writes its own set of
		// barcode-named outputs.
		String forBody = "cat $_File | "
		+ progName 
		+ " --bcfile " + getVariable(INPUT_BARCODE_FILE).$()
		+ " -prefix " + getVariable("JOB_OUTPUT_FOLDER").$() + "/$(basename $_File)_"
		+ " " + this.getOptionParamaters();
		
		// Prefix example: for input /data/lane1.fq the loop pipes cat /data/lane1.fq into the
		// splitter with prefix <output folder>/lane1.fq_, so its outputs start with lane1.fq_ and
		// differ from those of lane2.fq.
		command.append(
				BashHelper.forEachValue("_File", getVariable(INPUT_FASTA_FILE).$("@"), forBody)
				);
	}
	
}
