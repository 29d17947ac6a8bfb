package com.calvetro.servercommons.dialogs.preferences;

import com.calvetro.commons.model.UserManager;
import com.calvetro.utils.PreferenceManager;

import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the pipeline server connection preferences. OK stays disabled until host, user and
 * password are all non-empty.
 */
public class PreferencesSSHDialog extends TitleAreaDialog {

	private static final String TITLE = "Pipeline connection settings";

	/** Run modes as shown, and as stored in the "PBS" preference. */
	private static final String[] RUN_MODE_LABELS = { "screen", "QSUB", "SLURM" };
	/**
	 * Kept parallel to RUN_MODE_LABELS by index, so "screen" is stored as "NO". savePreferences
	 * indexes this array with the combo's selection, so both arrays need the same length and
	 * order.
	 */
	private static final String[] RUN_MODE_VALUES = { "NO", "QSUB", "SLURM" };

	public PreferencesSSHDialog(Shell parentShell) {
		super(parentShell);
	}

	private Text textHost;
	private Text textPort;
	private Text textUser;
	private Text textPassword;
	private Text textEmail;
	private Combo comboRunMode;

	private Button buttonTest;

	@Override
	public void create() {
		super.create();
		setTitle(TITLE);
		setMessage("Set your pipeline server connection settings");
		// The OK button exists only after super.create(), so it is looked up here and not in
		// createDialogArea. validate then sets its real state.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		validate();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayout(new GridLayout());

		Composite composite = new Composite(compositeParent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		textHost = createText(composite, "Host / IP:", SWT.NONE);
		textPort = createText(composite, "Port:", SWT.NONE);
		textPort.setText("21");
		textUser = createText(composite, "User:", SWT.NONE);
		textPassword = createText(composite, "Password:", SWT.PASSWORD);
		textEmail = createText(composite, "E-mail:", SWT.NONE);

		Label labelRunMode = new Label(composite, SWT.NONE);
		labelRunMode.setText("Run mode:");
		labelRunMode.setLayoutData(new GridData());

		comboRunMode = new Combo(composite, SWT.READ_ONLY);
		comboRunMode.setItems(RUN_MODE_LABELS);
		comboRunMode.select(0);
		GridData layoutData = new GridData();
		layoutData.widthHint = 200;
		comboRunMode.setLayoutData(layoutData);

		buttonTest = new Button(composite, SWT.PUSH);
		buttonTest.setText("Test connection settings");
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		buttonTest.setLayoutData(layoutData);

		initForm();
		// Listeners are added after initForm, so filling the fields does not run validate while
		// there is no OK button yet.
		addListeners();

		return compositeParent;
	}

	/** A label and a single line text box of the two column form. */
	private Text createText(Composite composite, String label, int style) {
		Label labelText = new Label(composite, SWT.NONE);
		labelText.setText(label);
		labelText.setLayoutData(new GridData());

		Text text = new Text(composite, SWT.BORDER | SWT.SINGLE | style);
		GridData layoutData = new GridData();
		layoutData.widthHint = 200;
		text.setLayoutData(layoutData);
		return text;
	}

	private void initForm() {
		String host = PreferenceManager.getInstance().get("ssh_host", "");
		String port = PreferenceManager.getInstance().get("ssh_port", "");
		String user = PreferenceManager.getInstance().get("ssh_user", "");
		String password = PreferenceManager.getInstance().get("ssh_password", "");
		String email = PreferenceManager.getInstance().get("email", "");
		// "NO" is the default, which matches the first combo entry, "screen".
		String runMode = PreferenceManager.getInstance().get("PBS", "NO");

		if (!host.isEmpty()) {
			textHost.setText(host);
		}

		if (!port.isEmpty()) {
			textPort.setText(port);
		} else {
			// An empty stored port falls back to the same "21" the field starts with.
			textPort.setText("21");
		}

		if (!user.isEmpty()) {
			textUser.setText(user);
		}

		if (!password.isEmpty()) {
			textPassword.setText(password);
		}

		if (!email.isEmpty()) {
			textEmail.setText(email);
		}

		// A stored run mode not found in RUN_MODE_VALUES leaves the combo at index 0, so saving
		// then writes "NO".
		int index = Arrays.asList(RUN_MODE_VALUES).indexOf(runMode);
		if (index >= 0) {
			comboRunMode.select(index);
		}
	}

	protected void okPressed() {
		savePreferences();
		// The preferences are written before UserManager is told the user changed.
		UserManager.getDefault().userChanged();
		super.okPressed();
	}

	private void savePreferences() {
		PreferenceManager.getInstance().put("ssh_host", textHost.getText());
		PreferenceManager.getInstance().put("ssh_port", textPort.getText());
		PreferenceManager.getInstance().put("ssh_user", textUser.getText());
		PreferenceManager.getInstance().put("ssh_password", textPassword.getText());
		PreferenceManager.getInstance().put("email", textEmail.getText());
		// The combo is READ_ONLY and starts with select(0), so the index used here is never -1.
		PreferenceManager.getInstance().put("PBS", RUN_MODE_VALUES[comboRunMode.getSelectionIndex()]);
	}

	private void addListeners() {
		buttonTest.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// Tests the values in the fields, not the saved preferences. An empty or
					// non-numeric port makes parseInt throw, which is caught below.
					if (UserManager.testConnection(textHost.getText(), Integer.parseInt(textPort.getText()),
							textUser.getText(), textPassword.getText())) {
						MessageDialog.openInformation(getShell(), TITLE, "Connected successfully to " + textHost.getText());
					} else {
						MessageDialog.openError(getShell(), TITLE, "Can not connect to " + textHost.getText());
					}
				} catch (NumberFormatException e1) {
					MessageDialog.openWarning(getShell(), TITLE, "Invalid port number");
				}
			}
		});

		ModifyListener validateListener = new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		};
		// Only these three fields re-run validate; editing the port or e-mail does not change the
		// OK state.
		textHost.addModifyListener(validateListener);
		textUser.addModifyListener(validateListener);
		textPassword.addModifyListener(validateListener);
	}

	private void validate() {
		setErrorMessage(null);
		// OK is disabled first and re-enabled only when every check passes. Only the first missing
		// field, in the order host, user, password, is reported.
		getButton(IDialogConstants.OK_ID).setEnabled(false);

		if (textHost.getText().isEmpty()) {
			setErrorMessage("Host name is required");
			return;
		}

		if (textUser.getText().isEmpty()) {
			setErrorMessage("User name is required");
			return;
		}

		if (textPassword.getText().isEmpty()) {
			setErrorMessage("Password is required");
			return;
		}

		getButton(IDialogConstants.OK_ID).setEnabled(true);
	}
}
