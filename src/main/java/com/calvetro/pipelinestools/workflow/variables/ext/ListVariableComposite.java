/*
 * Builds the widgets for a list-valued job variable: a bold description label, an optional help
 * label and a value control. The help message combines the command-parameter prefix, the help text
 * and the available options. Ten or more possible values get an auto-complete text field whose
 * proposals show the command-parameter value in brackets and map back to the plain value. Fewer
 * values get a read-only combo. Either control writes the chosen value into the ListJobVariable,
 * and a Modify listener on the composite reloads the control from it.
 */
package com.calvetro.pipelinestools.workflow.variables.ext;

import com.calvetro.pipelinestools.workflow.VariableDesc.VariableRole;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableType;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.pipelinestools.workflow.variables.ListJobVariable;
import com.calvetro.pipelinestools.workflow.views.IWorkflowJobComposite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * The variable passed in must be a ListJobVariable; every cast below relies on it.
 */
public class ListVariableComposite extends VariableComposite {

	/**
	 * Set to true when the combo's Modify listener reselects the item from the variable.
	 */
	boolean loopBack = false;

	protected ListVariableComposite(Composite parent,
			IWorkflowJobComposite parentJobComposite, JobVariable var,
			int istyle) {
		super(parent, parentJobComposite, var, istyle);
	}

	@Override
	protected void createContolsPart() {
		// Hidden variables get no widgets at all.
		if (var.getDescGUIVisible() == false)
			return;

		VariableType varType = var.getDescVarType();

		// Left Label Here

		int varDesclabelHSpan = 1;

		varDesclabel = new Label(this, SWT.WRAP | style);
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true,
				false, varDesclabelHSpan, 1);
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

		// Bold font derived from the label's first FontData and disposed together with the label.
		FontData fontdata = varDesclabel.getFont().getFontData()[0];
		fontdata.setStyle(SWT.BOLD);
		Font font = new Font(getDisplay(), fontdata);
		varDesclabel.setFont(font);
		varDesclabel.addDisposeListener(e -> font.dispose());

		if (varType != VariableType.Checked && varType != VariableType.FileList) {

			Label varErrorslabel = new Label(this, SWT.WRAP | style);
			layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 2);
			layoutData.widthHint = 300;
			layoutData.horizontalIndent = 15;
			varErrorslabel.setLayoutData(layoutData);
			disposableParts.add(varErrorslabel);

			String helpMsg = var.getDescHelpMsg();
			String[] helpMsgs = ((ListJobVariable) var).getDescHelpAvlOptions();
			String optionsHelp = "";
			// Options ["fast","slow"] give "\nAvailable options are :\n*\tfast\n*\tslow\n"; a null
			// array adds nothing.
			if (helpMsgs != null) {
				optionsHelp = "\nAvailable options are :\n";
				for (String line : helpMsgs)
					optionsHelp += "*\t" + line + "\n";
			}
			if (helpMsg == null)
				helpMsg = "";
			String cmdParamater = var.getDescCommandParamater();
			cmdParamater = cmdParamater.trim();
			// Same "(param/alt) " prefix as in the job composite; both descriptor values are
			// trimmed, so they must be non-null.
			if (!cmdParamater.isEmpty()) {
				cmdParamater = "(" + cmdParamater;
				String alt = var.getDescCommandParamaterAlt();
				alt = alt.trim();
				if (!alt.isEmpty()) {
					cmdParamater += "/" + alt;
				}
				cmdParamater += ") ";
			}
			varErrorslabel.setCursor(new Cursor(getDisplay(), SWT.CURSOR_HELP));
			varHelplabel = varErrorslabel;

