/*
 * Checks the stored SSH connection settings inside a cancellable progress dialog: it reads host,
 * port, user and password from PreferenceManager and calls UserManager.testConnection. Results are
 * kept in static state. isValid returns the VALID flag and sets statusCode, and showError turns
 * that code into a warning. Call isValid before getStatusCode or showError, since both read
 * whatever the last run left, and all callers share the same fields.
 */
package com.calvetro.servercommons;

import com.calvetro.commons.model.UserManager;
import com.calvetro.utils.PreferenceManager;
import com.calvetro.utils.WorkspaceUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class ValidatePipelineUser {
	/**
	 * Reset to false at the start of each isValid call. Only a successful connection test sets it
	 * to true.
	 */
	private static boolean VALID = false;
	public static final int STATUS_ERROR = -1;
	public static final int STATUS_OK = 0;
	public static final int STATUS_NULL_PREFERENCES = 1;
	public static final int STATUS_CANNOT_CONNECT = 2;
	public static final int STATUS_INVALID_PORT = 3;
	public static final int STATUS_UNDEFINED_ERROR = 4;
	public static final int STATUS_INTERRUPTED = 5;
	/**
	 * Holds the message of the exception from the last run that failed inside the progress dialog.
	 * showError uses it for STATUS_UNDEFINED_ERROR, and isValid does not clear it between runs.
	 */
	public static String EXCEPTION_MESSAGE = "";
	
	/**
	 * Starts at STATUS_ERROR, which showError has no case for, so before any check no warning
	 * appears.
	 */
	public static int statusCode = STATUS_ERROR;
	/**
	 * Blocks until the progress dialog finishes. The runnable writes VALID and statusCode, and
	 * this method reads them after run returns.
	 */
	public static boolean isValid(Shell shell){
		VALID = false;
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws 
                    InvocationTargetException, InterruptedException {
                monitor.beginTask("Checking user credentials", IProgressMonitor.UNKNOWN);
                monitor.subTask("Reading pipeline configuration...");
                String preferenceHost = PreferenceManager.getInstance().get("ssh_host", "");
        		String preferencePort = PreferenceManager.getInstance().get("ssh_port", "");
        		String preferenceUser = PreferenceManager.getInstance().get("ssh_user", "");
        		String preferencePassword = PreferenceManager.getInstance().get("ssh_password", "");
        		// Missing keys fall back to the default passed to get, so absent and blank
        		// settings both end here without contacting the server.
        		if(preferenceHost==null ||preferenceHost.isEmpty() 
        				|| preferencePort==null ||preferencePort.isEmpty() 
        				|| preferenceUser==null ||preferenceUser.isEmpty()
        				|| preferencePassword==null ||preferencePassword.isEmpty()){
        			//show configuration warning message. 
        			statusCode = STATUS_NULL_PREFERENCES;
        			
        		} else {
        			try {
        				// A non-numeric port such as "22a" throws NumberFormatException and gives
        				// STATUS_INVALID_PORT. Numbers outside the port range are passed on
        				// unchanged.
        				int port = Integer.parseInt(preferencePort);
        				monitor.subTask("Connecting with server...");
        				// Only a true result marks the user valid. Any other exception escaping
        				// the runnable arrives at the catch blocks around the dialog's run call.
        				boolean result = UserManager.testConnection(preferenceHost, port, preferenceUser, preferencePassword);
        				
        				if (result==false){
        					//show configuration warning message. 
        					statusCode = STATUS_CANNOT_CONNECT;
        				} else {
        					VALID = true;
        					statusCode = STATUS_OK;
        					//No message, all is ok!
        				}
        			} catch (NumberFormatException nfe) {
        				//Invalid port, cannot continue
        				//show message
        				statusCode = STATUS_INVALID_PORT;
        					
        			}
        		}
                monitor.done();
            }
        };
        try {
			// With fork set to true the check runs off the UI thread while the dialog stays
			// responsive. With cancelable set to true a Cancel button is shown.
			new ProgressMonitorDialog(WorkspaceUtils.getShell()).run(true, true, runnable);
		} catch (InvocationTargetException e) {
			statusCode = STATUS_UNDEFINED_ERROR;
			EXCEPTION_MESSAGE = e.getMessage();
		} catch (InterruptedException e) {
			statusCode = STATUS_INTERRUPTED;
		}
		return VALID;
	}
	public static int getStatusCode() {
		return statusCode;
	}
	/**
	 * Maps the last statusCode to a title and description. STATUS_OK, STATUS_ERROR and any unknown
	 * code leave the title empty, so the check below shows no dialog.
	 */
	public static void showError() {
		String errorTitle = "";
		String errorDescription = "";
		switch (statusCode) {
		case STATUS_CANNOT_CONNECT:
			errorTitle = "Cannot connect server";
			errorDescription = "Please, configure pipeline connection settings in \"Preferences -> Pipeline connection settings\"";
			break;
		case STATUS_INVALID_PORT:
			errorTitle = "Invalid port";
			errorDescription = "Please, configure pipeline connection settings in \"Preferences -> Pipeline connection settings\"";
			break;
		case STATUS_NULL_PREFERENCES:
			errorTitle = "Undefined connection credentials";
			errorDescription = "Please, configure pipeline connection settings in \"Preferences -> Pipeline connection settings\"";
			break;
		case STATUS_UNDEFINED_ERROR:
			errorTitle = "Error found";
			errorDescription = EXCEPTION_MESSAGE;
			break;
		case STATUS_INTERRUPTED:
			errorTitle = "Operation cancelled";
			errorDescription = "Operation cancelled";
			break;
		default:
			break;
		}
		
		if(!errorTitle.equals("")){
			MessageDialog.openWarning(WorkspaceUtils.getShell(), 
					errorTitle, 
					errorDescription);
		}
	}
}
