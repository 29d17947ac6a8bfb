/*
 * Menu action that shows the pipeline connection dialog modally and, on confirmation, makes the
 * explorer view, if it is open, reload its connection settings, refresh its file list and keep its
 * connection alive, in that order; exceptions there are only printed.
 */
package com.calvetro.servercommons.actions.preferences;

import com.calvetro.servercommons.dialogs.preferences.PreferencesSSHDialog;
import com.calvetro.servercommons.views.FTPExplorer2;
import com.calvetro.utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class PreferencesSSHAction extends Action implements ActionFactory.IWorkbenchAction {
	private static final String ID = "com.calvetro.gydbpro.actions.preferences.PreferencesSSHAction";

	public PreferencesSSHAction() {
		super();
		setId(ID);
		setText("Pipeline connection settings");
	}

	public void dispose() {
	}

	public void run() {
		PreferencesSSHDialog preferencesSSHDialog = new PreferencesSSHDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell());
		int open = preferencesSSHDialog.open();
		// open() blocks until the dialog closes; cancelling leaves the view untouched.
		if (open == Dialog.CANCEL)
			return;

		preferencesSSHDialog.close();

		IViewPart findView = WorkspaceUtils.findView("com.calvetro.servercommons.views.FTPExplorer2");
		// A null result means the view is not open, so there is nothing to refresh.
		if (findView == null) {
			return;
		}
		FTPExplorer2 ftpExplorer = (FTPExplorer2) findView;
		
		try {
			ftpExplorer.setConnectionSettings();
			ftpExplorer.updateFTPList();
			ftpExplorer.keepConnectionAlive();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
