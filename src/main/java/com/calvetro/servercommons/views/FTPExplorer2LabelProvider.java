/*
 * Chooses each row's icon and text for the FTP table from the FTPFile alone, ignoring the column
 * index. Directories get folder, up-arrow or link icons. Files are matched by name suffix against
 * fixed groups, and the first matching group wins.
 */
package com.calvetro.servercommons.views;

import com.calvetro.commons.Activator;

import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class FTPExplorer2LabelProvider implements ITableLabelProvider {

	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means property updates never cause a row to be relabelled.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		FTPFile ftpFile = (FTPFile) element;

		if(FTPExplorer2.isDirectory(ftpFile))
		{
  		if(ftpFile.getType() == FTPFile.DIRECTORY_TYPE)
  		{
  			if(ftpFile.getName().equals(".."))
  			{
  				return Activator.ARROWUP;
  			} 
  			else if(ftpFile.getName().equals("."))
  			{
  				return null;
  			}
  			else 
  			{
  				return Activator.FOLDER;
  			}
  		}
  		else
  		{
  			// Reached for entries that FTPExplorer2.isDirectory accepts but whose type is not a
  			// plain directory.
  			return Activator.FOLDERLINK;
  		}
		}
		else
		{
			String filename = ftpFile.getName();

			// Suffix checks are case-sensitive: 'report.PDF' matches none of them and gets the
			// default icon.
			if(filename.endsWith(".html") || filename.endsWith(".htm"))
			{
				return Activator.HTML;
			}
			else if(filename.endsWith(".txt") 
					|| filename.endsWith(".fa")
					|| filename.endsWith(".fasta")
					|| filename.endsWith(".fastq")
					|| filename.endsWith(".fq")
					|| filename.endsWith(".xml"))
			{
				return Activator.FILE;
			}
			else if(filename.endsWith(".doc") || filename.endsWith(".docx") || filename.endsWith(".rtf"))
			{
				return Activator.WORD;
			}
			else if(filename.endsWith(".tgz") || filename.endsWith(".gz")
			    || filename.endsWith(".zip") || filename.endsWith(".rar"))
			{
				return Activator.PACKAGE;
			}
			else if(filename.endsWith(".csv") || filename.endsWith(".xls") 
					|| filename.endsWith(".xlsx"))
			{
				return Activator.TABLE;
			}
			else if(filename.endsWith(".pdf"))
			{
				return Activator.ACROBAT;
			}
			else
			{
				return Activator.DEFAULT;
			}
		}
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		FTPFile ftpFile = (FTPFile) element;
		if(ftpFile.getName().equals("."))
		{
			// The '.' entry is shown with the indicator text instead of its raw name; every other
			// name is shown as is.
			return FTPExplorer2.CURRENT_DIR_INDICATOR;
		}
		return ftpFile.getName();
	}

}
