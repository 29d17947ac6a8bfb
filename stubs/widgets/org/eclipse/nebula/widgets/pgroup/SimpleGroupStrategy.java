// Stand-in for Nebula PGroup (not served by any registry): only the members this program calls.
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/** Plain title with a line under it. */
public class SimpleGroupStrategy extends AbstractGroupStrategy {
	public SimpleGroupStrategy() {
	}

	public SimpleGroupStrategy(PGroup group) {
		super(group);
	}

	@Override
	void paint(GC gc, Rectangle bar) {
		gc.setForeground(group.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawLine(bar.x, bar.y + bar.height - 1, bar.x + bar.width, bar.y + bar.height - 1);
		gc.setForeground(group.getForeground());
		group.paintToggleAndText(gc, bar);
	}
}
