/*
 * Re-reads the FTP explorer's listing on demand and carries the shared refresh icon.
 */
package com.calvetro.servercommons.actions.ftpexplorer;

import com.calvetro.commons.Activator;
import com.calvetro.servercommons.views.FTPExplorer2;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class FtpUpdateAction extends Action implements ActionFactory.IWorkbenchAction {

	public static final String TITLE = "Update";
	private FTPExplorer2 ftpExplorer;

	public FtpUpdateAction(FTPExplorer2 ftpExplorer) {
		super();
		setText(TITLE);
		setImageDescriptor(Activator.REFRESH_DESC);
		this.ftpExplorer = ftpExplorer;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void run() {
		// A failed refresh is swallowed, so no message is shown.
		try {
			ftpExplorer.updateFTPList();
		} catch (IOException e) {
		}
	}

}
