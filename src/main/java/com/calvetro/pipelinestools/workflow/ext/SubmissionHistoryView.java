/*
 * Shows the current user's job and pipeline submission history in a table, with a tracking panel
 * below it and a context menu to locate, report, refresh, clear, delete or cancel entries. The
 * constructor loads the history through SubmissionHistoryHelper. refreshHistory re-syncs it on a
 * background thread and posts the status-line updates and the table refresh back to the UI thread
 * with asyncExec. A display timer runs refresTask every 30 seconds, and it starts a sync only
 * while the part listener reports the view as visible. Syncing, deleting and stopping all change
 * userHistory inside blocks synchronized on that object, and dispose saves the history to disk.
 */
package com.calvetro.pipelinestools.workflow.ext;

import com.calvetro.commons.Activator;
import com.calvetro.commons.model.UserManager;
import com.calvetro.commons.model.UserNotifyListener;
import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.pipelinestools.workflow.Workflow;
import com.calvetro.pipelinestools.workflow.tracking.ExecStatus;
import com.calvetro.pipelinestools.workflow.views.WorkflowVis;
import com.calvetro.servercommons.views.FTPExplorer2;
import com.calvetro.utils.Constants;
import com.calvetro.utils.PreferenceManager;
import com.calvetro.utils.WorkspaceUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

public class SubmissionHistoryView extends ViewPart {
	/**
	 * Compared against part reference ids in the part listener, so only this view's visibility
	 * events change isVisable.
	 */
	public static final String ID = "com.calvetro.pipelinestools.workflow.ext.SubmissionHistoryView";
	private Table table;
	TableViewer tableViewer;
	private SubmissionHistory userHistory;
	SashForm container;
	/**
	 * Read from the "ssh_user" preference with an empty default, and read again whenever the user
	 * changes.
	 */
	String currentUser = "";
	/**
	 * Static, so one field is shared by every instance; createPartControl removes the stored
	 * listener from the current page before storing and registering its own.
	 */
	static IPartListener2 partListener;
	/**
	 * Timer callback run by the display on the UI thread; it re-arms itself while the view is
	 * hidden, and refreshHistory(true) re-arms it after a sync.
	 */
	Runnable refresTask;
	UserNotifyListener userNotifyListener;
	/**
	 * Runs before any control exists, so setupTable can later use userHistory as the table input.
	 */
	public SubmissionHistoryView() {
		currentUser = PreferenceManager.getInstance().get("ssh_user", "");
		userHistory = SubmissionHistoryHelper.loadCurrentUserHistory();
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 * @wbp.parser.entryPoint
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Vertical sash: the table is its first child (top pane) and trackerPart its second
		// (bottom pane).
		container = new SashForm(parent,SWT.VERTICAL);
		createActions();
		initializeToolBar();
		initializeMenu();
		// SWT.MULTI lets Delete act on several rows, while Cancel, View Report and the FTP action
		// use only the first selected entry.
		tableViewer = new TableViewer(container,  SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		// Must come after the table exists and before trackerPart is added, so that the table
		// stays the upper pane.
		setupTable();
		trackerPart = new TrackingComposite(container, SWT.NONE);
		if (partListener != null)
			getSite().getPage().removePartListener(partListener);
		partListener = new IPartListener2() {
			@Override
			public void partVisible(IWorkbenchPartReference partRef) {
				// isVisable starts true, so the first timer tick syncs even if no partVisible
				// event has arrived.
				if(partRef.getId().equals(SubmissionHistoryView.ID))
					isVisable=true;
			}
			@Override
			public void partOpened(IWorkbenchPartReference partRef) {
			}
			@Override
			public void partInputChanged(IWorkbenchPartReference partRef) {
			}
			@Override
			public void partHidden(IWorkbenchPartReference partRef) {
				if(partRef.getId().equals(SubmissionHistoryView.ID))
					isVisable=false;
			}
			@Override
			public void partDeactivated(IWorkbenchPartReference partRef) {
			}
			
			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
			}
			
			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef) {
			}
			
			@Override
			public void partActivated(IWorkbenchPartReference partRef) {
			}

		};
		// A failure to register is swallowed; isVisable then keeps its initial true and every tick
		// syncs.
		try{
			getSite().getPage().addPartListener( partListener);
		}catch (Exception ex) {
		}
		
