/*
 * Eclipse view that lists every workflow template of the default WorkflowManager's catalog in a
 * five-column table. It previews the selected row in a WorkflowVis tab and, when Run is pressed,
 * opens a clone of that row's workflow in an editor. refreshWorkflow fills templates and hands the
 * same array to the table as input, and the Run button maps the table's selection index back into
 * that array. The list is loaded once, at the end of createPartControl, after every widget that
 * refreshWorkflow and the listeners touch has been created.
 */
package com.calvetro.pipelinestools.workflow.views;

import com.calvetro.pipelinestools.workflow.Workflow;
import com.calvetro.pipelinestools.workflow.manager.WorkflowCatalog;
import com.calvetro.pipelinestools.workflow.manager.WorkflowManager;
import com.calvetro.utils.WorkspaceUtils;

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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class PipelinesSelectorView extends ViewPart {

	/**
	 * Same value as PipelineSelectorDialog.ID.
	 */
	public static final String ID = "com.calvetro.rnapipelines.views.PipelinesSelectorView";

	private TableViewer tableViewer;
	private Table table;
	WorkflowVis workflowVis;
	/**
	 * Shared by refreshWorkflow and the Run button; it stays null if no catalog was available.
	 */
	Workflow[] templates;
	@Override
	public void createPartControl(Composite parent) {

		// Fixed title that nothing in this view changes later.
		setPartName("All Pipelines");
		parent.setLayout(new GridLayout(1, false));

		Composite upperPart = new Composite(parent, SWT.BORDER);
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);

		upperPart.setLayoutData(layoutData);
		upperPart.setLayout(new GridLayout(2, false));

		Label headingText = new Label(upperPart, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);

		headingText.setLayoutData(layoutData);
		headingText.setText("Select A Pipeline");

		// FULL_SELECTION highlights the whole row, and the scroll flags add both scroll bars.
		int style = SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER;

		tableViewer = new TableViewer(upperPart, style);
		// Spans three rows of the two-column upperPart, leaving the second column free for the Run
		// button.
		layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 3);
		layoutData.heightHint = 250;
		layoutData.widthHint = 400;
		tableViewer.getControl().setLayoutData(layoutData);

		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Name");
		tblclmn.setWidth(150);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Author");
		tblclmn.setWidth(150);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Type");
		tblclmn.setWidth(100);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		// The Ref and Desc columns use SWT.READ_ONLY, where the first three use SWT.NONE.
		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.READ_ONLY);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Ref");
		tblclmn.setWidth(200);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.READ_ONLY);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Desc");
		tblclmn.setWidth(250);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.LEFT);

		tableViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			@Override
			public Object[] getElements(Object inputElement) {
				return (Object[]) inputElement;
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

			// When metadata is present it supplies Name, Author, Ref and Desc. Without metadata,
			// Name falls back to the workflow name and the rest show "--". Type is always "--",
			// and an unknown index gives null.
			@Override
			public String getColumnText(Object element, int columnIndex) {

				String missing = "--";
				Workflow entry = (Workflow) element;
				switch (columnIndex) {
				case 0:
					if (entry.getMetadata() != null)
						return entry.getMetadata().getName();
					return entry.getWorkflowName();
				case 1:// author
					if (entry.getMetadata() != null)
						return entry.getMetadata().getAuthor();
					return missing;
				case 2:// type
					return missing;
				case 3:// ref
					if (entry.getMetadata() != null)
						return entry.getMetadata().getRef();
					return missing;
				case 4:// desc
					if (entry.getMetadata() != null)
						return entry.getMetadata().getDesc();
					return missing;

				}
				return null;
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}
		});

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Workflow entry = (Workflow) selection.getFirstElement();
				// An empty selection leaves the preview on the last workflow shown.
				if (entry != null)
					workflowVis.setWorkflow(entry);
			}
		});

		Button runSelected = new Button(upperPart, SWT.NONE);
		// Centred in its cell with a 100-pixel width hint, and it grabs no extra space.
		layoutData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);

		layoutData.widthHint = 100;
		runSelected.setLayoutData(layoutData);

		runSelected.setText("Run");
		runSelected.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The table index is used directly into templates, which holds because the
				// content provider returns that array unsorted and unfiltered.
				int index = table.getSelectionIndex();
				// getSelectionIndex is -1 when no row is selected, so nothing opens.
				if (index >= 0) {
					// The editor input wraps what createClone() returns, not the entry held in
					// templates.
					WorkflowEditorInput newInput = new WorkflowEditorInput(templates[index].createClone());
					try {
						// The editor is found by this id string; openEditor declares
						// PartInitException.
						WorkspaceUtils.openEditor(newInput, "com.calvetro.rnapipelines.workflow.ext.WorkflowEditor");
					} catch (PartInitException ex) {
						// A failure to open is only printed to the error stream; the user sees no
						// dialog.
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// This part grabs all remaining vertical space, since upperPart is set not to grab it.
		Composite lowerPart = new Composite(parent, SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);

		lowerPart.setLayoutData(layoutData);
		lowerPart.setLayout(new FillLayout());
		TabFolder lowerFolder = new TabFolder(lowerPart, SWT.TOP);
		lowerFolder.setLayout(new FillLayout());

		// A single tab holds the preview; WorkflowVis is created as a child of the folder and then
		// bound to the tab with setControl.
		TabItem item1 = new TabItem(lowerFolder, SWT.BORDER);

		workflowVis = new WorkflowVis(lowerFolder, SWT.NONE);

		item1.setControl(workflowVis);
		item1.setText("Selected Pipeline");
		// Called last because it needs tableViewer for setInput.
		refreshWorkflow();
	}

	@Override
	public void setFocus() {
		// The table takes focus; the list is loaded when the view is created and the current
		// table selection is kept.
		table.setFocus();
	}

	private void refreshWorkflow() {
		WorkflowCatalog catalog = WorkflowManager.getDefault().getWorkflowCatalog();
		// With a null catalog, templates stays null and the table stays empty.
		if (catalog != null) {
			templates = catalog.getWorkflowTemplatesAsArray();
			tableViewer.setInput(templates);
			for (Workflow workflow : templates) {
			}
		}
	}

}
