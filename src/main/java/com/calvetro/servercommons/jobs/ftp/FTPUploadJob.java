/*
 * Eclipse Job that uploads local files and folders into a remote folder through the FTP client
 * held by an FTPExplorer2 view. run sizes the progress task by walking the local tree, then passes
 * each top-level entry to FTPManager. After the loop, it queues a UI task that moves the client to
 * the remote folder and refreshes the view's listing. A listener registered in the constructor
 * shows the outcome in a dialog when the job ends. Any result other than OK, including an upload
 * error, is reported as a cancellation.
 */
package com.calvetro.servercommons.jobs.ftp;

import com.calvetro.commons.model.FTPManager;
import com.calvetro.servercommons.views.FTPExplorer2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class FTPUploadJob extends Job  {

    private FTPExplorer2 ftpExplorer;
    private File[] localFiles;
    private String remoteFolder;

    public FTPUploadJob(String name,FTPExplorer2 ftpExplorer, File[] localFiles, String remoteFolder) {
        super(name);
        this.ftpExplorer = ftpExplorer;
        this.localFiles = localFiles;
        this.remoteFolder = remoteFolder;
        // Registered at construction, so every run of this job ends with a dialog; it is opened
        // through asyncExec because job listeners are not called on the UI thread.
        this.addJobChangeListener(new JobChangeAdapter(){
            public void done(IJobChangeEvent event) {
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        // The result is compared by identity with the shared constant that run
                        // returns on success, so any other status, including an I/O failure, shows
                        // the cancelled message.
                        if(event.getResult() == Status.OK_STATUS) {
                            MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "FTP upload","Uploading files finished");
                        } else {
                            MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "FTP upload","Process cancelled by the user");
                        }
                    }
                });
            }
        });
    }



    protected IStatus run(IProgressMonitor monitor) {
        // Only files are counted, folders add nothing, while the byte total covers the same files.
        int cFiles = getItemCount(localFiles);
        long totalBytes = getQueueBytes(localFiles);
        // With this pattern, 1,572,864 bytes is shown as "1.5MB"; the int cast sets the task's
        // total work.
        monitor.beginTask(new StringBuilder("Uploading ").append(cFiles)
                .append(" files [")
                .append(new DecimalFormat("####.##").format(totalBytes / (1024 * 1024f)))
                .append("MB]").toString(),
                (int) totalBytes);

        for (int i = 0; i < localFiles.length; i++) {
            monitor.subTask(new StringBuilder("Uploading: ")
                    .append(localFiles[i].getName()).toString());
            // Checked before each top-level entry; the early return calls monitor.done itself
            // because there is no finally block.
            if (monitor.isCanceled()) {
                monitor.done();
                return Status.CANCEL_STATUS;
            }
            try {
                if (localFiles[i].isDirectory()) {
                    FTPManager.uploadFolder2(ftpExplorer.getFtpClient(), localFiles[i], monitor,remoteFolder);
                } else {
                    FTPManager.uploadFile2(ftpExplorer.getFtpClient(), localFiles[i], monitor,remoteFolder);
                }
            } catch (FileNotFoundException e) {
                // The first failure ends the whole job: the remaining entries are skipped, the
                // listing is not refreshed, and the listener reports a cancellation.
                e.printStackTrace();
                return Status.CANCEL_STATUS;
            } catch (IOException e) {
                e.printStackTrace();
                return Status.CANCEL_STATUS;
            }

        }
        monitor.done();

        // Queued without waiting, so OK is returned before the refresh runs; a failed directory
        // change is only logged and the list is updated anyway.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            public void run() {
                try {
                    if (!ftpExplorer.getFtpClient().changeWorkingDirectory(remoteFolder)) {
                        System.err.println(new StringBuilder("Failed changing directory ").append(remoteFolder).append(" in FTPUploadJob").toString());
                    } 
                    ftpExplorer.updateFTPList();
                } catch (IOException e) {
                    System.err.println(new StringBuilder("Failed Updating ").append(remoteFolder).append(" in FTPUploadJob").toString());
                    e.printStackTrace();
                } 
            }
        });
        return Status.OK_STATUS;
    }

    private long getQueueBytes(File[] localFiles) {
        long cBytes = 0;
        for (File f : localFiles) {
            cBytes += getQueueBytes(f);
        }
        return cBytes;
    }

    /**
     * A directory contributes the sum of its contents and nothing of its own; a file contributes
     * its length.
     */
    private long getQueueBytes(File localFile) {
        long cBytes = 0;
        if (localFile.isDirectory()) {
            // listFiles returns null for an unreadable directory, which is then counted as empty.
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

    /**
     * Sums the per-entry counts of the selection.
     */
    public int getItemCount(File[] selectedFiles) {
        int itemCount = 0;
        for (File f : selectedFiles) {
            itemCount += getItemCount(f);
        }
        return itemCount;
    }

    /**
     * Counts the files beneath a directory, with directories themselves adding nothing. A folder
     * with a.txt and sub/b.txt gives 2, a selected file gives 1, and an unreadable directory gives
     * 0.
     */
    public int getItemCount(File selectedFile) {
        int itemCount = 0;

        if (selectedFile.isDirectory()) {
            File[] children = selectedFile.listFiles();
            if (children == null) {
                return itemCount;
            }
            for (File f : children) {
                if (f.isDirectory()) {
                    itemCount += getItemCount(f);
                } else {
                    itemCount++;
                }
            }
            return itemCount;
        } else {
            itemCount++;
            return itemCount;
        }
    }
}
