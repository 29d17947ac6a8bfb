/*
 * A named group of items that renders itself recursively for both JFace menu managers and raw SWT
 * menus. Nested lists become submenus and every other child becomes a leaf entry.
 */
package com.calvetro.pipelinestools.menus;

import com.calvetro.pipelinestools.workflow.views.ShowJobViewAction;

import java.util.ArrayList;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class JobsToolBoxItemList extends JobsToolBoxItem {

	public JobsToolBoxItemList(String name) {
		super(name);
	}
	private ArrayList<JobsToolBoxItem> items = new ArrayList<JobsToolBoxItem>();

	public void addItem(JobsToolBoxItem item) {
		
		this.items.add(item);
		
	}

	@Override
	public void renderAsMenuItem(MenuManager menuItem) {
		for (JobsToolBoxItem item : items) { 
			if(item instanceof JobsToolBoxItemList) {
				MenuManager subMenuItem = new MenuManager(item.getName());
				menuItem.add(subMenuItem);
				item.renderAsMenuItem(subMenuItem);
			} else {
				// Every child that is not a list is cast to JobsToolBoxItemTool, so children added
				// here must be one of these two kinds or this throws ClassCastException.
				menuItem.add( new ShowJobViewAction((JobsToolBoxItemTool)item));
			}
		}
		
	}
	
	@Override
	public void renderAsMenuItem(Menu menu, SelectionAdapter menuClick) {
		for (JobsToolBoxItem item : items) {
			if(item instanceof JobsToolBoxItemList) {
				MenuItem subMenuItem = new MenuItem(menu, SWT.CASCADE);
				subMenuItem.setText(item.getName());
				// The submenu takes the parent menu as its parent, and the recursive call then
				// fills it with the nested list's children.
				Menu subMenu = new Menu(menu);
				subMenuItem.setMenu(subMenu);
				item.renderAsMenuItem(subMenu, menuClick);
			} else {
				MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
				menuItem.setText(item.getName());
				// The item is kept as the widget data so that the shared menuClick listener can
				// tell which entry was chosen.
				menuItem.setData(item);
				menuItem.addSelectionListener(menuClick);
			}
		}
	}

	/**
	 * Appends in the given order after any existing items; duplicates are kept.
	 */
	public void addItems(ArrayList<JobsToolBoxItem> itemsToAdd) {
		items.addAll(itemsToAdd);
	}

}
