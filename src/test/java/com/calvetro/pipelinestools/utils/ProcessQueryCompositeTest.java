/*
 * Drives ProcessQueryComposite inside a real shell. A program is started in the background on the
 * server through StandIn.run and must show up as a row. A click on that row's Stop cell, with the
 * confirmation answered by a timer, must then kill it. The kill is checked both through
 * ProcessQuery's own listing and through the table.
 */
package com.calvetro.pipelinestools.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.StandIn;


import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Running programs: the account's processes on the server, and "Stop" on one of them. */
class ProcessQueryCompositeTest {

	private static final String PROGRAM = "sleep 377";

	@BeforeAll
	static void startServer() throws Exception {
		StandIn.start();
	}

	@Test
	void listsTheAccountsProcessesAndStopKillsOne() throws Exception {
		// The program runs in the background with its output dropped, so StandIn.run can return
		// while it keeps running.
		StandIn.run(PROGRAM + " >/dev/null 2>&1 &");

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		ProcessQueryComposite composite = new ProcessQueryComposite(shell, SWT.NONE);
		shell.setSize(800, 400);
		shell.open();
		// The table is taken as the composite's second child, so this cast depends on the order in
		// which the composite creates its children.
		Table table = (Table) composite.getChildren()[1];
		// Polls up to 50 times at 100 ms, about five seconds, calling refresh each time so the new
		// process can be picked up.
		for (int i = 0; i < 50 && row(table) == null; i++) {
			Thread.sleep(100); // until the started program shows
			composite.refresh();
		}
		TableItem row = row(table);
		String pid = row.getText(0);
		assertEquals("Stop", row.getText(2));

		while (display.readAndDispatch()) {
			// lays the table out
		}
		// "Stop" asks for a confirmation, answered OK here
		display.timerExec(300, () -> {
			for (Shell dialog : display.getShells())
				if ("Kill process".equals(dialog.getText()))
					press(dialog, "OK");
		});
		// The Stop cell's bounds are read after the dispatch loop above has let the table lay out,
		// and the click lands 2 pixels inside them.
		Rectangle stop = row.getBounds(2);
		Event click = new Event();
		click.x = stop.x + 2;
		click.y = stop.y + 2;
		table.notifyListeners(SWT.MouseDown, click);

		// Pids are padded with a space on each side, so one pid cannot match inside a longer one,
		// such as 42 inside 4242.
		assertFalse(pids(ProcessQuery.getInstance()).contains(" " + pid + " "), "killed " + pid);
		assertTrue(row(table) == null, "left the list");
		shell.dispose();
	}

	private static TableItem row(Table table) {
		for (TableItem item : table.getItems())
			if (item.getText(3).equals(PROGRAM))
				return item;
		return null;
	}

	private static String pids(ProcessQuery query) throws Exception {
		StringBuilder pids = new StringBuilder(" ");
		for (ProcessModel process : query.queryServer())
			pids.append(process.getPid()).append(' ');
		return pids.toString();
	}

	private static void press(Composite parent, String label) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && label.equals(((Button) child).getText()))
				child.notifyListeners(SWT.Selection, new Event());
			else if (child instanceof Composite)
				press((Composite) child, label);
		}
	}
}
