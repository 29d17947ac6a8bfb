/*
 * Modal chooser that lists the workflow templates of the default WorkflowManager's catalog in a
 * five-column table and previews the selected row in a WorkflowVis tab. Selecting a row records it
 * in curSelected, and getSelectedWorkflow returns a clone of that workflow after the dialog
 * closes. The tag and read-type filters are read only once, when refreshWorkflow runs at the end
 * of createPartControl. setFilter, setFilterPE and setFilterSE must therefore be called before the
 * dialog area is created.
 */
package com.calvetro.pipelinestools.workflow.views;

import com.calvetro.pipelinestools.workflow.Workflow;
import com.calvetro.pipelinestools.workflow.manager.WorkflowCatalog;
import com.calvetro.pipelinestools.workflow.manager.WorkflowManager;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class PipelineSelectorDialog extends Dialog {

	/**
	 * Same value as PipelinesSelectorView.ID.
	 */
	public static final String ID = "com.calvetro.rnapipelines.views.PipelinesSelectorView";

	private TableViewer tableViewer;
	private Table table;
	WorkflowVis workflowVis;
	Composite container;

	public PipelineSelectorDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Select Pipeline");
	}

	 @Override
	protected Point getInitialSize() {
		// The dialog always opens at 1024 by 800 pixels, whatever its content needs.
		return new Point(1024, 800);
	}

	 @Override
	protected Control createDialogArea(Composite parent) {
		container = (Composite) super.createDialogArea(parent);
		createPartControl(container);

		return container;
	}

	 @Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Cancel is created before OK, and the true flag makes OK the default button.
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
	}

	public void createPartControl(Composite parent) {

		parent.setLayout(new GridLayout(1, false));

		Composite upperPart = new Composite(parent, SWT.BORDER);
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);

		upperPart.setLayoutData(layoutData);
		upperPart.setLayout(new GridLayout(2, false));

		Label headingText = new Label(upperPart, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);

		headingText.setLayoutData(layoutData);
		headingText.setText("Select A Pipeline");

		int style = SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION
				| SWT.BORDER;

		tableViewer = new TableViewer(upperPart, style);
		// The table fills one column of the two-column upperPart and spans three rows, with a 400
		// by 250 size hint.
		layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 3);
		layoutData.heightHint = 250;
		layoutData.widthHint = 400;
		tableViewer.getControl().setLayoutData(layoutData);

		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer,
				SWT.NONE);
		TableColumn tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Name");
		tblclmn.setWidth(150);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		tableViewerColumn = new TableViewerColumn(tableViewer,
				SWT.NONE);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Author");
		tblclmn.setWidth(150);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		tableViewerColumn = new TableViewerColumn(tableViewer,
				SWT.NONE);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Type");
		tblclmn.setWidth(100);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		// SWT.READ_ONLY here and for the Desc column, unlike SWT.NONE on the first three.
		tableViewerColumn = new TableViewerColumn(tableViewer,
				SWT.READ_ONLY);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Ref");
		tblclmn.setWidth(200);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		tableViewerColumn = new TableViewerColumn(tableViewer,
				SWT.READ_ONLY);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Desc");
		tblclmn.setWidth(250);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.LEFT);

		// The input must be an Object array and is returned as it is; refreshWorkflow passes a
		// Workflow array, so rows keep its order.
		tableViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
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
			// Name falls back to getWorkflowName and the other columns show "--". Type is always
			// "--", and an index outside 0 to 4 gives null.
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
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				Workflow entry = (Workflow) selection.getFirstElement();
				// curSelected is set even for an empty selection, so deselecting makes
				// getSelectedWorkflow return null, while the preview is only replaced for a
				// non-null entry.
				curSelected = entry;
				if (entry != null)
					workflowVis.setWorkflow(entry);
			}
		});

		Composite lowerPart = new Composite(parent, SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);

		lowerPart.setLayoutData(layoutData);
		lowerPart.setLayout(new FillLayout());
		TabFolder lowerFolder = new TabFolder(lowerPart, SWT.TOP);
		lowerFolder.setLayout(new FillLayout());

		TabItem item1 = new TabItem(lowerFolder, SWT.BORDER);

		// The selection listener reads this field when an event arrives, so it only has to exist
		// before a row can be selected.
		workflowVis = new WorkflowVis(lowerFolder, SWT.NONE);

		item1.setControl(workflowVis);
		item1.setText("Selected Pipeline");
		// Runs last because it needs tableViewer for setInput.
		refreshWorkflow();
	}

	Workflow curSelected = null;

	private void refreshWorkflow() {
		WorkflowCatalog catalog = WorkflowManager.getDefault().getWorkflowCatalog();
		// A null catalog leaves the table without input and templates null.
		if (catalog != null) {
			// Without a setFilter call, the read-type tag is ignored even if setFilterPE or
			// setFilterSE was called.
			if (hasFilters) {
				// The last argument is true unless setFilter(tag, true) set negateFilter; for
				// example, setFilter("x", true) passes false here.
				ArrayList<Workflow> list = WorkflowCatalog.filterByHasTag(catalog.getWorkflowTemplates(),
						new String[] { tag }, !negateFilter);
				// An empty readTypeTag means no read-type filter; setFilterPE or setFilterSE sets it to
				// "pair" or "single".
				if(!readTypeTag.isEmpty())
					list=	WorkflowCatalog.filterByHasTag(list,new String[] { readTypeTag }, true);
				// The filtered list becomes templates, which is also the table input.
				templates = list
						.toArray(new Workflow[list.size()]);
			} else {
				templates = catalog.getWorkflowTemplatesAsArray();
			}
			tableViewer.setInput(templates);
		}
	}

	Workflow[] templates;

	/**
	 * Returns createClone() of the last selected row, or null if no row is selected.
	 */
	public Workflow getSelectedWorkflow() {
		if (curSelected != null) {
			return curSelected.createClone();
		}
		return null;
	}

	/**
	 * Filter state read by refreshWorkflow; setFilter turns hasFilters on and nothing turns it
	 * off.
	 */
	boolean hasFilters = false;
	boolean negateFilter = false;
	String tag = "";
	String readTypeTag ="";
	/**
	 * Leaves negateFilter at its current value, so an earlier setFilter(tag, true) still applies.
	 */
	public void setFilter(String tag) {
		hasFilters = true;
		this.tag = tag;
	}

	public void setFilter(String tag, boolean not) {
		hasFilters = true;
		this.negateFilter = not;
		this.tag = tag;
	}
	/**
	 * setFilterPE and setFilterSE overwrite the same field, so the later call wins.
	 */
	public void setFilterPE() {
		readTypeTag = "pair";
	}
	public void setFilterSE() {
		readTypeTag = "single";
	}
}
