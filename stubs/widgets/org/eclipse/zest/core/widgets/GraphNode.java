// Stand-in for Zest 1.x (not served by any registry): only the members this program calls.
package org.eclipse.zest.core.widgets;

import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;

/** A box in a {@link Graph}, showing its text in its colours. */
public class GraphNode extends Item {
	final Graph graph;
	Rectangle bounds = new Rectangle(0, 0, 0, 0);
	Color foreground, background;
	IFigure tooltip;

	public GraphNode(Graph graph, int style, String text, Object data) {
		super(graph, style);
		this.graph = graph;
		setText(text == null ? "" : text);
		setData(data);
		graph.nodes.add(this);
		addListener(SWT.Dispose, e -> graph.nodes.remove(this));
	}

	public void setTooltip(IFigure tooltip) {
		checkWidget();
		this.tooltip = tooltip;
	}

	public void setForegroundColor(Color color) {
		checkWidget();
		foreground = color;
		graph.redraw();
	}

	public void setBackgroundColor(Color color) {
		checkWidget();
		background = color;
		graph.redraw();
	}

	@Override
	protected void checkSubclass() {
		// subclassing Item is intended here
	}
}
