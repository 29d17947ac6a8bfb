/*
 * Runs the editor of the first shared workflow template without a workbench, pressing Run Workflow
 * four times in @BeforeAll and keeping the titles and texts of the dialogs each press opens. The
 * first test checks those answers and the files left on the server. The second runs the uploaded
 * command scripts, syncs the submission history and rebuilds WorkflowManager to see the projects
 * reload. Both tests read state left by the @BeforeAll runs, and @AfterAll removes the server and
 * local files for both names.
 */
package com.calvetro.pipelinestools.workflow.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.calvetro.StandIn;
import com.calvetro.commons.model.UserManager;
import com.calvetro.pipelinestools.workflow.Workflow;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.configuration.IExperimentConfiguration;
import com.calvetro.pipelinestools.workflow.ext.SubmissionHistory;
import com.calvetro.pipelinestools.workflow.ext.SubmissionHistoryEntry;
import com.calvetro.pipelinestools.workflow.ext.SubmissionHistoryHelper;
import com.calvetro.pipelinestools.workflow.manager.WorkflowCatalog;
import com.calvetro.pipelinestools.workflow.manager.WorkflowManager;
import com.calvetro.shared.SharedJobsCatalog;
import com.calvetro.shared.SharedWorkflowCatalog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Run Workflow of Trim and Map projects named NAME, then NAME2, their output in the stand-in's folder NAME. */
class WorkflowEditorTest {

	static final String NAME = "WorkflowEditorProject", NAME2 = NAME + "2";
	static final String ERROR = "Error running Workflow.\n";
	static List<String> tabs;
	/**
	 * One list per press of Run, in press order, each holding dialog titles followed by their
	 * non-empty label texts.
	 */
	static List<List<String>> runs = new ArrayList<>();

	/** Run Workflow with an input left empty, then with it set (ends at the licence refusal), again, and under NAME2. */
	@BeforeAll
	static void runTheProject() throws Exception {
		StandIn.start();
		UserManager.getDefault().userChanged();
		// Leftovers from an earlier run are removed first, since an existing project under NAME
		// would make Run refuse the name.
		removeTheProject();
		WorkflowManager.setDefault(new WorkflowManager(new SharedWorkflowCatalog(), new SharedJobsCatalog()));
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		Workflow workflow = new SharedWorkflowCatalog().getWorkflowTemplatesAsArray()[0].createClone();
		workflow.setWorkflowName(NAME);
		workflow.getStartJob().setValue("INPUT_OUTPUT_FOLDER", "/" + NAME);
		workflow.getJobById("Bowtie2").setValue("INPUT_INDEX_FILE", "/" + NAME + "/ref");
		WorkflowEditor editor = new WorkflowEditor();
		editor.workflowInput = new WorkflowEditorInput(workflow);
		editor.createPartControl(shell);
		// The shell's first child is the tabs composite and its second the Run button; both casts
		// rely on the order in which createPartControl adds them.
		tabs = Arrays.stream(((WorkflowTabsComposite) shell.getChildren()[0]).upperFolder.getItems()).map(TabItem::getText).toList();

		Button run = (Button) shell.getChildren()[1];
		runs.add(click(display, run));
		workflow.getJobById("CUTADAPT").setValue("INPUT_FILES", "/" + NAME + "/reads.fastq");
		// With the input set, this press reaches submission, where the licence refusal is expected
		// three times before the submit fails.
		runs.add(click(display, run));
		// The same name again: the project saved by the previous press makes this one refused as a
		// duplicate.
		runs.add(click(display, run));
		workflow.setWorkflowName(NAME2);
		// Under NAME2; its dialogs are not asserted, but the second test runs the command script
		// it uploads.
		runs.add(click(display, run));
		shell.dispose();
	}

	@AfterAll
	static void removeTheProject() throws Exception {
		// The NAME* globs also catch NAME2's files, and the sed pattern deletes history lines
		// holding either ;NAME; or ;NAME2;.
		StandIn.run("rm -rf " + NAME + " .gpro/pipelines/Projects/" + NAME + "* .gpro/pipelines/Pipelines/" + NAME
				+ "* .gpro/pipelines/track/" + NAME + "* .gpro/pipelines/logs/" + NAME + "* .gpro/pipelines/lock/*_" + NAME
				+ "*; sed -i '/;" + NAME + "2\\?;/d' .gpro/pipelines/hist.hist");
		removeLocalFiles();
	}

	/**
	 * Deletes each name's local project config and pipeline file in the module folder.
	 */
	static void removeLocalFiles() {
		for (String name : new String[] { NAME, NAME2 }) {
			new File(UserManager.getModuleFolder(), "Projects/" + name + ".config").delete();
			new File(UserManager.getModuleFolder(), "Pipelines/" + name + "_TrimAndMap.gpiw").delete();
		}
	}

