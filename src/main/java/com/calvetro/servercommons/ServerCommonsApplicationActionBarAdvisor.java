package com.calvetro.servercommons;

import com.calvetro.commons.ApplicationActionBarAdvisor;
import com.calvetro.pipelinestools.workflow.manager.WorkflowManager;
import com.calvetro.servercommons.actions.preferences.PreferencesSSHAction;
import com.calvetro.servercommons.dialogs.preferences.PreferencesFTPDialog;
import com.calvetro.shared.SharedJobsCatalog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ServerCommonsApplicationActionBarAdvisor extends
		ApplicationActionBarAdvisor {

	public ServerCommonsApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}
	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		// Runs first so the inherited menus exist before entries are added. The later cast needs a
		// SharedJobsCatalog, which preStartup in the workbench advisor installs; any other catalog
		// throws ClassCastException.
		super.fillMenuBar(menuBar);
		//Add preference page action
		menuPreferences.add(new PreferencesSSHAction());
		menuPreferences.add(new Action("FTP connection settings") {
			public void run() {
				// The shell is looked up when the action runs, so the dialog belongs to this
				// advisor's window.
				new PreferencesFTPDialog(getActionBarConfigurer().getWindowConfigurer().getWindow().getShell()).open();
			}
		});
		// the job menus: Mapping, Preprocessing, FASTX-Toolkit
		((SharedJobsCatalog) WorkflowManager.getDefault().getJobsCatalog()).createJobsToolBox().renderAsMenuItems(menuBar);
	}
}
