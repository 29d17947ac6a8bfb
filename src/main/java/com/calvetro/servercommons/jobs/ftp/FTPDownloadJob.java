/*
 * Runs a background job that downloads a list of FTP model entries into one local path through
 * FTPManager, with one progress unit per entry. Cancellation is checked before each entry starts.
 * A failed entry is added to a MultiStatus and the remaining entries still download. When the job
 * ends, a listener moves to the UI thread to refresh the file explorer at the target. Unless the
 * result is an error, it also shows a completion message.
 */
package com.calvetro.servercommons.jobs.ftp;

import com.calvetro.commons.model.FTPManager;
import com.calvetro.commons.model.FTPModel;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.utils.WorkspaceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * A Job class to download FTP files and folders. This job provides the possibility to cancel the download;
 *
 */
public class FTPDownloadJob extends Job {

	
	private FTPModel[] remoteList;
	private String localFile;
	private FTPClient ftpClient;
	private String baseRemoteParent;

	public FTPDownloadJob(FTPClient ftpClient, String jobName, FTPModel[] remoteList, String localFile, String baseRemoteParent) {
		super(jobName);
		this.ftpClient = ftpClient;
		this.remoteList = remoteList;
		this.localFile = localFile;
		this.baseRemoteParent = baseRemoteParent;
		// The listener runs on the job's thread when the job ends, so its UI work is posted to the
		// display thread with asyncExec.
		this.addJobChangeListener(new JobChangeAdapter(){
			@Override
			public void done(IJobChangeEvent event) {
				// A null result counts as success. A canceled run returns CANCEL severity rather
				// than ERROR, so it also gets the finished message.
				final boolean failed = event.getResult() != null && event.getResult().getSeverity() == IStatus.ERROR;
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						refreshFileExplorer();
						if(!failed)
							MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "FTP download", "Downloading files finished");
					}
				});
				
			}
		});
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask(super.getName(), remoteList.length);
		MultiStatus errors = new MultiStatus(FTPDownloadJob.class.getName(), 0, "Downloading files failed", null);
		for (int i=0; i<remoteList.length; i++){
			monitor.subTask("Downloading: " + remoteList[i].getName());
			// Cancellation is only seen between entries, so an entry already downloading runs to
			// its end first.
			if(monitor.isCanceled())
				return Status.CANCEL_STATUS;
			try {
				FTPManager.downloadFiles(ftpClient, remoteList[i], localFile, baseRemoteParent);
			} catch (FileNotFoundException e) {
				// An I/O failure is recorded and reported as an ERROR status at the end, while the
				// remaining entries are still downloaded.
				errors.add(new Status(IStatus.ERROR, FTPDownloadJob.class.getName(), "Downloading failed: " + remoteList[i].getName(), e));
			} catch (IOException e) {
				errors.add(new Status(IStatus.ERROR, FTPDownloadJob.class.getName(), "Downloading failed: " + remoteList[i].getName(), e));
			}
			monitor.worked(1);
		}
		
		monitor.done();
		// Returns the plain OK status when nothing failed. Otherwise it returns the MultiStatus,
		// whose severity becomes ERROR from its children.
		return errors.isOK() ? Status.OK_STATUS : errors;
	}

	/**
	 * A helper method to refresh the file viewer
	 */
	private void refreshFileExplorer() {
		// here we have to refresh the file explorer
		IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);
		File folder = new File(localFile);
		if(viewPart != null){
			FileExplorerBasic fileExplorer = (FileExplorerBasic) viewPart;
			// A target that is not an existing directory refreshes its parent instead, e.g.
			// /ws/a/b.txt refreshes /ws/a.
			if(folder.isDirectory())
				fileExplorer.getFileViewer().refresh(folder);
			else
				fileExplorer.getFileViewer().refresh(folder.getParentFile());
		}
	}

}
