// Stand-in for Nebula PGroup (not served by any registry): only the members this program calls.
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/** Decides how a {@link PGroup} paints its title bar; the group passed to setStrategy wins. */
public abstract class AbstractGroupStrategy {
	PGroup group;

	public AbstractGroupStrategy() {
	}

	public AbstractGroupStrategy(PGroup group) {
		this.group = group;
	}

	void setGroup(PGroup group) {
		this.group = group;
	}

	/** Paints the title decoration, then the toggle and the text; {@code bar} is the title area. */
	abstract void paint(GC gc, Rectangle bar);
}
