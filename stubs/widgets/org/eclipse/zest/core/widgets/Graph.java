// Stand-in for Zest 1.x (not served by any registry): only the members this program calls.
package org.eclipse.zest.core.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.draw2d.Label;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.zest.layouts.LayoutAlgorithm;

/**
 * Draws nodes as rounded boxes and connections as lines between them. The layout algorithm
 * places the nodes whenever the graph is resized. A click notifies the selection listeners with
 * the node or connection under the mouse as the event's item (null on empty space).
 */
public class Graph extends Canvas {
	private static final int MARGIN = 10;
	private static final Color NODE_BACKGROUND = new Color(216, 228, 248);

	final List<GraphNode> nodes = new ArrayList<>();
	final List<GraphConnection> connections = new ArrayList<>();
	private LayoutAlgorithm algorithm;
	private Item selected;

	public Graph(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.Resize, e -> applyLayout());
		addListener(SWT.MouseDown, e -> {
			if (e.button == 1) {
				selected = itemAt(e.x, e.y);
				redraw();
				Event event = new Event();
				event.item = selected;
				notifyListeners(SWT.Selection, event);
			}
		});
		addListener(SWT.MouseMove, e -> {
			Item item = itemAt(e.x, e.y);
			Object tip = item instanceof GraphNode ? ((GraphNode) item).tooltip : null;
			// Only a Label tooltip is shown here, as plain SWT tooltip text, so any other figure
			// gives no tooltip in this stub, unlike Zest, where draw2d shows any figure set as a
			// node tooltip.
			String text = tip instanceof Label ? ((Label) tip).getText() : null;
			if (!Objects.equals(text, getToolTipText())) {
				setToolTipText(text);
			}
		});
		addListener(SWT.Dispose, e -> {
			new ArrayList<Item>(connections).forEach(Item::dispose);
			new ArrayList<Item>(nodes).forEach(Item::dispose);
		});
	}

	/** Zest's animation styles; there is no animation here, so the style is ignored. */
	public void setNodeStyle(int nodeStyle) {
		checkWidget();
	}

	public void setLayoutAlgorithm(LayoutAlgorithm algorithm, boolean applyLayout) {
		checkWidget();
		this.algorithm = algorithm;
		if (applyLayout) {
			applyLayout();
		}
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		addListener(SWT.Selection, e -> listener.widgetSelected(new SelectionEvent(e)));
	}

	private void applyLayout() {
		if (algorithm == null) {
			return;
		}
		GC gc = new GC(this);
		Rectangle[] boxes = new Rectangle[nodes.size()];
		for (int i = 0; i < boxes.length; i++) {
			Point size = gc.textExtent(nodes.get(i).getText());
			boxes[i] = new Rectangle(nodes.get(i).bounds.x, nodes.get(i).bounds.y, size.x + 16, size.y + 10);
		}
		gc.dispose();
		List<int[]> edges = new ArrayList<>();
		for (GraphConnection c : connections) {
			int s = nodes.indexOf(c.source), d = nodes.indexOf(c.destination);
			if (s >= 0 && d >= 0 && s != d) {
				edges.add(new int[] { s, d });
			}
		}
		Rectangle area = getClientArea();
		algorithm.applyLayout(boxes, edges.toArray(new int[0][]), new Rectangle(area.x + MARGIN,
				area.y + MARGIN, Math.max(0, area.width - 2 * MARGIN), Math.max(0, area.height - 2 * MARGIN)));
		for (int i = 0; i < boxes.length; i++) {
			nodes.get(i).bounds = boxes[i];
		}
		redraw();
	}

	private Item itemAt(int x, int y) {
		for (int i = nodes.size() - 1; i >= 0; i--) {
			if (nodes.get(i).bounds.contains(x, y)) {
				return nodes.get(i);
			}
		}
		for (GraphConnection c : connections) {
			int[] l = c.line();
			if (l != null) {
				double dx = l[2] - l[0], dy = l[3] - l[1], len2 = Math.max(1, dx * dx + dy * dy);
				double t = Math.max(0, Math.min(1, ((x - l[0]) * dx + (y - l[1]) * dy) / len2));
				if (Math.hypot(x - l[0] - t * dx, y - l[1] - t * dy) <= 4 + c.lineWidth / 2.0) {
					return c;
				}
			}
		}
		return null;
	}

	private void paint(GC gc) {
		gc.setAntialias(SWT.ON);
		gc.setFont(getFont());
		for (GraphConnection c : connections) {
			int[] l = c.line();
			if (l == null) {
				continue;
			}
			gc.setForeground(getDisplay().getSystemColor(c == selected ? SWT.COLOR_BLUE : SWT.COLOR_DARK_GRAY));
			gc.setBackground(gc.getForeground());
			gc.setLineWidth(c.lineWidth);
			gc.drawLine(l[0], l[1], l[2], l[3]);
			if ((c.getStyle() & 2) != 0) { // directed: arrow head at the destination
				double len = Math.max(1, Math.hypot(l[2] - l[0], l[3] - l[1]));
				double ux = (l[2] - l[0]) / len, uy = (l[3] - l[1]) / len;
				double bx = l[2] - 10 * ux, by = l[3] - 10 * uy;
				gc.fillPolygon(new int[] { l[2], l[3], (int) (bx - 5 * uy), (int) (by + 5 * ux),
						(int) (bx + 5 * uy), (int) (by - 5 * ux) });
			}
		}
		for (GraphNode node : nodes) {
			Rectangle b = node.bounds;
			gc.setBackground(node.background != null ? node.background : NODE_BACKGROUND);
			gc.fillRoundRectangle(b.x, b.y, b.width, b.height, 10, 10);
			gc.setLineWidth(node == selected ? 3 : 1);
			gc.setForeground(getDisplay().getSystemColor(node == selected ? SWT.COLOR_BLUE : SWT.COLOR_DARK_GRAY));
			gc.drawRoundRectangle(b.x, b.y, b.width - 1, b.height - 1, 10, 10);
			gc.setForeground(node.foreground != null ? node.foreground : getDisplay().getSystemColor(SWT.COLOR_BLACK));
			Point size = gc.textExtent(node.getText());
			gc.drawText(node.getText(), b.x + (b.width - size.x) / 2, b.y + (b.height - size.y) / 2, true);
		}
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		for (GraphConnection c : connections) {
			int[] l = c.line();
			if (l != null && !c.getText().isEmpty()) {
				gc.drawText(c.getText(), (l[0] + l[2]) / 2 + 4, (l[1] + l[3]) / 2, true);
			}
		}
	}
}
