/*
 * Builds the editing row for a multi-choice variable: a bold name label, a help label and a
 * checkbox table listing each allowed option. The variable's value is read as newline-separated
 * option names, which decide the rows that start checked. The checks are rebuilt the same way
 * whenever an SWT.Modify event reaches this composite. Changes flow back as the array of checked
 * options, written to the variable on each selection change or through the table's Select All and
 * Deselect All menu. The variable must be a MultiListJobVariable, because it is cast without a
 * check.
 */
package com.calvetro.pipelinestools.workflow.variables.ext;

import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.pipelinestools.workflow.variables.MultiListJobVariable;
import com.calvetro.pipelinestools.workflow.views.IWorkflowJobComposite;

import java.util.Collection;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

public class MultiListVariableComposite extends VariableComposite {

	/**
	 * Raised to true by the Modify listener each time it rebuilds the checks.
	 */
	boolean loopBack = false;

	protected MultiListVariableComposite(Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable var, int istyle) {
		super(parent, parentJobComposite, var, istyle);
	}

	@Override
	protected void createContolsPart() {

		if (var.getDescGUIVisible()) {
			var.getDescVarType();

			int varDesclabelHSpan = 1;
			// Label variable name, description and/or variable type // colmn1
			varDesclabel = new Label(this, SWT.WRAP | style);
			// This label grabs extra horizontal space and is kept at least 500 pixels wide.
			GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, varDesclabelHSpan, 1);
			layoutData.minimumWidth = 500;
			layoutData.widthHint = 525;
			varDesclabel.setLayoutData(layoutData);
			if (parentJobComposite.supportShowHelp()) {
				varDesclabel.setText(var.getDescFriendlyName() + " : " + "!");
				varDesclabel.setToolTipText("Double Click! to Show more help.");

			} else {
				varDesclabel.setText(var.getDescFriendlyName());
				if (var.getDescHelpMsg() != null)
					varDesclabel.setToolTipText(var.getDescHelpMsg());
			}
			FontData fontdata = varDesclabel.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			Font font = new Font(getDisplay(), fontdata);
			varDesclabel.setFont(font);
			varDesclabel.addDisposeListener(e -> font.dispose());

			// Label variable help and errors // row 2

			Label varErrorslabel = new Label(this, SWT.WRAP | style);
			layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 2);
			layoutData.widthHint = 300;
			layoutData.horizontalIndent = 15;
			varErrorslabel.setLayoutData(layoutData);
			disposableParts.add(varErrorslabel);

			String helpMsg = var.getDescHelpMsg();
			// The cast requires a MultiListJobVariable; any other type throws ClassCastException
			// and the row is left half built.
			String[] helpMsgs = ((MultiListJobVariable) var).getDescHelpAvlOptions();
			String optionsHelp = "";
			if (helpMsgs != null) {
				// Example: the options {"fast", "safe"} give "\nAvailable options are
				// :\n*\tfast\n*\tsafe\n".
				optionsHelp = "\nAvailable options are :\n";
				for (String line : helpMsgs) {
					optionsHelp += "*\t" + line + "\n";
				}
			}

			if (helpMsg == null)
				helpMsg = "";
			String cmdParamater = var.getDescCommandParamater().trim();
			if (!cmdParamater.isEmpty()) {
				cmdParamater = "(" + cmdParamater;
				String alt = var.getDescCommandParamaterAlt().trim();
				if (!alt.isEmpty())
					cmdParamater += "/" + alt;
				cmdParamater += ") ";
			}
			varErrorslabel.setCursor(new Cursor(getDisplay(), SWT.CURSOR_HAND));
			varHelplabel = varErrorslabel;
			// The help joins the parameter prefix, the help text and the option list, for example
			// "(-m) Modes to run\nAvailable options are :\n*\tfast\n".
			this.helpMsg = cmdParamater + helpMsg + optionsHelp;

