/*
 * Draws a workflow as a Zest graph, with one node per job except the workflow-options job and one
 * edge from each job to each of its post-jobs. setWorkflow moves observation to the new workflow
 * and renders it, and a structure-changed notification, passed through update as an SWT.Modify
 * event, rebuilds the whole graph. Selecting a node records its job, and selecting an edge shows
 * that edge's mapping summary as its text. Both kinds of selection are forwarded to a single
 * outside listener. setTrackInfo colors the current nodes by execution status from a submission
 * history entry.
 */
package com.calvetro.pipelinestools.workflow.views;

import com.calvetro.pipelinestools.workflow.Workflow;
import com.calvetro.pipelinestools.workflow.WorkflowConstants;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.ext.SubmissionHistoryEntry;
import com.calvetro.pipelinestools.workflow.tracking.ExecStatus;
import com.calvetro.pipelinestools.workflow.tracking.ITrackerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.CompositeLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.HorizontalShift;
import org.eclipse.zest.layouts.algorithms.TreeLayoutAlgorithm;

public class WorkflowVis extends Composite implements Observer {
	Composite body;
	/**
	 * Background and text colors per execution status. Both maps are filled for the same six
	 * statuses, so each status has a pair.
	 */
	HashMap<ExecStatus, Color> colorCodes = new HashMap<ExecStatus, Color>();
	HashMap<ExecStatus, Color> textColorCodes = new HashMap<ExecStatus, Color>();

