/*
 * Builds the SWT controls for one variable, and builds nothing when the variable is hidden from
 * the GUI. For the Checked type it adds a bold checkbox kept in step with the variable in both
 * directions, plus a "!" help label that shares the checkbox font. For every visible type it then
 * adds a wrapping label, which becomes varHelplabel. It also composes helpMsg, prefixed with the
 * command parameter and its alternative.
 */
package com.calvetro.pipelinestools.workflow.variables.ext;

import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.pipelinestools.workflow.views.IWorkflowJobComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class ButtonVariableComposite extends VariableComposite {
    protected ButtonVariableComposite(Composite parent, IWorkflowJobComposite p,
                                      JobVariable var, int istyle) {
        super(parent, p, var, istyle);
    }

    protected void createContolsPart() {

        if (!var.getDescGUIVisible())
            return;
        final VariableDesc.VariableType varType = var.getDescVarType();

        if (varType == VariableDesc.VariableType.Checked) {
            final Button checkButton = new Button(thisC, SWT.CHECK | style | SWT.BORDER);
            GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1);
            if (var.getDescVarRole() == VariableDesc.VariableRole.Option)
                layoutData.horizontalSpan = 1;
            checkButton.setLayoutData(layoutData);
            checkButton.setText(var.getDescFriendlyName());
            checkButton.setToolTipText(var.getDescHelpMsg());
            String varValue = var.getValue();
            // A null or empty value keeps the checkbox's default state, and any value other than
            // "true" in any case unchecks it.
            if (varValue != null && !varValue.isEmpty())
                checkButton.setSelection(varValue.equalsIgnoreCase("true"));

            FontData fontdata = checkButton.getFont().getFontData()[0];
            fontdata.setStyle(SWT.BOLD);
            // The bold font is an operating-system resource, so it is disposed with the checkbox
            // even though helpLink also uses it.
            final Font font = new Font(getDisplay(), fontdata);
            checkButton.setFont(font);
            checkButton.addDisposeListener(e -> font.dispose());

            checkButton.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    var.setValue(checkButton.getSelection());
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                }
            });
            // Anyone firing SWT.Modify on this composite makes the checkbox reread the variable.
            // An empty value leaves the current selection unchanged.
            addListener(SWT.Modify, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    String varValue = var.getValue();
                    if (varValue != null && !varValue.isEmpty())
                        checkButton.setSelection(varValue.equalsIgnoreCase("true"));
                }
            });
            varControl = checkButton;
            // Hovering over the checkbox moves keyboard focus to it.
            checkButton.addMouseMoveListener(new MouseMoveListener() {
                @Override
                public void mouseMove(MouseEvent e) {
                    varControl.forceFocus();
                }
            });

            // The label is still created when help is not supported, so the grid cell stays
            // filled, just without the "!" text and tooltip.
            final Label helpLink = new Label(this, SWT.NONE);
            layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
            helpLink.setLayoutData(layoutData);
            if (parentJobComposite.supportShowHelp()) {
                helpLink.setText("!");
                helpLink.setToolTipText("Double Click! to Show more help.");
            }
            varDesclabel = helpLink;
            helpLink.setFont(font);

        }

        // The Label
        final Label varErrorslabel = new Label(this, SWT.WRAP | style);
        GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
        // The width hint gives the SWT.WRAP label a width to wrap against instead of growing to
        // fit its text.
        layoutData.widthHint = 300;
        layoutData.horizontalIndent = 20;
        varErrorslabel.setLayoutData(layoutData);

        String helpMsg = var.getDescHelpMsg();
        if (helpMsg == null)
            helpMsg = "";
        // For example, parameter "-o" with alternative "--out" gives the prefix "(-o/--out) ", and
        // an empty parameter adds no prefix at all.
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
        // Only the helpMsg field is set here. The label's own text is not assigned in this method.
        this.helpMsg = cmdParamater + helpMsg;

    }
}
