/*
 * Shows each job of a workflow in its own tab of a TabFolder, using one
 * WorkflowJobClassicComposite per job. Workflow notifications arriving in update are re-sent as
 * SWT.Modify events whose detail carries the integer event code. The Modify listener reacts only
 * to the layout-changed code, by relaying out the folder and the selected tab's composite.
 * Observation stops when the parent is disposed, when this widget is disposed, or on the first
 * notification that arrives after disposal.
 */
package com.calvetro.pipelinestools.workflow.views;

import com.calvetro.pipelinestools.workflow.Workflow;
import com.calvetro.pipelinestools.workflow.WorkflowConstants;
import com.calvetro.pipelinestools.workflow.WorkflowJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * UI to render each job of a Workflow in its own tab.
 */
public class WorkflowTabsComposite extends Composite implements Observer {
	/**
	 * Observes the workflow and turns each notification into an SWT.Modify event on itself, so
	 * the handling runs through the widget's own listener.
	 */
	Workflow workflow;
	int style;

	Composite parent;
	TabFolder upperFolder;

	private static final int MIN_WIDTH = 800;
	protected static final int MAX_WIDTH = 1000;

	public WorkflowTabsComposite(final Workflow workflow, Composite parent, int style) {
		super(parent, style);
		this.workflow = workflow;
		this.style = style;
		this.parent = parent;
		setLayout(new FillLayout());
		workflow.bind(this);

		// workflow events are forwarded to this listener by update()
		addListener(SWT.Modify, new Listener() {

			@Override
			public void handleEvent(Event event) {
				System.out.println(event.detail );
				int eventType = event.detail;
				if (eventType == WorkflowConstants.EVENT_LAYOUT_CHANGED) {
					System.out.println("EVENT_LAYOUT_CHANGED ");

					upperFolder.layout(true);
					// getSelection returns an array, so every selected tab's composite is relaid
					// out.
					for (TabItem item : upperFolder.getSelection()) {
						if (item.getControl() instanceof Composite)
							((Composite) item.getControl()).layout(true);
					}
				}
			}
		});

		upperFolder = new TabFolder(this, SWT.NONE);

		renderWorkflowTabs();

		Observer observer = this;
		parent.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				workflow.deleteObserver(observer);

			}
		});
	}

	/**
	 * Keeps each job composite so dispose can dispose any that are still alive.
	 */
	List<WorkflowJobBasicComposite> cjobs = new ArrayList<WorkflowJobBasicComposite>();

	private void renderWorkflowTabs() {
		WorkflowJobBasicComposite jobComposite = null;
		List<WorkflowJob> jobs = workflow.getAllJobs();
		TabItem tabItem = null;
		for (WorkflowJob job : jobs) {
			tabItem = new TabItem(upperFolder, SWT.BORDER);
			tabItem.setText(job.getFriendlyName());

			jobComposite = new WorkflowJobClassicComposite(
					job, upperFolder, SWT.NONE);

			cjobs.add(jobComposite);
			tabItem.setControl(jobComposite);
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		System.out.print("update in WorkflowTabsComposite");

		// notifyListeners cannot run on a disposed widget, so a late notification unregisters the
		// observer and returns instead.
		if (this.isDisposed()) {
			System.out.print("update isDisposed in WorkflowTabsComposite");
			o.deleteObserver(this);
			return;

		}

		Event e = new Event();
		// arg must be a non-null Integer event code.
		e.detail = ((Integer) arg).intValue();
		notifyListeners(SWT.Modify, e);

	}

	@Override
	public void dispose() {

		System.out.print("dispose in WorkflowTabsComposite");

		// Disposing the folder disposes the job composites it holds, and the isDisposed check then
		// skips them.
		upperFolder.dispose();
		for (WorkflowJobBasicComposite cjob : cjobs) {
			if (!cjob.isDisposed())
				cjob.dispose();
		}
		// Unregisters before super.dispose so the workflow cannot notify a disposed widget.
		workflow.deleteObserver(this);
		super.dispose();
	}

}
