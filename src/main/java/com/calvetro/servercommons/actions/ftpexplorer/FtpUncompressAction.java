/*
 * Extracts an archive selected in the FTP explorer by sending unzip, gunzip or tar to the remote
 * server through a PipelineCommander, with the tool chosen by file extension. The command first
 * changes into the explorer's current FTP directory. SSH host, user, password and email come from
 * PreferenceManager, and the listing is refreshed after the request is posted.
 */
package com.calvetro.servercommons.actions.ftpexplorer;

import com.calvetro.pipelineCommander.PipelineCommander;
import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.servercommons.views.FTPExplorer2;
import com.calvetro.utils.PreferenceManager;

import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.ActionFactory;

public class FtpUncompressAction extends Action implements ActionFactory.IWorkbenchAction {

	public static final String TITLE = "Uncompress file";
	private FTPExplorer2 ftpExplorer;

	public FtpUncompressAction(FTPExplorer2 ftpExplorer) {
		super();
		this.ftpExplorer = ftpExplorer;
		setText(TITLE);
	}

	@Override
	public void dispose() {

	}

	// "zip", "gz", "tgz"
	@Override
	public void run() {
		String sshUser = PreferenceManager.getInstance().get("ssh_user", "");
		// A null stored user stops here with a configuration error.
		if (sshUser == null) {
			MessageDialog.openError(ftpExplorer.getSite().getShell(), "Pipeline configuration",
					"Pipeline configuration data not found.\n"
							+ "Please, go to Preferences->Pipeline connection settings first.");
			return;
		}
		IStructuredSelection sel = (IStructuredSelection) ftpExplorer.getFTPViewer().getSelection();
		if (sel == null) {
			return;
		}
		// Only the first selected entry is handled. An empty selection makes it null, which ends
		// in the warning below.
		FTPFile file = (FTPFile) sel.getFirstElement();

		try {
			String extension = FilenameUtils.getExtension(file.getName());
			// getExtension returns the text after the last dot, or an empty string when there is
			// none. So data.tar.gz yields gz and goes to gunzip.
			if (extension == null) {
				return;
			}
			String command = null;
			// The server runs commands in the user's home: work in the folder the explorer shows.
			String cd = "cd \"" + PipelineUtils.sanitizeFilePathWithTelda(ftpExplorer.getFtpClient().printWorkingDirectory())
					+ "\" && ";
			// Matching ignores case, so ARCHIVE.ZIP also runs unzip.
			if (extension.equalsIgnoreCase("zip")) {
				command = cd + "unzip " + shellQuote(file.getName());
			} else if (extension.equalsIgnoreCase("gz")) {
				command = cd + "gunzip " + shellQuote(file.getName());
			} else if (extension.equalsIgnoreCase("tgz")) {
				command = cd + "tar -xvzf " + shellQuote(file.getName());
			}
			String user = PreferenceManager.getInstance().get("ssh_user", "");
			String pass = PreferenceManager.getInstance().get("ssh_password", "");
			// A missing or empty user or password ends with a warning before the PipelineCommander
			// is created.
			if (user == null || user.length() == 0 || pass == null || pass.length() == 0) {
				MessageDialog.openWarning(ftpExplorer.getSite().getShell(), TITLE, "Failed uncompressing file");
				return;
			}
			PipelineCommander pipelineCommander = new PipelineCommander(
					PreferenceManager.getInstance().get("ssh_host", ""));
			Writer out = new OutputStreamWriter(System.out);
			pipelineCommander.prepareCommandRequest(user, pass, command, false,
					PreferenceManager.getInstance().get("email", ""), false);
			pipelineCommander.postPipelineRequest(out);
			ftpExplorer.updateFTPList();
		} catch (Exception ex) {
			// Any exception, whether from the directory query, the request or the refresh, is
			// reduced to this one warning.
			MessageDialog.openWarning(ftpExplorer.getSite().getShell(), TITLE, "Failed uncompressing file");
		}

	}

	/**
	 * Single-quotes a name for the shell, turning each embedded quote into '\'' so a name like
	 * it's stays one literal argument.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

}
