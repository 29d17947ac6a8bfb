/*
 * Shows the tracking state of a submission history entry in an SWT panel. A vertical split holds
 * the track events above and the log text below. When the entry is a pipeline, a pipeline
 * visualisation pane sits to the left of the events. setEntry first calls adjustView, which
 * creates or disposes that pane when the task type changes. It then either refreshes the current
 * entry while keeping the scroll position, or loads a new entry from scratch. Both table viewers
 * take a TrackInfo as input, and their content providers turn it into row objects. Selecting a job
 * in the visualisation or a row in the task table changes what the log shows, and the shared
 * fields curEntry and preSelectedJob decide whether that counts as a refresh or a switch.
 */
package com.calvetro.pipelinestools.workflow.ext;

import com.calvetro.commons.Activator;
import com.calvetro.pipelinestools.workflow.Tracking.TrackCheckLevels;
import com.calvetro.pipelinestools.workflow.Tracking.TrackEventType;
import com.calvetro.pipelinestools.workflow.Workflow;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.ext.SubmissionHistoryEntry.TaskType;
import com.calvetro.pipelinestools.workflow.manager.WorkflowManager;
import com.calvetro.pipelinestools.workflow.tracking.CheckTrackEvent;
import com.calvetro.pipelinestools.workflow.tracking.ExecStatus;
import com.calvetro.pipelinestools.workflow.tracking.ITrackerInfo;
import com.calvetro.pipelinestools.workflow.tracking.ProcessingFinishedTrackEvent;
import com.calvetro.pipelinestools.workflow.tracking.ProcessingTrackEvent;
import com.calvetro.pipelinestools.workflow.tracking.TrackInfo;
import com.calvetro.pipelinestools.workflow.tracking.TrackerInfoEntry;
import com.calvetro.pipelinestools.workflow.views.WorkflowVis;
import com.calvetro.utils.WorkspaceUtils;

