/*
 * Relays value and validation changes to registered observers. Each notification marks the object
 * changed, then calls notifyObservers synchronously on the SWT display thread, passing a
 * WorkflowConstants event constant.
 */
package com.calvetro.pipelinestools.workflow;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.widgets.Display;

public class IBindable extends Observable {

	public void setBinding(Observer vObserver) {
		addObserver(vObserver);
	}

	public void notifyValueChanged()  {
		// setChanged must come first, because Observable skips delivery when the changed flag is
		// unset.
		setChanged();

		 
		 	Display.getDefault().syncExec(new Runnable() {
		     
		      public void run() {
		    	  notifyObservers(WorkflowConstants.EVENT_VALUES_CHANGED);
		      }
		    });
	}

	public void notifyValidationChanged()  {
		setChanged();
		 
	 	Display.getDefault().syncExec(new Runnable() {
	     
	      public void run() {
	    	  notifyObservers(WorkflowConstants.EVENT_VALIDATION_CHANGED);
	      }
	    });
	}

	protected boolean isBinded() {
		if (super.countObservers() > 0)
			return true;
		return false;
	}
}
