/*
 * Uploads local files and folders into a remote folder through an FTPExplorer2 view's client, as a
 * runnable with progress. Sizing walks over the local tree set the task's total, and then each
 * top-level entry goes to FTPManager. An upload exception does not stop the loop; after the
 * listing has been refreshed on the UI thread, the first such exception is rethrown inside an
 * InvocationTargetException. Entries that are neither directory nor regular file are collected in
 * errorFiles.
 */
package com.calvetro.servercommons.jobs.ftp;

import com.calvetro.commons.model.FTPManager;
import com.calvetro.servercommons.views.FTPExplorer2;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FTPUploadRunnable implements IRunnableWithProgress{
	
	private FTPExplorer2 ftpExplorer;
	private File[] localFiles;
	private String remoteFolder;
	/**
	 * Reset at each run; holds selected entries that are neither a directory nor a regular file.
	 */
	private ArrayList<File> errorFiles;

	public FTPUploadRunnable(FTPExplorer2 ftpExplorer, File[] localFiles, String remoteFolder) {
		this.ftpExplorer = ftpExplorer;
		this.localFiles = localFiles;
		this.remoteFolder = remoteFolder;
	}
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try{
			int cFiles = getItemCount(localFiles);
			long totalBytes = getQueueBytes(localFiles);
			// Uses the default locale, so grouping and decimal separators in the progress text
			// follow it.
			NumberFormat format = NumberFormat.getInstance();
			// Advances once per top-level entry, while cFiles counts files, so a single folder of
			// five files shows "(1/5)".
			int counter = 1;
			errorFiles = new ArrayList<>();
			Exception uploadError = null;
			monitor.beginTask(new StringBuilder("Uploading ").append(cFiles)
					.append(" files [")
					.append(format.format(totalBytes / (1024 * 1024f)))
					.append("MB]").toString(),
					(int) totalBytes);

			for (int i = 0; i < localFiles.length; i++) {
				monitor.subTask(new StringBuilder("Uploading (").append(format.format(counter++))
						.append("/").append(format.format(cFiles)).append("): ")
						.append(localFiles[i].getName()).toString());
				// Cancellation is checked before each entry; the InterruptedException skips the
				// refresh and the error report, and finally still calls done.
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
				try {
					if (localFiles[i].isDirectory()) {
						FTPManager.uploadFolder2(ftpExplorer.getFtpClient(), localFiles[i], monitor, remoteFolder);
					} else if(localFiles[i].isFile()){
						FTPManager.uploadFile2(ftpExplorer.getFtpClient(), localFiles[i], monitor, remoteFolder);
					}else{
						errorFiles.add(localFiles[i]);
					}
				}  catch (Exception e) {
					// Every exception is logged and the loop continues; only the first is kept for
					// rethrowing.
					e.printStackTrace();
					if (uploadError == null) {
						uploadError = e;
					}
				}
			}
			// syncExec waits for the refresh on the display thread; a refresh failure shows a
			// warning instead of propagating.
			ftpExplorer.getSite().getShell().getDisplay().syncExec(new Runnable() {									
				public void run() {
					try {
						ftpExplorer.updateFTPList();
					} catch (Exception e) {
						MessageDialog.openWarning(ftpExplorer.getSite().getShell(),"FTP upload files",
								"Upload failed");
					}
				}
			});
			// Raised only after the refresh, so the view is updated even when an upload failed.
			if (uploadError != null) {
				throw new InvocationTargetException(uploadError);
			}
		}
		finally{
			monitor.done();
		}
	}

	private long getQueueBytes(File[] localFiles) {
		long cBytes = 0;
		for (File f : localFiles) {
			cBytes += getQueueBytes(f);
		}
		return cBytes;
	}

	private long getQueueBytes(File localFile) {
		long cBytes = 0;
		if(localFile.isDirectory()) {
			File[] children = localFile.listFiles();
			if (children != null) {
				for (File f : children) {
					cBytes += getQueueBytes(f);
				}
			}
			return cBytes;
		} else {
			cBytes += localFile.length();
			return cBytes;
		}
	}

	public int getItemCount(File[] selectedFiles) {
		int itemCount = 0;
		for(File f : selectedFiles) {
			itemCount += getItemCount(f);
		}
		return itemCount;
	}

	/**
	 * Counts only files: directories add nothing themselves, and an unreadable directory gives 0.
	 */
	public int getItemCount(File selectedFile) {
		int itemCount = 0;

		if(selectedFile.isDirectory()) {
			File[] children = selectedFile.listFiles();
			if (children == null) {
				return itemCount;
			}
			for(File f : children) {
				if(f.isDirectory()) {
					itemCount += getItemCount(f);
				} else {
					itemCount++;
				}
			}
			return itemCount;
		} else {
			itemCount ++;
			return itemCount;
		}
	}

}
