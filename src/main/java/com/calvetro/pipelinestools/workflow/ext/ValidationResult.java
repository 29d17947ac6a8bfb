/*
 * Carries a validation outcome: validity flag, error message, return code.
 */
package com.calvetro.pipelinestools.workflow.ext;

public class ValidationResult {
	public boolean isValid = true;
	public String errMsg = "";
	public int returnCode = 0;

}
