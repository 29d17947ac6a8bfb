/*
 * Shows the FTP client's current remote directory as a single-selection table and lets the user
 * browse it. The constructor wires a TableViewer to a content provider that lists whatever
 * directory the shared FTPClient is in, so the viewer input is only a placeholder. Double-clicking
 * a directory row changes the client's working directory and then refreshes, which re-reads the
 * listing. Single clicks only record the chosen entry for getSelectedFile.
 */
package com.calvetro.servercommons.views;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class FTPComposite extends Composite
{
  /**
   * Shared with the content provider; its working directory decides what the table lists.
   */
  private FTPClient ftpClient;
  private TableViewer tableViewer;
  private Table table;
  /**
   * Holds the last non-empty selection; it is not cleared when the selection becomes empty or the
   * list refreshes.
   */
  private FTPFile selectedFTPFile;
  
  public FTPComposite(Composite parent, int style, FTPClient ftpClient)
  {
    super(parent, style);
    /*
     * -=====-=====-=====-=====-=====-=====-=====-=====-=====-            CONSTRUCTOR
     * This constructor creates the GUI widgets of this FTPComposite.
     * Also sets used layouts and direct nested widgets of this 
     * Composite.  
     * -=====-=====-=====-=====-=====-=====-=====-=====-=====-
     */
    this.ftpClient = ftpClient;
    
    setLayout(new FillLayout());
    
    table = new Table(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    tableViewer = new TableViewer(table);
    tableViewer.setContentProvider(new FTPExplorer2ContentProvider(ftpClient));
    tableViewer.setLabelProvider(new FTPExplorer2LabelProvider());
    
    // The content provider ignores its input and lists the client's working directory, so this
    // root entry only gives the viewer a non-null input.
    FTPFile ftpFile = new FTPFile();
    ftpFile.setType(FTPFile.DIRECTORY_TYPE);
    ftpFile.setName("/");
    tableViewer.setInput(ftpFile);
    
    table.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        if (table.getSelectionCount() != 0) 
        {
          IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
          FTPComposite.this.selectedFTPFile = (FTPFile) selection.getFirstElement();
        } 
      }
    });
    
    hookDoubleClickCommand();
  }


  private void hookDoubleClickCommand()
  {
    tableViewer.addDoubleClickListener(new IDoubleClickListener()
    {
      public void doubleClick(DoubleClickEvent event)
      {
        IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
        FTPFile ftpFile = (FTPFile) selection.getFirstElement();

        try
        {
          // Only plain directories trigger navigation, including the '..' row the content provider
          // puts first. Changing directory before refreshing is what makes the new listing appear.
          if (ftpFile.getType() == FTPFile.DIRECTORY_TYPE)
          {
            ftpClient.changeWorkingDirectory(ftpFile.getName());
            updateFTPList();

          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    });
  }


  public void updateFTPList() throws IOException
  {
    // A null working directory resets the client to the root before refresh re-reads the listing.
    if (ftpClient.printWorkingDirectory() == null)
    {

      ftpClient.changeWorkingDirectory("/");
    }

    tableViewer.refresh();
  }


  public FTPFile getSelectedFile()
  {
    return selectedFTPFile;
  }

}
