package com.calvetro.pipelinestools.workflow.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvetro.pipelinestools.workflow.Workflow;
import com.calvetro.shared.SharedWorkflowCatalog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabItem;
import org.junit.jupiter.api.Test;

class WorkflowEditorTest {

	@Test
	void showsOneTabPerJobAndRunWorkflowReportsAnEmptyRequiredInput() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		Workflow workflow = new SharedWorkflowCatalog().getWorkflowTemplatesAsArray()[0].createClone();
		workflow.getStartJob().setValue("INPUT_OUTPUT_FOLDER", "/home/demo/WorkflowEditorTest");
		WorkflowEditor editor = new WorkflowEditor();
		editor.workflowInput = new WorkflowEditorInput(workflow);
		editor.createPartControl(shell);

		WorkflowTabsComposite tabs = (WorkflowTabsComposite) shell.getChildren()[0];
		assertEquals("[Workflow Options, CUTADAPT, Bowtie2]", Arrays.stream(tabs.upperFolder.getItems()).map(TabItem::getText).toList().toString());

		List<String> dialog = new ArrayList<>();
		display.timerExec(500, () -> {
			for (Shell open : display.getShells())
				if (open != shell && open.isVisible()) {
					dialog.add(open.getText());
					labels(open, dialog);
					open.close();
				}
		});
		((Button) shell.getChildren()[1]).notifyListeners(SWT.Selection, new Event());
		shell.dispose();

		assertEquals(List.of("TrimAndMap", "Error running Workflow.\nCUTADAPT:Input Files field is required."), dialog);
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