			// The option table is built only for a GUI-visible variable, after both labels.
			renderNormalList();

		}
	}

	private void renderNormalList() {
		// The local variable of the narrower type shadows the field, so the option-specific
		// descriptor methods can be called.
		MultiListJobVariable var = (MultiListJobVariable) this.var;

		final CheckboxTableViewer listComboVar = CheckboxTableViewer.newCheckList(this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		this.controlDecoration = new ControlDecoration(listComboVar.getTable(), SWT.LEFT | SWT.CENTER);
		this.controlDecoration.setDescriptionText("");
		this.controlDecoration.hide();

		Collection<String> pValues = var.getDescpValues();
		// The option strings themselves become the viewer's elements, so the later setChecked
		// calls find rows by those same strings.
		listComboVar.add(pValues.toArray(new String[var.getDescpValues().size()]));

		listComboVar.getTable().setToolTipText(var.getDescHelpMsg());
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1);
		layoutData.horizontalIndent = 25;
		layoutData.widthHint = 500;
		layoutData.heightHint = 200;
		listComboVar.getTable().setLayoutData(layoutData);
		listComboVar.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Each selection change writes the whole set of checked options, not only the one
				// that changed.
				Object[] checkedItems = listComboVar.getCheckedElements();
				var.setValue(checkedItems);
			}
		});

		// Example: a stored value of "fast\nsafe" checks those two rows, and setChecked skips any
		// name that matches no row. Clearing all checks first leaves unnamed rows unchecked.
		String[] items = var.getValue().split("\n");

		listComboVar.setAllChecked(false);
		for (String item : items) {
			listComboVar.setChecked(item, true);
		}

		// On a Modify event the checks are rebuilt from the variable's stored value.
		addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				loopBack = true;
				// Repeats the rebuild done at creation, so after a Modify the table shows the
				// variable's current value.
				String[] items = var.getValue().split("\n");
				listComboVar.setAllChecked(false);
				for (String item : items) {
					listComboVar.setChecked(item, true);
				}
			}
		});

		Menu menu = new Menu(listComboVar.getTable());
		listComboVar.getTable().setMenu(menu);
		MenuItem mntmSelectAll = new MenuItem(menu, SWT.NONE);

		mntmSelectAll.setText("Select All");
		mntmSelectAll.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// setAllChecked does not fire selection listeners, so the checked elements are
				// written to the variable here.
				listComboVar.setAllChecked(true);
				Object[] checkedItems = listComboVar.getCheckedElements();
				var.setValue(checkedItems);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		MenuItem mntmDeSelectAll = new MenuItem(menu, SWT.NONE);

		mntmDeSelectAll.setText("Deselect All");
		mntmDeSelectAll.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				listComboVar.setAllChecked(false);
				// Deselect All stores an empty string directly instead of an empty array.
				var.setValue("");
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		// The table, not the viewer, is exposed as varControl.
		varControl = listComboVar.getTable();

		// Per-option help in the tooltip of the hovered row
		if (var.getDescHelpAvlOptions() != null) {
			listComboVar.getTable().addMouseMoveListener(new MouseMoveListener() {

				@Override
				public void mouseMove(MouseEvent e) {
					System.out.print(e);

					// getItem(Point) returns the row under the pointer, or null over empty space,
					// which leaves the tooltip unchanged.
					TableItem item = listComboVar.getTable().getItem(new Point(e.x, e.y));
					System.out.print(item);
					if (item != null) {

						// A row with its own help shows the general help plus "name : option
						// help"; otherwise the tooltip falls back to the general help.
						String addHelp = var.getDescHelpAvlOption(item.getText());
						if (addHelp != null) {
							listComboVar.getTable()
									.setToolTipText(var.getDescHelpMsg() + "\n " + item.getText() + " : " + addHelp);

						} else {
							listComboVar.getTable().setToolTipText(var.getDescHelpMsg());
						}
					}
				}
			});
		}
	}

}
