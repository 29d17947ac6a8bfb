/*
 * Downloads a selection of remote FTP entries into a local folder as an Eclipse runnable with
 * progress, then refreshes the file explorer's viewer. Before any transfer, run walks the remote
 * tree twice, through the recursive getItemCount and getQueueBytes, to size the progress task. It
 * then hands each top-level entry to FTPManager according to its type. Entries that fail, or that
 * are neither directory, file nor symbolic link, are collected in errorFTP, which callers read
 * through getErrorFTP after run returns. The counting walks enter directories by bare name, so the
 * client's working directory must already be the folder that holds remoteFiles.
 */
package com.calvetro.servercommons.jobs.ftp;

import com.calvetro.commons.model.FTPManager;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.utils.WorkspaceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IViewPart;

public class FTPDownloadRunnable implements IRunnableWithProgress {

    private FileExplorerBasic fileExplorer;
    private FTPClient ftpClient;
    private FTPFile[] remoteFiles;
    private String localFolder;
    /**
     * Created anew at the start of each run, so getErrorFTP returns null before the first run and
     * only the last run's failures afterwards.
     */
    private ArrayList<FTPFile> errorFTP;

    public FTPDownloadRunnable(FileExplorerBasic fileExplorer, FTPClient ftpClient, FTPFile[] remoteFiles,String localFolder) {
        this.fileExplorer = fileExplorer;
        this.ftpClient = ftpClient;
        this.remoteFiles = remoteFiles;
        this.localFolder = localFolder;
    }

    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // The count includes directories as well as files, so a folder holding two files counts as
        // 3.
        long cFiles = getItemCount(ftpClient, remoteFiles);
        long cBytes = getQueueBytes(ftpClient, remoteFiles);
        DecimalFormat dfFiles = new DecimalFormat("###,###");
        DecimalFormat dfBytes = new DecimalFormat("###,##0.00");
        this.errorFTP= new ArrayList<FTPFile>();
        try {
            // Total work is measured in bytes, and the same byte total is shown in megabytes; for
            // example, 3,145,728 bytes is shown as "3.00MB".
            monitor.beginTask(new StringBuilder("Downloading ").append(dfFiles.format(cFiles)).append(" files [")
                    .append(dfBytes.format(cBytes / (1024 * 1024f))).append("MB]").toString(), (int) cBytes);
            ftpClient.setBufferSize(1448);
            for (int i = 0; i < remoteFiles.length; i++) {
                monitor.subTask(new StringBuilder("Downloading (").append(dfFiles.format(i + 1)).append("/")
                        .append(dfFiles.format(cFiles)).append("): ").append(remoteFiles[i].getName()).toString());
                // Cancellation is checked only before each top-level entry; the
                // InterruptedException skips the viewer refresh, while finally still calls
                // monitor.done.
                if (monitor.isCanceled()) {
                    throw new InterruptedException();
                }
                try {
                    if (remoteFiles[i].isDirectory()) {
                        FTPManager.downloadFolder2(ftpClient, localFolder, remoteFiles[i], monitor);
                    } else if (remoteFiles[i].isFile()) {
                        FTPManager.downloadFile2(ftpClient, localFolder, remoteFiles[i], cBytes, monitor);
                    } else if(remoteFiles[i].isSymbolicLink()){
                        FTPFile f = new FTPFile();
                        f.setName(remoteFiles[i].getName());
                        f.setLink(remoteFiles[i].getLink());
                        FTPManager.downloadFile2(ftpClient, localFolder, remoteFiles[i].getLink(), cBytes, monitor);
                    }else{
                        errorFTP.add(remoteFiles[i]);
                    }

                } catch (FileNotFoundException e) {
                    // A failed entry is recorded and the loop goes on with the next one, so one
                    // failure does not stop the batch.
                    errorFTP.add(remoteFiles[i]);
                }catch(IOException ee){
                    errorFTP.add(remoteFiles[i]);
                }
            }
            // Reload Target Folder
            fileExplorer.getSite().getShell().getDisplay().syncExec(new Runnable() {
                // syncExec runs the refresh on the display thread and waits for it, so run returns
                // only after the viewer has been refreshed.
                public void run() {
                    fileExplorer.getFileViewer().refresh();
                }

            });

        } finally {
            monitor.done();
        }
    }

    /**
     * Sums the recursive count of each entry; an entry whose listing throws IOException is printed
     * and adds nothing, so the total can be lower than the real tree.
     */
    public int getItemCount(FTPClient ftpClient, FTPFile[] remoteFiles) {
        int itemCount = 0;
        for (FTPFile ftpFile : remoteFiles) {
            try {
                itemCount += getItemCount(ftpClient,ftpFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return itemCount;
    }

    /**
     * Same summing as the count above; an entry that throws adds no bytes to the total.
     */
    public long getQueueBytes(FTPClient ftpClient, FTPFile[] remoteFiles) {
        long countBytes = 0;
        for (FTPFile ftpFile : remoteFiles) {
            try {
                long bytes = getQueueBytes(ftpClient,ftpFile);
                countBytes += bytes;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return countBytes;
    }

    /**
     * Recursion relies on the working directory. Each directory is entered by its bare name and
     * left with changeToParentDirectory. If the change fails, the directory adds no bytes.
     */
    public long getQueueBytes(FTPClient ftpClient, FTPFile remoteFile) throws IOException {
        long countBytes = 0;
        if (remoteFile.isDirectory()) {
            if (!ftpClient.changeWorkingDirectory(remoteFile.getName())) {
                return countBytes;
            }
            try {
                FTPFile[] children = ftpClient.listFiles();
                for (FTPFile child : children) {
                    countBytes += getQueueBytes(ftpClient,child);
                }
            } finally {
                // In finally so the parent is restored even when listFiles throws, which keeps the
                // working directory right for the caller's next sibling.
                ftpClient.changeToParentDirectory();
            }
            return countBytes;
        } else {
            // Files and symbolic links add their listed size; a directory holding files of 100 and
            // 250 bytes gives 350.
            countBytes += remoteFile.getSize();
            return countBytes;
        }

    }

    /**
     * Counts the directory itself plus every entry beneath it, using the same working-directory
     * walk as getQueueBytes; a folder with a subfolder holding one file gives 3, and a directory
     * that cannot be entered counts as 1.
     */
    public int getItemCount(FTPClient ftpClient, FTPFile remoteFile) throws IOException {
        int itemCount = 0;

        if (remoteFile.isDirectory()) {
            itemCount++;
            if (!ftpClient.changeWorkingDirectory(remoteFile.getName())) {
                return itemCount;
            }
            try {
                FTPFile[] children = ftpClient.listFiles();
                for (FTPFile child : children) {
                    itemCount += getItemCount(ftpClient,child);
                }
            } finally {
                ftpClient.changeToParentDirectory();
            }
            return itemCount;
        } else {
            itemCount++;
            return itemCount;
        }
    }

    private void refreshFileExplorer() {
        // Refresh Target Folder
        IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);
        if (viewPart != null) {
            FileExplorerBasic fileExplorer = (FileExplorerBasic) viewPart;
            fileExplorer.getFileViewer().refresh(new File(localFolder));
        }
    }
    
    /**
     * Returns the list filled by the most recent run.
     */
    public ArrayList<FTPFile> getErrorFTP(){
        return errorFTP;
    }

}
