/*
 * Dialog for editing the FTP host, port, user and password kept in PreferenceManager under the
 * ftp_host, ftp_port, ftp_user and ftp_password keys. createDialogArea builds a two-column form,
 * fills it from the stored values and only then attaches listeners; create() afterwards sets the
 * title and runs validate, which enables OK only while host, user and password are non-empty. The
 * test button tries a connection with the current field text and reports the outcome in a message
 * box, while OK writes all four fields back before the dialog closes.
 */
package com.calvetro.servercommons.dialogs.preferences;

import com.calvetro.commons.model.FTPManager;
import com.calvetro.utils.PreferenceManager;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PreferencesFTPDialog extends TitleAreaDialog {

	public PreferencesFTPDialog(Shell parentShell) {
		super(parentShell);
	}

	private Label labelHost;
	private Label labelUser;
	private Label labelPassword;
	private Label labelPort;

	private Text textHost;
	private Text textUser;
	private Text textPassword;
	private Text textPort;

	private Button buttonTest;

	@Override
	public void create() {
		super.create();
		setTitle("FTP connection settings");
		setMessage("Set your FTP connection settings");
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		// Must run after super.create(), because the OK button only exists once the button bar has
		// been built there.
		validate();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayout(new GridLayout());

		Composite composite = new Composite(compositeParent, SWT.NONE);
		// Two columns, so each label and the widget created after it share one row; the creation
		// order below sets the layout.
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		labelHost = new Label(composite, SWT.NONE);
		labelHost.setText("Host / IP:");
		GridData layoutData = new GridData();
		labelHost.setLayoutData(layoutData);

		textHost = new Text(composite, SWT.BORDER | SWT.SINGLE);
		layoutData = new GridData();
		layoutData.widthHint = 200;
		textHost.setLayoutData(layoutData);

		labelPort = new Label(composite, SWT.NONE);
		labelPort.setText("Port:");
		layoutData = new GridData();
		labelPort.setLayoutData(layoutData);

		textPort = new Text(composite, SWT.BORDER | SWT.SINGLE);
		textPort.setText("21");
		layoutData = new GridData();
		layoutData.widthHint = 200;
		textPort.setLayoutData(layoutData);

		labelUser = new Label(composite, SWT.NONE);
		labelUser.setText("User:");
		layoutData = new GridData();
		labelUser.setLayoutData(layoutData);

		textUser = new Text(composite, SWT.BORDER | SWT.SINGLE);
		layoutData = new GridData();
		layoutData.widthHint = 200;
		textUser.setLayoutData(layoutData);

		labelPassword = new Label(composite, SWT.NONE);
		labelPassword.setText("Password:");
		layoutData = new GridData();
		labelPassword.setLayoutData(layoutData);

		textPassword = new Text(composite,  SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		layoutData = new GridData();
		layoutData.widthHint = 200;
		textPassword.setLayoutData(layoutData);

		buttonTest = new Button(composite, SWT.PUSH);
		buttonTest.setText("Test connection settings");
		layoutData = new GridData();
		// Spans both grid columns so the button gets a row of its own.
		layoutData.horizontalSpan = 2;
		buttonTest.setLayoutData(layoutData);
		
		// Listeners are added after the fields are filled, so initForm's setText calls do not
		// trigger validate while the OK button has not yet been created.
		initForm();
		addListeners();

		return super.createDialogArea(parent);
	}
	
	private void initForm() {
		String host = PreferenceManager.getInstance().get("ftp_host", "");
		String port = PreferenceManager.getInstance().get("ftp_port", "");
		String user = PreferenceManager.getInstance().get("ftp_user", "");
		String password = PreferenceManager.getInstance().get("ftp_password", "");
		if(!host.isEmpty()) {
			textHost.setText(host);
		}
		
		if(!port.isEmpty()) {
			textPort.setText(port);
		} else {
			// An empty stored port falls back to the standard FTP port, so with nothing saved the
			// field shows 21.
			textPort.setText("21");
		}
				
		if(!user.isEmpty()) {
			textUser.setText(user);
		}
		
		if(!password.isEmpty()) {
			textPassword.setText(password);
		}
		
	}
	
	protected void okPressed() {
		// Saved before super.okPressed() closes the dialog and disposes the text widgets, after
		// which their text can no longer be read.
		savePreferences();
		super.okPressed();
	}

	private void savePreferences() {
		PreferenceManager.getInstance().put("ftp_host", textHost.getText());
		PreferenceManager.getInstance().put("ftp_port", textPort.getText());
		PreferenceManager.getInstance().put("ftp_user", textUser.getText());
		PreferenceManager.getInstance().put("ftp_password", textPassword.getText());
	}
	
	private void addListeners() {
		buttonTest.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// The port text is parsed only here; for example "abc" raises
					// NumberFormatException, which must be caught before the general Exception
					// handler because it is a subclass of it.
					FTPManager.testConnection(textHost.getText(), Integer.parseInt(textPort.getText()), textUser.getText(), textPassword.getText());
					MessageDialog.openInformation(getShell(), "FTP connection settings", "Connected successfully to " + textHost.getText());
				} catch (NumberFormatException e1) {
					MessageDialog.openWarning(getShell(), "FTP settings", "Invalid port number");
				} catch (Exception e1) {
					MessageDialog.openError(getShell(), "FTP connection settings", "Can not connect to " + textHost.getText());
				}
			}
		});
		
		textHost.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		textUser.addModifyListener(new ModifyListener() {
					
					@Override
					public void modifyText(ModifyEvent e) {
						validate();
					}
				});
		textPassword.addModifyListener(new ModifyListener() {
					
					@Override
					public void modifyText(ModifyEvent e) {
						validate();
					}
				});
	}
	
	private void validate() {
		// Starts from a cleared message and a disabled OK button; the first empty field in the
		// order host, user, password sets the message and stops, so host "a" with an empty user
		// shows "User name is required". The port is not checked.
		setErrorMessage(null);
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		
		if(textHost.getText().isEmpty()) {
			setErrorMessage("Host name is required");
			return;
		}
		
		if(textUser.getText().isEmpty()) {
			setErrorMessage("User name is required");
			return;
		}
		
		if(textPassword.getText().isEmpty()) {
			setErrorMessage("Password is required");
			return;
		}
		
		getButton(IDialogConstants.OK_ID).setEnabled(true);
	}
}
