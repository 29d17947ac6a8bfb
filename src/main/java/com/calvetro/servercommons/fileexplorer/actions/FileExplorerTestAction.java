/*
 * Defines a workbench action labeled "Test" that holds a reference to a file explorer view; its
 * run and dispose methods do nothing.
 */
package com.calvetro.servercommons.fileexplorer.actions;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class FileExplorerTestAction extends Action implements ActionFactory.IWorkbenchAction {
	private FileExplorerBasic fileExplorer;
	
	public FileExplorerTestAction(FileExplorerBasic fileExplorer) {
		setText("Test");
		this.fileExplorer = fileExplorer;
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void run() {
	}

}
