/*
 * Equinox application entry that creates the SWT display, runs the workbench with
 * ServerCommonsApplicationWorkbenchAdvisor until it closes, and maps a workbench restart to an
 * application restart.
 */
package com.calvetro.servercommons;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The program's start: runs the workbench with the server commons advisors.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display, new ServerCommonsApplicationWorkbenchAdvisor());
			return returnCode == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			// Disposed however the workbench ends, including by an exception.
			display.dispose();
		}
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// The workbench must be closed on the UI thread, and the display may already be disposed
		// by then.
		display.syncExec(() -> {
			if (!display.isDisposed())
				workbench.close();
		});
	}
}
