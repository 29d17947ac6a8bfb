/*
 * Builds bash script fragments, returned as strings, that record a job's progress in a
 * tab-separated track file. setLogFileName, which submitEntry calls, emits the variables that
 * later fragments expand: the track file path, the lock names and handlers, and the script id.
 * Most event methods emit a call to the shell function logEvent or processingLogEvent, which the
 * surrounding script must define. The single-message trackLog and trackStart instead write printf
 * lines themselves, under BashHelper.mutex. No argument is escaped, so every argument must already
 * be valid inside bash double quotes.
 */
package com.calvetro.pipelinestools.workflow;

import com.calvetro.commons.model.UserManager;
import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.pipelinestools.workflow.variables.FileListVariable;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;

public class Tracking {
    /**
     * The enum names are written verbatim into track lines, so renaming a constant changes the log
     * format.
     */
    public enum TrackEventType {
        Started,
        Ended,
        WarnEnded,
        Error,
        Warning,
        Paused,
        Failed,
        Resumed,
        Canceled,
        LogMsg,
        Info,
        Processing,
        Processed,
        ProcessingFail,
        Check
    }

    public enum TrackEndStatus {
        Finished,
        Failed,
        Warning
    }

    public enum TrackInfoType {
        Input,
        Output,
        Parameter,
        Other
    }

    public enum TrackCheckLevels {
        Pass,
        Fail,
        Warning

    }

    public enum TrackCheckType {
        Output,
        Filter
    }

    /**
     * Name of the bash variable that holds the track file path. setLogFileName assigns it, and the
     * printf fragments append to ${trackLogFileName}.
     */
    static String TRACK_LOG_FILE_NAME_VAR = "trackLogFileName";
    static String TRACK_LOG_G_STATUS_VAR = "_log_g_status_";
    public static final String GENERAL_FILTER_STATUS = "_g_filter_status";
    public static final String GENERAL_JOB_STATUS = "_g_job_exec_status";

    public static String trackLog(String logMsg) {
        return trackLog(logMsg, false);
    }

    public static String trackLog(String logMsg, boolean doEcho) {
        // The shell expands $(date +%s ) at run time into epoch seconds, the first column. For
        // example, trackLog("done") appends <seconds>, a tab, LogMsg, a tab, then done.
        String tLogMsg = "printf \"$(date +%s )\\t" + TrackEventType.LogMsg + "\\t" + logMsg + "\\n\" >> \"${"
                + TRACK_LOG_FILE_NAME_VAR + "}\" \n";
        if (doEcho)
            tLogMsg += "echo \"" + logMsg + "\"\n\n";
        // The mutex stops concurrent writers from interleaving lines. The lock variables must
        // already be set by setLogFileName.
        return BashHelper.mutex(tLogMsg, TRACK_LOG_LOCK_HANDLER, TRACK_LOG_LOCK_FILENAME);

    }

    public static String trackLog(TrackEventType event, String jobName, String logMsg) {
        String eventStr = event + "\\t" + jobName + "\\t" + logMsg;
        return "logEvent \"" + eventStr + "\" \n";
    }

    public static String trackLogFail(String jobName, String logMsg) {
        String eventStr = TrackEventType.Failed + "\\t" + jobName + "\\t" + logMsg;
        return "logEvent " + quotes(eventStr) + " \n";
    }

    public static String trackLogWarning(String logMsg) {
        String eventStr = TrackEventType.Warning + "\\t" + logMsg;
        return "logEvent " + quotes(eventStr) + " \n";
    }

    public static String trackLogCheck(String fileName, String filterName, TrackCheckType checkType,
                                       TrackCheckLevels level, String logMsg) {
        // The field order differs from the parameter order, because level comes before filterName.
        // For example, (f.bam, q30, Filter, Pass, ok) gives Check\tf.bam\tFilter\tPass\tq30\tok.
        String eventStr = TrackEventType.Check + "\\t" + fileName + "\\t" + checkType + "\\t" + level + "\\t"
                + filterName + "\\t" + logMsg;
        return "logEvent " + quotes(eventStr) + " \n";
    }

