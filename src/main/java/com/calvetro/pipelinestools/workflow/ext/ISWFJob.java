/*
 * Base for workflow jobs that are built in one pass by the constructor. The constructor creates a
 * descriptor, then asks the subclass for inputs, options and outputs, optionally adds an
 * output-folder variable, initialises the job from the descriptor and finally asks for rules.
 */
package com.calvetro.pipelinestools.workflow.ext;

import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;

public abstract class ISWFJob extends WorkflowJob {

	public ISWFJob(String job_id, String jobName) {
		this(job_id, jobName, true);
	}

	public ISWFJob(String job_id, String jobName,
			boolean createJobOutputFolderVar) {
		this(job_id, jobName, createJobOutputFolderVar, true);
	}

	/**
	 * The hooks run inside the superclass constructor, before any subclass field initialisers, so
	 * they cannot rely on subclass fields. createRules runs only after initJobFromDesc.
	 */
	public ISWFJob(String job_id, String jobName,
			boolean createJobOutputFolderVar, boolean isParallelJob) {
		this.jobName = jobName;
		jobDesc = new WorkflowJobDesc(job_id);
		
		this.isParallelJob = isParallelJob;
		createInputs();
		createOptions();
		createOutputs();

		if (createJobOutputFolderVar) {
			VariableDesc outputfolderVar = WorkflowJob
					.createJobOutputFolderVar();
			jobDesc.addVariable(outputfolderVar);
		}
		initJobFromDesc(jobDesc);
		createRules();
	}

	protected abstract void createInputs();

	protected abstract void createOutputs();

	protected abstract void createOptions();

	protected abstract void createRules();

	// Wraps a variable name as a ${...} reference
	protected static String $(String variableName) {
		return new StringBuilder("${").append(variableName).append("}")
				.toString();
	}

}
