/*
 * Builds the editing row for an integer range variable: a bold name label, a help label that opens
 * fuller help on double-click and, for the Range type, a spinner bounded by the descriptor's
 * minimum and maximum. The spinner loads the variable's value as an integer and falls back to the
 * descriptor minimum when parsing fails. It repeats this on every SWT.Modify sent to this
 * composite, and leaving the spinner writes its text back to the variable. The variable must be a
 * SimpleVariable.
 */
package com.calvetro.pipelinestools.workflow.variables.ext;

import com.calvetro.pipelinestools.workflow.VariableDesc.VariableType;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.pipelinestools.workflow.variables.SimpleVariable;
import com.calvetro.pipelinestools.workflow.views.IWorkflowJobComposite;


import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;

public class RangeVariableComposite extends VariableComposite {

	/**
	 * Raised to true by the Modify listener each time it reloads the spinner.
	 */
	boolean loopBack = false;

	protected RangeVariableComposite(Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable var, int istyle) {
		super(parent, parentJobComposite, var, istyle);
	}

	@Override
	protected void createContolsPart() {
		// The cast comes before the visibility check, so even a hidden variable must be a
		// SimpleVariable.
		SimpleVariable simpleVar = (SimpleVariable) var;

		if (var.getDescGUIVisible()) {
			VariableType varType = var.getDescVarType();

			int varDesclabelHSpan = 1;
			// Label variable name, description and/or variable type // colmn1
			varDesclabel = new Label(this, SWT.WRAP | style);
			GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, varDesclabelHSpan, 1);
			layoutData.minimumWidth = 50;
			layoutData.widthHint = 400;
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
			if (varType != VariableType.Checked && varType != VariableType.FileList) {
				// Built for every type except Checked and FileList; it spans two columns and two
				// rows and is registered in disposableParts.
				Label varErrorslabel = new Label(this, SWT.WRAP | style);
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 2);
				layoutData.widthHint = 300;
				layoutData.horizontalIndent = 10;
				varErrorslabel.setLayoutData(layoutData);
				disposableParts.add(varErrorslabel);

				String helpMsg = var.getDescHelpMsg();
				if (helpMsg == null)
					helpMsg = "";
				// Neither the parameter nor its alt may be null. Example: "-n" with alt "--count"
				// gives "(-n/--count) ", and an empty parameter adds nothing.
				String cmdParamater = var.getDescCommandParamater().trim();
				if (!cmdParamater.isEmpty()) {
					cmdParamater = "(" + cmdParamater;
					String alt = var.getDescCommandParamaterAlt().trim();
					if (!alt.isEmpty())
						cmdParamater += "/" + alt;
					cmdParamater += ") ";
				}
				varErrorslabel.setCursor(new Cursor(getDisplay(), SWT.CURSOR_HAND));
				varErrorslabel.addMouseListener(new MouseListener() {

					@Override
					public void mouseUp(MouseEvent e) {

					}

					@Override
					public void mouseDown(MouseEvent e) {

					}

					@Override
					public void mouseDoubleClick(MouseEvent e) {
						// A double-click hands this variable to the parent view, which shows its
						// help.
						parentJobComposite.requestShowHelp(var);
					}
				});
				varHelplabel = varErrorslabel;
				// The stored help is, for example, "(-n/--count) Number of runs".
				this.helpMsg = cmdParamater + helpMsg;
			}

			// Range variables shown as a spinner // row 3
			if (varType == VariableType.Range) {
				int txtType = SWT.BORDER | SWT.SINGLE;
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				layoutData.widthHint = 500;
				layoutData.heightHint = 28;

				Spinner varValueSpinner = new Spinner(this, txtType);
				this.controlDecoration = new ControlDecoration(varValueSpinner, SWT.LEFT | SWT.CENTER);
				this.controlDecoration.setDescriptionText("");
				this.controlDecoration.hide();
				layoutData.horizontalIndent = 25;
				varValueSpinner.setLayoutData(layoutData);
				varValueSpinner.setToolTipText(var.getDescHelpMsg());
				String value = var.getValue();

				// SWT ignores a minimum that is not below the current maximum, whose default is
				// 100, so the maximum is raised first; otherwise a descriptor minimum of 500 would
				// be dropped.
				varValueSpinner.setMaximum(Integer.MAX_VALUE);
				// Each bound is cast to int and applied only when the descriptor marks it as set;
				// otherwise the minimum stays at SWT's default of 0 and the maximum at
				// Integer.MAX_VALUE.
				if (simpleVar.getDescIsMinValueSet())
					varValueSpinner.setMinimum((int) simpleVar.getDescMinValue());
				if (simpleVar.getDescIsMaxValueSet())
					varValueSpinner.setMaximum((int) simpleVar.getDescMaxValue());
				if (value != null) {
					try {
						// Example: "12" selects 12, while "1.5" or "abc" throws and selects the
						// descriptor minimum. SWT moves any selection outside the bounds into
						// range, and a null value leaves the spinner at its default.
						varValueSpinner.setSelection(Integer.parseInt(var.getValue()));
					} catch (Exception ex) {
						varValueSpinner.setSelection((int) simpleVar.getDescMinValue());
					}
				}

				varValueSpinner.addFocusListener(new FocusListener() {

					@Override
					public void focusLost(FocusEvent e) {
						// Stores the spinner's displayed text, not its integer selection, and only
						// when focus leaves the spinner.
						var.setValue(varValueSpinner.getText());
					}

					@Override
					public void focusGained(FocusEvent e) {

					}
				});

				// When SWT.Modify arrives the spinner is reloaded from the
				// variable with the same parse and fall-back used at creation.
				addListener(SWT.Modify, new Listener() {
					@Override
					public void handleEvent(Event event) {
						// The listener sits on the composite, not the spinner, so setSelection
						// here does not enter it again.
						loopBack = true;
						try {
							varValueSpinner.setSelection(Integer.parseInt(var.getValue()));
						} catch (Exception ex) {
							varValueSpinner.setSelection((int) simpleVar.getDescMinValue());
						}
					}
				});
				// The spinner becomes varControl only for Range variables.
				varControl = varValueSpinner;

			}
		}

	}// createContolsPart
}
