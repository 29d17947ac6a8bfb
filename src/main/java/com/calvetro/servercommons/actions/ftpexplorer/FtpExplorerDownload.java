/*
 * Downloads the entries selected in the FTP explorer by scheduling an FTPDownloadJob2. The target
 * folder comes from the local file explorer view: the selected folder, the parent of a selected
 * file, or the workspace folder from preferences when nothing is selected there.
 */
package com.calvetro.servercommons.actions.ftpexplorer;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.servercommons.jobs.ftp.FTPDownloadJob2;
import com.calvetro.servercommons.views.FTPExplorer2;
import com.calvetro.utils.PreferenceManager;
import com.calvetro.utils.WorkspaceUtils;

import java.io.File;
import java.util.Iterator;

import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionFactory;

public class FtpExplorerDownload extends Action implements ActionFactory.IWorkbenchAction 
{
	public static final String TITLE = "Download selected items";
	private FTPExplorer2 ftpExplorer;
	
	public FtpExplorerDownload(FTPExplorer2 ftpExplorer) {
		super();
		setText(TITLE);
		this.ftpExplorer = ftpExplorer;
	}

	@Override
	public void run() {
		IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);
		// Without the local explorer view open there is no target, so nothing happens.
		if (viewPart == null) {
			return;
		}
		FileExplorerBasic explorer =(FileExplorerBasic)viewPart;
		IStructuredSelection sel = (IStructuredSelection) explorer.getSelection();
		File folder = (File)sel.getFirstElement();
		
		if(sel == null || sel.size()==0){
			folder = new File(PreferenceManager.getInstance().get("workspace", ""));
		}
		// For example, a selected /data/run1/a.txt gives /data/run1 as the target.
		if(folder.isFile()){
			folder = folder.getParentFile();
		}
		
		IStructuredSelection ftpSelection = (IStructuredSelection) ftpExplorer.getFTPViewer().getSelection();
		if(ftpSelection == null || ftpSelection.size() == 0){
			return;
		}
		Iterator it = ftpSelection.iterator();
		// Copies the selection into an array in selection order. The array is sized from size(),
		// so every slot gets filled.
		FTPFile[] selectedFiles = new FTPFile[ftpSelection.size()];
		int i = 0;
		while(it.hasNext()){
			selectedFiles[i++] = (FTPFile)it.next();
		}
		FTPDownloadJob2 job = new FTPDownloadJob2(explorer, ftpExplorer, selectedFiles, folder.getAbsolutePath());
		job.setUser(true);
		// Runs as a user job, started after a 30 ms delay.
		job.schedule(30);
	}

	@Override
	public void dispose() {
		
	}
	
}