	@Test
	void runWorkflowReportsAnEmptyInputSavesTheProjectOnTheServerAndRefusesASecondUnderItsName() throws Exception {
		assertEquals("[Workflow Options, CUTADAPT, Bowtie2]", tabs.toString());
		assertEquals(List.of(NAME, ERROR + "Pipeline is not valid.\nCUTADAPT:Input Files field is required."), runs.get(0));
		List<String> refused = List.of("License expired", "Sorry. Server license for this account has expired. Please, contact system administrator.");
		List<String> second = new ArrayList<>();
		// The refusal's title and text appear three times in a row.
		for (int i = 0; i < 3; i++)
			second.addAll(refused);
		second.addAll(List.of(NAME, ERROR + "Can not Submit Project"));
		assertEquals(second, runs.get(1));
		assertEquals(List.of(NAME, ERROR + "There is a project with the same name , Please change the name."), runs.get(2));
		// ls lists exactly these three paths, in sorted order, each on its own line.
		assertEquals(".gpro/pipelines/Pipelines/" + NAME + "_TrimAndMap.gpiw\n.gpro/pipelines/Projects/" + NAME + ".config\n" + NAME + "/." + NAME + "_command\n",
				StandIn.run("ls .gpro/pipelines/Projects/" + NAME + ".config .gpro/pipelines/Pipelines/" + NAME + "_* " + NAME + "/." + NAME + "_command"));
	}

	/** The runs of the uploaded scripts find their projects' pipelines, before a restart and after it (synced from the server), until deleted. */
	@Test
	void theHistoryFindsEachRunsPipelineByItsTaskIdAndARestartLoadsTheProjectsBackUntilARunIsDeleted() throws Exception {
		// a second apart: the history tells runs apart by their start second
		StandIn.run("bash " + NAME + "/." + NAME + "_command; sleep 1; bash " + NAME + "/." + NAME2 + "_command");
		SubmissionHistory history = new SubmissionHistory();
		SubmissionHistoryHelper.sync(history);
		// Only task names starting with NAME are kept, which includes NAME2. Sorting puts
		// NAME2_TrimAndMap first because '2' sorts before '_'.
		List<String> taskIds = history.getSubmissionHistoryEntries().stream().filter(e -> e.getTaskName().startsWith(NAME))
				.map(SubmissionHistoryEntry::getTaskID).sorted().toList();
		assertEquals(List.of(NAME2 + "_TrimAndMap", NAME + "_TrimAndMap"), taskIds);
		for (String taskId : taskIds)
			assertNotNull(WorkflowManager.getDefault().getWorkflowCatalog().getExpPipelineByID(taskId), taskId);

		// With the local files gone, the new WorkflowManager has to rebuild the project from the
		// server's copies.
		removeLocalFiles();
		WorkflowManager.setDefault(new WorkflowManager(new SharedWorkflowCatalog(), new SharedJobsCatalog()));
		WorkflowCatalog catalog = WorkflowManager.getDefault().getWorkflowCatalog();
		IExperimentConfiguration project = catalog.getExpConfigByID(NAME);
		assertEquals(NAME + " " + NAME + "_TrimAndMap TrimAndMap", project.getPojectName() + " " + project.getPipelineId() + " " + project.getTemplateWorkflowId());
		assertEquals(NAME, project.getPipeline().getWorkflowName());
		assertEquals("[Workflow_Options, CUTADAPT, Bowtie2]", project.getPipeline().getAllJobs().stream().map(WorkflowJob::getJobID).toList().toString());
		// taskIds.get(1) is NAME_TrimAndMap, and the lookup by task ID must return the very
		// pipeline object of the reloaded project.
		assertSame(project.getPipeline(), catalog.getExpPipelineByID(taskIds.get(1)));

		// the command Delete builds (deleteEntry) for the second run, behind the check: a restart no longer loads its project
		StandIn.runBehindLicenceCheck(() -> history.delete(history.getSubmissionHistoryEntries().stream().filter(e -> e.getTaskName().equals(NAME2)).findFirst().get()));
		WorkflowManager.setDefault(new WorkflowManager(new SharedWorkflowCatalog(), new SharedJobsCatalog()));
		assertNull(WorkflowManager.getDefault().getWorkflowCatalog().getExpConfigByID(NAME2));
	}

	/** Clicks the button and closes each message it opens, keeping their titles and texts. */
	static List<String> click(Display display, Button button) {
		List<String> dialogs = new ArrayList<>();
		// Records each visible shell's title, then its labels, and closes it. Progress monitor
		// dialogs are skipped.
		Runnable answer = new Runnable() {
			public void run() {
				for (Shell open : display.getShells())
					if (open.isVisible() && !(open.getData() instanceof ProgressMonitorDialog)) {
						dialogs.add(open.getText());
						labels(open, dialogs);
						open.close();
					}
				// The runnable queues itself again, so it keeps answering messages for as long as
				// the selection handler runs.
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, answer);
		// notifyListeners calls the Run handler directly and returns once it has finished.
		button.notifyListeners(SWT.Selection, new Event());
		// A negative delay cancels the pending run of answer, so it cannot fire during a later
		// click.
		display.timerExec(-1, answer);
		return dialogs;
	}

	static void labels(Composite parent, List<String> texts) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Label && !((Label) child).getText().isEmpty())
				texts.add(((Label) child).getText());
			if (child instanceof Composite)
				labels((Composite) child, texts);
		}
	}
}
