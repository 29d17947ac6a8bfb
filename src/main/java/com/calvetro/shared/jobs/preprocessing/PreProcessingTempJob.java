/*
 * Defines a placeholder job that declares one required input file but runs nothing: runJob reports
 * false and getJobCommand only validates and redirects the output folder.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableRole;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableType;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;

public class PreProcessingTempJob extends WorkflowJob
{
	public static final String BLAST_JOB_ID = "PipelineBlastJob";
	public static final String BLAST_JOB_NAME = "Blast";
	
	private static final String INPUT_QUERY_FILE = "InputQueryFile";
	
	public PreProcessingTempJob()
	{
		jobName = BLAST_JOB_NAME;
		jobDesc = new WorkflowJobDesc(BLAST_JOB_ID);
		
		VariableDesc var = new VariableDesc(INPUT_QUERY_FILE, VariableType.Files, VariableRole.Input);
		var.isRequired = true;
		var.setVarName("Input query fasta file");
		
		jobDesc.addVariable(var);
		
		initJobFromDesc(jobDesc);
	}
	
	/**
	 * Delegates unchanged to WorkflowJob.setValue.
	 */
	@Override
	public void setValue(String varID, final String value)
	{
		super.setValue(varID, value);
	}
	
	
	
	/**
	 * Always reports false; no work is done by this job.
	 */
	@Override
	public boolean runJob()
	{
		return false;
	}

	/**
	 * Returns null when validation fails, otherwise an empty command after appending the job name
	 * to INPUT_OUTPUT_FOLDER; for example "/res" becomes "/res/Blast", and a second call turns
	 * that into "/res/Blast/Blast".
	 */
	@Override
	public String getJobCommand()
	{
		autoConnentData();
		// Validate paramaters
		if (isValid() == false)
			return null;
		
		String workflowResultFolder = getValue(INPUT_OUTPUT_FOLDER);
		
		setValue(INPUT_OUTPUT_FOLDER, workflowResultFolder + "/" + jobName);
		
		return "";
	}
	
}