import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TrackingComposite extends Composite {

	private SashForm topForm;
	private SashForm upperFrom;
	private Group jobHolder;
	private Group tabelCompsite;
	/**
	 * Saved weights for the two-pane layout of upperFrom, with the pipeline group first and the
	 * events group second. The default gives the events pane twice the width of the pipeline pane.
	 * adjustView and clearTracker save the current split here before dropping to one pane, so that
	 * recreating the pipeline pane restores it.
	 */
	int[] upperFromW = new int[] { 1, 2 };

	StyledText logText;
	/**
	 * Null whenever no pipeline pane exists: before any pipeline entry, after a switch to a Job
	 * entry, and after clearTracker.
	 */
	WorkflowVis preWorkflowVis;
	TableViewer rawTrackViewer;
	TableViewer taskTableViewer;

	/**
	 * Builds the fixed part of the layout only; the pipeline pane is added later by adjustView
	 * when needed.
	 */
	public TrackingComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout(SWT.HORIZONTAL));

		topForm = new SashForm(this, SWT.SMOOTH | SWT.BORDER | SWT.VERTICAL);

		upperFrom = new SashForm(topForm, SWT.BORDER);

		tabelCompsite = new Group(upperFrom, SWT.NONE);

		tabelCompsite.setLayout(new FillLayout());
		tabelCompsite.setText("Track Events : ");
		// Tabs appear at the bottom in creation order: Tasks, Warning, Raw Track.
		TabFolder tabFolder = new TabFolder(tabelCompsite, SWT.BOTTOM);

		TabItem taskTab = new TabItem(tabFolder, SWT.NONE);
		taskTab.setText("Tasks");
		Composite taskTableComosite = new Composite(tabFolder, SWT.NONE);
		createTaskTable(taskTableComosite);
		taskTab.setControl(taskTableComosite);
		taskTab.setImage(Activator.DEFAULTEDITOR);

		TabItem warningTab = new TabItem(tabFolder, SWT.NONE);
		warningTab.setText("Warning");
		// Kept only in this local variable, so no other method of the class can reach or fill it.
		StyledText warningText = new StyledText(tabFolder,
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
		warningTab.setControl(warningText);
		warningTab.setImage(Activator.LOG_WARNNING);

		TabItem rawTrackTab = new TabItem(tabFolder, SWT.NONE);
		rawTrackTab.setText("Raw Track");
		Composite rawTrackComosite = new Composite(tabFolder, SWT.NONE);
		createRawTrackTable(rawTrackComosite);
		rawTrackTab.setControl(rawTrackComosite);
		rawTrackTab.setImage(Activator.FILE);

		// upperFrom has a single child here, so it takes a single weight; setWeights needs one
		// weight per child.
		upperFrom.setWeights(new int[] { 1 });

		TabFolder logTabFolder = new TabFolder(topForm, SWT.NONE);
		logTabFolder.setLayout(new FillLayout(SWT.HORIZONTAL));
		TabItem logPage = new TabItem(logTabFolder, SWT.NONE);
		logPage.setText("Log File");
		logPage.setImage(Activator.LOG);

		Group grpLogFile = new Group(logTabFolder, SWT.NONE);
		logPage.setControl(grpLogFile);
		grpLogFile.setLayout(new FillLayout(SWT.HORIZONTAL));

		logText = new StyledText(grpLogFile, SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);

		// Splits the space evenly between the event tabs above and the log below.
		topForm.setWeights(new int[] { 1, 1 });

		// For failed runs, highlight log lines mentioning failures or errors, skipping tracker marker lines
		logText.addLineStyleListener(new LineStyleListener() {
			// Reads curEntry each time a line is painted, so the highlighting follows whatever
			// entry is current. Matching is done on lowercased text, so "ERROR" matches too. A
			// line such as "step failed" gets a bold red background. A line starting with a marker
			// such as "##[12]##" is skipped even if it contains "error". The whole line becomes
			// one style range.
			public void lineGetStyle(LineStyleEvent event) {
				if (curEntry != null && curEntry.getStatus() == ExecStatus.Failed) {
					if (!event.lineText.toLowerCase().matches("(^##\\[\\d*\\]##).*")) {
						if (event.lineText.toLowerCase().matches(".*(fail|error).*")) {
							StyleRange styleRange = new StyleRange();
							styleRange.start = event.lineOffset;
							styleRange.length = event.lineText.length();
							styleRange.background = WorkspaceUtils.getShell().getDisplay().getSystemColor(SWT.COLOR_RED);
							styleRange.fontStyle = SWT.BOLD;
							event.styles = new StyleRange[] { styleRange };
						}
					}
				}
			}
		});
	}

	/**
	 * One row of the raw track table. entry is set only for rows built from a TrackerInfoEntry;
	 * the synthetic start and end rows leave it null.
	 */
	class TrackMsg {
		String time;
		String msg;
		TrackEventType type;
		TrackerInfoEntry entry;
	}

	private void createRawTrackTable(Composite rawTrackComosite) {
		rawTrackComosite.setLayout(new FillLayout());
		rawTrackViewer = new TableViewer(rawTrackComosite,
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		Table table = rawTrackViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setToolTipText("Raw Track Event generated by th Job on the server.");

		TableViewerColumn tableViewerColumn = new TableViewerColumn(rawTrackViewer, SWT.NONE);
		TableColumn tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Time");
		tblclmn.setWidth(150);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		tableViewerColumn = new TableViewerColumn(rawTrackViewer, SWT.NONE);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Event");
		tblclmn.setWidth(500);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.LEFT);

		rawTrackViewer.setContentProvider(new IStructuredContentProvider() {

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			@Override
			public Object[] getElements(Object inputElement) {

				TrackInfo trackInfo = (TrackInfo) inputElement;

				ArrayList<TrackMsg> entries = new ArrayList<TrackMsg>();
				expandRaw(entries, trackInfo);

				return entries.toArray(new TrackMsg[entries.size()]);
			}

		});

		rawTrackViewer.setLabelProvider(new ITableLabelProvider() {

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

				TrackMsg entry = (TrackMsg) element;

				switch (columnIndex) {
				case 0:
					return entry.time;
				case 1:
					return entry.msg;
				}

				return null;
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {

				if (columnIndex == 1) {
					TrackMsg entry = (TrackMsg) element;

					if (entry.type == TrackEventType.Check && entry.entry != null
							&& entry.entry instanceof CheckTrackEvent) {
						if (((CheckTrackEvent) entry.entry).getCheckStatus() == TrackCheckLevels.Fail) {
							return Activator.FILE_ERROR;
						} else if (((CheckTrackEvent) entry.entry).getCheckStatus() == TrackCheckLevels.Pass) {
							return Activator.FILE_OK;
						} else if (((CheckTrackEvent) entry.entry).getCheckStatus() == TrackCheckLevels.Warning) {
							return Activator.FILE_WARNING;
						}
					}
					if (entry.type == TrackEventType.Processing) {
						return Activator.PROCESS_INFO;
					} else if (entry.type == TrackEventType.Warning) {
						return Activator.FILE_WARNING;
					} else if (entry.type == TrackEventType.Started) {
						return Activator.PROCESS_INFO;
					} else if (entry.type == TrackEventType.Paused) {
						return Activator.PROCESS_INFO;
					} else if (entry.type == TrackEventType.Resumed) {
						return Activator.PROCESS_INFO;
					} else if (entry.type == TrackEventType.Processed) {
						return Activator.PROCESS_OK;
					} else if (entry.type == TrackEventType.ProcessingFail) {
						return Activator.PROCESS_ERROR;
					} else if (entry.type == TrackEventType.Failed) {
						return Activator.PROCESS_ERROR;
					} else if (entry.type == TrackEventType.Canceled) {
						return Activator.PROCESS_ERROR;
					} else if (entry.type == TrackEventType.Ended) {
						return Activator.PROCESS_OK;
					}
					return Activator.FILE_INFO;
				}

				return null;
			}

		});
	}

	/**
	 * Flattens a TrackInfo tree depth-first into rows, in this order: a Started row, the non-Info
	 * child entries, each nested TrackInfo expanded in place, then a closing row for this node.
	 * For example, task A with pid 42, children [processing entry, nested B finished] and status
	 * Failed gives: "Start Running : A. With pid : 42", the processing row, B's rows, B's end row,
	 * then A's failed row.
	 */
	void expandRaw(ArrayList<TrackMsg> entries, TrackInfo trackInfo) {
		TrackMsg taskInfos = new TrackMsg();
		taskInfos.time = trackInfo.getTime();
		taskInfos.msg = "Start Running : " + trackInfo.getTaskName() + ". ";
		taskInfos.type = TrackEventType.Started;
		// A pid of -1 means there is none, so the suffix is left off.
		if (trackInfo.getScriptPID() != -1) {
			taskInfos.msg = taskInfos.msg + "With pid : " + trackInfo.getScriptPID();
		}
		// The start row is built in every case but added only when the task has a name.
		if (trackInfo.getTaskName() != null) {
			entries.add(taskInfos);
		}
		List<ITrackerInfo> trackerInfoEntries = trackInfo.getTrackerInfoEntries();
		for (int i = 0; i < trackerInfoEntries.size(); i++) {
			ITrackerInfo trackerInfo = trackerInfoEntries.get(i);
			// Children that are neither a TrackerInfoEntry nor a TrackInfo add no row.
			if (trackerInfo instanceof TrackerInfoEntry) {
				if (((TrackerInfoEntry) trackerInfo).getEventtype() != TrackEventType.Info) {

					taskInfos = new TrackMsg();
					taskInfos.time = trackerInfo.getTime();
					taskInfos.msg = trackerInfo.getLogMsg();
					taskInfos.type = ((TrackerInfoEntry) trackerInfo).getEventtype();
					taskInfos.entry = (TrackerInfoEntry) trackerInfo;
					entries.add(taskInfos);
				}
			} else if (trackerInfo instanceof TrackInfo) {
				expandRaw(entries, (TrackInfo) trackerInfo);
			}
		}

		// At most one closing row is added, carrying the node's end log message. A Warning status
		// is mapped to Ended, so it gets the PROCESS_OK icon. Any other status adds no closing
		// row.
		if (trackInfo.getExecStatus() == ExecStatus.Failed) {
			taskInfos = new TrackMsg();
			taskInfos.time = trackInfo.getTime();
			taskInfos.msg = trackInfo.getTaskName() + " has failed.";
			taskInfos.msg = trackInfo.getEndLogMsg();
			taskInfos.type = TrackEventType.Failed;
			entries.add(taskInfos);
		}
		if (trackInfo.getExecStatus() == ExecStatus.Finished) {
			taskInfos = new TrackMsg();
			taskInfos.time = trackInfo.getTime();
			taskInfos.msg = trackInfo.getTaskName() + " has Finished.";
			taskInfos.msg = trackInfo.getEndLogMsg();
			taskInfos.type = TrackEventType.Ended;
			entries.add(taskInfos);
		}
		if (trackInfo.getExecStatus() == ExecStatus.Warning) {
			taskInfos = new TrackMsg();
			taskInfos.time = trackInfo.getTime();
			taskInfos.msg = trackInfo.getTaskName() + " has Finished With Warning.";
			taskInfos.msg = trackInfo.getEndLogMsg();
			taskInfos.type = TrackEventType.Ended;
			entries.add(taskInfos);
		}

	}

	/**
	 * One row of the task table. status holds one of "Processing", "Canceled", "Finished" or
	 * "Failed", and the label provider compares against these strings. startEvent is kept so a
	 * selection can find its lines in the log.
	 */
	class TaskInfos {
		protected String startTime;
		protected String files;
		protected String info;
		protected String finishTime;
		protected String status;
		protected ProcessingTrackEvent startEvent;
	}

	/**
	 * Creates five columns whose order must match the indices used in getColumnText.
	 */
	private void createTaskTable(Composite taskTableComosite) {
		taskTableComosite.setLayout(new FillLayout());

		taskTableViewer = new TableViewer(taskTableComosite,
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);

		Table table = taskTableViewer.getTable();

		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setToolTipText("List of tasks/files running by the Job");

		TableViewerColumn tableViewerColumn = new TableViewerColumn(taskTableViewer, SWT.NONE);
		TableColumn tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Start Time");
		tblclmn.setWidth(150);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);
		tblclmn.setToolTipText("Execution Start time on the server");

		tableViewerColumn = new TableViewerColumn(taskTableViewer, SWT.NONE);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("File(s)");
		tblclmn.setWidth(200);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);
		tblclmn.setToolTipText("File(s) being processed by the current Job.");

		tableViewerColumn = new TableViewerColumn(taskTableViewer, SWT.READ_ONLY);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Finish Time");
		tblclmn.setWidth(100);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);
		tblclmn.setToolTipText("Execution Finish time on the server.");

		tableViewerColumn = new TableViewerColumn(taskTableViewer, SWT.READ_ONLY);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Status");
		tblclmn.setWidth(100);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);
		tblclmn.setToolTipText("Execution Status for the file(s) after finishing.");

		tableViewerColumn = new TableViewerColumn(taskTableViewer, SWT.NONE);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Info");
		tblclmn.setWidth(150);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		taskTableViewer.setContentProvider(new IStructuredContentProvider() {

			@Override
			public void dispose() {

			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

			}

			@Override
			public Object[] getElements(Object inputElement) {

				TrackInfo trackInfo = (TrackInfo) inputElement;

				ArrayList<TaskInfos> entries = new ArrayList<TaskInfos>();
				List<ITrackerInfo> trackerInfoEntries = trackInfo.getTrackerInfoEntries();
				for (int i = 0; i < trackerInfoEntries.size(); i++) {
					ITrackerInfo trackerInfo = trackerInfoEntries.get(i);
					if (trackerInfo instanceof TrackerInfoEntry) {
						if (trackerInfo instanceof ProcessingTrackEvent) {
							TaskInfos taskInfos = new TaskInfos();
							taskInfos.startTime = trackerInfo.getTime();
							taskInfos.files = ((ProcessingTrackEvent) trackerInfo).getFiles();
							taskInfos.info = ((ProcessingTrackEvent) trackerInfo).getDesc();
							taskInfos.status = "Processing";
							// When the whole track was canceled, rows start as Canceled. A later
							// finish event for the same files still overwrites this status.
							if (trackInfo.getExecStatus() == ExecStatus.Canceled) {
								taskInfos.status = "Canceled";
							}
							taskInfos.startEvent = (ProcessingTrackEvent) trackerInfo;
							entries.add(taskInfos);
						}

						// The search runs backwards, so when the same files are processed twice
						// the finish event closes the latest matching row. For rows [f1, f2, f1
						// again], a finish event for f1 updates the third row. If no row matches,
						// the finish event is dropped.
						if (trackerInfo instanceof ProcessingFinishedTrackEvent && entries.size() > 0) {
							TaskInfos taskInfos = null;
							for (int iToken = entries.size() - 1; iToken >= 0; iToken--) {
								TaskInfos ts = entries.get(iToken);
								if (ts.files.equals(((ProcessingFinishedTrackEvent) trackerInfo).getFiles())) {
									taskInfos = ts;
									break;
								}
							}
							if (taskInfos != null) {
								// Any event type other than Processed marks the row as Failed.
								if (((TrackerInfoEntry) trackerInfo).getEventtype() == TrackEventType.Processed) {
									taskInfos.status = "Finished";
								} else {
									taskInfos.status = "Failed";
								}
								taskInfos.finishTime = trackerInfo.getTime();
							}
						}
					}

				}

				return entries.toArray(new TaskInfos[entries.size()]);
			}
		});

		taskTableViewer.setLabelProvider(new ITableLabelProvider() {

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
				TaskInfos entry = (TaskInfos) element;

				switch (columnIndex) {
				case 0:
					return entry.startTime;
				case 1:
					return entry.files;
				case 2:
					return entry.finishTime;
				case 3:
					return entry.status;
				case 4:
					return entry.info;
				}
				return null;
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				TaskInfos entry = (TaskInfos) element;
				if (columnIndex == 3) {
					if (entry.status.equals("Finished")) {
						return Activator.ACCEPT;
					}
					if (entry.status.equals("Failed")) {
						return Activator.CANCEL;
					}
				}
				return null;
			}

		});

		taskTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Compares each log line against the log line recorded by the task's start event,
				// used as a prefix. Every matching line is shaded yellow. The top index is set at
				// each match in turn, so the view ends on the last match.
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				TaskInfos entry = (TaskInfos) selection.getFirstElement();
				if (entry != null) {
					String timestamp = entry.startEvent.getLogLine();
					if (logText != null) {

						for (int i = 0; i < logText.getLineCount(); i++) {
							String line = logText.getLine(i);
							if (line.startsWith(timestamp)) {
								logText.setLineBackground(i, 1,
										WorkspaceUtils.getShell().getDisplay().getSystemColor(SWT.COLOR_YELLOW));
								logText.setTopIndex(i);
							}
						}
					}
				}
			}
		});
	}

	@Override
	protected void checkSubclass() {

	}

	/**
	 * Compared by reference in setEntry and adjustView. It is null before the first setEntry and
	 * after clearTracker.
	 */
	private SubmissionHistoryEntry curEntry;

	/**
	 * adjustView must run before curEntry is updated, because it compares the old and new task
	 * types. It also ensures preWorkflowVis exists for pipeline entries before it is used below.
	 * The same entry object means a refresh that keeps the scroll position and, for pipelines, the
	 * selected job. A different entry reloads everything and clears the job selection.
	 */
	public void setEntry(SubmissionHistoryEntry entry) {

		adjustView(entry);

		if (curEntry == entry) {
			if (entry.getTaskType() == TaskType.Pipeline) {
				preWorkflowVis.setTrackInfo(entry);
				if (preSelectedJob != null) {
					// Sub-infos are looked up by job ID and cast to TrackInfo.
					TrackInfo info = (TrackInfo) curEntry.getTrackInfo()
							.getSubInfoByTaskName(preSelectedJob.getJobID());

					updateLogText(info);
					updateTrackText(info);
				} else {
					updateLogText(curEntry.getTrackInfo());
					updateTrackText(curEntry.getTrackInfo());
				}
			} else {
				updateLogText(entry.getTrackInfo());
				updateTrackText(entry.getTrackInfo());
			}
		} else {
			this.curEntry = entry;
			if (entry.getTaskType() == TaskType.Pipeline) {
				// The pipeline definition comes from the workflow catalog by task ID. The
				// visualisation gets the workflow first and then the tracking state to overlay on
				// it.
				Workflow selectedPipeline = WorkflowManager.getDefault().getWorkflowCatalog()
						.getExpPipelineByID(entry.getTaskID());
				preWorkflowVis.setWorkflow(selectedPipeline, true);
				preWorkflowVis.setTrackInfo(entry);
				logText.setText(entry.getTrackInfo().getLogMsg());
				setupTrackText(entry.getTrackInfo());
				preSelectedJob = null;
			} else {
				logText.setText(entry.getTrackInfo().getLogMsg());
				setupTrackText(entry.getTrackInfo());
			}
		}
	}

	/**
	 * Saves the vertical and horizontal scroll positions, replaces the text, then restores them,
	 * so a periodic refresh does not jump back to the top.
	 */
	private void updateLogText(TrackInfo info) {
		int vBar = 0;
		int hBar = 0;

		vBar = logText.getTopIndex();
		hBar = logText.getHorizontalIndex();
		logText.setText(info.getLogMsg());
		logText.setHorizontalIndex(hBar);
		logText.setTopIndex(vBar);
	}

	/**
	 * Used when switching to different content; updateTrackText does the same on refreshes. Both
	 * rebuild the rows of both tables through setInput.
	 */
	private void setupTrackText(TrackInfo trackInfo) {
		rawTrackViewer.setInput(trackInfo);
		taskTableViewer.setInput(trackInfo);
	}

	private void updateTrackText(TrackInfo info) {
		rawTrackViewer.setInput(info);
		taskTableViewer.setInput(info);
	}

	/**
	 * The pipeline job whose sub-info is currently shown. Null means the whole pipeline entry is
	 * shown.
	 */
	WorkflowJob preSelectedJob = null;

	/**
	 * Acts only on the first entry or when the task type changes between Job and Pipeline.
	 * Repeated entries of the same type reuse the existing panes.
	 */
	private void adjustView(SubmissionHistoryEntry entry) {
		if (curEntry == null || curEntry.getTaskType() != entry.getTaskType()) {
			if (entry.getTaskType() == TaskType.Job) {
				// There are two weights only while the pipeline pane exists, so only a real
				// two-pane split is saved.
				if (upperFrom.getWeights().length == 2) {
					this.upperFromW = upperFrom.getWeights();
				}
				if (jobHolder != null) {
					this.jobHolder.dispose();
					this.jobHolder = null;
					if (preWorkflowVis != null) {
						preWorkflowVis.dispose();
					}
					this.preWorkflowVis = null;
					this.preSelectedJob = null;

					upperFrom.setWeights(new int[] { 1 });
				}

			} else {
				if (jobHolder == null) {
					jobHolder = new Group(upperFrom, SWT.NONE);
					// Moving the group above the events group makes it upperFrom's first child, so
					// it shows on the left and matches the order of the weights in upperFromW.
					jobHolder.moveAbove(tabelCompsite);

					jobHolder.setLayout(new FillLayout(SWT.HORIZONTAL));
					jobHolder.setText("Pipeline");

					preWorkflowVis = new WorkflowVis(jobHolder, SWT.NONE);

					preWorkflowVis.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							System.out.println(preWorkflowVis.getSelectedWorkflowJob());
							WorkflowJob job = preWorkflowVis.getSelectedWorkflowJob();
							SubmissionHistoryEntry visCurEnrtry = preWorkflowVis.getTrackEntry();
							if (job == null) {
								TrackInfo info = visCurEnrtry.getTrackInfo();
								if (preSelectedJob == null) {
									updateLogText(info);
									updateTrackText(info);
								} else {
									logText.setText(info.getLogMsg());
									setupTrackText(info);
								}
								preSelectedJob = null;
								return;
							}
							if (preSelectedJob != null && job.getJobID().equals(preSelectedJob.getJobID())) {
								TrackInfo info = (TrackInfo) visCurEnrtry.getTrackInfo()
										.getSubInfoByTaskName(job.getJobID());
								updateLogText(info);
								updateTrackText(info);
							} else {
								TrackInfo info = (TrackInfo) visCurEnrtry.getTrackInfo()
										.getSubInfoByTaskName(job.getJobID());
								if (info != null) {
									logText.setText(info.getLogMsg());
									setupTrackText(info);
									preSelectedJob = job;
								}
							}
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
						}
					});

					// Restores the split saved when the pane was last removed, or the {1, 2}
					// default.
					upperFrom.setWeights(upperFromW);
				}
			}
		}
	}

	/**
	 * Empties the log and both tables and forgets curEntry, so the next setEntry rebuilds the
	 * panes and takes the new-entry path. The current split is saved before the pipeline pane is
	 * disposed and upperFrom drops to one weight.
	 */
	public void clearTracker() {
		logText.setText("");
		rawTrackViewer.setInput(null);
		taskTableViewer.setInput(null);
		curEntry = null;
		if (jobHolder != null) {
			upperFromW = upperFrom.getWeights();
			jobHolder.dispose();
			jobHolder = null;
			preWorkflowVis.dispose();
			preWorkflowVis = null;
			preSelectedJob = null;
			upperFrom.setWeights(new int[] { 1 });
		}
	}
}
