/*
 * Holds the file list of a processing-finished event and formats it as bracketed groups of file
 * names.
 */
package com.calvetro.pipelinestools.workflow.tracking;

import com.calvetro.utils.FilenameUtils;

public class ProcessingFinishedTrackEvent extends TrackerInfoEntry {
	
	String files = "";

	/**
	 * Same algorithm as ProcessingTrackEvent.getFiles: it rewrites the stored list with " , "
	 * collapsed to ",", and an empty list gives "".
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
				// Drops the trailing comma before closing the bracket.
				resLine = resLine.substring(0,resLine.length()-1)+"]";
				resLines+= " "+resLine + " ,";
			}
		}
		
		// Removes the final comma and the padding, so groups come out as "[a,b] , [c]".
		return resLines.substring(0,resLines.length()-1).trim();
	}

	public void setFiles(String string) {
		files = string;
		
	}


}
