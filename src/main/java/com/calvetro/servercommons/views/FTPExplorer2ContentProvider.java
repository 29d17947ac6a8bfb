/*
 * Supplies the table rows for the FTP view by listing the FTPClient's current working directory on
 * each getElements call, whatever the viewer input is. The listing is sorted with directories
 * first, and a '..' entry is placed at the top so the composite can navigate upward. A listing
 * error yields an empty table.
 */
package com.calvetro.servercommons.views;

import com.calvetro.utils.AlphanumComparator;

import java.io.IOException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class FTPExplorer2ContentProvider implements IStructuredContentProvider {

	private FTPExplorer2 ftpExplorer;
	private FTPClient ftpClient;
	
	public FTPExplorer2ContentProvider(FTPClient ftpClient)
	{
	  this.ftpClient = ftpClient;
	}

	public FTPExplorer2ContentProvider(FTPExplorer2 ftpExplorer) {
		this.ftpExplorer = ftpExplorer;
		this.ftpClient = ftpExplorer.getFtpClient();
	}

	@Override
	public void dispose() {

	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

	@Override
	public Object[] getElements(Object inputElement) {
		FTPFile parent = new FTPFile();
		parent.setName("..");
		parent.setType(FTPFile.DIRECTORY_TYPE);
		FTPFile current = new FTPFile();
		current.setName(".");
		current.setType(FTPFile.DIRECTORY_TYPE);
		try {
			if (null == ftpClient.printWorkingDirectory()) {
				System.err.println("PWD es null en: FTPExplorer2ContentProvider");
				ftpClient.changeWorkingDirectory("/");
			}

			FTPFile[] listFiles = ftpClient.listFiles();

			Collator col = Collator.getInstance();
			// Primary strength ignores case and accent differences, so 'Readme' and 'readme'
			// compare equal.
			col.setStrength(Collator.PRIMARY);

			final AlphanumComparator alphanumComparator = new AlphanumComparator();
			
			// Directories first; names containing digits use alphanumeric ordering
			Arrays.sort(listFiles, new Comparator<FTPFile>() {
      
        @Override
        public int compare(FTPFile o1, FTPFile o2)
        {
          if(FTPExplorer2.isDirectory(o1) && !FTPExplorer2.isDirectory(o2))
          {
            return -1;
          }
          else if(!FTPExplorer2.isDirectory(o1) && FTPExplorer2.isDirectory(o2))
          {
            return 1;
          }
          else if (hasNumbers(o1.getName()) || hasNumbers(o2.getName()))
          {
            // Used whenever either name contains a digit. Both names are upper-cased, so case
            // never changes their order on this path.
            return alphanumComparator.compare(o1.getName().toUpperCase(), o2.getName().toUpperCase());
          }
          return col.compare(o1.getName(), o2.getName());
        }
      });

			int indexOffset = 1; //To account for the parent folder '..'
			// If the server returns three entries, this array has four: '..' at index 0 and the
			// sorted entries at indexes 1 to 3.
			FTPFile[] arrayFiles = new FTPFile[listFiles.length + indexOffset];
			arrayFiles[0] = parent;
			for (int i = 0; i < listFiles.length; i++) {
				arrayFiles[i + indexOffset] = listFiles[i];
			}

			return arrayFiles;
		} catch (IOException e) {

			e.printStackTrace();
			// On any listing failure the table becomes empty, without even the '..' row, so the
			// user cannot navigate up from it.
			return new FTPFile[] {};
		}
	}

  private boolean hasNumbers(String text)
  {
    for (int i = 0; i < text.length(); i++)
    {
      char charAt = text.charAt(i);
      // 48 to 57 are the ASCII codes of '0' to '9'.
      if (charAt >= 48 && charAt <= 57)
      {
        return true;
      }
    }
    return false;
  }
}
