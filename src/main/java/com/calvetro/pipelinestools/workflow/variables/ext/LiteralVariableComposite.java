/*
 * Builds the editing row for a job variable whose value is typed as text: a bold name label, a
 * help label that opens fuller help on double-click, and, for the String, Int, Double or Strings
 * types, a text box. The text box and the variable stay in step both ways. Losing focus writes the
 * text into the variable, and an SWT.Modify event sent to this composite reloads the text from it.
 * A variable that is not GUI-visible gets no widgets.
 */
package com.calvetro.pipelinestools.workflow.variables.ext;

import com.calvetro.pipelinestools.workflow.VariableDesc.VariableType;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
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
import org.eclipse.swt.widgets.Text;

public class LiteralVariableComposite extends VariableComposite {

	/**
	 * Raised to true by the Modify listener each time it reloads the text box from the variable.
	 */
	boolean loopBack = false;

	/**
	 * Hands everything to the base constructor; the widgets themselves are made in
	 * createContolsPart.
	 */
	protected LiteralVariableComposite(Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable var, int istyle) {
		super(parent, parentJobComposite, var, istyle);
	}

	@Override
	protected void createContolsPart() {

		// A hidden variable gets no widgets, so varDesclabel, varHelplabel and varControl are not
		// set here.
		if (var.getDescGUIVisible()) {
			VariableType varType = var.getDescVarType();

			int varDesclabelHSpan = 1;
			// Label variable name, description and/or variable type // colmn1
			varDesclabel = new Label(this, SWT.WRAP | style);
			GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, varDesclabelHSpan, 1);
			layoutData.minimumWidth = 50;
			layoutData.widthHint = 400;
			varDesclabel.setLayoutData(layoutData);
			// When the parent view can show help, the label gets a " : !" suffix and a tooltip
			// pointing to the double-click; otherwise the descriptor's help text, if there is one,
			// becomes the tooltip.
			if (parentJobComposite.supportShowHelp()) {
				varDesclabel.setText(var.getDescFriendlyName() + " : " + "!");
				varDesclabel.setToolTipText("Double Click! to Show more help.");

			} else {
				varDesclabel.setText(var.getDescFriendlyName());
				if (var.getDescHelpMsg() != null)
					varDesclabel.setToolTipText(var.getDescHelpMsg());
			}
			// Derives a bold font from the label's first FontData entry; a Font is an
			// operating-system resource, so it is disposed together with the label.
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
				// getDescCommandParamater and its Alt must not return null, since trim is called
				// on them directly. Example: "-o" and "--out" give "(-o/--out) ", an empty alt
				// gives "(-o) ", and an empty parameter adds nothing.
				String cmdParamater = var.getDescCommandParamater().trim();
				if (!cmdParamater.isEmpty()) {
					cmdParamater = "(" + cmdParamater;
					String alt = var.getDescCommandParamaterAlt().trim();
					if (!alt.isEmpty())
						cmdParamater += "/" + alt;
					cmdParamater += ") ";
				}
				// The hand cursor marks the help label as clickable.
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
				// The stored help is the parameter prefix followed by the help text, for example
				// "(-o/--out) Output file".
				this.helpMsg = cmdParamater + helpMsg;
			}

			// Variables with text form or predefined. // row 3
			if (varType == VariableType.String || varType == VariableType.Int || varType == VariableType.Double || varType == VariableType.Strings) {
				int txtType = SWT.BORDER | SWT.SINGLE;
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				layoutData.widthHint = 500;
				if (varType == VariableType.Strings) {
					// Strings is edited in a multi-line, scrollable box 150 pixels high; the other
					// types get a single-line field.
					txtType = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI;
					layoutData.horizontalIndent = 50;
					layoutData.heightHint = 150;
					layoutData.horizontalSpan = 1;
					layoutData.minimumWidth = 500;
				}
				Text varValueText = new Text(this, txtType);
				this.controlDecoration = new ControlDecoration(varValueText, SWT.LEFT | SWT.CENTER);
				this.controlDecoration.setDescriptionText("");
				this.controlDecoration.hide();
				// Set after the Strings branch, so every text box ends up with an indent of 25.
				layoutData.horizontalIndent = 25;
				varValueText.setLayoutData(layoutData);
				varValueText.setToolTipText(var.getDescHelpMsg());
				String value = var.getValue();
				// A null value leaves the box empty instead of passing null to setText.
				if (value != null) {
					varValueText.setText(var.getValue());
				}

				varValueText.addFocusListener(new FocusListener() {

					@Override
					public void focusLost(FocusEvent e) {
						// The variable is updated only when focus leaves the box, not on each
						// keystroke.
						var.setValue(varValueText.getText());
					}

					@Override
					public void focusGained(FocusEvent e) {

					}
				});

				// When SWT.Modify reaches this composite the text box is
				// reloaded from the variable, so edits made elsewhere show up here.
				addListener(SWT.Modify, new Listener() {
					@Override
					public void handleEvent(Event event) {
						// setText fires SWT.Modify on the text box itself, not on this composite,
						// so this listener is not entered again.
						loopBack = true;
						varValueText.setText(var.getValue());
					}
				});
				// Exposes the text box as varControl; for the other types varControl is left
				// unset.
				varControl = varValueText;

			}
		}

	}// createContolsPart
}
