/*
 * Builds the startup job of a workflow. Its description holds a required, empty-default
 * project-name variable in the Output group plus the shared job output folder variable. The job is
 * then initialized from that description, and the custom job name key is mapped onto the
 * project-name variable.
 */
package com.calvetro.pipelinestools.workflow;

public class WorkflowStartupJob extends WorkflowJob {
	
	/**
	 * Used as the description id here. WorkflowConstants.WORKFLOW_OPTIONS_JOBID copies it.
	 */
	public static String JOB_ID="Workflow_Options";
	
	public WorkflowStartupJob(String customName){
		
		this.jobName=customName;
		jobDesc = new WorkflowJobDesc(JOB_ID);
		jobDesc.setDesc("Basic Options for setting Output folder, project name  and  Notification email for the pipeline");

        VariableDesc var = new VariableDesc(WorkflowConstants.WORKFLOW_INSTANT_NAME, VariableDesc.VariableType.String, VariableDesc.VariableRole.Input);
        var.setVarName("Project Name");
        var.isRequired=true;
        var.setVarGroup("Output");
        var.setDefaultValue("");
        var.setHelpMsg("Project name; used to  name the output folder of the running pipeline.");
        jobDesc.addVariable(var);

        var = WorkflowJob.createJobOutputFolderVar();
        jobDesc.addVariable(var);
 
        
        initJobFromDesc(jobDesc);
        
	
		// Makes the CUSTOM_JOB_NAME key resolve to the variable created for the project name.
		addVariableMap(WorkflowConstants.CUSTOM_JOB_NAME, getVariable(WorkflowConstants.WORKFLOW_INSTANT_NAME));
		
	}
	
}
