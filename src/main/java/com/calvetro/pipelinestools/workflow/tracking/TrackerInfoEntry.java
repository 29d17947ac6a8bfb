/*
 * Turns one tracking-log record, already split into string tokens, into a tracker entry, and
 * renders entries back as text. from() reads the epoch-seconds time from token 0 and the event
 * type name from token 1. It builds a subclass for check, processing, processed/failed and ended
 * events, or a plain entry for every other type, and composes a readable log message from the
 * remaining tokens. getTime and toTrackInfo format the stored seconds as a timestamp, while
 * toString writes a tab-separated raw line indented by one tab per level.
 */
package com.calvetro.pipelinestools.workflow.tracking;

import com.calvetro.pipelinestools.workflow.Tracking;
import com.calvetro.pipelinestools.workflow.Tracking.TrackEndStatus;
import com.calvetro.pipelinestools.workflow.Tracking.TrackEventType;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TrackerInfoEntry implements ITrackerInfo {
    String fileName;
    /**
     * Epoch time in seconds; getTime and toTrackInfo multiply it by 1000 before building a Date.
     */
    protected long time;
    protected TrackEventType eventtype;
    private String subTaskName;
    protected String logMsg;

    public void setStartTime(long value) {
        time = value;
    }

    public long getStartTime() {
        return time;
    }

    public void setEventtype(TrackEventType eventType) {
        this.eventtype = eventType;
    }

    public TrackEventType getEventtype() {
        return this.eventtype;
    }

    public void setSubTaskName(String value) {
        this.subTaskName = value;
    }

    public String getSubTaskName() {
        return subTaskName;
    }

    @Override
    public void setLogMsg(String value) {
        this.logMsg = value;
    }

    @Override
    public String getLogMsg() {
        return logMsg;
    }

    /**
     * Instances come only from from() or from subclasses.
     */
    protected TrackerInfoEntry() {

    }

    /**
     * Token 0 must parse as a long and token 1 must match a TrackEventType constant exactly, or
     * parsing throws. Processing, Ended, LogMsg, Warning, Started and Failed read token 2
     * unconditionally, so they need at least three tokens.
     */
    public static TrackerInfoEntry from(String[] tokens) {
        String subTaskName = "";

        long time = Long.parseLong(tokens[0]);
        TrackEventType type = TrackEventType.valueOf(tokens[1]);

        TrackerInfoEntry newInfo = null;

        if (type == TrackEventType.Check) {
            CheckTrackEvent pNewInfo = new CheckTrackEvent(tokens);
            newInfo = pNewInfo;
        } else if (type == TrackEventType.Processing) {
            ProcessingTrackEvent pNewInfo = new ProcessingTrackEvent();
            pNewInfo.setFiles(tokens[2]);
            if (tokens.length > 3) {
                pNewInfo.setDesc(tokens[3]);
            }
            newInfo = pNewInfo;
            // Set after setFiles so the message includes the file list.
            newInfo.setLogMsg("Start Processing " + pNewInfo.getFiles());
        } else if (type == TrackEventType.Ended) {
            EndTrackEvent endEvent = new EndTrackEvent();
            newInfo = endEvent;
            subTaskName = tokens[2];
            String endLogMsg = subTaskName + " has finished running.";
            // With only three tokens the end status and log message are left unset. Example:
            // tokens "100", "Ended", "align", "Failed", "disk full" give "align has Failed.disk
            // full", with no space before the message.
            if (tokens.length > 3) {

                TrackEndStatus status = Tracking.TrackEndStatus.valueOf(tokens[3]);
                endEvent.setEndStatus(status);
                String msg = "";
                if (tokens.length > 4) {
                    msg = tokens[4];
                }
                // Any status other than Failed or Warning keeps the "has finished running."
                // message.
                if (status == TrackEndStatus.Failed) {
                    endLogMsg = subTaskName + " has Failed." + msg;
                }
                if (status == TrackEndStatus.Warning) {
                    endLogMsg = subTaskName + " has Finished with some warning. " + msg;
                }
                endEvent.setLogMsg(endLogMsg);
            }

        } else if (type == TrackEventType.Processed || type == TrackEventType.ProcessingFail) {
            ProcessingFinishedTrackEvent pNewInfo = new ProcessingFinishedTrackEvent();
            // Token 2 is optional here; without it getFiles returns whatever the new event holds
            // by default.
            if (tokens.length > 2) {
                pNewInfo.setFiles(tokens[2]);
            }
            newInfo = pNewInfo;
            if (type == TrackEventType.ProcessingFail) {
                newInfo.setLogMsg("Failed to process: " + pNewInfo.getFiles());
            }
            if (type == TrackEventType.Processed) {
                newInfo.setLogMsg("Finished Processing: " + pNewInfo.getFiles());
            }

        } else {
            newInfo = new TrackerInfoEntry();
            String logMsg = "";
            if (type == TrackEventType.LogMsg) {
                logMsg = tokens[2];
            } else if (type == TrackEventType.Warning) {
                logMsg = "Warning : " + tokens[2];
                if (tokens.length > 3) {
                    logMsg += "\t " + tokens[3];
                }
            } else if (type == TrackEventType.Paused) {
                logMsg = "Job has been suspended.";
            } else if (type == TrackEventType.Resumed) {
                logMsg = "Job has been resumed.";
            } else if (type == TrackEventType.Canceled) {
                logMsg = "Job has been stoped.";
            } else if (type == TrackEventType.Started) {
                subTaskName = tokens[2];
                logMsg = "Start running " + subTaskName;
                if (tokens.length > 3) {
                    logMsg += ". With pid = " + tokens[3];
                }

            } else if (type == TrackEventType.Failed) {
                subTaskName = tokens[2];
                logMsg = subTaskName + " Failed.";
            } else if (tokens.length > 2) {
                subTaskName = tokens[2];
                if (tokens.length > 3) {
                    logMsg = tokens[3];
                }
            }
            newInfo.setLogMsg(logMsg);
        }

        // Runs on every path. It also resets the sub-task name to "" for Check, Processing,
        // Processed and ProcessingFail entries, since only Ended, Started, Failed and the fallback
        // assign it.
        newInfo.setStartTime(time);
        newInfo.setSubTaskName(subTaskName);
        newInfo.setEventtype(type);
        return newInfo;
    }

    @Override
    public String getTime() {
        // Uses the default time zone and two spaces between the date and the time.
        return new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss")
                .format(new Date(time * 1000));
    }

    @Override
    public String getTaskName() {
        return subTaskName;
    }

    @Override
    public ExecStatus getExecStatus() {
        // Plain entries carry no execution status, so callers get null here.
        return null;
    }

    @Override
    public String toString() {
        return this.toString(0);
    }

    @Override
    public String toString(int level) {
        // One tab per level; zero or a negative level gives no indent.
        String preTab = "";
        for (int i = 0; i < level; i++) {
            preTab += "\t";
        }
        return preTab + time + "\t" + subTaskName + "\t" + eventtype + "\t" + logMsg + "E\n";
    }

    @Override
    public String toTrackInfo(int level) {

        // Info entries are left out of the track-info output by returning an empty string.
        if (getEventtype() == TrackEventType.Info)
            return "";

        String preTab = "";
        for (int i = 0; i < level; i++) {
            preTab += "\t";
        }

        String timeStamp = new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss")
                .format(new Date(time * 1000));

        return preTab + "[" + timeStamp + "]\t" + eventtype + "\t" + logMsg + "\n";

    }
}
