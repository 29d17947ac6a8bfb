/*
 * Deletes every entry selected in the FTP explorer once the user confirms, running the work under
 * a cancelable progress dialog and then refreshing the listing. Folders go through
 * FTPManager.removeDirectory and everything else through FTPManager.deleteFile, each by its name
 * relative to the client's current directory.
 */
package com.calvetro.servercommons.actions.ftpexplorer;

import com.calvetro.commons.model.FTPManager;
import com.calvetro.servercommons.views.FTPExplorer2;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.ActionFactory;

public class FtpDeleteAction extends Action implements ActionFactory.IWorkbenchAction {

	public static final String TITLE = "Delete file";
	private FTPExplorer2 ftpExplorer;

	public FtpDeleteAction(FTPExplorer2 ftpExplorer) {
		super();
		setText(TITLE);
		this.ftpExplorer = ftpExplorer;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void run() {
		// Confirmation comes first, so declining returns before the selection is even read.
		boolean delete = MessageDialog.openConfirm(ftpExplorer.getSite().getShell(), "Delete files", "Continue deleting seleted files?");
		if(!delete) {
			return;
		}
		IStructuredSelection selection = (IStructuredSelection) ftpExplorer.getFTPViewer().getSelection();
		if (selection == null) {
			return;
		}
		try {

			Iterator<FTPFile> it = selection.iterator();
			try {
				// The first true runs the work off the UI thread, and the second enables the
				// dialog's Cancel button.
				new ProgressMonitorDialog(ftpExplorer.getSite().getShell()).run(true, true,
						new IRunnableWithProgress() {

							@Override
							public void run(IProgressMonitor monitor)
									throws InvocationTargetException, InterruptedException {
								// The task has one unit per selected entry and each deletion adds
								// one, so with three entries the bar moves in thirds.
								monitor.beginTask("Delete FTP files", selection.size());
								try {
									// Cancel is checked between entries, so entries already
									// deleted stay deleted and the rest are left alone.
									while (it.hasNext() && !monitor.isCanceled()) {
										FTPFile ftpFile = it.next();
										if (ftpFile.getType() == FTPFile.DIRECTORY_TYPE) {
											try {
												FTPManager.removeDirectory(ftpExplorer.getFtpClient(), ftpFile.getName());
											} catch (IOException e) {
												// Wrapping is the only way to carry the IOException
												// out of run. It also stops the loop at the first
												// entry that fails.
												throw new InvocationTargetException(e);
											}
										} else {
											try {
												FTPManager.deleteFile(ftpExplorer.getFtpClient(), ftpFile.getName());
											} catch (IOException e) {
												throw new InvocationTargetException(e);
											}
										}
										monitor.worked(1);
									}
								} finally {
									monitor.done();
								}
							}
						});
			} catch (InvocationTargetException e) {
				// A failed deletion is only printed. The listing is still refreshed below so it
				// shows what was removed.
				e.printStackTrace();
			} catch (InterruptedException e) {
			}
			ftpExplorer.updateFTPList();
		} catch (IOException e) {
		}
	}

}
