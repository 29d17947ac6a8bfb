/*
 * Builds the input widgets for one job variable, on top of the controls the superclass creates.
 * Variables other than Checked and FileList get a bold description label and a wrapping help
 * label. File and Folder variables also get a read-only text field that mirrors the variable's
 * value. That field has decorations, clear keys, a drop target and a composite-level Modify
 * listener that reloads it from the variable. A short help line follows, plus, for File variables
 * with sample resources, a link that exports the chosen sample.
 */
package com.calvetro.pipelinestools.workflow.variables.ext;

import com.calvetro.commons.Activator;
import com.calvetro.commons.model.DropManager;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableType;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.pipelinestools.workflow.views.IWorkflowJobComposite;
import com.calvetro.utils.PreferenceManager;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Keeps the variable as the source of truth; widgets write to it on focus loss or clear keys and
 * read it back on the composite's Modify event.
 */
public class JobVariableComposite extends VariableComposite {

	private final static String CONS_FIELD_TYPE_PREFIX = "Field Type : ";

	/**
	 * Set to true each time the Modify listener copies the variable's value into the text field.
	 */
	boolean loopBack = false;

	protected JobVariableComposite(Composite parent,
			IWorkflowJobComposite parentJobComposite, JobVariable var,
			int istyle) {
		super(parent, parentJobComposite, var, istyle);
	}

	@Override
	protected void createContolsPart() {
		// Base controls are created first; when the variable is hidden, none of the extra widgets
		// below are added.
		super.createContolsPart();
		if (var.getDescGUIVisible() == false)
			return;

		VariableType varType = var.getDescVarType();

		if (varType != VariableType.Checked && varType != VariableType.FileList) {

			// Left Label Here

			int varDesclabelHSpan = 1;

			varDesclabel = new Label(this, SWT.WRAP | style);
			GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false, varDesclabelHSpan, 1);
			layoutData.minimumWidth = 50;
			layoutData.widthHint = 400;
			varDesclabel.setLayoutData(layoutData);
			// In help mode the label gets a " : !" suffix and a double-click hint instead of the
			// help message as tooltip.
			if (parentJobComposite.supportShowHelp()) {
				varDesclabel.setText(var.getDescFriendlyName() + " : " + "!");
				varDesclabel.setToolTipText("Double Click! to Show more help.");
			} else {
				varDesclabel.setText(var.getDescFriendlyName());
				if (var.getDescHelpMsg() != null)
					varDesclabel.setToolTipText(var.getDescHelpMsg());
			}

			// The bold font is built from the label's first FontData; this composite owns it and
			// disposes it with the label to release the native resource.
			FontData fontdata = varDesclabel.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			Font font = new Font(getDisplay(), fontdata);
			varDesclabel.setFont(font);
			varDesclabel.addDisposeListener(e -> font.dispose());

		}
		if (varType != VariableType.Checked && varType != VariableType.FileList) {

			Label varErrorslabel = new Label(this, SWT.WRAP | style);
			// Spans two columns and two rows so longer help text can wrap beside the value
			// control.
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 2);
			layoutData.widthHint = 300;
			layoutData.horizontalIndent = 10;
			varErrorslabel.setLayoutData(layoutData);
			disposableParts.add(varErrorslabel);

			String helpMsg = var.getDescHelpMsg();
			if (helpMsg == null)
				helpMsg = "";
			// Builds a "(param/alt) " prefix, e.g. " -i " with alt "--input" gives "(-i/--input)
			// "; both values are trimmed, so they must be non-null and blank ones add nothing.
			String cmdParamater = var.getDescCommandParamater();
			cmdParamater = cmdParamater.trim();
			if (!cmdParamater.isEmpty()) {
				cmdParamater = "(" + cmdParamater;
				String alt = var.getDescCommandParamaterAlt();
				alt = alt.trim();
				if (!alt.isEmpty()) {
					cmdParamater += "/" + alt;
				}
				cmdParamater += ") ";
			}
			this.helpMsg = cmdParamater + helpMsg;
			// The help label is kept as varHelplabel for use outside this method.
			varHelplabel = varErrorslabel;

