package com.calvetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.ArgumentMatchers.eq;

import com.calvetro.pipelineCommander.PipelineCommander;
import com.calvetro.pipelinestools.utils.PipelineExecutor;
import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.utils.PreferenceManager;

import java.io.FileReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.prefs.Preferences;

import org.eclipse.swt.widgets.Display;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import pipelineserver.PipelineServerStub;

/**
 * Starts the pipeline server stand-in (stubs/server, its own settings) once for the test run,
 * unless one already listens, and points the program's connection settings at it.
 */
public class StandIn {

	public static final String USER = "demo";
	public static final String PASSWORD = "demo";
	public static final String HOME = "/home/demo";

	private static PipelineServerStub server;

	public static synchronized void start() throws Exception {
		if (server == null && !listening()) {
			Properties settings = new Properties();
			try (Reader in = new FileReader("../stubs/server/stub.properties")) {
				settings.load(in);
			}
			server = PipelineServerStub.start(settings);
		}
		// The settings are put back on every call, so a test that broke them (empty password, dead
		// port) restores them by calling start again.
		Preferences preferences = PreferenceManager.getInstance();
		preferences.put("ssh_host", "127.0.0.1");
		preferences.put("ssh_port", "21");
		preferences.put("ssh_user", USER);
		preferences.put("ssh_password", PASSWORD);
		preferences.put("email", "demo@localhost");
	}

	/** Runs a shell command as the account on the stand-in, through the program's PipelineCommander. */
	public static String run(String command) throws Exception {
		PipelineCommander commander = new PipelineCommander("127.0.0.1");
		commander.prepareCommandRequest(USER, PASSWORD, command, true, "", false);
		StringWriter out = new StringWriter();
		commander.postPipelineRequest(out);
		return out.toString();
	}

	/** Removes the test folder in the account's home and the runs named after it from the history. */
	public static void removeRuns(String folder) throws Exception {
		// The sed drops every history line with a field exactly equal to the folder.
		run("rm -rf " + folder + " .gpro/pipelines/*/" + folder + "_*; sed -i '/;" + folder + ";/d' .gpro/pipelines/hist.hist");
	}

	/**
	 * Runs the job behind the licence check: WorkflowJob.runJob writes the two parts it hands to the
	 * executor to ~/test_command.sh before the executor refuses; they are posted here as
	 * PipelineExecutor posts them after the check, with bash where it says sh, and waited for.
	 */
	public static String runBehindLicenceCheck(WorkflowJob job) throws Exception {
		return runBehindLicenceCheck(job, false);
	}

	/** As runBehindLicenceCheck(job); in the background, as screen -d -m starts it, not waited for. */
	public static String runBehindLicenceCheck(WorkflowJob job, boolean background) throws Exception {
		// runJob must return false after exactly one dialog, titled "License expired", answered
		// with its default button.
		assertEquals(List.of("License expired"), Dialogs.answer(Display.getDefault(), null, true, () -> assertFalse(job.runJob())));
		String parts = Files.readString(Path.of(System.getProperty("user.home"), "test_command.sh"));
		// The file holds "commandItself:\n", the command, "\nbefore:\n", then what runs before it;
		// lastIndexOf keeps a "before:" inside the command from splitting it, and + 9 skips that
		// 9-character marker.
		int before = parts.lastIndexOf("\nbefore:\n");
		String file = PipelineUtils.sanitizeFilePathWithTelda(job.getValue("JOB_OUTPUT_FOLDER") + "/." + job.getJobDescID() + "_command");
		// Each ' becomes '\'' so the command survives the single quotes: it's is written
		// 'it'\''s'.
		return run(parts.substring(before + 9) + "\necho '" + parts.substring("commandItself:\n".length(), before).replace("'", "'\\''") + "' > " + file
				+ " && chmod 755 " + file + " && bash " + file + (background ? " &" : ""));
	}

	/**
	 * Runs the command that the call (the history's Cancel, Delete) hands to
	 * PipelineExecutor.runCommandWithHTTP(command, "", "", ".temp_command"), where the licence check
	 * stops it, as the executor posts it after the check, with bash where it says sh.
	 */
	public static String runBehindLicenceCheck(Runnable call) throws Exception {
		ArgumentCaptor<String> command = ArgumentCaptor.forClass(String.class);
		// The static mock lasts only for the try block: inside it runCommandWithHTTP does nothing,
		// and verify fails unless the call reached it with exactly "", "", ".temp_command".
		try (MockedStatic<PipelineExecutor> executor = Mockito.mockStatic(PipelineExecutor.class)) {
			call.run();
			executor.verify(() -> PipelineExecutor.runCommandWithHTTP(command.capture(), eq(""), eq(""), eq(".temp_command")));
		}
		// Runs in the home, where .temp_command is written, with the same quoting as above.
		return run("echo '" + command.getValue().replace("'", "'\\''") + "' > .temp_command && chmod 755 .temp_command && bash .temp_command");
	}

	private static boolean listening() {
		// Any connect failure, not only a refusal, counts as not listening.
		try (Socket socket = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
