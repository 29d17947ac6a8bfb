package com.calvetro.pipelinestools.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * View of the account's running programs on the pipeline server, with a "Stop" cell per process.
 */
public class ProcessQueryView extends ViewPart {

	private ProcessQueryComposite processQueryComposite;

	@Override
	public void createPartControl(Composite parent) {
		processQueryComposite = new ProcessQueryComposite(parent, SWT.NONE);
	}

	@Override
	public void setFocus() {
		// createPartControl has already run, so the composite exists here.
		processQueryComposite.setFocus();
	}
}
