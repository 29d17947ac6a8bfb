/*
 * Observable base that tells observers about layout, visibility and value events on the calling
 * thread. Layout changes are also passed up through getParent. Here getParent always returns null,
 * so the parent branches run only when a subclass overrides it.
 */
package com.calvetro.pipelinestools.workflow;

import java.util.Observable;
import java.util.Observer;

public class ITaskBindable extends Observable {

	@Override
	public void addObserver(Observer jobObserver) {
		super.addObserver(jobObserver);
	}

	public Object getParent() {
		return null;
	}

	public boolean notifyLayoutchanged() {
		boolean res = true;
		
		if (getParent() != null && getParent() instanceof Workflow)
			((Workflow) getParent()).notifyLayoutchanged();
		
		// If a parent Task returns true, this method returns early and never notifies its own
		// observers. A Workflow parent never stops the local notification.
		if (getParent() != null && getParent() instanceof Task)
			if (((Task) getParent()).notifyLayoutchanged())
				return true;
		
		setChanged();
		this.notifyObservers(WorkflowConstants.EVENT_LAYOUT_CHANGED);
		return res;
	}

	public void notifyVisablitychanged() {
		setChanged();
		this.notifyObservers(WorkflowConstants.EVENT_VISABLITY_CHANGED);
	}

	public void notifyValueschanged() {
		setChanged();
		this.notifyObservers(WorkflowConstants.EVENT_VALUES_CHANGED);
	}

	public boolean isBinded() {
		if (countObservers() > 0)
			return true;
		return false;
	}

}
