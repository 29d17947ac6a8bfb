/*
 * Abstract node of the workflow tree. Subclasses supply initialization, variables, a description,
 * a name and nested tasks, and they inherit the observer events from ITaskBindable.
 */
package com.calvetro.pipelinestools.workflow;

import com.calvetro.pipelinestools.workflow.variables.JobVariable;

import java.util.Collection;

public abstract  class Task  extends ITaskBindable {
	
	public abstract  void init() ;
	
	public abstract   Collection<JobVariable> getAllVariables();
	
	public abstract  String getJobDesc() ;
	
	public abstract  String getTaskName() ;
	
	
	public abstract Collection<Task> getAllTask();
	
	
}
