/*
 * Editor input wrapping one Workflow. The workflow's name becomes the editor's part name, and
 * WorkflowEditor reads the workflow back through getWorkflow. It reports that it does not exist
 * and supplies no persistable element, image, tooltip or adapter.
 */
package com.calvetro.pipelinestools.workflow.views;

import com.calvetro.pipelinestools.workflow.Workflow;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class WorkflowEditorInput implements IEditorInput{
	Workflow flow;
	public WorkflowEditorInput(Workflow newflow) {
		flow = newflow;
	}

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return flow.getWorkflowName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return null;
	}

	public Workflow getWorkflow() {
		return flow;
	}
}