    public static String trackLogCheck(String fileName, String filterName, TrackCheckType checkType, String level,
                                       String logMsg) {
        String eventStr = TrackEventType.Check + "\\t" + fileName + "\\t" + checkType + "\\t" + level + "\\t"
                + filterName + "\\t" + logMsg;
        return "logEvent " + quotes(eventStr) + " \n";
    }

    public static String trackLog(TrackEventType event, String jobName) {
        String eventStr = event + "\\t" + jobName;

        return "logEvent " + quotes(eventStr) + " \n";
    }

    static String TRACK_LOG_LOCK_HANDLER = "TRACK_LOG_LOCK_HANDLER";
    static String TRACK_LOG_LOCK_FILENAME = "TRACK_LOG_LOCK_FILENAME";
    public static String SCRIPT_ID_VAR = "script_id";

    public static String setLogFileName(String submissionDate, String jobName) {
        String trackFolder = PipelineUtils.sanitizeFilePathWithTelda(UserManager.getRemoteAppTrackFolder());
        String remoteLockFolder =   PipelineUtils.sanitizeFilePathWithTelda(UserManager.getRemoteLockFolder());

        // The lock paths join remoteLockFolder directly to submissionDate, so that folder must end
        // with a separator; the track folder gets an explicit slash. For example, with job align
        // the track file is <trackFolder>/align_<date>.track and the track lock is
        // <lockFolder><date>_align_track.lock. The handlers 500 and 501 are stored in the
        // variables whose names are later given to BashHelper.mutex.
        return TRACK_LOG_LOCK_HANDLER + "=\"500\"\n" + TRACK_LOG_LOCK_FILENAME + "=\"" + remoteLockFolder
                + submissionDate + "_" + jobName + "_track.lock\" \n" + BashHelper.SCREEN_LOG_LOCK_FILENAME + "=\""
                + remoteLockFolder + submissionDate + "_" + jobName + "_screen.lock\" \n"
                + BashHelper.SCREEN_LOG_LOCK_HANDLER + "=\"501\"\n" + SCRIPT_ID_VAR + "=\"" + submissionDate + "_"
                + jobName + "\"\n" + "[ -d " + trackFolder + " ] || mkdir " + trackFolder
                + " \n"
                + TRACK_LOG_FILE_NAME_VAR + "=\"" + trackFolder + "/" + jobName + "_" + submissionDate
                + ".track\"\n";
    }

    public static String trackStart(String scriptName) {
        // $$ expands to the running shell's process id, recorded as the fourth column.
        String tLogMsg = "printf \"$(date +%s )\\t" + TrackEventType.Started + "\\t" + scriptName
                + "\\t$$\\n\" >> \"${" + TRACK_LOG_FILE_NAME_VAR + "}\" \n";
        return BashHelper.mutex(tLogMsg, TRACK_LOG_LOCK_HANDLER, TRACK_LOG_LOCK_FILENAME);
    }

    public static String trackEnd(String jobName, TrackEndStatus status, String msg) {
        String eventStr = TrackEventType.Ended + "\\t" + jobName + "\\t" + status;

        // A null or empty msg leaves out the trailing field, giving three fields instead of four.
        if ((msg != null) && (msg.isEmpty() == false))
            eventStr += "\\t" + msg;

        return "logEvent " + quotes(eventStr) + " \n";
    }