			this.helpMsg = var.getDescHelpMsg();
		}

		if (varType == VariableType.File || varType == VariableType.Folder) {
			// Read-only, so the value changes only through drops, the clear keys or the variable
			// itself.
			Text varValueText = new Text(this, SWT.BORDER | SWT.SINGLE
					| SWT.READ_ONLY);
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true,
					false, 1, 1);
			layoutData.horizontalIndent = 25;
			layoutData.widthHint = 500;
			varValueText.setLayoutData(layoutData);
			varValueText.setToolTipText(var.getDescHelpMsg());
			// The left decoration starts hidden with empty text.
			controlDecoration = new ControlDecoration(varValueText,
					(SWT.LEFT | SWT.CENTER));
			controlDecoration.setDescriptionText("");
			controlDecoration.hide();

			ControlDecoration typeDecoration = new ControlDecoration(
					varValueText, SWT.RIGHT | SWT.CENTER);
			if (varType == VariableType.File) {
				typeDecoration.setImage(Activator.FILE);
				typeDecoration.setDescriptionText(CONS_FIELD_TYPE_PREFIX
						+ "File");
			}
			if (varType == VariableType.Folder) {
				typeDecoration.setImage(Activator.FOLDER);
				typeDecoration.setDescriptionText(CONS_FIELD_TYPE_PREFIX
						+ "Folder");
			}
			// The File or Folder icon appears only while the field has focus.
			typeDecoration.setShowOnlyOnFocus(true);

			KeyListener clearSet = new KeyListener() {

				@Override
				public void keyReleased(KeyEvent e) {
				}

				@Override
				public void keyPressed(KeyEvent e) {
					// Clear
					if (e.keyCode == SWT.ESC || e.keyCode == SWT.BS
							|| e.keyCode == SWT.DEL) {
						Object o = e.getSource();

						if (o instanceof Text) {
							JobVariableComposite.this.var.setValue("");
						}
					}

				}
			};

			varValueText.addKeyListener(clearSet);

			// SWT rejects null in setText, so a null value leaves the field empty.
			String value = var.getValue();
			if (value != null)
				varValueText.setText(var.getValue());

			varValueText.addFocusListener(new FocusListener() {
				@Override
				public void focusLost(FocusEvent e) {
					// Losing focus copies the displayed text, such as a dropped path, into the
					// variable.
					JobVariableComposite.this.var.setValue(varValueText
							.getText());
					return;
				}

				@Override
				public void focusGained(FocusEvent e) {
					return;
				}
			});

			// Add DropManager
			int dropManagerType = -1;
			// File maps to 3 and Folder to 4; -1 means no DropManager is created.
			switch (varType) {
			case File:
				dropManagerType = 3;
				break;
			case Folder:
				dropManagerType = 4;
				break;
			default:
				break;
			}
			if (dropManagerType != -1) {
				// Host, user and password come from preferences with empty defaults; the port is
				// fixed to "21".
				dropManager = new DropManager(
						varValueText,
						dropManagerType,
						PreferenceManager.getInstance().get("ssh_host", ""),
						"21",
						PreferenceManager.getInstance().get("ssh_user", ""),
						PreferenceManager.getInstance().get("ssh_password",
								""));
			}

			// Listens on the composite, not the text: any Modify event sent to it reloads the
			// field from var.getValue(), which must then be non-null.
			addListener(SWT.Modify,
					new Listener() {
						@Override
						public void handleEvent(Event event) {
							JobVariableComposite.this.loopBack = true;
							varValueText.setText(JobVariableComposite.this.var
									.getValue());
							return;
						}
					});

			varControl = varValueText;
		}

		// Folder wording is the default for every type except File, and a non-empty short help
		// message from the descriptor replaces either one.
		String shortMsg = "Drag a folder from the FTP Browser";
		if (varType == VariableType.File) {
			shortMsg = "Drag a file from the FTP Browser";
		}

		if (var.getDescShortHelpMsg() != null
				&& !var.getDescShortHelpMsg().isEmpty())
			shortMsg = var.getDescShortHelpMsg();

		Label shortHelpLabel = new Label(this, SWT.NONE);
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
				3, 1);
		layoutData.horizontalIndent = 26;

		shortHelpLabel.setLayoutData(layoutData);
		shortHelpLabel.setText(shortMsg);

		// With samples "a/x.txt" and "b/y.csv", the text becomes "Examples of accepted Input
		// format : <a href=\"a/x.txt\">…</a>, <a href=\"b/y.csv\">…</a>", using each sample's
		// display name.
		if (varType == VariableType.File && var.getHasSampleResources()) {
			Link link = new Link(this, SWT.NONE);
			link.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					3, 1));
			String linkText = "Examples of accepted Input format : ";
			if (var.getSampleResources().size() == 1)
				linkText = "Example of accepted Input format : ";
			for (String sample : var.getSampleResources()) {
				String sampleDisplayName = var.getSampleResourcesName(sample);
				linkText += "<a href=\"" + sample + "\">" + sampleDisplayName
						+ "</a>, ";
			}
			// Drops the trailing ", " left by the last anchor.
			linkText = linkText.substring(0, linkText.length() - 2);
			link.setText(linkText);

			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					// e.text is the clicked href; everything after the last '/' is the file name,
					// and without a '/' the whole href is used.
					String filename = e.text.substring(e.text
							.lastIndexOf('/') + 1);

					exportResources(var.getJob().getJobDescID(), filename);
				}
			});
		}
		return;
	}
}
