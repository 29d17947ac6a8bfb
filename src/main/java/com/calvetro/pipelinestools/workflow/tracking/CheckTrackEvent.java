/*
 * Turns one tab-split check-event line into a CheckTrackEvent and builds its readable log message.
 * Output checks report whether a file exists, and every other check type is reported as a filter
 * result. The getters expose the check status and the files that were checked.
 */
package com.calvetro.pipelinestools.workflow.tracking;

import com.calvetro.pipelinestools.workflow.Tracking;

public class CheckTrackEvent extends TrackerInfoEntry {
	/**
	 * Stays null when the line has fewer than four tokens, and that sends the constructor to the
	 * filter branch.
	 */
	Tracking.TrackCheckType checkType;
	Tracking.TrackCheckLevels status;
	String fMsg = "";
	public Tracking.TrackCheckLevels getCheckStatus() {
		return status;
	}


	/**
	 * Token layout: [2] files, [3] check type, [4] status, [5] filter or check name, [6] extra
	 * message. An unknown enum name makes valueOf throw out of the constructor.
	 */
	public CheckTrackEvent(String[] tokens) {
		super();
		if(tokens.length>2)
		file = tokens[2];
		if(tokens.length>3)
			checkType = Tracking.TrackCheckType.valueOf(tokens[3]);
		if(tokens.length>4)
			status = Tracking.TrackCheckLevels.valueOf(tokens[4]);
		if(tokens.length>5)
			fname  = tokens[5];
		if(tokens.length>6)
			fMsg = tokens[6];
		// Example: type Output, name "Exist", status Pass gives "Checking output file [f]. Output
		// file exist [OK]."
		if(checkType== Tracking.TrackCheckType.Output)
		{
			logMsg = "Checking output file ["+file+"].";
			// Field initializers run before the constructor body, so fname is "" rather than null
			// when token 5 is absent.
			if(fname.equals("Exist"))
			 {
				if(status == Tracking.TrackCheckLevels.Pass)
					logMsg += " Output file exist [OK].";
				else
					logMsg += " Output file is Missing.";
			 }
		}
		else
		{
			logMsg = "Checking Filter ["+fname+"] for : file(s) ["+file+"].\n";
			if(status == Tracking.TrackCheckLevels.Pass)
				logMsg += "File(s) pass the filter. "+ fMsg;
			else if(status == Tracking.TrackCheckLevels.Fail)
				logMsg += "File(s) did not pass the filter. "+ fMsg;
			else
				logMsg += "File(s) generate a warning "+ fMsg;
		}
		
		
	}
	String file = "";
	String desc = "";
	
	String fname = "";
	public String getFiles() {
		return file;
	}
	public String getDesc() {
		return desc;
	}
}
