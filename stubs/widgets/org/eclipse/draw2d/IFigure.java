// Stand-in for draw2d (not served by any registry): only the members this program calls.
package org.eclipse.draw2d;

/** A figure; here only a type for node tooltips. */
public interface IFigure {
}
