/*
 * Creates a folder in the FTP explorer's current directory from a name typed into a dialog. The
 * name is cleaned before creation, and the listing is refreshed afterward even if creation fails.
 */
package com.calvetro.servercommons.actions.ftpexplorer;

import com.calvetro.commons.model.FTPManager;
import com.calvetro.servercommons.views.FTPExplorer2;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.actions.ActionFactory;

public class FtpNewFolderAction extends Action implements ActionFactory.IWorkbenchAction {

	public static final String TITLE = "New folder";
	private FTPExplorer2 ftpExplorer;

	public FtpNewFolderAction(FTPExplorer2 ftpExplorer) {
		super();
		setText(TITLE);
		this.ftpExplorer = ftpExplorer;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void run() {
		InputDialog dialog = new InputDialog(ftpExplorer.getSite().getShell(), TITLE, "Enter folder name", "New_folder",
				null);
		int res = dialog.open();
		// Cancel, like an empty name below, leaves the server untouched and skips the refresh.
		if(res == Window.CANCEL){
			return;
		}
		String value = dialog.getValue();
		if(value.isEmpty()){
			return;
		}
		// Runs of whitespace become underscores before the listed characters are stripped, so my
		// (old) data/2 becomes my_old_data2.
		value = value.replaceAll("\\s+", "_");
		value =value.replaceAll("\\(|\\)|\\[|\\|\\\\|/", "");
		try {
			try {
				FTPManager.createDirectory2(ftpExplorer.getFtpClient(), value);
			} catch (IOException e) {
				// A failure is reported with the server's message, and the finally block still
				// refreshes the listing.
				MessageDialog.openError(ftpExplorer.getSite().getShell(), "FTP",
						"Failed creating folder '" + value + "': " + e.getMessage());
			}
		} finally {
			try {
				ftpExplorer.updateFTPList();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
