/*
 * Workbench action-bar advisor that creates the Quit action and builds a menu bar of File, holding
 * only Exit, and an empty Preferences menu. The framework calls makeActions before fillMenuBar, so
 * exitAction exists when the File menu is built; subclasses reach the Preferences menu through the
 * protected field.
 */
package com.calvetro.commons;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The menus every window has: File (Exit) and Preferences, which subclasses fill.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	protected IMenuManager menuPreferences;

	private IWorkbenchAction exitAction;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	@Override
	protected void makeActions(IWorkbenchWindow window) {
		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
		fileMenu.add(exitAction);
		menuBar.add(fileMenu);
		// Assigned only here, so the field is null until the menu bar has been filled.
		menuPreferences = new MenuManager("&Preferences", "preferences");
		menuBar.add(menuPreferences);
	}
}
