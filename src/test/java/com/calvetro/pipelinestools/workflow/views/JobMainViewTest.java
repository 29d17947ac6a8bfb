/*
 * Renders the shared job catalogue as a menu bar and replays every menu action against a
 * JobMainView hosted in a plain shell. Each action must retitle the view and leave exactly one
 * form in the shell. The menu must hold the three expected categories with 30 jobs in all.
 */
package com.calvetro.pipelinestools.workflow.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvetro.shared.SharedJobsCatalog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class JobMainViewTest {

	@Test
	void eachJobMenuItemOpensItsFormInTheJobView() {
		MenuManager menuBar = new MenuManager();
		new SharedJobsCatalog().createJobsToolBox().renderAsMenuItems(menuBar);
		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		JobMainView view = new JobMainView();
		// The parent field is set directly instead of the part creating its controls, so
		// changeView builds its forms in this shell.
		view.parent = shell;

		List<String> categories = new ArrayList<String>();
		int forms = 0;
		for (IContributionItem category : menuBar.getItems()) {
			categories.add(((MenuManager) category).getMenuText());
			for (IContributionItem item : ((MenuManager) category).getItems()) {
				ShowJobViewAction action = (ShowJobViewAction) ((ActionContributionItem) item).getAction();
				// Each action carries the catalogue item it opens, and this switches the view to
				// that item's form.
				view.changeView(action.item);
				assertEquals(action.getText(), view.getPartName());
				assertEquals(1, shell.getChildren().length, "one form at a time");
				forms++;
			}
		}
		assertEquals(List.of("Mapping", "Preprocessing", "FASTX-Toolkit"), categories);
		assertEquals(30, forms);
		shell.dispose();
	}
}
