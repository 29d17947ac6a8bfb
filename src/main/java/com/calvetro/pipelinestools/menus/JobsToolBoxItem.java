/*
 * Base menu entry with a name; both render methods do nothing here and are overridden by
 * subclasses that add content.
 */
package com.calvetro.pipelinestools.menus;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Menu;

public class JobsToolBoxItem {
	
	private String name;


	public JobsToolBoxItem(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void renderAsMenuItem(Menu itemMenu, SelectionAdapter event) {
	}

	public void renderAsMenuItem(MenuManager menuItem) {
	}

}
