/*
 * Zips the file or folder selected in the FTP explorer by sending a shell command to the remote
 * server through a PipelineCommander. The SSH host, user, password and email come from
 * PreferenceManager. The command works on the first selected entry and first changes into the
 * explorer's current FTP directory. After the request is posted, the explorer listing is refreshed
 * so the new archive shows up.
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

public class FtpCompressAction extends Action implements ActionFactory.IWorkbenchAction {

	public static final String TITLE = "Compress file";
	private FTPExplorer2 ftpExplorer;

	public FtpCompressAction(FTPExplorer2 ftpExplorer) {
		super();
		this.ftpExplorer = ftpExplorer;
		setText(TITLE);
	}

	@Override
	public void dispose() {

	}

	@Override
	public void run() {
		String ssh_user = PreferenceManager.getInstance().get("ssh_user", "");
		// Stops with a configuration error, sending nothing, when the stored SSH user comes back
		// null.
		if (ssh_user == null) {
			MessageDialog.openError(ftpExplorer.getSite().getShell(), TITLE,
					"Pipeline configuration data not found.\n"
							+ "Please, go to Preferences->Pipeline connection settings first.");
			return;
		}
		IStructuredSelection sel = (IStructuredSelection) ftpExplorer.getFTPViewer().getSelection();
		if (sel == null) {
			return;
		}
		// Only the first selected entry is compressed. With nothing selected this is null, and the
		// name lookup below throws, which ends in the warning dialog.
		FTPFile file = (FTPFile) sel.getFirstElement();

		try {
			// A folder is zipped recursively under its own name. A plain file such as report.txt
			// instead becomes zip 'report.zip' 'report.txt', because getBaseName drops the
			// extension.
			String command = "zip -r " + shellQuote(file.getName()) + " " + shellQuote(file.getName());
			if (!file.isDirectory()) {
				command = "zip " + shellQuote(FilenameUtils.getBaseName(file.getName()) + ".zip") + " "
						+ shellQuote(file.getName());
			}
			// The server runs commands in the user's home: work in the folder the explorer shows.
			command = "cd \"" + PipelineUtils.sanitizeFilePathWithTelda(ftpExplorer.getFtpClient().printWorkingDirectory())
					+ "\" && " + command;
			// The && means zip runs only if the cd into the quoted folder succeeded.
			PipelineCommander pipelineCommander = new PipelineCommander(
					PreferenceManager.getInstance().get("ssh_host", ""));
			Writer out = new OutputStreamWriter(System.out);
			pipelineCommander.prepareCommandRequest(PreferenceManager.getInstance().get("ssh_user", ""),
					PreferenceManager.getInstance().get("ssh_password", ""), command, true,
					PreferenceManager.getInstance().get("email", ""), false);
			pipelineCommander.postPipelineRequest(out);
			ftpExplorer.updateFTPList();
		} catch (Exception ex) {
			// Any failure, whether from the directory query, the remote request or the refresh,
			// ends in this one generic warning.
			MessageDialog.openWarning(ftpExplorer.getSite().getShell(), TITLE, "Failed compressing file");
		}

	}

	/**
	 * Wraps a name in single quotes so the shell sees one literal word. Each embedded quote is
	 * closed, escaped and reopened, so it's becomes 'it'\''s'.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

}
