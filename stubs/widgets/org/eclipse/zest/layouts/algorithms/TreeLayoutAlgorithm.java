// Stand-in for Zest 1.x (not served by any registry): only the members this program calls.
package org.eclipse.zest.layouts.algorithms;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.zest.layouts.LayoutAlgorithm;

/**
 * Puts each node one row below its lowest parent (roots on the top row), spreads each row evenly
 * across the width, ordered by the parents' positions, and the rows down the height. The style
 * is ignored.
 */
public class TreeLayoutAlgorithm implements LayoutAlgorithm {
	public TreeLayoutAlgorithm(int style) {
	}

	@Override
	public void applyLayout(Rectangle[] nodes, int[][] edges, Rectangle bounds) {
		int n = nodes.length, rows = 1;
		int[] level = new int[n];
		for (int pass = 0; pass < n; pass++) { // longest path from a root, capped so cycles end
			for (int[] e : edges) {
				if (level[e[1]] < level[e[0]] + 1 && level[e[0]] + 1 < n) {
					level[e[1]] = level[e[0]] + 1;
					rows = Math.max(rows, level[e[1]] + 1);
				}
			}
		}
		double[] key = new double[n], centerX = new double[n];
		for (int r = 0, rowHeight = bounds.height / rows; r < rows; r++) {
			List<Integer> row = new ArrayList<>();
			int tallest = 0;
			for (int i = 0; i < n; i++) {
				if (level[i] == r) {
					row.add(i);
					tallest = Math.max(tallest, nodes[i].height);
					double sum = 0;
					int count = 0;
					for (int[] e : edges) {
						if (e[1] == i && level[e[0]] < r) {
							sum += centerX[e[0]];
							count++;
						}
					}
					key[i] = count == 0 ? i : sum / count;
				}
			}
			row.sort((a, b) -> Double.compare(key[a], key[b]));
			for (int j = 0; j < row.size(); j++) {
				int i = row.get(j);
				centerX[i] = bounds.x + bounds.width * (j + 0.5) / row.size();
				nodes[i].x = (int) centerX[i] - nodes[i].width / 2;
				nodes[i].y = bounds.y + rowHeight * r + Math.max(0, (rowHeight - tallest) / 2);
			}
		}
	}
}
