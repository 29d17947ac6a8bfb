// Stand-in for Nebula PGroup (not served by any registry): only the members this program calls.
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/** Shaded title bar in a rounded rectangle framing the whole group. */
public class RectangleGroupStrategy extends AbstractGroupStrategy {
	public RectangleGroupStrategy() {
	}

	public RectangleGroupStrategy(PGroup group) {
		super(group);
	}

	@Override
	void paint(GC gc, Rectangle bar) {
		Rectangle all = group.getBounds();
		gc.setBackground(group.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		gc.fillRoundRectangle(bar.x, bar.y, bar.width - 1, bar.height, 8, 8);
		gc.setForeground(group.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawRoundRectangle(0, 0, all.width - 1, all.height - 1, 8, 8);
		gc.setForeground(group.getForeground());
		group.paintToggleAndText(gc, bar);
	}
}
