/*
 * Lets a variable widget toggle its inline help message on demand.
 */
package com.calvetro.pipelinestools.workflow.variables.ext;

public interface VariableControl {

	void toggleHelpMsg();

}
