package com.calvetro.shared;

import com.calvetro.pipelinestools.workflow.manager.WorkflowCatalog;
import com.calvetro.shared.workflows.TrimAndMapWorkflow;

/**
 * The program's workflow catalog: the pipeline templates the pipelines view offers.
 */
public class SharedWorkflowCatalog extends WorkflowCatalog {

	@Override
	protected void initCatalog() {
		addtemplateWorkflow(new TrimAndMapWorkflow());
	}

	@Override
	protected void setConfigurationImlp() {
	}
}
