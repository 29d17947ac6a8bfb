/*
 * Builds a two-job workflow in code, with CUTADAPT feeding FASTQC, and attaches a track of one run
 * written to the local track folder. It then checks WorkflowVis: the tooltip over each job's node
 * names the job and its tracked status, and clicks on the graph fire selection events. Job
 * positions are estimated from the graph size, read after laying out a 400 by 300 shell.
 */
package com.calvetro.pipelinestools.workflow.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.calvetro.commons.model.UserManager;
import com.calvetro.pipelinestools.workflow.Workflow;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.ext.SubmissionHistoryEntry;
import com.calvetro.shared.jobs.preprocessing.PreProcessingCUTADAPTJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFASTQCJob;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class WorkflowVisTest {

	/** A pipeline run's graph: the jobs top-down along their connection, with their status, clickable. */
	@Test
	void drawsThePipelinesJobsWithTheirTrackedStatusAndReportsClicks() throws Exception {
		Workflow workflow = new Workflow();
		WorkflowJob trim = new PreProcessingCUTADAPTJob();
		WorkflowJob qc = new PreProcessingFASTQCJob();
		workflow.addJob(trim);
		workflow.addJob(qc);
		// Mapping FASTQC's input to CUTADAPT's output is the connection that puts CUTADAPT above
		// FASTQC in the graph.
		qc.addVariableMap("INPUT_FILES", trim.getVariable("OUTPUT_FILES"));
		// The track ends CUTADAPT as Finished, FASTQC as Failed and the run itself as failed; the
		// tooltips must show each job's own status.
		Files.writeString(new File(UserManager.getTrackFolder(), "VisRun_1000000030.track").toPath(),
				"1000000030\tStarted\tVisRun\t30\n1000000031\tStarted\tCUTADAPT\n1000000032\tEnded\tCUTADAPT\tFinished\n"
				+ "1000000033\tStarted\tFASTQC\n1000000034\tEnded\tFASTQC\tFailed\tno reads\n1000000035\tFailed\tVisRun\tJob Fail\n");
		SubmissionHistoryEntry entry = new SubmissionHistoryEntry(1000000030, "VisRun", "/f/.VisRun_command", "/f", "w", "pipelines", "TrimQC");
		entry.updateTrack();

		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		WorkflowVis vis = new WorkflowVis(shell, SWT.NONE);
		List<WorkflowJob> clicked = new ArrayList<>();
		vis.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				clicked.add(vis.getSelectedWorkflowJob());
			}
		});
		vis.setWorkflow(workflow, false);
		vis.setTrackInfo(entry);
		shell.setSize(400, 300);
		shell.layout(true, true);

		Point size = vis.graph.getSize();
		// Both probe points lie on the vertical centre line, 5 pixels inside the upper and lower
		// quarter lines. For a graph 300 pixels high they would be at y = 80 and y = 220.
		Point upper = new Point(size.x / 2, size.y / 4 + 5), lower = new Point(size.x / 2, size.y * 3 / 4 - 5);
		assertEquals("CUTADAPT : Finished", tooltipAt(vis, upper));
		assertEquals("FASTQC : Failed", tooltipAt(vis, lower));
		mouse(vis, SWT.MouseDown, lower);
		// A click near the top-left corner, away from both jobs, must still fire a selection, with
		// no job selected.
		mouse(vis, SWT.MouseDown, new Point(2, 2));
		assertEquals(2, clicked.size());
		assertSame(qc, clicked.get(0));
		assertEquals(null, clicked.get(1));
		shell.dispose();
	}

	/**
	 * Moves the mouse to the point first, then reads the tooltip the graph holds afterwards.
	 */
	static String tooltipAt(WorkflowVis vis, Point point) {
		mouse(vis, SWT.MouseMove, point);
		return vis.graph.getToolTipText();
	}

	/**
	 * Sends a left-button event straight to the graph's listeners at the given point, without
	 * going through the windowing system.
	 */
	static void mouse(WorkflowVis vis, int type, Point point) {
		Event event = new Event();
		event.button = 1;
		event.x = point.x;
		event.y = point.y;
		vis.graph.notifyListeners(type, event);
	}
}
