/*
 * Workbench advisor that opens windows in this application's perspective and hands each window its
 * own window advisor. Before startup it installs a shared workflow manager with shared workflow
 * and job catalogs.
 */
package com.calvetro.servercommons;

import com.calvetro.commons.ApplicationWorkbenchAdvisor;
import com.calvetro.pipelinestools.workflow.manager.WorkflowManager;
import com.calvetro.shared.SharedJobsCatalog;
import com.calvetro.shared.SharedWorkflowCatalog;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ServerCommonsApplicationWorkbenchAdvisor extends
		ApplicationWorkbenchAdvisor {

	private static final String PERSPECTIVE_ID = "com.calvetro.servercommons.perspective";

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		return new ServerCommonsApplicationWorkbenchWindowAdvisor(configurer);
	}

	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}

	@Override
	public void preStartup() {
		// This must run before windows are built, because the window's action bar advisor reads
		// WorkflowManager.getDefault() and casts its jobs catalog to SharedJobsCatalog.
		WorkflowManager.setDefault(new WorkflowManager(new SharedWorkflowCatalog(), new SharedJobsCatalog()));
	}
}
