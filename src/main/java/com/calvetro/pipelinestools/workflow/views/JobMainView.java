/*
 * Shows a single workflow job inside an Eclipse view as a form with a Run Job button below it.
 * updateToolContainer builds the form from a full class name and replaces every child of parent,
 * while changeView(JobsToolBoxItemTool) builds it from a tool class and replaces only the body it
 * created last time. Both add widgets to the parent captured in createPartControl, so they can
 * only run after the view's controls exist. Pressing Run Job launches the job and reports the
 * outcome in a dialog; on success it also refreshes the submission history view if that view is
 * open.
 */
package com.calvetro.pipelinestools.workflow.views;

import com.calvetro.pipelinestools.menus.JobsToolBoxItemTool;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.ext.SubmissionHistoryView;
import com.calvetro.pipelinestools.workflow.manager.JobsCatalog;
import com.calvetro.utils.WorkspaceUtils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.ViewPart;

public class JobMainView extends ViewPart {
	public static final String ID = "com.calvetro.pipelinestools.workflow.views.JobMainView";
	/**
	 * Set in createPartControl; both builder methods add their widgets to it.
	 */
	Composite parent;
	 WorkflowJob curJob;
	 /**
	  * Starts empty, so the first updateToolContainer call with a non-empty id always builds a
	  * form.
	  */
	 String curJobId = "";
	 private final String TITLE = "--";

	 @Override
	public void createPartControl(Composite parent) {
		setPartName(TITLE);

		FillLayout layout = new FillLayout();
		parent.setLayout(layout);
		this.parent = parent;
		createActions();
		initializeToolBar();
		initializeMenu();
	}


	 /**
	  * Renames the part and relayouts, without changing any widgets.
	  */
	 public void changeView(String name) {
		setPartName(name);
		parent.layout(true);
	}

	protected void updateToolContainer(String jobClassID) {
		updateToolContainer(jobClassID, false);
	}

	protected void updateToolContainer(String jobClassID, boolean clearCurrent) {

		// A call with the id already shown returns early unless clearCurrent forces a rebuild.
		if (!clearCurrent && curJobId.equals(jobClassID))
			return;
		// Deferring layout avoids relayouts while children are disposed and created; each return
		// path below turns it back off.
		parent.setLayoutDeferred(true);
		// Recorded before the job is created, so if creation returns null, a later call with the
		// same id and clearCurrent false also returns early.
		curJobId = jobClassID;

		final WorkflowJob job = JobsCatalog.createJobInstanceByFullName(jobClassID,this.getClass().getClassLoader());
		// If no job is created, the method releases deferred layout and returns with nothing
		// added.
		if(job==null) {
			parent.setLayoutDeferred(false);
			return;
		}
		// Widgets here go straight into parent; the previous children are disposed first so
		// only one form is shown.
		for (Control child : parent.getChildren())
			child.dispose();
		WorkflowJobClassicComposite jobCompsote = new WorkflowJobClassicComposite(job, parent,SWT.BORDER);
		jobCompsote.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite controlsComposite = new Composite(parent, SWT.NONE);
		controlsComposite.setLayout(new GridLayout(1, true));
		controlsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Button runButton = new Button(controlsComposite, SWT.NONE);
		runButton.setText("Run Job");
		runButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,true, false));
		runButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The boolean from runJob picks the dialog: true gives the success message, false
				// shows getFirstErrorMsg.
				boolean res = job.runJob();
				if (res) {
					MessageDialog.openInformation(parent.getShell(),job.getFriendlyName(), job.getFriendlyName() + " Job launched successfully. A notification and log file will be sent by email.");

					// The history view is refreshed only when it is already open and is a
					// SubmissionHistoryView; a null lookup skips it.
					IViewPart historyView = WorkspaceUtils.findView("com.calvetro.pipelinestools.workflow.ext.SubmissionHistoryView");
					if (historyView != null && historyView instanceof SubmissionHistoryView)
						((SubmissionHistoryView) historyView)
								.updateSubmissionHistory();
				} else
					MessageDialog.openWarning(parent.getShell(),job.getFriendlyName(), "Error running Job.\n" + job.getFirstErrorMsg());

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		this.setPartName(job.getFriendlyName());
		parent.setLayoutDeferred(false);

	}

	 private void createActions() {
	}

	 private void initializeToolBar() {
		getViewSite().getActionBars().getToolBarManager();
	}

	 private void initializeMenu() {
		getViewSite().getActionBars().getMenuManager();
	}

	 @Override
	public void setFocus() {
	}

	/**
	 * Holds the body built by the last changeView(JobsToolBoxItemTool) call, so the next call can
	 * dispose it.
	 */
	Composite curJobBody = null;

	/**
	 * A null job returns before anything is disposed, so the current form stays. Unlike
	 * updateToolContainer, this leaves other children of parent alone and relayouts with
	 * parent.layout(true) instead of deferring layout.
	 */
	public void changeView(JobsToolBoxItemTool  item) {
		final WorkflowJob job = JobsCatalog.createJobInstance(item.getToolClass());
		if(job==null)
			return;
		if(curJobBody !=null && !curJobBody.isDisposed())
			curJobBody.dispose();
		 // parent has a FillLayout, so this body shares the space equally with any other child
		 // still in parent.
		 curJobBody = new Composite(parent,SWT.NONE);
		curJobBody.setLayout(new GridLayout(1, false));

		WorkflowJobClassicComposite jobCompsote = new WorkflowJobClassicComposite(job, curJobBody, SWT.BORDER);
		jobCompsote.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite controlsComposite = new Composite(curJobBody, SWT.NONE);
		controlsComposite.setLayout(new GridLayout(1, true));
		controlsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Button runButton = new Button(controlsComposite, SWT.NONE);
		runButton.setText("Run Job");
		runButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,true, false));
		runButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean res = job.runJob();
				if (res) {
					MessageDialog.openInformation(parent.getShell(),job.getFriendlyName(), job.getFriendlyName() + " Job launched successfully. A notification and log file will be sent by email.");

					IViewPart historyView = WorkspaceUtils.findView("com.calvetro.pipelinestools.workflow.ext.SubmissionHistoryView");
					if (historyView != null && historyView instanceof SubmissionHistoryView)
						((SubmissionHistoryView) historyView).updateSubmissionHistory();
				} else
					MessageDialog.openWarning(parent.getShell(),job.getFriendlyName(), "Error running Job.\n" + job.getFirstErrorMsg());

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		this.setPartName(job.getFriendlyName());
		parent.layout(true);

	}

}
