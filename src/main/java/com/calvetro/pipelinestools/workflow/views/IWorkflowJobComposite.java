/*
 * Declares what a composite showing a WorkflowJob must offer: binding the job, adding and removing
 * VariableControl widgets, help for a JobVariable, and a maximum parameter string length.
 */
package com.calvetro.pipelinestools.workflow.views;

import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.pipelinestools.workflow.variables.ext.VariableControl;

import java.util.Observer;

/**
 * Extending Observer adds update(Observable, Object) to what every implementer has to provide.
 */
public abstract interface IWorkflowJobComposite extends Observer {
	void requestShowHelp(JobVariable variable);

	void removeVarComposite(VariableControl varComposite);

	void addVarComposite(VariableControl varComposite);

	void bindWorkflowJob(WorkflowJob workflowJob);

	WorkflowJob getWorkflowJob();

	int varsCommandParamaterMaxStrLen();

	boolean supportShowHelp();
}
