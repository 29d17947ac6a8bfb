package com.calvetro.shared;

import com.calvetro.pipelinestools.workflow.manager.WorkflowCatalog;
import com.calvetro.shared.workflows.TrimAndMapWorkflow;

/**
 * The program's workflow catalog: the pipeline templates the pipelines view offers, and the
 * projects saved as SharedExperimentConfiguration.
 */
public class SharedWorkflowCatalog extends WorkflowCatalog {

	@Override
	protected void initCatalog() {
		// TrimAndMap is the only template offered; createClone gives fresh copies of it.
		addtemplateWorkflow(new TrimAndMapWorkflow());
	}

	@Override
	protected void setConfigurationImlp() {
		// The class itself is stored, not an instance, since its constructor needs a Workflow.
		configurationImlp = SharedExperimentConfiguration.class;
	}
}
