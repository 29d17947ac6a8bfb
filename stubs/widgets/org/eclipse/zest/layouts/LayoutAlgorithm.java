// Stand-in for Zest 1.x (not served by any registry): only the members this program calls.
package org.eclipse.zest.layouts;

import org.eclipse.swt.graphics.Rectangle;

/** Places graph nodes. */
public interface LayoutAlgorithm {
	/**
	 * Moves the nodes (sets x and y of each rectangle; width and height are the node sizes).
	 *
	 * @param nodes node rectangles, changed in place
	 * @param edges directed edges as {source index, destination index}
	 * @param bounds the area to lay out in
	 */
	void applyLayout(Rectangle[] nodes, int[][] edges, Rectangle bounds);
}
