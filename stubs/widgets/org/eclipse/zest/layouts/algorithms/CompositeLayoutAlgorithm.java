// Stand-in for Zest 1.x (not served by any registry): only the members this program calls.
package org.eclipse.zest.layouts.algorithms;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.zest.layouts.LayoutAlgorithm;

/** Applies several algorithms one after the other. */
public class CompositeLayoutAlgorithm implements LayoutAlgorithm {
	private final LayoutAlgorithm[] algorithms;

	public CompositeLayoutAlgorithm(LayoutAlgorithm[] algorithms) {
		this.algorithms = algorithms.clone();
	}

	@Override
	public void applyLayout(Rectangle[] nodes, int[][] edges, Rectangle bounds) {
		for (LayoutAlgorithm algorithm : algorithms) {
			algorithm.applyLayout(nodes, edges, bounds);
		}
	}
}
