/*
 * Builds an in-memory tree of a task's run from a tab-separated track file and renders it as text.
 * loadFromFile reads a flat layout: a Started line first, then one event entry per line.
 * loadFromFile_nested groups lines into Started…Ended blocks with a stack, and each block becomes
 * a child TrackInfo. Adding children and events updates execStatus and lastTimeUpdated as a side
 * effect. The status a node ends with therefore depends on the order in which its items are added
 * and on its closing line.
 */
package com.calvetro.pipelinestools.workflow.tracking;

import com.calvetro.pipelinestools.workflow.Tracking.TrackEndStatus;
import com.calvetro.pipelinestools.workflow.Tracking.TrackEventType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class TrackInfo implements ITrackerInfo{
	
	/**
	 * Set by addEntry(TrackInfo) when this node is added as a child; stays null for the root.
	 */
	TrackInfo parent = null;
	
	/**
	 * Times are seconds since the epoch, as read from the file's first token; -1 means not yet
	 * set.
	 */
	private long scriptStartTime;
	private long scriptStopTime = -1;
	private long lastTimeUpdated = -1;
	private String taskName;
	/**
	 * Stays -1 when no PID token is present or it fails to parse.
	 */
	private long scriptProcessID = -1; 
	List<ITrackerInfo> entries; // TrackerInfo and TrackInfo
	/**
	 * Lazily creates the list; the private adders call this first so entries is non-null when they
	 * append.
	 */
	public List<ITrackerInfo> getTrackerInfoEntries() {
		if (entries == null) {
			entries = new ArrayList<ITrackerInfo>();
		}
		return entries;
	}
	private ExecStatus execStatus = ExecStatus.Unknown;

	/**
	 * Routes an item to the matching addEntry overload. Any exception is swallowed, so that item
	 * is silently left out.
	 */
	private void addTrackerInfo(ITrackerInfo info) {
		try {
			if (info instanceof TrackerInfoEntry) {
				addEntry((TrackerInfoEntry) info);
			}
			if (info instanceof TrackInfo) {
				addEntry((TrackInfo) info);
				
			}
		} catch (Exception e) {

		}

	}

	private void addEntry(TrackInfo trackerInfo)
	{
		getTrackerInfoEntries();
		// A child's non-Finished status (e.g. Failed or Running) becomes this node's status; a
		// Finished child leaves the parent's status unchanged.
		if (trackerInfo.getExecStatus() != ExecStatus.Finished)
			setExecStatus(trackerInfo.getExecStatus());
		lastTimeUpdated = trackerInfo.getLastTimeUpdated();
		trackerInfo.parent = this;
		entries.add(trackerInfo);
	}
	
	private void setScriptStopTime(long stopTime) {
		scriptStopTime = stopTime;
		lastTimeUpdated = stopTime;
		
	}

	private void setTaskName(String string) {
		taskName = string;
		
	}

	/**
	 * Used for a block with no closing line, so the resulting node keeps its Running status and
	 * stop time -1.
	 */
	private static TrackInfo from(String[] firstEvent,
			List<String[]> currentBlockOfTokens) {
		return from(firstEvent,null, currentBlockOfTokens);
		
	}

	/**
	 * Maps the entry's event type onto execStatus; types not listed leave the status as it is.
	 * Ended entries must be EndTrackEvent instances, because the cast relies on it.
	 */
	private  void addEntry(TrackerInfoEntry entry) 
	{
		getTrackerInfoEntries();
		if(entry.getEventtype() == TrackEventType.Started)
			execStatus = ExecStatus.Running;
		if(entry.getEventtype() == TrackEventType.Ended)
		{
			EndTrackEvent endEvent = (EndTrackEvent)entry;
			if(endEvent.getEndStatus() == TrackEndStatus.Failed)
				execStatus = ExecStatus.Failed;
			else if(endEvent.getEndStatus() == TrackEndStatus.Finished)
				execStatus = ExecStatus.Finished;
			else if(endEvent.getEndStatus() == TrackEndStatus.Warning)
				execStatus = ExecStatus.Warning;
		}
		if(entry.getEventtype() == TrackEventType.Failed)
			execStatus = ExecStatus.Failed;
		if(entry.getEventtype() == TrackEventType.Paused)
			execStatus = ExecStatus.Paused;
		if(entry.getEventtype() == TrackEventType.Resumed)
			execStatus = ExecStatus.Running;
		if(entry.getEventtype() == TrackEventType.Canceled)
			execStatus = ExecStatus.Canceled;
		
		
		// Later entries overwrite this, so it ends as the start time of the last entry added.
		lastTimeUpdated = entry.getStartTime();
		entries.add(entry);
	}

	public String toString() {
		return toString(0);
	}

	/**
	 * Prints start, stop and name, then each child one tab deeper, recursing through nested
	 * TrackInfo nodes.
	 */
	public String toString(int level) {
		String preTab = "";
		for(int i =0;i<level;i++)
			preTab+="\t";
		
		String res = preTab+scriptStartTime+" \t"+scriptStopTime+"\t"+taskName+"\t"+(("T"))+"\n";
		res += preTab+"------------------\n";
		for(ITrackerInfo info: getTrackerInfoEntries())
			res += info.toString(level+1);
		res+="\n";
		
		
        return res;
	}
	/**
	 * Nodes from loadFromFile never get a task name, so for them this returns "".
	 */
	public String toTrackInfo() {
		if (taskName == null)
			return "";
		return toTrackInfo(0);
	}
	
	public String toTrackInfo(int level) {
		String preTab = "";
		for(int i =0;i<level;i++)
			preTab+="\t";
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-YYYY  HH:mm:ss");
		// Seconds are multiplied by 1000 because Date takes milliseconds.
		String timeStamp = dateFormat.format(new Date(scriptStartTime * 1000L));
		
		String res = preTab+"[" + timeStamp + "]\t"+ taskName +" Started\n";
		for(ITrackerInfo info: getTrackerInfoEntries())
			res += info.toTrackInfo(level+1);
		
		if(execStatus == ExecStatus.Failed)
		{
			// The Failed line reuses the start timestamp, since no stop time is consulted here.
			res += preTab+"[" + timeStamp + "]\t"+ taskName +" Failed\n";
		}
		// Only Failed and Finished add a closing line; Warning, Running and other states print
		// none.
		if(execStatus == ExecStatus.Finished)
		{
			 timeStamp = dateFormat.format(new Date(this.getStopTime() * 1000L));
			res += preTab+"[" + timeStamp + "]\t"+ taskName +" Finished\n";
		}
		
		res+="\n";
		
		
        return res;
	}
	
	
	/**
	 * Linear search that returns the first direct child whose task name matches, or null; it does
	 * not descend into nested nodes.
	 */
	public ITrackerInfo getSubInfoByTaskName(String jobDescID) {
		for(ITrackerInfo info:getTrackerInfoEntries())
			if(info.getTaskName().equals(jobDescID))
				return info;
		
		return null;
	}

	private String logMsg = "";
	private String endLogMsg;

	private void setExecStatus(ExecStatus execStatus2) {
		execStatus = execStatus2;
		
	}

	protected void updateStatus() {
		
		
	}

	@Override
	public ExecStatus getExecStatus() {
		return execStatus;
	}

	private void setScriptStartTime(long startTime) {
		scriptStartTime = startTime;
		lastTimeUpdated = startTime;
		
	}

	public long getScriptStartTime() {
		return scriptStartTime;
	}

	private void setPID(long pid) {
		scriptProcessID = pid;
		
	}

	public long getScriptPID() {
		return scriptProcessID;
	}

	@Override
	public String getTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-YYYY  HH:mm:ss");
		String timeStamp = dateFormat.format(new Date(scriptStartTime * 1000L));
		
		
		return timeStamp;
	}
	public String getFinishTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-YYYY  HH:mm:ss");
		String timeStamp = dateFormat.format(new Date(scriptStopTime * 1000L));
		
		
		return timeStamp;
	}
	

	@Override
	public String getTaskName() {
		
		return taskName;
	}

	@Override
	public void setLogMsg(String string) {
		logMsg = string;
		
	}
	
	@Override
	public String getLogMsg() {
		return logMsg;
	}

	public String getEndLogMsg() {
		
		return endLogMsg;
	}

	public long getStopTime() {
		return scriptStopTime;
	}

	public long getLastTimeUpdated() {
		return lastTimeUpdated;
	}
	
	/**
	 * Never throws: read or parse errors are printed and the partly filled node is returned, so
	 * the caller still gets a result with status Unknown or whatever was reached.
	 */
	public static TrackInfo loadFromFile(File trackFile) {
		
		TrackInfo info = new TrackInfo();
		info.setExecStatus(ExecStatus.Unknown);
		if (trackFile.exists()) {
			BufferedReader br;
			try {
				br = new BufferedReader(new FileReader(trackFile));
				String line;
				try {
					line = br.readLine();
					// An empty file throws here, and the catch below prints it, leaving an info
					// with Unknown status.
					if (line == null) {
						br.close();

						throw new IOException(
								"Track file is empty -- Must be a problem with running the script");
					}
					String[] tokens = line.split("\t");
					// In this flat layout token 2 of the first line is the PID. If the first line
					// is not Started, start time stays 0 and the status Unknown.
					if (TrackEventType.valueOf(tokens[1]) == TrackEventType.Started) {

						try {
							info.setPID(Long.parseLong(tokens[2].trim()));
						} catch (Exception ex) {
							info.setPID(-1);
						}
						info.setScriptStartTime(Long.parseLong(tokens[0]));
						info.setExecStatus(ExecStatus.Running);
					}
					
					while ( (line = br.readLine() ) != null)
					{
						line = line.trim();
						if(line.isEmpty())
							continue;
						
						tokens = line.split("\t");
						// Each following line becomes one entry, and addEntry replays its effect
						// on execStatus.
						TrackerInfoEntry entry = TrackerInfoEntry.from(tokens);
						info.addEntry(entry);
					}
					br.close();
				} catch (IOException e) {
					System.out.println(e);
					e.printStackTrace();
				} 
				catch(Exception ex)
				{
					ex.printStackTrace();
				}

			} catch (FileNotFoundException e) {

				System.out.println(e);
				e.printStackTrace();
			} 
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

		}
		return info;
	}
	
	/**
	 * Returns an empty TrackInfo rather than null when the file is missing, empty or unparseable.
	 */
	public static TrackInfo loadFromFile_nested(File trackFile) {
		List<String[]> linesTokens = new ArrayList<String[]>();
		
		if (trackFile.exists()) {
			BufferedReader br;
			try {
				br = new BufferedReader(new FileReader(trackFile));
				String line;
				try {
				
					while ( (line = br.readLine() ) != null)
					{
						line = line.trim();
						if(line.isEmpty())
							continue;
						
						String[] tokens = line.split("\t");
						linesTokens.add(tokens);
					}
					br.close();
				} catch (IOException e) {
					System.out.println(e);
					e.printStackTrace();
				} 
				catch(Exception ex)
				{
					ex.printStackTrace();
				}

			} catch (FileNotFoundException e) {

				System.out.println(e);
				e.printStackTrace();
			} 
			

		}

		TrackInfo info = null;
		if (linesTokens.size() > 0) {
			try {
				// Only the first top-level item is kept. If it is a lone event rather than a
				// block, the cast throws and the method falls back to an empty node.
				info = (TrackInfo) getITrackInfos(linesTokens).get(0);
			} catch (Exception ex) {
				info = null;
				ex.printStackTrace();
				System.err
						.println("Can not parse track file " + trackFile.getAbsolutePath());
			}
		}
		if(info == null)
			info = new TrackInfo();
		
		return info;

	}

	/**
	 * Splits lines into top-level items. Example: "100 Started A", "101 Started B", "105 Ended B
	 * Finished", "110 Ended A Finished": the stack goes A, A B, A, empty, so all four lines form
	 * one block. Its inner two lines are parsed again, recursively, into child B.
	 */
	private static List<ITrackerInfo> getITrackInfos(
			List<String[]> linesTokens) {

		List<ITrackerInfo> list = new ArrayList<ITrackerInfo>();
		List<String[]> currentBlockOfTokens = new ArrayList<String[]>();
		Stack<String> stack = new Stack<String>();
		
		for (int i = 0; i < linesTokens.size(); i++) {

			String[] tokens = linesTokens.get(i);
			
			currentBlockOfTokens.add(tokens);
			if(tokens.length>1 && 
					TrackEventType.valueOf(tokens[1].trim()) == TrackEventType.Started)
			{
				// Token 2 is the task name that a later Ended or Failed line must match.
				stack.push(tokens[2]);
			}
			if(tokens.length>1 &&(
					TrackEventType.valueOf(tokens[1].trim()) == TrackEventType.Failed ||
					TrackEventType.valueOf(tokens[1].trim()) == TrackEventType.Ended
					))
			{
				if(!stack.isEmpty())
				{
					// Only a name that matches the innermost open task closes it; a mismatched end
					// line stays inside the current block.
					if(tokens[2].trim().equals(stack.peek().trim()))
						stack.pop();
				}
			}
			
			
			// With no open task left, the block gathered so far is complete.
			if (stack.isEmpty()) {

				// A one-line block is a plain event outside any task.
				if (currentBlockOfTokens.size() == 1) {
					try {
						TrackerInfoEntry eventEntry = TrackerInfoEntry
								.from(currentBlockOfTokens.get(0));
						list.add(eventEntry);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} else {
					String[] firstEvent = currentBlockOfTokens.get(0);
					String[] lastEvent = currentBlockOfTokens.get(currentBlockOfTokens.size()-1);
					
					
					// First and last lines are the block's own Started and closing events; only
					// the lines between them become children.
					currentBlockOfTokens.remove(0);
					currentBlockOfTokens.remove(currentBlockOfTokens.size()-1);
					
					TrackInfo newInfo = from(firstEvent,lastEvent,
							currentBlockOfTokens);
					list.add(newInfo);
				}
				currentBlockOfTokens.clear();
			}

		}

		// Lines after a Started that never closed form a final block with no last event.
		if (!currentBlockOfTokens.isEmpty()) {
			String[] firstEvent = currentBlockOfTokens.get(0);
			currentBlockOfTokens.remove(0);
			TrackInfo newInfo = from(firstEvent, currentBlockOfTokens);
			list.add(newInfo);
			currentBlockOfTokens.clear();
		}
		return list;
	}

	/**
	 * Token layout here: [0] time in seconds, [1] event type, [2] task name, [3] PID (optional).
	 */
	private static TrackInfo from(String[] firstEvent, String[] lastEvent, List<String[]> currentBlockOfTokens) {

		TrackInfo trackInfo = new TrackInfo();
		trackInfo.setExecStatus(ExecStatus.Unknown);
		trackInfo.setTaskName(firstEvent[2]);
		if (firstEvent.length > 3) {
			try {
				trackInfo.setPID(Long.parseLong(firstEvent[3].trim()));
			} catch (Exception ex) {
				trackInfo.setPID(-1);
			}
		}
		trackInfo.setScriptStartTime(Long.parseLong(firstEvent[0].trim()));
		// Running is the default until children or the closing line change it.
		trackInfo.setExecStatus(ExecStatus.Running);

		List<ITrackerInfo> list = getITrackInfos(currentBlockOfTokens); // recursive method for loading info from lines
		for (ITrackerInfo info : list)
			trackInfo.addTrackerInfo(info);
		if(lastEvent != null)
		{
			trackInfo.setScriptStopTime(Long.parseLong(lastEvent[0].trim()));
			// An Ended line's token 3 is the end status and token 4 an optional message appended
			// to the end log text.
			if (TrackEventType.valueOf(lastEvent[1]) == TrackEventType.Ended) {

				if (lastEvent.length > 3) {
					String endLogMsg = lastEvent[2] + " has finished running.";
					TrackEndStatus status = TrackEndStatus
							.valueOf(lastEvent[3]);
					String msg = "";
					if (lastEvent.length > 4) {
						msg = lastEvent[4];
					}
					if (status == TrackEndStatus.Failed) {
						trackInfo.setExecStatus(ExecStatus.Failed);
						endLogMsg = lastEvent[2] + " has Failed." + msg;
					} else if (status == TrackEndStatus.Finished) {
						trackInfo.setExecStatus(ExecStatus.Finished);
						

					} else if (status == TrackEndStatus.Warning) {
						trackInfo.setExecStatus(ExecStatus.Warning);
						endLogMsg = lastEvent[2] + " has Finished with some warning. "
								+ msg;
						

					}
					
					trackInfo.endLogMsg = endLogMsg;
				} else {
					// An Ended line without a status token counts as Finished.
					trackInfo.setExecStatus(ExecStatus.Finished);

				}
			}
			// A Failed closing line always marks the node Failed, whatever its children reported.
			if (TrackEventType.valueOf(lastEvent[1]) == TrackEventType.Failed) {
				trackInfo.setExecStatus(ExecStatus.Failed);
			}
			
		}

		return trackInfo;
	}

	public void setTest() {
		
	}

}
