package com.calvetro.utils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Access to the workbench window, its views and editors.
 */
public class WorkspaceUtils {

	/**
	 * Null when no workbench runs; callers must handle it.
	 */
	private static IWorkbenchWindow getWindow() {
		if (!PlatformUI.isWorkbenchRunning())
			return null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// With no active window, as when the focus is elsewhere, the first open window is used.
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0)
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		return window;
	}

	private static IWorkbenchPage getPage() {
		IWorkbenchWindow window = getWindow();
		return window == null ? null : window.getActivePage();
	}

	/** The workbench window's shell; without a workbench, the display's active shell or a new one. */
	public static Shell getShell() {
		IWorkbenchWindow window = getWindow();
		if (window != null)
			return window.getShell();
		// Without a workbench, dialogs still need a parent shell, so one is made when none is
		// active.
		Display display = Display.getDefault();
		Shell shell = display.getActiveShell();
		return shell != null ? shell : new Shell(display);
	}

	public static IViewPart findView(String id) {
		IWorkbenchPage page = getPage();
		return page == null ? null : page.findView(id);
	}

	public static IViewPart showView(String id) throws PartInitException {
		return getPage().showView(id);
	}

	public static IEditorPart openEditor(IEditorInput input, String editorId) throws PartInitException {
		return getPage().openEditor(input, editorId);
	}

	/** Shows each view, creating the ones not open yet, without taking the focus. */
	public static void updateViews(String[] ids) {
		IWorkbenchPage page = getPage();
		if (page == null)
			return;
		for (String id : ids) {
			try {
				// VIEW_VISIBLE shows the view without activating it; one view that fails is logged
				// and the rest are still shown.
				page.showView(id, null, IWorkbenchPage.VIEW_VISIBLE);
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}
}
