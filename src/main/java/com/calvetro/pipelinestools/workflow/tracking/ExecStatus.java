/*
 * Lifecycle states that a tracked task or block can be in.
 */
package com.calvetro.pipelinestools.workflow.tracking;

public enum ExecStatus {
	Running,
	Paused,
	Canceled,
	Failed,
	Finished,
	Warning,
	Scheduled,
	Unknown}
