// Stand-in for draw2d (not served by any registry): only the members this program calls.
package org.eclipse.draw2d;

/** A text figure, used as a node tooltip. */
public class Label implements IFigure {
	private final String text;

	public Label(String text) {
		this.text = text == null ? "" : text;
	}

	public String getText() {
		return text;
	}
}
