/*
 * Abstract workbench advisor whose initialization also loads the shared Activator images, once the
 * display and configurer exist.
 */
package com.calvetro.commons;

import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;

public abstract class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		Activator.createImages();
	}
}
