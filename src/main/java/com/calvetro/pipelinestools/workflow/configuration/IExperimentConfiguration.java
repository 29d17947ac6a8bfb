package com.calvetro.pipelinestools.workflow.configuration;

import com.calvetro.pipelinestools.workflow.Workflow;

/**
 * Contract for an experiment setup that is checked, fed into a Workflow and can be saved to disc
 * as a pipeline configuration.
 */
public interface IExperimentConfiguration {
	
	public String checkConfig();
	
	public boolean feedWorkflow();
	
	public String getPipelineId();

	
	public String getPojectName();

	/**
	 * save the pipeline configuration to file
	 * 
	 * @param filePath
	 *            selected full file path
	 * @return
	 */
	public String saveFileToDisc(String filePath);

	public Workflow getPipeline();
	
	public void hookUpPipeline(Workflow pipeline);
	
	public String getTemplateWorkflowId();
	
}
