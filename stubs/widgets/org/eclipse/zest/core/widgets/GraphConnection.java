// Stand-in for Zest 1.x (not served by any registry): only the members this program calls.
package org.eclipse.zest.core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;

/**
 * A line between two nodes of a {@link Graph}; style 2 (directed) adds an arrow head at the
 * destination. Its text is drawn at the middle of the line. A null end is kept but not drawn.
 */
public class GraphConnection extends Item {
	final Graph graph;
	final GraphNode source, destination;
	int lineWidth = 1;

	public GraphConnection(Graph graph, int style, GraphNode source, GraphNode destination) {
		super(graph, style);
		this.graph = graph;
		this.source = source;
		this.destination = destination;
		graph.connections.add(this);
		addListener(SWT.Dispose, e -> graph.connections.remove(this));
	}

	public void setLineWidth(int lineWidth) {
		checkWidget();
		this.lineWidth = lineWidth;
		graph.redraw();
	}

	@Override
	public void setText(String text) {
		// A null text becomes an empty string in this stub, unlike SWT's Item.setText, which
		// throws IllegalArgumentException on null.
		super.setText(text == null ? "" : text);
		graph.redraw();
	}

	/** The visible part {x1, y1, x2, y2} of the centre-to-centre line, or null if not drawable. */
	int[] line() {
		if (source == null || destination == null || source == destination || source.isDisposed()
				|| destination.isDisposed()) {
			return null;
		}
		Rectangle s = source.bounds, d = destination.bounds;
		double sx = s.x + s.width / 2.0, sy = s.y + s.height / 2.0;
		double vx = d.x + d.width / 2.0 - sx, vy = d.y + d.height / 2.0 - sy;
		double fs = toBorder(s, vx, vy), fd = 1 - toBorder(d, vx, vy);
		return new int[] { (int) (sx + fs * vx), (int) (sy + fs * vy), (int) (sx + fd * vx), (int) (sy + fd * vy) };
	}

	/** Fraction of the vector (vx, vy) from the box centre that reaches the box border. */
	private static double toBorder(Rectangle r, double vx, double vy) {
		return Math.min(1, Math.min(r.width / 2.0 / Math.abs(vx), r.height / 2.0 / Math.abs(vy)));
	}

	@Override
	protected void checkSubclass() {
		// subclassing Item is intended here
	}
}
