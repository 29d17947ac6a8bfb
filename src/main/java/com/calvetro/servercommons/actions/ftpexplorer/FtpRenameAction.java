/*
 * Renames each selected FTP entry through its own input dialog, which refuses names already in the
 * current directory. The listing is refreshed after every dialog and once more at the end.
 */
package com.calvetro.servercommons.actions.ftpexplorer;

import com.calvetro.servercommons.views.FTPExplorer2;

import java.io.IOException;
import java.util.Iterator;

import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.ActionFactory;

public class FtpRenameAction extends Action
implements ActionFactory.IWorkbenchAction{

	public static final String TITLE = "Rename file";
	private FTPExplorer2 ftpExplorer;
	
	public FtpRenameAction(FTPExplorer2 ftpExplorer) {
		super();
		setText(TITLE);
		this.ftpExplorer = ftpExplorer;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void run() {
		IStructuredSelection sel = (IStructuredSelection) ftpExplorer.getFTPViewer().getSelection();
		if(sel == null){
			return;
		}
		try {
			Iterator it = sel.iterator();
			while(it.hasNext()){
				FTPFile ftpFile = (FTPFile)it.next();
				rename(ftpFile);
			}
			ftpExplorer.updateFTPList();
		} catch (IOException e) {
			
			// An IOException from listing or renaming skips the entries still pending and the
			// final refresh, and is only printed.
			e.printStackTrace();
		}
	}

	private void rename(FTPFile ftpFile) throws IOException {
		
		final FTPFile originalFile = ftpFile;
		// The names are fetched just before this entry's dialog opens, so earlier renames in the
		// same run are already reflected.
		final String[] ftpList = ftpExplorer.getFtpClient().listNames();
		InputDialog dialog = new InputDialog(ftpExplorer.getSite().getShell(), TITLE, "Enter new name", ftpFile.getName(),
				new IInputValidator() {
					@Override
					public String isValid(String newText) {
						// Leaving the name unchanged is valid. Any other name is refused on an
						// exact, case-sensitive match, so with notes.txt present, Notes.txt still
						// passes.
						if(newText.equals(originalFile.getName())){
							return null;
						}
						for(String name : ftpList){
							if(name.compareTo(newText)==0){
								return "Name already exists";
							}
						}
								
						return null;
					}
				});

		if (dialog.open() == InputDialog.OK) {
			String newName = dialog.getValue();
			ftpExplorer.getFtpClient().rename(originalFile.getName(), newName);
		}
		try {
			// Refreshes even after Cancel, and ignores any errors from the refresh.
			ftpExplorer.updateFTPList();
		} catch (IOException e) {
		}
	}

}
