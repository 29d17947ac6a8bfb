/*
 * Holds a processing event's file list and description, and renders the files either as grouped
 * names or as a raw log line.
 */
package com.calvetro.pipelinestools.workflow.tracking;

import com.calvetro.utils.FilenameUtils;

public class ProcessingTrackEvent extends TrackerInfoEntry {
	
	String files = "";
	String desc = "";
	/**
	 * Space- or tab-separated groups hold comma-separated paths. "p1 , p2 p3" becomes "p1,p2 p3",
	 * then "[n1,n2] , [n3]", where each n is FilenameUtils.getName's result. The normalized string
	 * is written back to files.
	 */
	public String getFiles() {
		
		String resLines = " ";
		files = files.replaceAll("\\s+,\\s+", ",");
		for(String line: files.split("( )|(\t)"))
		{

			line = line.trim();
			if(!line.isEmpty())
			{
				String[] splitedFiles = line.split(",");
				String resLine = "[";
				for(String file:splitedFiles)
				{
					file = file.trim();
					String fileName = FilenameUtils.getName(file, true);
					resLine +=fileName+",";
					
				}
				resLine = resLine.substring(0,resLine.length()-1)+"]";
				resLines+= " "+resLine + " ,";
			}
		}
		
		// With no groups, resLines is " ", which leaves "" after substring and trim.
		return resLines.substring(0,resLines.length()-1).trim();
	}

	public void setFiles(String string) {
		files = string;
	}

	public void setDesc(String string) {
		desc = string;
	}
	public String getDesc()
	{
		return desc;
	}
	
	
	/**
	 * Produces "##[time]##type##[files]" from the inherited time and eventtype, with commas padded
	 * as " , ".
	 */
	public String getLogLine()
	{
		
		String tempFiles = files.replace(",", " , ");
		return "##["+this.time+"]##"+eventtype+"##["+tempFiles+"]";
	}


}
