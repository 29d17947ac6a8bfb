/*
 * Adds FTP downloads by drag and drop to the basic local file explorer. A drop first resolves a
 * local target folder from where the drop landed. It then downloads the entries currently selected
 * in the FTP explorer view into that folder, running a download runnable through the workbench
 * progress service. The constructor sets the view identifier, and the context-menu hooks add
 * nothing to the inherited behavior.
 */
package com.calvetro.servercommons.fileexplorer;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.servercommons.jobs.ftp.FTPDownloadRunnable;
import com.calvetro.servercommons.views.FTPExplorer2;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class FileExplorer extends FileExplorerBasic {

	public FileExplorer() {
		// Assigns the inherited ID field to this view's identifier.
		ID = "com.calvetro.servercommons.views.FileExplorer";
	}

	/**
	 * Invoked when FTP files are dropped onto the explorer.
	 * Downloads the files selected in the FTP explorer into the target folder.
	 * @param ftpFiles
	 * @param treeItem
	 */
	protected void performFtpDrop(String ftpFiles, TreeItem treeItem) {
		File localFile;
		// A drop outside any tree item targets the workspace root. A drop on a file targets the
		// folder holding it, e.g. a drop on /ws/a/b.txt resolves to /ws/a.
		if(treeItem == null){
			localFile = workspace;
		}else{
			localFile = (File) treeItem.getData();
			if(!localFile.isDirectory())
				localFile = localFile.getParentFile();
		}

		List<String> ftpFileList = new ArrayList<>();
		StringTokenizer sTokenizer = new StringTokenizer(ftpFiles, "|");
		while(sTokenizer.hasMoreTokens()){
			String s = sTokenizer.nextToken().trim();
		
			s = s.replace("ftp:", "").trim();
			if(!s.isEmpty())
				ftpFileList.add(s);
		}
		

		FTPExplorer2 ftpExplorer = (FTPExplorer2) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.calvetro.servercommons.views.FTPExplorer2");
		List<FTPFile> listSelectedFtpFiles = new ArrayList<>();
		// The download list is taken from the FTP explorer view's current selection.
		IStructuredSelection selection = ftpExplorer.getSelectedFiles();
		Iterator<FTPFile> iterator = selection.iterator();
		while(iterator.hasNext()){
			listSelectedFtpFiles.add(iterator.next());
		}
		
		IProgressService service = PlatformUI.getWorkbench().getProgressService();
		
		FTPDownloadRunnable ftpRunnable = new FTPDownloadRunnable(this, ftpExplorer.getFtpClient(), listSelectedFtpFiles.toArray(new FTPFile[listSelectedFtpFiles.size()]), localFile.getAbsolutePath());
		
		try {
			// runInUI runs the download on the UI thread and returns only when it ends, so the
			// error list can be checked right afterwards.
			service.runInUI(service, ftpRunnable, null);
			if (!ftpRunnable.getErrorFTP().isEmpty())
				MessageDialog.openError(getSite().getShell(), "FTP download", "FTP operation failed");
		} catch (InvocationTargetException e) {
			// Stack traces of a failed download are printed only when debug is set.
			if(debug)
				e.printStackTrace();
		} catch (InterruptedException e) {
		}
		
	}

	@Override
	protected void createContextMenu() {
		super.createContextMenu();

	}

	protected void insertItemIntoContextMenu() {

	}

}
