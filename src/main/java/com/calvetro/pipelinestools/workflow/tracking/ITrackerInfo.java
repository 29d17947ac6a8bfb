/*
 * Common view shared by single track events and nested task blocks (TrackInfo).
 */
package com.calvetro.pipelinestools.workflow.tracking;

public interface ITrackerInfo {
	
	void setLogMsg(String msg);
	String getLogMsg();
	String getTime();
	String getTaskName();
	ExecStatus getExecStatus();
	String toString(int level);
	String toTrackInfo(int level);

}