			// Example: "(-m) " + "Mode to use" + the options block above.
			this.helpMsg = cmdParamater + helpMsg + optionsHelp;
		}

		// Long value lists get an auto-complete field instead of a combo
		Collection<String> pValues = ((ListJobVariable) var).getDescpValues();
		// Exactly 10 values already selects auto-complete; 9 or a null collection selects the
		// combo.
		if (pValues != null && pValues.size() >= 10)
			renderAutoComplete();
		else
			renderNormalList();

		return;
	}

	private void renderAutoComplete() {
		// Shadows the field with the ListJobVariable type so list-specific methods can be called.
		final ListJobVariable var = (ListJobVariable) this.var;

		final Text textVar = new Text(this, SWT.BORDER | SWT.SINGLE
				| SWT.FLAT);
		varControl = textVar;
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1,
				1);
		layoutData.horizontalIndent = 25;
		layoutData.widthHint = 500;

		textVar.setLayoutData(layoutData);

		// Top-left info decoration is not limited to focus; the modify listener below hides it
		// while the field has text.
		controlDecoration = new ControlDecoration(textVar, (SWT.LEFT | SWT.TOP));

		Image image = FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION)
				.getImage();
		controlDecoration
				.setDescriptionText("Use CTRL + SPACE to see possible values");
		controlDecoration.setImage(image);
		controlDecoration.setShowOnlyOnFocus(false);

		// The value must be non-null, since isEmpty is called on it.
		String value = var.getValue();

		// The != compares String references, so the bracketed suffix is added whenever
		// getDescpValueCmdParamValue returns a different object than value.
		if (!value.isEmpty() && value != var.getDescpValueCmdParamValue(value))
			value += " [" + var.getDescpValueCmdParamValue(value) + "]";

		if (!value.isEmpty())
			textVar.setText(value);

		Collection<String> pValues = var.getDescpValues();
		final String[] porposals = pValues.toArray(new String[pValues.size()]);
		// Maps each displayed proposal back to its plain value, e.g. "fast [f]" to "fast", so the
		// variable never stores the bracketed text.
		final HashMap<String, String> porposalsToKeyValue = new HashMap<String, String>();

		for (int i = 0; i < pValues.size(); i++) {
			value = porposals[i];
			// Add Help Message
			if (value != var.getDescpValueCmdParamValue(value))
				porposals[i] += " ["
						+ var.getDescpValueCmdParamValue(value)
						+ "]";

			porposalsToKeyValue.put(porposals[i], value);
		}
		TextContentAdapter textContentAdapter = new TextContentAdapter();
		new AutoCompleteField(textVar, textContentAdapter, porposals);

		textVar.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				// Text matching a proposal is stored as its plain value; any other text is stored
				// trimmed as typed.
				String selectedValue = textVar.getText().trim();

				if (porposalsToKeyValue.containsKey(selectedValue))
					selectedValue = porposalsToKeyValue.get(selectedValue);
				var.setValue(selectedValue);
				return;
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		textVar.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				Text source = (Text) e.getSource();
				if (!source.getText().isEmpty())
					controlDecoration.hide();
				else
					controlDecoration.show();
				// Only an exact proposal match is written while typing; partial input reaches the
				// variable on focus loss.
				String selectedValue = textVar.getText().trim();

				if (porposalsToKeyValue.containsKey(selectedValue)) {
					selectedValue = porposalsToKeyValue.get(selectedValue);
					var.setValue(selectedValue);
				}

			}
		});

		this.addListener(SWT.Modify,
				new Listener() {
					@Override
					public void handleEvent(Event event) {
						// Rebuilds the same bracketed display as at creation; the value must be
						// non-null.
						String value = var.getValue();

						if (!value.isEmpty()
								&& value != var.getDescpValueCmdParamValue(value))
							value += " [" + var.getDescpValueCmdParamValue(value)
									+ "]";

						textVar.setText(value);
						return;
					}
				});
	}

	private void renderNormalList() {
		final ListJobVariable var = (ListJobVariable) this.var;
		SelectionListener comboSelectionListener = new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				Combo selected = (Combo) event.getSource();
				// Stores the item's text; the blank entry stores "".
				var.setValue(selected.getText());
			}

			public void widgetDefaultSelected(SelectionEvent event) {
			}
		};

		final Combo comboVar = new Combo(this, SWT.BORDER | SWT.READ_ONLY
				| SWT.DROP_DOWN | SWT.FLAT);
		controlDecoration = new ControlDecoration(comboVar, (SWT.LEFT | SWT.CENTER));
		controlDecoration.setDescriptionText("");
		controlDecoration.hide();

		int pValueOffset = 0;

		Collection<String> pValues;
		// Optional values get a leading blank entry
		if (var.getDescIsRequired()
				&& var.getDescVarRole() != VariableRole.Option) {
			pValues = var.getDescpValues();
		} else {

			pValues = new ArrayList<String>();
			pValues.add("");
			pValues.addAll(var.getDescpValues());
			pValueOffset = 1;
		}
		final int pValueOffsetFinal = pValueOffset;

		// The array is sized to the descriptor's count; when the blank item was added, toArray
		// allocates a larger array, so no item is lost.
		comboVar.setItems(pValues.toArray(new String[var.getDescpValues()
				.size()]));
		comboVar.setToolTipText(var.getDescHelpMsg());
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1,
				1);
		layoutData.horizontalIndent = 25;
		layoutData.widthHint = 250;
		comboVar.setLayoutData(layoutData);
		// Item index is the descriptor index plus the offset, e.g. value at index 2 with a blank
		// entry selects item 3.
		comboVar.select(var.getDescpValueIndex(var.getValue())
				+ pValueOffsetFinal);

		comboVar.addSelectionListener(comboSelectionListener);
		this.addListener(SWT.Modify,
				new Listener() {
					@Override
					public void handleEvent(Event event) {
						loopBack = true;
						// Same index mapping as at creation, applied on every Modify event sent to
						// the composite.
						comboVar.select(var.getDescpValueIndex(var.getValue())
								+ pValueOffsetFinal);
						return;
					}
				});

		varControl = comboVar;
	}
}