    public static String submitEntry(String commandFile, String scritFolder, String taskType, String taskName,
                                     String moduleName, String taskID) {
        StringBuilder commandBuilder = new StringBuilder();

        commandBuilder.append("script_filename=\"" + commandFile + "\"\n");
        commandBuilder.append("script_folder=\"" + scritFolder + "\"\n");
        commandBuilder.append("script_type=\"" + taskType + "\"\n");
        commandBuilder.append("software_name=\"" + moduleName + "\"\n");
        commandBuilder.append("task_Id=\"" + taskID + "\"\n");
        // The timestamp is taken once here. setLogFileName receives the literal
        // ${submission_data}, so the history record, the track file name and the lock names all
        // share it.
        commandBuilder.append("submission_data=$(date +%s)\n");

        String appFolder = PipelineUtils.sanitizeFilePathWithTelda(UserManager.getRemoteAppUserFolder());
        String histFile = PipelineUtils.sanitizeFilePathWithTelda(UserManager.getRemoteUserHistoryFile());

        commandBuilder.append("[ -d " + appFolder + " ] || mkdir " + appFolder + " \n");
        String sep = ";";
        // Writes one history record with fields separated by semicolons: time, task name, script
        // file, folder, type, module and id. A semicolon inside any value shifts the columns.
        commandBuilder.append("printf  \"$submission_data" + sep + taskName + sep + "$script_filename" + sep
                + "$script_folder" + sep + "$script_type" + sep + "$software_name" + sep + taskID + "\\n\" >> "
                + histFile + " \n");

        // Must follow the submission_data assignment, because the emitted lines expand it.
        commandBuilder.append(setLogFileName("${submission_data}", taskName));
        commandBuilder.append("touch " + histFile + " \n");

        return commandBuilder.toString();
    }

    public static String trackProcessing(String files) {
        // Passes the event name, then the quoted file list as a single argument. The two-argument
        // overload adds the message as a third.
        return "processingLogEvent  " + TrackEventType.Processing + "  " + quotes(files) + "\n";
    }

    public static String trackProcessing(String files, String msg) {
        return "processingLogEvent  " + TrackEventType.Processing + "  " + quotes(files) + "  " + quotes(msg)
                + " \n";
    }

    public static String trackProcessed(String files) {
        return "processingLogEvent  " + TrackEventType.Processed + "  " + quotes(files) + "\n";
    }

    public static String trackProcessedFail(String files) {
        return "processingLogEvent  " + TrackEventType.ProcessingFail + "  " + quotes(files) + "\n";
    }

    public static String cacheLog(String logFile, String jobName) {
        String logsFolder = PipelineUtils.sanitizeFilePathWithTelda(UserManager.getRemoteAppLogFolder());

        String command = "[ -d " + logsFolder + " ] || mkdir " + logsFolder + " \n";
        // Copies the log only if it exists and is non-empty (-s). The copy's name expands
        // ${submission_data}, so submitEntry's assignment must run earlier in the script.
        // logsFolder is joined to jobName without a slash.
        command += "[ -s " + logFile + " ] && cp " + logFile + " " + logsFolder + jobName + "_${submission_data}.log\n";
        return command;
    }

    public static String TrackInfo(TrackInfoType infoType, JobVariable var) {
        String tLogMsg = "";

        // File-list variables go through gInfoFilesPair with the plain variable name, and all
        // others through gInfoFiles with getBashVarName("@"). Either result is captured into
        // infoStr before logging.
        if (var instanceof FileListVariable)
            tLogMsg += "infoStr=$(gInfoFilesPair  \"" + var.getFullKey() + "\"  " + var.getBashVarName() + " ) \n";
        else
            tLogMsg += "infoStr=$(gInfoFiles \"" + var.getFullKey() + "\"  " + var.getBashVarName("@") + " ) \n";

        String isTracked = "";
        // A tracked description adds a trailing field, for example Info\tInput\t${infoStr}\tTrack.
        if (var.getDescIsTracked())
            isTracked = "\\tTrack";
        String eventStr = TrackEventType.Info + "\\t" + infoType + "\\t${infoStr}" + isTracked;

        tLogMsg += "logEvent " + quotes(eventStr) + " \n";

        return tLogMsg;
    }

    public static String TrackInfo(TrackInfoType infoType, String key, String varWithAtAll) {
        String tLogMsg = "infoStr=$(gInfoFiles \"" + key + "\"  " + varWithAtAll + " ) \n";

        String eventStr = TrackEventType.Info + "\\t" + infoType + "\\t${infoStr}";

        tLogMsg += "logEvent " + quotes(eventStr) + " \n";

        return tLogMsg;
    }

    /**
     * Adds no escaping, so a double quote inside str ends the quoted argument early.
     */
    static String quotes(String str) {
        return "\"" + str + "\"";
    }

}
