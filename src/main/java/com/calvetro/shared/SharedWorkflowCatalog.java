package com.calvetro.shared;

import com.calvetro.pipelinestools.workflow.manager.WorkflowCatalog;

/**
 * The program's workflow catalog: the pipeline templates the pipelines view offers.
 */
public class SharedWorkflowCatalog extends WorkflowCatalog {

	@Override
	protected void initCatalog() {
	}

	@Override
	protected void setConfigurationImlp() {
	}
}
