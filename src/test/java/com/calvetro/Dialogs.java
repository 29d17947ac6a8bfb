package com.calvetro;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** Answers the modal dialog that code under test opens, from a display timer. */
public class Dialogs {

	/**
	 * Runs code; the first dialog it opens gets input (unless null) typed into its text field and
	 * is then confirmed with its default button (ok) or closed. Returns the titles of the dialogs
	 * answered.
	 */
	public static List<String> answer(Display display, String input, boolean ok, Runnable code) {
		List<String> titles = new ArrayList<>();
		Runnable answer = new Runnable() {
			public void run() {
				// The first visible shell is taken as the dialog; this runs inside the dialog's
				// own event loop while code blocks.
				for (Shell shell : display.getShells()) {
					if (shell.isVisible()) {
						titles.add(shell.getText());
						if (input != null) {
							text(shell).setText(input);
						}
						if (ok) {
							shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						} else {
							shell.close();
						}
						return;
					}
				}
				// No dialog yet: polls again every 100 ms until one opens or code returns.
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, answer);
		try {
			code.run();
		} finally {
			// -1 cancels a pending timer, so a run that opens no dialog leaves no poller behind
			// for the next test.
			display.timerExec(-1, answer);
		}
		return titles;
	}

	private static Text text(Composite composite) {
		for (Control child : composite.getChildren()) {
			Text text = child instanceof Text ? (Text) child
					: child instanceof Composite ? text((Composite) child) : null;
			if (text != null) {
				return text;
			}
		}
		return null;
	}
}
