/*
 * An Eclipse view that lists one FTP server directory in a table, lets the user browse into
 * folders, upload local files by dropping them, and drag remote paths out as text.
 * createPartControl first probes the FTP port of the configured host, builds an FTPClient from the
 * stored preferences, and fills the table from listFiles. It then wires drag, drop, the context
 * menu, double-click, the toolbar, a keep-alive timer and a part listener. The single ftpClient
 * field is shared by every operation: navigation changes its working directory, and each listing
 * reads from that directory. Closing this view disconnects the client.
 */
package com.calvetro.servercommons.views;

import com.calvetro.commons.model.FTPManager;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.servercommons.actions.ftpexplorer.FtpCompressAction;
import com.calvetro.servercommons.actions.ftpexplorer.FtpDeleteAction;
import com.calvetro.servercommons.actions.ftpexplorer.FtpNewFolderAction;
import com.calvetro.servercommons.actions.ftpexplorer.FtpRefreshAction;
import com.calvetro.servercommons.actions.ftpexplorer.FtpRenameAction;
import com.calvetro.servercommons.actions.ftpexplorer.FtpUncompressAction;
import com.calvetro.servercommons.jobs.ftp.FTPUploadRunnable;
import com.calvetro.utils.PreferenceManager;
import com.calvetro.utils.WorkspaceUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Iterator;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class FTPExplorer2 extends ViewPart implements IWindowListener {

	/** The ID. */
	public static final String ID = "com.calvetro.servercommons.views.FTPExplorer2";

	public static String CURRENT_DIR_INDICATOR = "Current Folder";
	private static final boolean DEBUG = false;

  private TableViewer ftpViewer;
	/**
	 * Selection stored by callers through setCopyItems; this class only holds it and hands it
	 * back.
	 */
	private IStructuredSelection copyItems;
	private String host;
	private String user;
	private String password;
	/**
	 * Null until setConnectionSettings succeeds, and reset to null whenever a preference is empty;
	 * updateFTPList, disconnectClient and setelectPath dereference it directly, so callers need a
	 * connection first.
	 */
	private FTPClient ftpClient;

	
	/**
	 * The constructor.
	 */
	public FTPExplorer2() {
		setPartName("FTP Manager");
	}

  private boolean serverIsAvailable()
  {
    // Check the host existence
    try
    {
      String remoteHost = PreferenceManager.getInstance().get("ssh_host", "");
      if(remoteHost != null && !remoteHost.trim().isEmpty())
      {
        if (!remoteHost.startsWith("http://"))
        {
         remoteHost = "http://" + remoteHost; 
        }
        URL url = new URL(remoteHost);
        // the explorer needs the host's FTP server, not its web server
        try (Socket socket = new Socket())
        {
          socket.connect(new InetSocketAddress(url.getHost(), FTP.DEFAULT_PORT), 5000);
        }
      }
      else
      {
        return false;
      }
    }
    catch (MalformedURLException ex)
    {
      throw new RuntimeException(ex);
    }
    catch (IOException e)
    {
      return false;
    }
    return true;
  }

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {

  	  // A malformed host or a failed setConnectionSettings is only printed here, so the table
  	  // below is still built, with ftpClient left null.
  	  try 
  	  {
        if(!serverIsAvailable())
        {
          MessageDialog.openWarning(WorkspaceUtils.getShell(),
              "Remote host unavailable", "Remote host is not configured or unavalilable. Please, "
                  + "go to \"Preferences > Pipeline connection settings\"");
        }
        else
        {
          setConnectionSettings();
        }
      }
      catch (Exception ex)
      {
        System.err.println(ex.getMessage());
      }
	  
		// MULTI selection matters because dragging and getSelectedFiles both work on every
		// selected row.
		ftpViewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL
				| SWT.H_SCROLL);
		ftpViewer.setContentProvider(new FTPExplorer2ContentProvider(this));
		ftpViewer.setLabelProvider(new FTPExplorer2LabelProvider());

		// Listing errors are swallowed, so an unreachable server leaves the table empty rather
		// than failing view creation.
		if (null != ftpClient) {
			try {
				updateFTPList();

			} catch (Exception e) {
			}
		}

		addDragCapability();
		addDropCapability();
		createContextMenu();
		hookDoubleClickCommand();
		try {
			createToolBar();
		} catch (Exception e) {
		}

		keepConnectionAlive();
		addPartListener();
	}

	/**
	 * Sends a NOOP every 10 seconds on the display thread. The runnable reschedules itself only
	 * after a positive reply, so one failed NOOP or any exception stops the keep-alive for good.
	 * Nothing starts if the client is null at the time of the call.
	 */
	public void keepConnectionAlive() {

		int TIME = 1000 * 10; // 1000 milliseconds == 1 second

		if (null != ftpClient) {
			final Runnable timer = new Runnable() {
				public void run() {
					try {
						if (ftpClient.sendNoOp()) {
							getSite().getShell().getDisplay()
									.timerExec(TIME, this);
						} else {
							System.err.println("NOOP failed");
						}

					} catch (Exception e) {
					}
				}
			};

			getSite().getShell().getDisplay().timerExec(TIME, timer);

		}

	}

	/**
	 * If the server reports no working directory, printWorkingDirectory returns null and the
	 * client changes to "/" first; otherwise a fresh content provider replaces the old one. The
	 * listing of the current directory then becomes the viewer input.
	 */
	public void updateFTPList() throws IOException {

		if (null == ftpClient.printWorkingDirectory()) {
			if (!ftpClient.changeWorkingDirectory("/")) {
			}
		} else {
			ftpViewer.setContentProvider(new FTPExplorer2ContentProvider(this));
		}

		ftpViewer.setInput(ftpClient.listFiles());
		ftpViewer.refresh();
	}

	/**
	 * Any existing client is disconnected and dropped before the preferences are read again. If
	 * host, user or password is empty, the method returns normally with ftpClient null. Any other
	 * failure is printed and rethrown, wrapped with a fixed message.
	 */
	public void setConnectionSettings() throws Exception {

		try {
			if (null != ftpClient) {
				ftpClient.disconnect();
				ftpClient = null;
			}
			host = PreferenceManager.getInstance().get(
					"ssh_host", "");

			user = PreferenceManager.getInstance().get(
					"ssh_user", "");

			password = PreferenceManager.getInstance().get(
					"ssh_password", "");

			if (host.isEmpty() || user.isEmpty() || password.isEmpty()) {
				ftpClient = null;
				return;
			}

			ftpClient = FTPManager.getClient(host, FTP.DEFAULT_PORT, user, password);
			
			// Milliseconds: 1,000,000,000 ms is 1,000,000 s, about 11.6 days.
			int timeout = 1000000000;
			ftpClient.setConnectTimeout(timeout);
			// Passive mode makes the client open the data connections for later listings and
			// transfers.
			ftpClient.enterLocalPassiveMode();

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception("Cannot establish FTP connection", ex);
		}
	}

	public void createToolBar() {
		// Get the action bars
		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager mgr = bars.getToolBarManager();
		mgr.add(new FtpRefreshAction(this));
	}

	/**
	 * The "." entry is ignored. Real directories are entered by name relative to the working
	 * directory, and symbolic links by their link target; plain files do nothing. Any exception
	 * triggers setConnectionSettings, which replaces the client but does not reload the table.
	 */
	private void hookDoubleClickCommand() {
		ftpViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) ftpViewer
						.getSelection();
				FTPFile ftpFile = (FTPFile) selection.getFirstElement();
				if (ftpFile.getName().equals(".")) {
					return;
				}

				try {
					if (isDirectory(ftpFile)) {

						// A symbolic link passes isDirectory only when its target ends in "/", and
						// its type is not DIRECTORY_TYPE, so it takes the second branch.
						if (ftpFile.getType() == FTPFile.DIRECTORY_TYPE) {
							ftpClient.changeWorkingDirectory(ftpFile.getName());
							updateFTPList();
						} else if (ftpFile.isSymbolicLink()) {
							ftpClient.changeWorkingDirectory(ftpFile.getLink());
							updateFTPList();
						}

					}
				} catch (Exception e) {
					try {
						setConnectionSettings();
						System.out.println("Restablishing connection");
					} catch (Exception ex) {
						System.err.println(ex.getMessage());
					}

				}
			}
		});
	}

	public void setFocus() {

	}

	/**
	 * Only partClosed acts: when the closed part has this view's ID, the client is disconnected,
	 * and any error is ignored.
	 */
	private void addPartListener() {
		IPartService partService = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getService(IPartService.class);
		partService.addPartListener(new IPartListener2() {

			public void partVisible(IWorkbenchPartReference partRef) {

			}

			public void partOpened(IWorkbenchPartReference partRef) {

			}

			public void partInputChanged(IWorkbenchPartReference partRef) {

			}

			public void partHidden(IWorkbenchPartReference partRef) {

			}

			public void partDeactivated(IWorkbenchPartReference partRef) {
			}

			public void partClosed(IWorkbenchPartReference partRef) {
				if (null != partRef) {
					if (partRef.getId().equals(FTPExplorer2.ID)) {
						try {
							closeEditor();
						} catch (Exception e) {
						}
					}
				}

			}

			public void partBroughtToTop(IWorkbenchPartReference partRef) {

			}

			public void partActivated(IWorkbenchPartReference partRef) {
			}

		});
	}

	/**
	 * Reconnects and lists only when no client object exists.
	 */
	public void activateEditor() {

		try {
			if (null == ftpClient) {
				setConnectionSettings();
				if (null != ftpClient) {
					updateFTPList();
				}
			}
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
		}
	}

	/**
	 * The field keeps its disconnected client, so activateEditor's null check does not rebuild a
	 * connection after this.
	 */
	private void closeEditor() throws IOException {

		if (null != ftpClient) {
			ftpClient.disconnect();
		}

	}

	public IStructuredSelection getSelectedFiles() {
		return (IStructuredSelection) ftpViewer
				.getSelection();
	}

	/**
	 * Each action receives this view so it can reach the client and the selection; the "additions"
	 * separators split the menu into groups.
	 */
	private void createContextMenu() {
		MenuManager popup = new MenuManager();
		Menu miMenu = popup.createContextMenu(ftpViewer.getControl());

		popup.add(new FtpNewFolderAction(this));
		popup.add(new Separator("additions"));
		popup.add(new FtpRenameAction(this));
		popup.add(new Separator("additions"));
		popup.add(new FtpCompressAction(this));
		popup.add(new FtpUncompressAction(this));
		popup.add(new Separator("additions"));
		popup.add(new FtpDeleteAction(this));

		ftpViewer.getControl().setMenu(miMenu);
	}

	/**
	 * Requires a non-null client.
	 */
	public void disconnectClient() throws IOException {
		ftpClient.disconnect();
	}

	/**
	 * Drag data is text: one "ftp:" path per selected row, each followed by "|". With working
	 * directory "/data" and rows a.txt and b.txt, the result is
	 * "ftp:/data/a.txt|ftp:/data/b.txt|".
	 */
	private void addDragCapability() {
		int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
		Transfer[] transfers = new Transfer[] { TextTransfer.getInstance() };
		final DragSource source = new DragSource(this.ftpViewer.getTable(),
				operations);
		source.setTransfer(transfers);
		source.addDragListener(new DragSourceListener() {

			public void dragStart(DragSourceEvent event) {
			}

			public void dragSetData(DragSourceEvent event) {

				IStructuredSelection selection = (IStructuredSelection) ftpViewer
						.getSelection();
				Iterator<FTPFile> it = selection.iterator();
				String[] ftpFiles = new String[selection.size()];
				String ftpRoot = "ftp:";
				StringBuilder sbuilder = new StringBuilder();
				try {
					// If this throws, the prefix stays "ftp:" and only the bare names follow it.
					ftpRoot += ftpClient.printWorkingDirectory() + "/";
				} catch (IOException e1) {
				}
				int counter = 0;
				while (it.hasNext()) {
					ftpFiles[counter++] = ftpRoot
							+ it.next().getName();
					ftpFiles[counter - 1] = ftpFiles[counter - 1].replaceAll(
							"/{2,}", "/");
					sbuilder.append(ftpFiles[counter - 1] + "|");
				}

				/*
				 * Only the data type that has been requested will be set.
				 */
				if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
					event.data = sbuilder.toString();
				}
			}

			public void dragFinished(DragSourceEvent event) {
			}
		});
	}

	/**
	 * Accepts local files as FileTransfer data, which arrives as a String array of paths.
	 */
	private void addDropCapability() {
		int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
		Transfer[] transfers = new Transfer[] { FileTransfer.getInstance() };
		DropTarget target = new DropTarget(ftpViewer.getTable(), operations);
		target.setTransfer(transfers);
		target.addDropListener(new DropTargetAdapter() {

			public void drop(DropTargetEvent event) {
				IViewPart viewPart = WorkspaceUtils
						.findView("com.calvetro.servercommons.views.FTPExplorer2");
				if (viewPart == null) {
					return;
				}
				FTPExplorer2 ftpExplorer2 = (FTPExplorer2) viewPart;
				String dropFolder = null;

				// A drop on empty space targets the working directory but is cancelled when that
				// is "/" or unknown. A drop on a row targets that row's text under the working
				// directory, for example "/home/u" and "docs" giving "/home/u/docs".
				if (event.item == null) {
					try {
						String cwd = ftpExplorer2.getFtpClient()
								.printWorkingDirectory();
						if (cwd == null || "/".equals(cwd)) {
							return;
						}
						dropFolder = cwd;
					} catch (Exception e) {
					}
				} else {
					try {
						dropFolder = (ftpExplorer2.getFtpClient().printWorkingDirectory() + "/"
								+ ((TableItem) event.item).getText()).replaceAll("/{2,}", "/");
					} catch (IOException e) {
					}
				}
				// If reading the working directory failed, dropFolder is still null when it is
				// passed on.
				performDrop((String[]) event.data, dropFolder);
			}
		});
	}

	/**
	 * When no paths were dropped, the files come from the selection in the FileExplorerBasic view,
	 * and the call does nothing if that view is not open. The change into dropFolder ignores its
	 * boolean result; only an IOException shows the error dialog.
	 */
	public void performDrop(String[] dropFiles, String dropFolder) {
		File[] selectedFiles;
		if (dropFiles != null) {
			selectedFiles = new File[dropFiles.length];
			for (int i = 0; i < dropFiles.length; i++) {
				selectedFiles[i] = new File(dropFiles[i]);
			}
		} else {
			IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);
			if (viewPart == null) {
				return;
			}

			FileExplorerBasic explorer = (FileExplorerBasic) viewPart;

			selectedFiles = explorer.getSelectedFiles();
		}
		try {

			if (!this.getFtpClient().changeWorkingDirectory(dropFolder)) {

			}

			FTPUploadRunnable uploadRunnable = new FTPUploadRunnable(this, selectedFiles,
					dropFolder);

			try {
				ProgressMonitorDialog monitor = new ProgressMonitorDialog(
						this.getSite().getShell());
				// fork=false runs the upload on the UI thread, while cancelable=true still lets
				// the user cancel it. An InvocationTargetException shows an error dialog; an
				// interruption is only printed.
				monitor.run(false, true, uploadRunnable);
			} catch (InvocationTargetException e2) {
				e2.printStackTrace();
				MessageDialog.openError(this.getSite().getShell(), "FTP Upload",
						"FTP operation failed");
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
		} catch (IOException e) {
			MessageDialog.openError(this.getSite().getShell(), "FTP Upload",
					"FTP operation failed");
		}

	}

	public IStructuredSelection getCopyItems() {
		return copyItems;
	}

	public void setCopyItems(IStructuredSelection copyItems) {
		this.copyItems = copyItems;
	}

	/**
	 * Null when no connection has been configured.
	 */
	public FTPClient getFtpClient() {
		return ftpClient;
	}

	 /**
	  * Builds a separate client that is returned rather than stored, but it still overwrites the
	  * host, user and password fields. Empty preferences do not stop it: FTPManager.getClient is
	  * still called with the values read.
	  */
	 public FTPClient getFTPConnection() throws Exception {

	    try {
	      FTPClient ftpClient = null;
	      host = PreferenceManager.getInstance().get("ssh_host", "");

	      user = PreferenceManager.getInstance().get("ssh_user", "");

	      password =
	          PreferenceManager.getInstance().get("ssh_password", "");

	      if (host.isEmpty() || user.isEmpty() || password.isEmpty()) {
	        ftpClient = null;
	      }

	      ftpClient = FTPManager.getClient(host, FTP.DEFAULT_PORT, user, password);

	      int timeout = 1000000000;
	      ftpClient.setConnectTimeout(timeout);
	      ftpClient.enterLocalPassiveMode();

	      return ftpClient;

	    } catch (Exception ex) {
	      ex.printStackTrace();
	      throw new Exception("Cannot establish FTP connection", ex);
	    }
	  }

	public void windowActivated(IWorkbenchWindow window) {

	}

	public void windowClosed(IWorkbenchWindow window) {

	}

	public void windowDeactivated(IWorkbenchWindow window) {

	}

	public void windowOpened(IWorkbenchWindow window) {

	}

	public TableViewer getFTPViewer() {
		return ftpViewer;
	}

	/**
	 * Listeners from createPartControl stay on the viewer that existed then, not on one set here.
	 */
	public void setFileViewer(TableViewer fileViewer) {
		this.ftpViewer = fileViewer;
	}

	/**
	 * Succeeds only when the reported directory equals path exactly. Asking for "/home/u/" when
	 * the server reports "/home/u" returns false after the change has already happened, and the
	 * table is not reloaded. Exceptions trigger a reconnect and return false.
	 */
	public boolean setelectPath(String path) {

		try {
			ftpClient.changeWorkingDirectory(path);
			String changePath = ftpClient.printWorkingDirectory();
			if (!path.equals(changePath)) {
				return false;
			}
			updateFTPList();
			return true;

		} catch (Exception e) {
			try {
				setConnectionSettings();
				System.out.println("Restablishing connection");
			} catch (Exception ex) {
				System.err.println(ex.getMessage());
			}
			return false;
		}

	}

	/**
	 * A symbolic link counts as a directory only when its target ends in "/": "data/" is true and
	 * "data" is false. Every other non-directory is false.
	 */
	public static boolean isDirectory(FTPFile file) {	  
	  if (file.isDirectory())
      return true;
    
    if (file.isSymbolicLink())
    {
      // If the FTPFile is a symbolic links then we can't rely on isDirectory()
      // Here we interpret it just as how Linux shows it
      String link = file.getLink();
      if((link != null) && link.endsWith("/")) return true;
    }
    
    return false; 	  
  }
}
