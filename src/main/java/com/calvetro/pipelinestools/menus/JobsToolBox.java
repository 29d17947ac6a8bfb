/*
 * Holds an ordered list of top-level items and shows each one either as a drop-down tool item on
 * an SWT toolbar or as a submenu under a JFace menu manager. In both paths the item fills its own
 * menu, so the nested content comes from the item classes.
 */
package com.calvetro.pipelinestools.menus;

import java.util.ArrayList;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class JobsToolBox {
	
	/**
	 * Insertion order decides the order of the toolbar buttons and menus.
	 */
	public ArrayList<JobsToolBoxItem> items = new ArrayList<JobsToolBoxItem>();
	

	public void addItem(JobsToolBoxItem item) {
		this.items.add(item);
	}

	public void setName(String string) {
		
	}

	@SuppressWarnings("deprecation")
	public void renderAsMenuItems(final ToolBar toolBar, final SelectionAdapter menuClick) {
		
		
		// One listener is shared by every tool item. It reads the item's Menu back from the item
		// data and pops it up just below the item. For example, bounds x=40, y=0, height=24 give
		// the toolbar point (40, 24) before it is converted to display coordinates.
		SelectionAdapter showMenu = new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				ToolItem selected = (ToolItem)e.getSource();
				Menu selectedMenu = (Menu)selected.getData();
				Rectangle rect = selected.getBounds();
				Point pt = new Point(rect.x, rect.y+rect.height);
				pt = toolBar.toDisplay(pt);
				selectedMenu.setLocation(pt.x, pt.y);
				selectedMenu.setVisible(true);
			}
		};
		
		
		for (JobsToolBoxItem item : items) { 
			final ToolItem toolItem = new ToolItem (toolBar, SWT.DROP_DOWN);
			toolItem.setText(item.getName());
			Menu itemMenu = new Menu(toolBar.getShell());
			
			item.renderAsMenuItem(itemMenu, menuClick);
			// Stored so that showMenu can find this menu when the item is selected.
			toolItem.setData(itemMenu);
			
			toolItem.addSelectionListener(showMenu);
		}			
		
	}

	public void renderAsMenuItems(IMenuManager menuBar) {
		for (JobsToolBoxItem item : items) { 
			MenuManager menuItem = new MenuManager(item.getName());
			menuBar.add(menuItem);
			item.renderAsMenuItem(menuItem);
		}
	}

	

}
