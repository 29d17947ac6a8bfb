/*
 * Holds the end status of a tracked task for an ended event.
 */
package com.calvetro.pipelinestools.workflow.tracking;

import com.calvetro.pipelinestools.workflow.Tracking;

public class EndTrackEvent extends TrackerInfoEntry {
	Tracking.TrackEndStatus status;
	
	public Tracking.TrackEndStatus getEndStatus() {
		return status;
	}
	public void setEndStatus(Tracking.TrackEndStatus endStatus) {
		status = endStatus;
		
	}

}