		// On each tick, a disposed container ends the cycle. A visible view starts a daemon thread
		// running refreshHistory(true), which schedules the next tick only after its sync ends. A
		// hidden view schedules another check in 30 seconds without syncing, so it polls
		// visibility without touching the server.
		refresTask=new Runnable(){ 
			public void run(){ 
				try {
					if (!container.isDisposed()) {
						if (isVisable) {
							Thread newThread = new Thread(new Runnable() {
								@Override
								public void run() {
									refreshHistory(true);
								}
							});
							// Daemon, so a sync still in progress does not keep the JVM alive at
							// shutdown.
							newThread.setDaemon(true);
							newThread.start();
							
						}else
							WorkspaceUtils.getShell().getDisplay().timerExec(30000 , refresTask);
					}
				} catch (Exception ex) {

				}
			} 
		};
		// Starts with the table and tracker at equal heights; refreshLayout later restores
		// whatever split is saved.
		container.setWeights(new int[]{1,1});
		
		// The first timed sync runs 30 seconds after creation, and until then the table shows the
		// history loaded in the constructor.
		WorkspaceUtils.getShell().getDisplay().timerExec(30000 , refresTask);
		
		
		IStatusLineManager manager = getViewSite().getActionBars().getStatusLineManager();
		// Status-line item with a width of 200 characters; refreshHistory sets its text while
		// syncing and clears it afterwards.
		statusLineItem = new StatusLineContributionItem("TStatus",200);
		manager.add(statusLineItem);
		// each getProgressMonitor() call gives a new monitor, and done() only ends a task begun on
		// the same one: the refresh and View Report share this one
		statusProgressMoniter = manager.getProgressMonitor();
		userNotifyListener = new UserNotifyListener() {
			@Override
			public void userChanging() {
			}
			@Override
			public void userChanged() {
				// Clearing of the table and tracker is posted to the UI thread, while the reload
				// for the new user runs on its own thread.
				Display.getDefault().asyncExec(new Runnable() {
				      @Override
					public void run() {
				    	tableViewer.setInput(null);
				    	tableViewer.refresh();
				    	selectedEntryChanged(null);
						}
				});
				// Reload
				currentUser = PreferenceManager.getInstance().get("ssh_user", "");
				Thread newThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Interrupts a refresh thread that is still alive before userHistory is
						// replaced, then runs a refresh with redo false, so no second timer cycle
						// is started.
						stopUpdate();
						userHistory = SubmissionHistoryHelper.loadCurrentUserHistory(true);
						updateSubmissionHistory();
					}
				});
				newThread.start();
			}

		};
		// Registered here and removed again in dispose.
		UserManager.getDefault().addUserNotiferList(userNotifyListener);
	}
 
	/**
	 * Builds seven columns whose order must match the case indices in getColumnText and
	 * getColumnImage. It also builds the context menu and the content and label providers, then
	 * sets the history set as input.
	 */
	void setupTable() {
		// TableViewerColumn
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Date");
		tblclmn.setWidth(150);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		// TableViewerColumn
		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Name");
		tblclmn.setWidth(150);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		// TableViewerColumn
		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Type");
		tblclmn.setWidth(150);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		// TableViewerColumn
		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.READ_ONLY);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Finish Time");
		tblclmn.setWidth(100);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		// TableViewerColumn
		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.READ_ONLY);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Last Time Updated");
		tblclmn.setWidth(100);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		// TableViewerColumn
		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.READ_ONLY);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Status");
		tblclmn.setWidth(100);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);


		// TableViewerColumn
		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.READ_ONLY);
		tblclmn = tableViewerColumn.getColumn();
		// Column index 6 and the last column, which refreshTable packs to its content after each
		// refresh.
		tblclmn.setText("Path");
		tblclmn.setWidth(100);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.LEFT);

		
		Menu menu = new Menu(table);
		table.setMenu(menu);
		MenuItem mntmOpenFTP = new MenuItem(menu, SWT.NONE);
		mntmOpenFTP.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
				// Only the first selected entry is located.
				SubmissionHistoryEntry entry = (SubmissionHistoryEntry) selection.getFirstElement();
				if (entry != null) {
					String path = entry.getScriptFolderPath();
					boolean failOpen = false;
					PreferenceManager.getInstance().get("ssh_user", "");
					path = PipelineUtils.sanitizeFTPFilePath(path);
					// A pipeline's folder is the sanitized script folder path plus "/" and the
					// task name, while a job uses the sanitized script folder path alone.
					if (entry.getTaskType() == SubmissionHistoryEntry.TaskType.Pipeline)
						path = path + "/" + entry.getTaskName();
					// A null path, a failure to find or cast the FTP explorer, or a false return
					// from setelectPath all end in the same warning.
					if (path != null) {
						try {
							FTPExplorer2 ftp = (FTPExplorer2) WorkspaceUtils.findView("com.calvetro.servercommons.views.FTPExplorer2");
							failOpen = !ftp.setelectPath(path);
						} catch (Exception ex) {
							failOpen = true;
						}
					}else
						failOpen=true;
					if (failOpen) 
						MessageDialog.openWarning(WorkspaceUtils.getShell(), Constants.MODULE_NAME + " " + getTitle(),
							"Can not locate the directory in the server. It could be deleted or renamed.");
				}
			}
		});

		mntmOpenFTP.setText("Select In FTP Explorer");
		MenuItem mntmViewReport = new MenuItem(menu, SWT.NONE);
		mntmViewReport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
				SubmissionHistoryEntry entry = (SubmissionHistoryEntry) selection.getFirstElement();
				if (entry != null) {
					// Returns false when the entry has no report, which shows the warning below.
					boolean hasReport = SubmissionHistoryHelper.viewReport(entry,statusProgressMoniter);
					if (!hasReport)
						MessageDialog.openWarning(WorkspaceUtils.getShell(), Constants.MODULE_NAME + " " + getTitle(),
								"No Report Avialable for this Task.");
				}
			}
		});

		mntmViewReport.setText("View Report");
		// Disabled by default; menuShown enables it only when a single entry is selected, is not
		// running and has succeeded.
		mntmViewReport.setEnabled(false);
		
		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem mntmRefresh = new MenuItem(menu, SWT.NONE);
		mntmRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A one-time refresh with redo false, so the timed cycle is not doubled.
				updateSubmissionHistory();
			}
		});
		mntmRefresh.setText("Refresh");
		
		MenuItem mntmClear = new MenuItem(menu, SWT.NONE);

		mntmClear.setText("Clear All");
		mntmClear.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Ignores the selection and takes every entry in the history that is not running;
				// running entries stay, and with none to clear nothing happens.
				final ArrayList<SubmissionHistoryEntry>entries=new ArrayList<SubmissionHistoryEntry>();
				for(SubmissionHistoryEntry entry : userHistory.getSubmissionHistoryEntries()){
					if(entry.isNotRunning()){
						entries.add(entry);
					}
				}
				if(entries.size()>0)
				{
					IRunnableWithProgress	runnable = new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException, InterruptedException {
							monitor.beginTask("Clearing History", IProgressMonitor.UNKNOWN);
							synchronized (userHistory) {
								userHistory.delete(entries);
							}
						}
					};
					try {
						// Runs the deletion on a forked thread with no cancel button, and the
						// dialog blocks until it ends. The tracker is then cleared, since it may
						// still show a deleted entry.
						new ProgressMonitorDialog(WorkspaceUtils.getShell()).run(true, false, runnable);
						tableViewer.refresh();
						selectedEntryChanged(null);
					} catch (InvocationTargetException ev) {
						ev.printStackTrace();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		
		new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem mntmDelete = new MenuItem(menu, SWT.NONE);
		mntmDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();

				// A single running entry in the selection aborts the whole deletion with a
				// warning. For example, three selected rows with one still running delete nothing.
				final ArrayList<SubmissionHistoryEntry>entries=new ArrayList<SubmissionHistoryEntry>();
				for(Object objectEntry:selection.toList()){
					SubmissionHistoryEntry entry=(SubmissionHistoryEntry) objectEntry;
					if(entry.isNotRunning())	
						entries.add(entry);
					else {
						MessageDialog.openWarning(WorkspaceUtils.getShell(), Constants.MODULE_NAME + " " + getTitle(),
								"Can not delete still running tasks.");
						return;
					}
				}
				if(entries.size()>0)
				{
					IRunnableWithProgress	runnable = new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException, InterruptedException {
							monitor.beginTask("Deleting Selected Items", IProgressMonitor.UNKNOWN);
							synchronized (userHistory) {
								userHistory.delete(entries);
							}
						}
					};
					try {
						new ProgressMonitorDialog(WorkspaceUtils.getShell()).run(true, false, runnable);
						tableViewer.refresh();
						selectedEntryChanged(null);
					} catch (InvocationTargetException ev) {
						ev.printStackTrace();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		mntmDelete.setText("Delete");
		MenuItem mntmCancel = new MenuItem(menu, SWT.NONE);

		
		mntmCancel.setText("Cancel");
		mntmCancel.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected entry is cancelled; an entry that is not running is
				// ignored without a message.
				IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
				final SubmissionHistoryEntry entry = (SubmissionHistoryEntry) selection.getFirstElement();
				if (entry == null)
					return;
				if (!entry.isNotRunning()) {
					IRunnableWithProgress	runnable = new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException, InterruptedException {
							monitor.beginTask("Stoping " +entry.getTaskName(), IProgressMonitor.UNKNOWN);
							synchronized (userHistory) {
								// Takes the same lock as sync and delete, so stopping waits for
								// any sync in progress.
								userHistory.stop(entry);
							}
						}
					};
					try {
						new ProgressMonitorDialog(WorkspaceUtils.getShell()).run(true, false, runnable);
						// Refreshes the rows but leaves the tracker showing the entry.
						tableViewer.refresh();
					} catch (InvocationTargetException ev) {
						ev.printStackTrace();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});


		
		// Resets every item to its default label and state each time the menu opens, then adjusts
		// them by selection. No selection disables Delete and Cancel. Several rows give "Delete
		// All Selected" with Cancel disabled. One finished entry names it on Delete, disables
		// Cancel and enables View Report if it succeeded. One running entry disables Delete and
		// names it on Cancel.
		menu.addMenuListener(new MenuListener() {
			@Override
			public void menuShown(MenuEvent e) {
				mntmCancel.setText("Cancel");
				mntmDelete.setText("Delete");
				mntmDelete.setEnabled(true);
				mntmCancel.setEnabled(true);
				mntmViewReport.setEnabled(false);
				// On an exception the stack trace is printed and the items keep the defaults set
				// above.
				try {
					IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
					List<?> entries = selection.toList();

					if (entries.size() > 1) {
						mntmDelete.setText("Delete All Selected");
						mntmCancel.setText("Cancel");
						mntmCancel.setEnabled(false);
					} else if (entries.size() == 0) {
						mntmDelete.setEnabled(false);
						mntmCancel.setEnabled(false);	
					}
					else
					{
						SubmissionHistoryEntry entry = (SubmissionHistoryEntry) entries.get(0);

						if (entry.isNotRunning()) {
							mntmCancel.setEnabled(false);	
							mntmDelete.setText("Delete [" + entry.getTaskName() + "]");
							if(entry.isSucceed()){
								mntmViewReport.setEnabled(true);
							}
						} else {
							mntmDelete.setEnabled(false);
							mntmCancel.setEnabled(true);	
							mntmCancel.setText("Cancel [" + entry.getTaskName() + "]");
	
						}					
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			@Override
			public void menuHidden(MenuEvent e) {
				
			}
		});

		
	
		
		// Expects the input to be a Set of entries. It copies the set into an array and sorts it
		// by the entries' natural ordering, so the row order comes from SubmissionHistoryEntry's
		// compareTo.
		tableViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public void dispose() {
			}
			@SuppressWarnings("unchecked")
			@Override
			public Object[] getElements(Object inputElement) {
				Set<SubmissionHistoryEntry> entries = (Set<SubmissionHistoryEntry>) inputElement;
				SubmissionHistoryEntry[] allList = entries.toArray(new SubmissionHistoryEntry[entries.size()]);
				Arrays.sort(allList);
				return allList;
			}
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		tableViewer.setLabelProvider(new ITableLabelProvider() {

			@Override
			public void removeListener(ILabelProviderListener listener) {
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void dispose() {

			}

			@Override
			public void addListener(ILabelProviderListener listener) {

			}

			@Override
			public String getColumnText(Object element, int columnIndex) {
				SubmissionHistoryEntry entry = (SubmissionHistoryEntry) element;
				switch (columnIndex) {
				case 0:
					return entry.getSubmissionTime();
				case 1:
					return entry.getTaskName();
				case 2:
					// Task type and id joined by a slash.
					return entry.getTaskType().toString() + "/" + entry.getTaskID();
				case 3:
					return entry.getFinishTime();
				case 4:
					return entry.getLastTimeUpdated();
				case 5:
					return entry.getStatus().toString();
				case 6:
					return entry.getScriptFolderPath();

				default:
					return null;
				}
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				SubmissionHistoryEntry entry = (SubmissionHistoryEntry) element;

				// Job entries get the process icon, and every other task type gets the workflow
				// icon.
				if (columnIndex == 2) {
					if (entry.getTaskType() == SubmissionHistoryEntry.TaskType.Job) {
						return Activator.PROCESS;
					} else {
						return Activator.WORKFLOW;
					}

				} else if (columnIndex == 5) {
					if (entry.getStatus() == ExecStatus.Finished) {
						return Activator.ACCEPT;
					} else if (entry.getStatus() == ExecStatus.Failed) {
						return Activator.ERROR;
					} else if (entry.getStatus() == ExecStatus.Running) {
						return Activator.RUNNING;
					} else if (entry.getStatus() == ExecStatus.Warning) {
						return Activator.WARNNING_YELLOW;
					} else if (entry.getStatus() == ExecStatus.Paused) {

						return Activator.RUNNING;
					} else if (entry.getStatus() == ExecStatus.Canceled) {
						return Activator.CANCEL;

					}
				} else if (columnIndex == 6) {
					return Activator.FOLDER;
				}
				return null;
			}
		});
		// Initial input; refreshTable sets it again after each sync.
		tableViewer.setInput(userHistory.getSubmissionHistoryEntries());
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				SubmissionHistoryEntry entry = (SubmissionHistoryEntry) selection.getFirstElement();
				// An empty selection does not clear the tracker; only a selected entry updates it.
				if (entry != null) {
					selectedEntryChanged(entry);
				}
			}
		});

	}

	/**
	 * Runs a single refresh on a new non-daemon thread with redo false, so it never schedules the
	 * timer.
	 */
	public void updateSubmissionHistory() {
		Thread newThread = new Thread(new Runnable() {
			@Override
			public void run() {
				refreshHistory(false);
			}
		});
		newThread.start();
	}

	StatusLineContributionItem statusLineItem = null;
	IProgressMonitor statusProgressMoniter;
	/**
	 * Written by the part listener and read by refresTask.
	 */
	boolean isVisable=true;
	TrackingComposite  trackerPart;
	Workflow preSelectedPipeline = null;
	WorkflowVis preWorkflowVis = null;
	Text lastLog = null;
	/**
	 * Sash weights captured before the tracker changes, so refreshLayout can restore the user's
	 * split.
	 */
	int[] savedWeights=null;

	/**
	 * Touches widgets, so it must run on the UI thread; the weights are saved first because
	 * changing the tracker's contents would otherwise lose the current split.
	 */
	protected void selectedEntryChanged(SubmissionHistoryEntry  entry) {
			savedWeights=container.getWeights();
			if (entry != null)
				trackerPart.setEntry(entry);
			else
				trackerPart.clearTracker();
			refreshLayout();
	}

	private void refreshLayout() {
		// With no saved weights, the default 1:1 split is used.
		if(savedWeights==null)
			container.setWeights(new int[]{1,1});
		else
			container.setWeights(savedWeights);
			container.layout(true);
	}

	/**
	 * Set by refreshHistory to the thread running it; stopUpdate only sets that thread's interrupt
	 * flag, so the effect depends on the sync reacting to interruption.
	 */
	Thread currentRefreshThread=null;
	protected void stopUpdate() {
		if (currentRefreshThread != null) {
			System.out.println("stopUpdate ");
			if (currentRefreshThread.isAlive()) {
				System.out.println("stopUpdate Stoping.1");
				currentRefreshThread.interrupt();
				System.out.println("stopUpdate Stoping.2");
			}
		}
}


	/**
	 * Runs off the UI thread. It posts the status-line start, syncs userHistory under its lock,
	 * then posts the table refresh and the status-line end. Because asyncExec runs posts in order,
	 * beginTask always runs before done on the shared monitor. On an exception the failure path
	 * only clears the status line and does not schedule refresTask.
	 */
	protected void refreshHistory(boolean redo) {
		try {
				currentRefreshThread=Thread.currentThread();
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// The view may be closed during a sync, so each posted block first checks that
					// the container still exists.
					if(container.isDisposed()){
						return;
					}
					statusLineItem.setText("Updating Track Information");
					statusProgressMoniter.beginTask("Updating", IProgressMonitor.UNKNOWN);
				}
			});
			// Same lock as the Delete, Clear All and Cancel actions, so those actions wait for a
			// sync to finish.
			synchronized (userHistory) {
				PreferenceManager.getInstance().get("ssh_user", "");
				SubmissionHistoryHelper.sync(userHistory);
			}
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if(container.isDisposed()){
						return;
					}
					refreshTable();
					statusLineItem.setText("");
					statusProgressMoniter.done();
					// Only the timer path passes true, so the next sync starts 30 seconds after
					// this one finishes, not on a fixed rate.
					if(redo){
						WorkspaceUtils.getShell().getDisplay().timerExec(30000 , refresTask);
					}
				}
			});
		} catch (Exception ex) {
			System.out.println("Can not Sync History");
			ex.printStackTrace();
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					statusLineItem.setText("");
					statusProgressMoniter.done();
				}
			});
			ex.printStackTrace();
		}
	}

	private void refreshTable() {
		// The selection is kept by row index, not by entry. After sorting, an entry that sorts
		// ahead of row 2 moves the old row-1 entry into the selected row 2.
		int[] selectedIndeces = table.getSelectionIndices();
		tableViewer.setInput(userHistory.getSubmissionHistoryEntries());
		if (selectedIndeces != null)
			table.setSelection(selectedIndeces);
		tableViewer.refresh();
		IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
		SubmissionHistoryEntry entry = (SubmissionHistoryEntry) selection.getFirstElement();
		// The tracker follows whichever entry is now selected, so a running task's tracking
		// display updates with each sync.
		if (entry != null)
			selectedEntryChanged(entry);
		tableViewer.getTable().layout();
		// Packs the Path column so long folder paths fit.
		tableViewer.getTable().getColumn(tableViewer.getTable().getColumnCount() - 1).pack();
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {
		
	}

	/**
	 * Initialize the toolbar.
	 */
	private void initializeToolBar() {
		getViewSite().getActionBars().getToolBarManager();
	}

	/**
	 * Initialize the menu.
	 */
	private void initializeMenu() {
		getViewSite().getActionBars().getMenuManager();
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		// Saves the history before unregistering the user listener and disposing the part.
		SubmissionHistoryHelper.saveUserHistoryToDisk(userHistory);
		UserManager.getDefault().removeUserNotiferList(userNotifyListener);
		super.dispose();
	}
}
