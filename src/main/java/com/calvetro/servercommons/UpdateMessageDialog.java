/*
 * Dialog that shows the update message in a wrapping Link under the title "Software updates".
 * Pressing OK asks the desktop browser to open the download page and then closes the dialog as
 * usual, while Cancel just closes it. Link selections are only printed to the console.
 */
package com.calvetro.servercommons;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class UpdateMessageDialog extends Dialog {
	private String message;
	
	/**
	 * Protected, so only subclasses and classes in this package, such as UpdateChecker, can create
	 * it.
	 */
	protected UpdateMessageDialog(Shell parentShell, String message) {
		super(parentShell);
		this.message = message;
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		Link link = new Link(container, SWT.WRAP);
		// Link turns <a>…</a> tags in the message into clickable anchors. The selection event's
		// text carries the anchor's href, or its text when it has no href.
		link.setText(message); 
		
		link.setLayoutData(new GridData (SWT.BEGINNING, SWT.CENTER, false, false));
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				System.out.println("enlace: " +e.text );
			}
		});
		
		return container;
	}
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Software updates");
	}
	@Override
	protected void okPressed() {
		//User want to download update, so we open update url.
		
		if(Desktop.isDesktopSupported())
		{
			// This runs only when java.awt.Desktop is supported. Otherwise OK closes the dialog
			// without opening anything.
			try {
				Desktop.getDesktop().browse(new URI("http://updates.example/download"));
			} catch (IOException e) {
				
				// A failure to open the page shows a warning but still falls through to
				// super.okPressed, so the dialog closes either way.
				MessageDialog.openWarning(getShell(), "Software updates", "Cannot connect update site");
				e.printStackTrace();
			} catch (URISyntaxException e) {
				MessageDialog.openWarning(getShell(), "Software updates", "Cannot connect update site");
				e.printStackTrace();
			}
		}
		super.okPressed();
	}
}
