package com.calvetro.servercommons;

import com.calvetro.commons.ApplicationWorkbenchAdvisor;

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
}
