/*
 * Workbench action labelled with a tool item's name: running it opens the job main view, looks
 * that view up by the same id and hands it the item through changeView. A PartInitException from
 * opening the view is printed, and the view is then left unchanged.
 */
package com.calvetro.pipelinestools.workflow.views;

import com.calvetro.pipelinestools.menus.JobsToolBoxItemTool;
import com.calvetro.utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

public class ShowJobViewAction extends Action implements ActionFactory.IWorkbenchAction {

	public static final String TITLE = "--";
	JobsToolBoxItemTool item;
	public ShowJobViewAction(JobsToolBoxItemTool item)
    {
		setText(item.getName());
		this.item = item;
    }
    
    public void run() {
    	try {
			WorkspaceUtils.showView("com.calvetro.pipelinestools.workflow.views.JobMainView");
			
			// The lookup comes after showView, so the view it finds is already open; if showView
			// throws, the catch skips both the lookup and changeView.
			JobMainView mainView = (JobMainView) WorkspaceUtils.findView("com.calvetro.pipelinestools.workflow.views.JobMainView");
    		mainView.changeView(item);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
    }

	@Override
	public void dispose() {
	}

}
