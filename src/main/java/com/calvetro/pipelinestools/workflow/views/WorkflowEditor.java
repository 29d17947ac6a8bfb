/*
 * Eclipse editor that shows a Workflow taken from a WorkflowEditorInput, with a tabs composite
 * filling the area and a centred Run Workflow button below it. The button submits a
 * SharedExperimentConfiguration built from the workflow through WorkflowManager and reports the
 * ValidationResult in a dialog. After a successful submission it also refreshes the submission
 * history view when that view is found. Saving is not supported: the editor never reports itself
 * dirty, and both save methods do nothing.
 */
package com.calvetro.pipelinestools.workflow.views;

import com.calvetro.pipelinestools.workflow.Workflow;
import com.calvetro.pipelinestools.workflow.ext.SubmissionHistoryView;
import com.calvetro.pipelinestools.workflow.ext.ValidationResult;
import com.calvetro.pipelinestools.workflow.manager.WorkflowManager;
import com.calvetro.shared.SharedExperimentConfiguration;
import com.calvetro.utils.WorkspaceUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class WorkflowEditor extends EditorPart {

	public static final String ID = "com.calvetro.rnapipelines.workflow.ext.WorkflowEditor"; //$NON-NLS-1$
	WorkflowEditorInput workflowInput;
	
	public WorkflowEditor() {
	}

	@Override
	public void doSave(IProgressMonitor monitor) {

	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		// Any input other than a WorkflowEditorInput fails this cast. init has to run before
		// createPartControl, which reads workflowInput.
		workflowInput = (WorkflowEditorInput) input;
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {

		// Declared final so the anonymous button listener can capture it.
		final Workflow workflow = workflowInput.getWorkflow();

		parent.setLayout(new GridLayout(1, false));
		WorkflowTabsComposite flowComposite = new WorkflowTabsComposite(workflow, parent, SWT.BORDER);

		flowComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		Button runButton = new Button(parent, SWT.NONE);
		runButton.setText("Run Workflow");
		runButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		runButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// As JobMainView does for a job: on failure the submission's message is shown.
				ValidationResult res = WorkflowManager.getDefault().submitPoject(new SharedExperimentConfiguration(workflow));
				if (res.isValid) {
					MessageDialog.openInformation(parent.getShell(), workflow.getWorkflowName(), workflow.getWorkflowName() + " Workflow launched successfully. A notification and log file will be sent by email.");

					// findView may return no view when the history view is not open. The
					// instanceof test also rejects null, so the refresh only happens on a real
					// SubmissionHistoryView.
					IViewPart historyView = WorkspaceUtils.findView("com.calvetro.pipelinestools.workflow.ext.SubmissionHistoryView");
					if (historyView != null && historyView instanceof SubmissionHistoryView)
						((SubmissionHistoryView) historyView).updateSubmissionHistory();
				} else
					MessageDialog.openWarning(parent.getShell(), workflow.getWorkflowName(), "Error running Workflow.\n" + res.errMsg);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {	
			}
		});
		

	}

	@Override
	public void setFocus() {
	}

}
