// Stand-in for Nebula PGroup (not served by any registry): only the members this program calls.
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/** Title bar filled in the selection colour. */
public class FormGroupStrategy extends AbstractGroupStrategy {
	public FormGroupStrategy() {
	}

	public FormGroupStrategy(PGroup group) {
		super(group);
	}

	@Override
	void paint(GC gc, Rectangle bar) {
		gc.setBackground(group.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		gc.fillRectangle(bar);
		gc.setForeground(group.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
		group.paintToggleAndText(gc, bar);
	}
}
