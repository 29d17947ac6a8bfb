// Stand-in for Nebula PGroup (not served by any registry): only the members this program calls.
package org.eclipse.nebula.widgets.pgroup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * A collapsible group: a title bar (toggle + text) on top, the children below it. The caller's
 * layout places the children in {@link #getClientArea()}, which starts under the title bar.
 * A click on the title bar toggles the group and notifies the expand listeners; setExpanded
 * does not notify them.
 */
public class PGroup extends Canvas {
	static final int PAD = 4;

	private String text = "";
	private boolean expanded = true;
	private AbstractGroupStrategy strategy = new SimpleGroupStrategy();
	private final List<ExpandListener> expandListeners = new ArrayList<>();
	/** Children hidden by collapsing; only these are shown again on expand. */
	private final List<Control> hiddenByMe = new ArrayList<>();
	private Font measuredFont;
	private int titleHeight;

	public PGroup(Composite parent, int style) {
		super(parent, style & ~SWT.SMOOTH);
		strategy.setGroup(this);
		addListener(SWT.Paint, e -> strategy.paint(e.gc, titleBounds()));
		addListener(SWT.MouseDown, e -> {
			if (e.button == 1 && e.y < titleHeight()) {
				toggle();
			}
		});
	}

	public void setText(String text) {
		checkWidget();
		this.text = text == null ? "" : text;
		redraw();
	}

	public boolean getExpanded() {
		checkWidget();
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		checkWidget();
		if (this.expanded != expanded) {
			this.expanded = expanded;
			syncChildren();
			if (expanded) {
				layout(true, true);
			}
			redraw();
			requestLayout();
		}
	}

	public void addExpandListener(ExpandListener listener) {
		checkWidget();
		expandListeners.add(listener);
	}

	public void setStrategy(AbstractGroupStrategy strategy) {
		checkWidget();
		this.strategy = strategy;
		strategy.setGroup(this);
		redraw();
	}

	@Override
	public Rectangle getClientArea() {
		Rectangle area = super.getClientArea();
		int title = Math.min(titleHeight(), area.height);
		return new Rectangle(area.x, area.y + title, area.width, expanded ? area.height - title : 0);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		syncChildren(); // children created while collapsed get hidden here
		GC gc = new GC(this);
		int titleWidth = titleHeight() + 4 * PAD + gc.textExtent(text).x;
		gc.dispose();
		if (!expanded) {
			return new Point(wHint == SWT.DEFAULT ? titleWidth : wHint, titleHeight());
		}
		Point size = super.computeSize(wHint, hHint, changed);
		if (wHint == SWT.DEFAULT) {
			size.x = Math.max(size.x, titleWidth);
		}
		if (hHint == SWT.DEFAULT) {
			size.y += titleHeight();
		}
		return size;
	}

	private void toggle() {
		setExpanded(!expanded);
		Event raw = new Event();
		raw.widget = this;
		raw.display = getDisplay();
		ExpandEvent event = new ExpandEvent(raw);
		for (ExpandListener l : new ArrayList<>(expandListeners)) {
			if (isDisposed()) {
				return;
			}
			if (expanded) {
				l.itemExpanded(event);
			} else {
				l.itemCollapsed(event);
			}
		}
	}

	private void syncChildren() {
		if (expanded) {
			for (Control c : hiddenByMe) {
				if (!c.isDisposed()) {
					c.setVisible(true);
				}
			}
			hiddenByMe.clear();
		} else {
			for (Control c : getChildren()) {
				if (c.getVisible()) {
					c.setVisible(false);
					hiddenByMe.add(c);
				}
			}
		}
	}

	private int titleHeight() {
		if (getFont() != measuredFont) {
			GC gc = new GC(this);
			titleHeight = gc.getFontMetrics().getHeight() + 2 * PAD;
			gc.dispose();
			measuredFont = getFont();
		}
		return titleHeight;
	}

	private Rectangle titleBounds() {
		Rectangle area = super.getClientArea();
		return new Rectangle(area.x, area.y, area.width, titleHeight());
	}

	/** Draws the toggle triangle and the text in the title bar, in the GC's foreground. */
	void paintToggleAndText(GC gc, Rectangle bar) {
		int s = Math.max(7, bar.height - 2 * PAD - 4);
		int x = bar.x + PAD + 2;
		int y = bar.y + (bar.height - s) / 2;
		gc.setBackground(gc.getForeground());
		gc.fillPolygon(expanded ? new int[] { x, y + s / 4, x + s, y + s / 4, x + s / 2, y + s * 3 / 4 }
				: new int[] { x + s / 4, y, x + s * 3 / 4, y + s / 2, x + s / 4, y + s });
		gc.setFont(getFont());
		gc.drawText(text, x + s + 2 * PAD, bar.y + (bar.height - gc.getFontMetrics().getHeight()) / 2, true);
	}
}
