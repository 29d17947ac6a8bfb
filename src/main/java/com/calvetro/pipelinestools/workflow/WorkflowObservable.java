/*
 * Wraps java.util.Observable: bind registers an observer, and each notify method calls setChanged
 * and then sends one event code from WorkflowConstants. The call to setChanged must come first,
 * because without it notifyObservers sends nothing.
 */
package com.calvetro.pipelinestools.workflow;

import java.util.Observable;
import java.util.Observer;

public class WorkflowObservable extends Observable {

    public void bind(Observer jobComposite) {
        super.addObserver(jobComposite);
    }

    public boolean notifyLayoutchanged() {
        setChanged();
        this.notifyObservers(WorkflowConstants.EVENT_LAYOUT_CHANGED);
        return true;
    }

    public boolean notifyValueschanged() {
        setChanged();
        this.notifyObservers(WorkflowConstants.EVENT_VALUES_CHANGED);
        return true;
    }
    
    public boolean notifyStructurechanged(){
        setChanged();
        this.notifyObservers(WorkflowConstants.EVENT_STRUCTURE_CHANGED);
        return true;
    }

}