	public WorkflowVis(Composite parent, int style) {
		super(parent, style);

		this.setLayout(new FillLayout());
		if (colorCodes.isEmpty()) {
			colorCodes.put(ExecStatus.Running,
					this.getDisplay().getSystemColor(SWT.COLOR_BLUE));
			colorCodes.put(ExecStatus.Finished,
					this.getDisplay().getSystemColor(SWT.COLOR_GREEN));
			colorCodes.put(ExecStatus.Failed,
					this.getDisplay().getSystemColor(SWT.COLOR_RED));
			colorCodes.put(ExecStatus.Scheduled,
					this.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
			colorCodes.put(ExecStatus.Canceled,
					this.getDisplay().getSystemColor(SWT.COLOR_CYAN));
			colorCodes.put(ExecStatus.Unknown,
					this.getDisplay().getSystemColor(SWT.COLOR_WHITE));

			textColorCodes.put(ExecStatus.Running,
					this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			textColorCodes.put(ExecStatus.Finished,
					this.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			textColorCodes.put(ExecStatus.Failed,
					this.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			textColorCodes.put(ExecStatus.Scheduled,
					this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			textColorCodes.put(ExecStatus.Canceled,
					this.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			textColorCodes.put(ExecStatus.Unknown,
					this.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		}
	}

	ArrayList<Button> allJobs = new ArrayList<Button>();
	/**
	 * Nodes keyed by job ID. Edge building and setTrackInfo use this map, and it is refilled on
	 * every render.
	 */
	HashMap<String, GraphNode> allNodes = new HashMap<String, GraphNode>();
	Graph graph;
	private Workflow workflow;
	SelectionListener selectionAdapter;

	/**
	 * Clears node lookups and the highlighted edge before a graph is built or a different workflow is shown.
	 */
	void reset() {
		lastSelectedEdeg = null;
		
		allNodes.clear();

	}

	public void setWorkflow(Workflow workflow, boolean animated) {

		// A null workflow is ignored and the current graph stays as it is.
		if (workflow == null)
			return;

		reset();
		if (this.workflow != null) {
			// Stops observing the previous workflow so its events no longer rebuild this graph.
			this.workflow.deleteObserver(this);
		}
		workflow.bind(this);
		this.workflow = workflow;

		// workflow events are forwarded to this listener by update()
		addListener(SWT.Modify, new Listener() {

			@Override
			public void handleEvent(Event event) {

				// workflow structure changed
				if (event.detail == WorkflowConstants.EVENT_STRUCTURE_CHANGED) {
					renderGraph(true);
				}
			}
		});

		renderGraph(animated);

	}

	public void setWorkflow(Workflow workflow) {
		setWorkflow(workflow, true);
	}

	protected void renderGraph(boolean animated) {

		// The graph lives inside body, so disposing body removes the old graph along with it.
		if (body != null) {
			body.dispose();
		}
		body = new Composite(this, SWT.NONE);
		body.setLayoutDeferred(true);
		body.setLayout(new GridLayout(1, false));

		if (graph != null) {
			graph.dispose();
		}
		// Clears the old nodes so edges and setTrackInfo only see nodes of the graph built below.
		reset();
		graph = new Graph(body, SWT.NONE);

		if (!animated)
			graph.setNodeStyle(65792);

		graph.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		for (WorkflowJob job : workflow.getAllJobs()) {
			// The options job is skipped in both loops, so it gets neither a node nor edges.
			if (job.getJobDescID().equals(
					WorkflowConstants.WORKFLOW_OPTIONS_JOBID))
				continue;
			GraphNode node = new GraphNode(graph, SWT.NONE,
					job.getFriendlyName(), job);
			node.setData(job);
			String desc = job.getJobDesc().getDesc();
			// For example, a 150-character description becomes its first 100 characters plus "
			// ....". An empty description gets no tooltip.
			if (desc.length() > 100) {
				desc = desc.substring(0, 100) + " ....";
			}
			if (!desc.isEmpty()) {
				IFigure tooltip = new Label(desc);
				node.setTooltip(tooltip);
			}

			// If two jobs share an ID, the later node replaces the earlier one in the map.
			allNodes.put(job.getJobID(), node);
		}

		GraphNode source;
		GraphNode target;
		GraphConnection edge;
		for (WorkflowJob job : workflow.getAllJobs()) {

			if (job.getJobDescID().equals(
					WorkflowConstants.WORKFLOW_OPTIONS_JOBID))
				continue;
			for (WorkflowJob postJob : job.getPostJobs()) {
				source = allNodes.get(job.getJobID());
				target = allNodes.get(postJob.getJobID());
				edge = new GraphConnection(graph, 2,
						source, target);
				edge.setLineWidth(2);

				// The mapping summary is stored on the edge and shown as its text only while the
				// edge is selected.
				edge.setData(postJob.getMappingSummary(job.getJobDescID()));
			}
		}

		graph.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				System.out.println(e);

				// Clears the previously selected edge's text, so at most one edge shows its
				// mapping at a time.
				if (lastSelectedEdeg != null) {
					lastSelectedEdeg.setText("");
					lastSelectedEdeg = null;
				}

				Widget selected = e.item;

				// Clicking empty space clears selectedJob. Selecting an edge leaves selectedJob
				// unchanged.
				if (selected == null) {
					selectedJob = null;
				} else if (e.item instanceof GraphConnection) {
					GraphConnection edge = (GraphConnection) e.item;
					String mapping = (String) edge.getData();
					edge.setText(mapping);
					lastSelectedEdeg = edge;
				} else {
					// Any other item is a node, and its data is the job set when the node was
					// built.
					WorkflowJob job = (WorkflowJob) selected.getData();
					selectedJob = job;
				}

				// Forwarded after selectedJob is updated, so the outside listener can read
				// getSelectedWorkflowJob.
				if (selectionAdapter != null) {
					selectionAdapter.widgetSelected(e);
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		TreeLayoutAlgorithm layoutTree = new TreeLayoutAlgorithm(3);
		graph.setLayoutAlgorithm(layoutTree, true);

		// Arranges nodes as a tree and then shifts them horizontally.
		CompositeLayoutAlgorithm layoutArragement = new CompositeLayoutAlgorithm(
				new LayoutAlgorithm[] { new TreeLayoutAlgorithm(1),
						new HorizontalShift(1) });
		graph.setLayoutAlgorithm(layoutArragement, true);

		layout(true);

		// Lifting deferral after the graph is complete lets body lay out once.
		body.setLayoutDeferred(false);
	}

	GraphConnection lastSelectedEdeg = null;

	SubmissionHistoryEntry entry;
	WorkflowJob selectedJob;

	public WorkflowJob getSelectedWorkflowJob() {
		return selectedJob;
	}

	/**
	 * Keeps only one listener, so a second call replaces the first.
	 */
	public void addSelectionListener(SelectionListener selection) {
		selectionAdapter = selection;
	}

	public SubmissionHistoryEntry getTrackEntry() {
		return entry;
	}

	/**
	 * Needs a non-null entry and a rendered graph, because it only recolors nodes already in
	 * allNodes.
	 */
	public void setTrackInfo(SubmissionHistoryEntry entry) {
		this.entry = entry;

		for (GraphNode node : allNodes.values()) {
			WorkflowJob job = (WorkflowJob) node.getData();
			ITrackerInfo info = entry.getTrackInfo().getSubInfoByTaskName(
					job.getJobID());

			if (info != null) {
				node.setForegroundColor(textColorCodes
						.get(info.getExecStatus()));
				node.setBackgroundColor(colorCodes.get(info.getExecStatus()));
				IFigure tooltip = new Label(job.getJobDescID() + " : "
						+ info.getExecStatus());
				node.setTooltip(tooltip);
			} else {
				// A job with no tracking info takes its status from the whole entry. A Failed
				// entry gives Canceled, a Running entry gives Scheduled, and anything else gives
				// Unknown.
				ExecStatus nodeStatus = ExecStatus.Unknown;
				if (entry.getStatus() == ExecStatus.Failed)
					nodeStatus = ExecStatus.Canceled;
				if (entry.getStatus() == ExecStatus.Running)
					nodeStatus = ExecStatus.Scheduled;
				
				node.setBackgroundColor(colorCodes.get(nodeStatus));
				node.setForegroundColor(textColorCodes.get(nodeStatus));
				IFigure tooltip = new Label(job.getJobDescID() + " : "
						+ nodeStatus);
				node.setTooltip(tooltip);
			}
		}

	}

	@Override
	public void update(Observable o, Object arg) {

		// A late notification to a disposed widget unregisters the observer instead of firing
		// events.
		if (isDisposed()) {
			o.deleteObserver(this);
			return;
		}

		Event e = new Event();
		e.detail = ((Integer) arg).intValue();
		notifyListeners(SWT.Modify, e);
	}

	@Override
	public void dispose() {
		// workflow is null until setWorkflow succeeds, so there may be nothing to unregister.
		if (workflow != null)
			workflow.deleteObserver(this);
		super.dispose();
	}


	
}
