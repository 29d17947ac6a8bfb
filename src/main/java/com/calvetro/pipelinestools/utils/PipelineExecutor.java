/*
 * Builds a shell script that saves a job's command to a file on the server and then starts it with
 * PBS qsub, SLURM sbatch or a detached screen session. It sends that script to the pipeline host
 * through PipelineCommander. The shorter overloads fill in the stored credentials and the run mode
 * from preferences, then delegate to the full one. The full one first checks the stored connection
 * settings and the license; if either check fails it shows a dialog and returns false.
 */
package com.calvetro.pipelinestools.utils;

import com.calvetro.pipelineCommander.PipelineCommander;
import com.calvetro.utils.PreferenceManager;
import com.calvetro.utils.ServerSettingsUtils;
import com.calvetro.utils.WorkspaceUtils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class PipelineExecutor {
	
	public static final int RUN_MODE_SCREEN = 0;
	public static final int RUN_MODE_QSUB = 1;
	public static final int RUN_MODE_SLURM = 2;

	public static boolean runCommandWithHTTP(String command, String beforeCommand, String afterCommand, String outputCommandFile)
	{
		String username = PreferenceManager.getInstance().get("ssh_user", "");
		String password = PreferenceManager.getInstance().get("ssh_password", "");
		return runCommandWithHTTP(command, beforeCommand, afterCommand, outputCommandFile, username, password);
	}
	
	public static boolean runCommandWithHTTP(String command, String beforeCommand, String afterCommand, String outputCommandFile, String username, String password)
	{
		// "QSUB" and "SLURM" select those modes, matched case-sensitively; any other value,
		// including the default "NO", runs under screen.
		String queueValue = PreferenceManager.getInstance().get("PBS", "NO");
		int runMode = RUN_MODE_SCREEN;
		if(queueValue.equals("QSUB"))
			runMode = RUN_MODE_QSUB;
		else if(queueValue.equals("SLURM"))
			runMode = RUN_MODE_SLURM;
		
		return runCommandWithHTTP(runMode, command, beforeCommand, afterCommand, outputCommandFile, username, password);
	}

	public static boolean runCommandWithHTTP(int runMode, String command, String beforeCommand, String afterCommand, String outputCommandFile, String username, String password)
	{
		// This check reads the stored preferences, not the username and password arguments, so a
		// stored user, password and host must exist even when credentials are passed in.
		if(PreferenceManager.getInstance().get("ssh_user", "").isEmpty() || PreferenceManager.getInstance().get("ssh_password", "").isEmpty() || PreferenceManager.getInstance().get("ssh_host", "").isEmpty() )
		{
			// syncExec blocks until the dialog closes, so this runs correctly from a background
			// thread.
			Display.getDefault().syncExec(() -> MessageDialog.openInformation(WorkspaceUtils.getShell(), "Server credentials not set", "Please, go to \"Preferences -> Pipeline connection settings\""));
			return false;
		}
		
		if(ServerSettingsUtils.licenseHasExpired())
		{
			
			Display.getDefault().syncExec(() -> MessageDialog.openInformation(WorkspaceUtils.getShell(), "License expired", "Sorry. Server license for this account has expired. Please, contact system administrator."));
			return false;
		}

		String emailAddress = PreferenceManager.getInstance().get("email", "");
		String homePrefix = PreferenceManager.getInstance().get("ssh_home_prefix", "home");
		
		// If no name is given, the command is saved as .command, a relative path in the remote
		// shell's working directory.
		if(outputCommandFile.isEmpty())
		{
			outputCommandFile = ".command";
		}
		
		// The command is saved with echo '...', so each of its own quotes is closed, escaped and reopened.
		String echoedCommand = command.replace("'", "'\\''");
		StringBuilder builderCommand = new StringBuilder();
		if(runMode == RUN_MODE_QSUB)
		{
			System.out.println("Running QSUB");
			
			// beforeCommand runs as its own first line, before any file is written.
			builderCommand.append(beforeCommand+"\n");
			
			// Save command form as a file first in user's home
			// then run qsub using the created file
			
			builderCommand.append("echo '");
			builderCommand.append("#!/bin/bash\n");
			builderCommand.append("#PBS -N " + username + "_GPRO_" + System.currentTimeMillis() +  "\n");
			builderCommand.append("cd /" + homePrefix + "/" + username + "\n");
			// No newline follows, so afterCommand continues this same line of the job script.
			builderCommand.append("sh " + outputCommandFile);
			
			builderCommand.append(afterCommand+"\n");
			// The batch script is written first, then the command file, then qsub runs; each step
			// is joined with &&, so a failed write stops the submission.
			builderCommand.append("' > gpro.qsub");
			builderCommand.append(" && ");
			
			// Now save command (tool)
			builderCommand.append("echo '");
			// The text goes inside the quote opened above, so a command such as grep 'x' f is
			// written as grep '\''x'\'' f and saved unchanged.
			builderCommand.append(echoedCommand);
			
			builderCommand.append("' > " + outputCommandFile);
			
			
			builderCommand.append(" && ");
			builderCommand.append("qsub gpro.qsub");
		}
		else if(runMode == RUN_MODE_SLURM)
		{
			System.out.println("Running SLURM");
			
			builderCommand.append(beforeCommand+"\n");
			
			// Save command form as a file first in user's home
			// then run slurm
			
			builderCommand.append("echo '");
			builderCommand.append("#!/bin/bash" + "\n");
			builderCommand.append("#SBATCH -p batch" + "\n");
			// The SLURM account comes from the stored ssh_user preference, not from the username
			// argument.
			builderCommand.append("#SBATCH --account=" + PreferenceManager.getInstance().get("ssh_user", "") + "\n");
			builderCommand.append("#SBATCH -o slurm.%N.%j.out" + "\n");
			builderCommand.append("#SBATCH -e slurm.%N.%j.err" + "\n");
			builderCommand.append("#SBATCH --mail-type=END,FAIL\n");
			builderCommand.append("#SBATCH --mail-user=" + emailAddress + "\n");
			builderCommand.append("cd /" + homePrefix + "/" + username + "\n");
			builderCommand.append("sh " + outputCommandFile);

			
			builderCommand.append(afterCommand+"\n");
			builderCommand.append("' > gpro_slurm.sh");
			
			builderCommand.append(" && ");
			
			// Now save command (tool)
			builderCommand.append("echo '");
			builderCommand.append(echoedCommand);
			
			builderCommand.append("' > " + outputCommandFile);
			
			
			builderCommand.append(" && ");
			builderCommand.append("sbatch gpro_slurm.sh");

			
		}
		else
		{
			System.out.println("Running SCREEN");
			
			builderCommand.append(beforeCommand+"\n");
			
			// First save command form as a file
			// then run using screen
			
			builderCommand.append("echo '");
			// In screen mode the saved file itself starts with screen -wipe, so stale sessions are
			// cleared before the command runs.
			builderCommand.append("screen -wipe");
			builderCommand.append(";\n");
			
			builderCommand.append(echoedCommand);
			
			builderCommand.append("' > " + outputCommandFile);
			
			builderCommand.append(" && chmod 755 " + outputCommandFile);
		
			// The job runs detached, so the request returns without waiting for the command to
			// finish; afterCommand is appended right after this with no separator.
			builderCommand.append(" && screen -d -m sh " + outputCommandFile);
			
			builderCommand.append(afterCommand);
			
		}
		
		
		
		
		// Writes the built script to a fixed local file; a write failure is only printed and does
		// not stop the request.
		try {
			Writer writer = new BufferedWriter(new OutputStreamWriter(
				    new FileOutputStream("/home/devuser/test_command.sh"), "utf-8"));
				writer.write(builderCommand.toString());
				writer.close();
				
				

		} catch (IOException ex) {
			System.out.println(ex.getStackTrace());
		}
		
		
		
		// prepareCommand
		try
		{
			
			
			
			PipelineCommander pipelineCommander = new PipelineCommander(PreferenceManager.getInstance().get("ssh_host", ""));
			// Sends the script with the argument credentials and the stored email. True means the
			// request was posted, not that the job succeeded; the server reply goes to standard
			// output.
			pipelineCommander.prepareCommandRequest(username, password, builderCommand.toString(), true, emailAddress, true);
			pipelineCommander.postPipelineRequest(new OutputStreamWriter(System.out));
			return true;
		}
		catch (Exception e) {
			// Any failure while building or posting the request leads to the false return below.
			e.printStackTrace();
		}

		return false;
	}
	
}
