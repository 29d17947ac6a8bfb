/*
 * Window advisor that ties each workbench window to this application's explorer views and menus.
 * It points the shared FileExplorerBasic.ID at the explorer view that Perspective places in its
 * left folder. It supplies the action bar advisor, and after the window opens it asks
 * WorkspaceUtils to refresh both explorer views.
 */
package com.calvetro.servercommons;

import com.calvetro.commons.ApplicationWorkbenchWindowAdvisor;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.servercommons.fileexplorer.FileExplorer;
import com.calvetro.utils.WorkspaceUtils;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

public class ServerCommonsApplicationWorkbenchWindowAdvisor extends
		ApplicationWorkbenchWindowAdvisor {

	/**
	 * Each new window advisor writes the same value to this static field, so every window shares
	 * it.
	 */
	public ServerCommonsApplicationWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		super(configurer);
		//Here we set fileExplorer (reference to the class) static attribute.
		FileExplorerBasic.ID = "com.calvetro.servercommons.views.FileExplorer";
	}
	/**
	 * Each window gets a fresh advisor, which adds the SSH and FTP preference actions and the job
	 * menus.
	 */
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ServerCommonsApplicationActionBarAdvisor(configurer);
	}
	@Override
	public void preWindowOpen() {
		super.preWindowOpen();
		
	}
	@Override
	public void postWindowOpen() {
		// The superclass runs first; the refresh follows once the window and its perspective views
		// are open.
		super.postWindowOpen();
		
		//Update file explorers on startup.
		WorkspaceUtils.updateViews(new String[]{
				FileExplorer.ID,
				"com.calvetro.servercommons.views.FTPExplorer2"});
	}
}
