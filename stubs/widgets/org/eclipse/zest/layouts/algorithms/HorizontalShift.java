// Stand-in for Zest 1.x (not served by any registry): only the members this program calls.
package org.eclipse.zest.layouts.algorithms;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.zest.layouts.LayoutAlgorithm;

/**
 * Pushes apart nodes of the same row (same y) that overlap, keeping the row inside the bounds
 * where it fits. The style is ignored.
 */
public class HorizontalShift implements LayoutAlgorithm {
	private static final int GAP = 10;

	public HorizontalShift(int style) {
	}

	@Override
	public void applyLayout(Rectangle[] nodes, int[][] edges, Rectangle bounds) {
		List<Rectangle> todo = new ArrayList<>(List.of(nodes));
		while (!todo.isEmpty()) {
			int y = todo.get(0).y;
			List<Rectangle> row = new ArrayList<>();
			for (Rectangle r : todo) {
				if (r.y == y) {
					row.add(r);
				}
			}
			todo.removeAll(row);
			row.sort((a, b) -> Integer.compare(a.x, b.x));
			for (int i = 1; i < row.size(); i++) {
				Rectangle prev = row.get(i - 1);
				Rectangle cur = row.get(i);
				cur.x = Math.max(cur.x, prev.x + prev.width + GAP);
			}
			Rectangle first = row.get(0);
			Rectangle last = row.get(row.size() - 1);
			int excess = last.x + last.width - (bounds.x + bounds.width);
			int shift = Math.min(excess, first.x - bounds.x);
			if (shift > 0) {
				for (Rectangle r : row) {
					r.x -= shift;
				}
			}
		}
	}
}
