/*
 * Builds the SWT controls for viewing and editing a job variable whose value is a
 * newline-separated list of file or folder paths. createContolsPart adds, after the base controls,
 * a bold description label, a help/error label, a multi-select list with move, select and delete
 * buttons, a drop target and sample links, each depending on the variable type. List and variable
 * are kept in step both ways: list edits go through updateVar, which writes the joined items back,
 * while a Modify event on the composite reloads the list from the variable. The loopBack flag
 * makes that reload skip once after updateVar's own write. The static createBasicControl builds a
 * lighter bound list with a context menu instead of buttons.
 */
package com.calvetro.pipelinestools.workflow.variables.ext;

import com.calvetro.commons.Activator;
import com.calvetro.commons.model.DropManager;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableType;
import com.calvetro.pipelinestools.workflow.WorkflowConstants;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.pipelinestools.workflow.views.IWorkflowJobComposite;
import com.calvetro.utils.PreferenceManager;


import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Files variable composite with its controls
 */
public class FilesVariableComposite extends VariableComposite {
	private static final String CONS_FIELD_TYPE_PREFIX = "Field Type : ";
	
	/**
	 * Set by updateVar just before it writes the variable. The composite's Modify listener clears
	 * it and skips one reload, so the list is not rebuilt from the value it just produced; a
	 * rebuild through removeAll would also drop the current selection.
	 */
	boolean loopBack = false;

	protected FilesVariableComposite(final Composite parent, IWorkflowJobComposite parentComposite, final JobVariable var, final int istyle) {
		super(parent, parentComposite, var, istyle);
	}

	@Override
	protected void createContolsPart() {
		// The base controls are created first, so they come before these in the layout. Everything
		// below is built only when the description marks the variable as visible in the GUI.
		super.createContolsPart();

		if(var.getDescGUIVisible()){

			final VariableType varType = var.getDescVarType();
			// Checked and FileList variables get neither this description label nor the error
			// label below.
			if(varType != VariableType.Checked && varType != VariableType.FileList){
				final int varDesclabelHSpan = 2;
				varDesclabel = new Label(this, SWT.WRAP | style);
				GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER,
						false, false, varDesclabelHSpan, 1);
				layoutData.minimumWidth = 50;
				layoutData.minimumWidth = 50;
				layoutData.widthHint = 400;
				varDesclabel.setLayoutData(layoutData);

				// With help support, the label ends with the help symbol and shows the generic
				// help tooltip. Otherwise it shows only the friendly name, with the variable's own
				// help message as its tooltip when one exists.
				if(parentJobComposite.supportShowHelp()){
					varDesclabel.setText(var.getDescFriendlyName() + " : " + HL_HELP_SYM);
					varDesclabel.setToolTipText(HL_HELP_TOOLTIP);
				}else{
					varDesclabel.setText(var.getDescFriendlyName());
					if(var.getDescHelpMsg() !=null)
						varDesclabel.setToolTipText(var.getDescHelpMsg());
				}

				// manually set "bold" font for this label
				FontData fontdata = varDesclabel.getFont().getFontData()[0];
				fontdata.setStyle(SWT.BOLD);
				// The new Font is an OS resource owned by this label, so it is disposed together
				// with the label by the listener below.
				final Font font = new Font(getDisplay(), fontdata);
				varDesclabel.setFont(font);
				varDesclabel.addDisposeListener(e -> font.dispose());
			}
			/********************************************************************************************************************/
			/* Errors message label */

			/** Error label */
			if(varType != VariableType.Checked && varType != VariableType.FileList){
				// No text is set on this label here. The list's selection listener writes the
				// variable's error message into it.
				final Label varErrorslabel = new Label(this, SWT.WRAP | style);
				final GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true,
						false, 1, 1);
				layoutData.widthHint = 300;
				layoutData.horizontalIndent = 10;
				varErrorslabel.setLayoutData(layoutData);

				disposableParts.add(varErrorslabel);

				String helpMsg = var.getDescHelpMsg();
				if(helpMsg ==null) helpMsg = "";
				// Builds the prefix from the command parameter and its alternative. For example,
				// "-i", "--input" and help "Input files" give "(-i/--input) Input files". An empty
				// parameter gives only the help text, and an empty alternative gives "(-i) Input
				// files".
				String cmdParamater = var.getDescCommandParamater().trim();
				if(!cmdParamater.isEmpty()){
					cmdParamater = "(" + cmdParamater;
					String alt = var.getDescCommandParamaterAlt().trim();
					if(!alt.isEmpty())
						cmdParamater += "/"+ alt; 
					cmdParamater += ") ";
				}
				this.helpMsg = "" + cmdParamater + helpMsg;
				varHelplabel = varErrorslabel;
			}

			/********************************************************************************************************************/
			/* Values */
			if(varType == VariableType.Files || varType == VariableType.Folders){
				// The list spans two columns and five rows, matching the five buttons built below:
				// move up, select all, select none, delete and move down.
				final List varValueList = new List(this, SWT.MULTI | SWT.BORDER
						| SWT.V_SCROLL | SWT.H_SCROLL);
				{
					final int verticalSpan = 5;
					GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true,
							false, 2, verticalSpan);
					layoutData.horizontalIndent = 25;
					layoutData.minimumWidth = 500;
					layoutData.heightHint = 150;
					varValueList.setLayoutData(layoutData);
				}

				// The tooltip falls back from the short help to the full help, and then to a fixed
				// drag hint when both are null or empty.
				String helpMsg = var.getDescShortHelpMsg();
				if(helpMsg ==null || helpMsg.isEmpty()){
					helpMsg = var.getDescHelpMsg();
					if(helpMsg ==null || helpMsg.isEmpty()){
						helpMsg = "Drag files from the FTP Browser";
					}
				}
				varValueList.setToolTipText(helpMsg);

				// The value is split on newlines and empty pieces are dropped, so "a\n\nb\n" gives
				// the two items a and b. A null value leaves the list empty.
				final String value = var.getValue();
				if(value !=null) {
					varValueList.removeAll();
					for(String file: var.getValue().split("\n"))
						if(!file.isEmpty()) varValueList.add(file);
				}
				// The decoration starts hidden with empty text and sits at the left centre of the
				// list.
				controlDecoration = new ControlDecoration(varValueList, SWT.CENTER | SWT.LEFT);
				controlDecoration.setDescriptionText("");
				controlDecoration.hide();

				// Any Modify on the list writes all items back through updateVar. The delete
				// button sends this event itself after removing rows.
				varValueList.addListener(SWT.Modify, new Listener() {

					@Override
					public void handleEvent(final Event event) {
						updateVar(varValueList);
					}
				});

				// This listener sits on the composite, not the list. It rebuilds the list from the
				// variable unless loopBack shows the event follows updateVar's own write.
				addListener(SWT.Modify, new Listener() {

					@Override
					public void handleEvent(final Event event) {
						if(loopBack) {
							loopBack = false;
							return;
						}
						varValueList.removeAll();
						for(String file: var.getValue().split("\n"))
							if(!file.isEmpty()) varValueList.add(file);
					}
				});

				varValueList.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(final SelectionEvent e) {
						// The label is written only when the variable is invalid. A valid variable
						// leaves whatever text it had before.
						if(!var.isValid()) varErrorslabel.setText(var.getErrorMsg());
					}

					@Override
					public void widgetDefaultSelected(final SelectionEvent e) {
					}
				});

				{
					final Button moveUp = new Button(this, SWT.PUSH);
					GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false,
							true, 1, 1);
					layoutData.widthHint = 40;
					layoutData.heightHint = 26;
					moveUp.setImage(Activator.ARROWUP);
					moveUp.setLayoutData(layoutData);
					moveUp.setToolTipText("Move selected Items Up");
					moveUp.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetSelected(final SelectionEvent arg0) {
							if(varValueList.getItemCount() ==0 ||
									varValueList.getSelectionCount() ==0) return;

							final int[] selIndices = varValueList.getSelectionIndices();
							final int startIndex  = selIndices[0];
							// Nothing moves when the first selected row is already at the top.
							if(startIndex ==0) return;
							final String[] selected = varValueList.getSelection();
							// The selected items are reinserted as one block, starting one row
							// above the first selected index. For example, a selection at 2 and 3
							// is removed and reinserted at 1 and 2, and the selection follows to 1
							// and 2.
							varValueList.remove(selIndices);
							for(int i =0; i< selIndices.length; i++){
								varValueList.add(selected[i], (startIndex-1)+i);
								selIndices[i]--;
							}
							varValueList.setSelection(selIndices);
							// Writes the new order back. This sets loopBack, so the composite's
							// reload is skipped once.
							updateVar(varValueList);
						}

						@Override
						public void widgetDefaultSelected(final SelectionEvent arg0) {
						}
					});
				}
				{
					final Button buttonSelectAll = new Button(this, SWT.PUSH);
					buttonSelectAll.setText("Select all");
					GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false,
							true, 1, 1);
					layoutData.widthHint = 120;
					buttonSelectAll.setLayoutData(layoutData);
					buttonSelectAll.addSelectionListener(new SelectionAdapter() {

						@Override
						public void widgetSelected(final SelectionEvent e) {
							varValueList.selectAll();
						}
					});
				}
				{
					final Button buttonSelectNone = new Button(this, SWT.PUSH);
					buttonSelectNone.setText("Select None");
					GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false,
							true, 1, 1);
					layoutData.widthHint = 120;
					buttonSelectNone.setLayoutData(layoutData);
					buttonSelectNone.addSelectionListener(new SelectionAdapter() {

						@Override
						public void widgetSelected(final SelectionEvent e) {
							varValueList.deselectAll();
						}
					});
				}
				{
					final Button buttonDeleteQuery = new Button(this, SWT.PUSH);
					buttonDeleteQuery.setText("Delete Selected");
					GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false,
							true, 1, 1);
					layoutData.widthHint = 120;
					buttonDeleteQuery.setLayoutData(layoutData);
					buttonDeleteQuery.addSelectionListener(new SelectionAdapter() {

						@Override
						public void widgetSelected(final SelectionEvent e) {
							if(varValueList.getItemCount() ==0 ||
									varValueList.getSelectionCount() ==0) return;
							final int[] selIndices = varValueList.getSelectionIndices();
							varValueList.remove(selIndices);
							// After removal, the row above the first removed one is selected, or
							// row 0 if the removal started at the top. For example, deleting rows
							// 3 and 4 selects row 2.
							if(selIndices[0]>0) varValueList.setSelection(selIndices[0]-1);
							else varValueList.setSelection(0);
							// Fires the list's Modify listener, which saves the shortened list
							// through updateVar.
							varValueList.notifyListeners(SWT.Modify, new Event());
						}
					});
				}
				{
					final Button moveDown = new Button(this, SWT.PUSH);
					GridData layoutData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false,
							true, 1, 1);
					layoutData.widthHint = 40;
					layoutData.heightHint = 26;
					moveDown.setImage(Activator.ARROWDOWN);
					moveDown.setLayoutData(layoutData);
					moveDown.setToolTipText("Move selected Items Down");
					moveDown.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetSelected(final SelectionEvent arg0) {
							if(varValueList.getItemCount() ==0 ||
									varValueList.getSelectionCount() ==0) return;

							final int[] selIndices = varValueList.getSelectionIndices();
							final int startIndex  = selIndices[0];
							// Stops when the block would pass the end. With 5 items, a selection
							// at 3 and 4 gives 3+2=5, which is at least 5, so nothing moves. A
							// selection at 1 and 2 is reinserted at 2 and 3.
							if(startIndex+selIndices.length >= varValueList.getItemCount()) return;
							final String[] selected = varValueList.getSelection();
							varValueList.remove(selIndices);
							for(int i =0; i< selIndices.length; i++){
								varValueList.add(selected[i], (startIndex+1)+i);
								selIndices[i]++;
							}
							varValueList.setSelection(selIndices);
							updateVar(varValueList);
						}

						@Override
						public void widgetDefaultSelected(final SelectionEvent arg0) {
						}
					});
				}
				// Inside this block varType is Files or Folders, which map to 3 and 4. The default
				// case never applies here.
				int dropManagerType = -1;
				switch (varType) {
				case Files:dropManagerType = 3;break;
				case Folders:dropManagerType = 4;break;
				default:break;
				}
				if(dropManagerType != -1){
					// The drop manager works on the list, with host, user and password read from
					// the ssh_host, ssh_user and ssh_password preferences, each defaulting to
					// empty, and the port string "21".
					dropManager = new DropManager(varValueList, dropManagerType
						, PreferenceManager.getInstance().get("ssh_host", ""), "21" 
						, PreferenceManager.getInstance().get("ssh_user", ""), PreferenceManager.getInstance().get("ssh_password", ""));
					if(var.getDescAcceptedFileTypes()!=null){
						//AcceptedFilesFilter
						String filter = "";
						// Joins the accepted types with a leading bar: "txt" and "csv" give
						// "|txt|csv". An empty array leaves the filter empty, and then no filter
						// is set.
						for(String fileFormat: var.getDescAcceptedFileTypes())
							filter += "|" + fileFormat; 
						if(!filter.isEmpty()) dropManager.setFilesFilter(WorkflowConstants.getFileFormatFilter(filter));
					}
				}
			}
			// The link spans three columns. Each sample becomes an anchor whose href is the sample
			// string and whose text is its display name.
			if(varType == VariableType.Files && var.getHasSampleResources()){
				final Link link = new Link (this, SWT.NONE);
				link.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
				String linkText = "Examples of accepted Input format : ";
				// The singular wording is used when there is exactly one sample.
				if(var.getSampleResources().size() == 1) linkText = "Example of accepted Input format : ";
				for(final String sample: var.getSampleResources()){
					final String sampleDisplayName = var.getSampleResourcesName(sample);
					linkText += "<a href=\"" + sample + "\">" + sampleDisplayName + "</a>, ";
				}
				// Cuts the trailing ", " left after the last anchor.
				link.setText (linkText.substring(0, linkText.length()-2));
				link.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(final SelectionEvent e) {
						// The clicked href is cut after its last '/', so "samples/in/a.fa" gives
						// "a.fa". A string with no '/' is used whole, since lastIndexOf returns
						// -1.
						final String filename = e.text.substring(e.text.lastIndexOf('/')+1);
						exportResources(var.getJob().getJobDescID(), filename);
					}
				});
			}
		}
	}


	/**
	 * Joins every item with a trailing newline: items a and b give "a\nb\n", and an empty list
	 * gives "". loopBack is set before setValue, so the reload that may follow on the composite is
	 * skipped.
	 */
	protected void updateVar(final List varValueList) {
		String val = "";
		for(final String file: varValueList.getItems())
			val += file + "\n";
		loopBack = true;
		var.setValue(val);
	}

	/**
	 * Create a list control bound to a Files type variable
	 * @param parent parent composite of the list
	 * @param variable variable whose value is shown and edited in the list
	 * @param observerUpdateEvent event type that reloads the list from the variable
	 * @param orderBtn whether the context menu offers move up/down entries
	 * @param sortBtn whether the context menu offers sort entries
	 * @return the created list
	 */
	public static List  createBasicControl(final Composite parent, JobVariable variable, int observerUpdateEvent, boolean orderBtn, boolean sortBtn){
		final List varValueList = new List(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

		// Reloads the list from the variable, but only when the value is not null. It is run once
		// with a null event to fill the list, then registered for the caller's event type.
		Listener updateEvenet = new Listener() {

			@Override
			public void handleEvent(final Event event) {
				final String value = variable.getValue();
				if(value !=null) {
					varValueList.removeAll();
					for(String file: variable.getValue().split("\n"))
						if(!file.isEmpty()) varValueList.add(file);
				}
			}
		};
		updateEvenet.handleEvent(null);
		varValueList.addListener(observerUpdateEvent, updateEvenet);
		// Writes the items back in the same newline-joined form as updateVar. No loopBack flag
		// guards this path.
		varValueList.addListener(SWT.Modify, new Listener() {

			@Override
			public void handleEvent(final Event event) {
				String val = "";
				for(final String file: varValueList.getItems())
					val += file + "\n";
				variable.setValue(val);
			}
		});
		// The drop setup and file filter follow the same rules as in createContolsPart. The
		// manager is held only in a local variable here.
		int dropManagerType = -1;
		switch (variable.getDescVarType()) {
		case Files:dropManagerType = 3;break;
		case Folders:dropManagerType = 4;break;
		default:break;
		}
		if(dropManagerType != -1){
			DropManager dropManager = new DropManager(varValueList, dropManagerType
				, PreferenceManager.getInstance().get("ssh_host", ""), "21" 
				, PreferenceManager.getInstance().get("ssh_user", ""), PreferenceManager.getInstance().get("ssh_password", ""));
			if(variable.getDescAcceptedFileTypes()!=null){
				//AcceptedFilesFilter
				String filter = "";
				for(String fileFormat: variable.getDescAcceptedFileTypes())
					filter += "|" + fileFormat; 
				if(!filter.isEmpty()) dropManager.setFilesFilter(WorkflowConstants.getFileFormatFilter(filter));
			}
		}
		//menu
		Menu menu = new Menu(varValueList);
		// The menu lists Delete Selected, Delete All, a separator, Select All and Select None. It
		// then adds the optional move group and sort group, each preceded by a separator.
		varValueList.setMenu(menu);
		MenuItem menuItem = new MenuItem(menu, SWT.NONE); 
		//Delete Selected
		menuItem.setText("Delete Selected");
		// Delete All
		menuItem = new MenuItem(menu, SWT.NONE); 
		menuItem.setText("Delete All");
		menuItem = new MenuItem(menu, SWT.SEPARATOR);
		// Select All
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setText("Select All");
		//Select None
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setText("Select None");
		
		if(orderBtn){
			menuItem = new MenuItem(menu, SWT.SEPARATOR);
			menuItem = new MenuItem(menu, SWT.NONE); //Move Up
			menuItem.setText("Move Selected Up");
			menuItem.setImage(Activator.ARROWUP);
			menuItem = new MenuItem(menu, SWT.NONE); //Move Down
			menuItem.setText("Move Selected Down");
			menuItem.setImage(Activator.ARROWDOWN);
		}
		if(sortBtn){
			menuItem = new MenuItem(menu, SWT.SEPARATOR);
			// A cascade item whose submenu holds the two sort entries.
			menuItem = new MenuItem(menu, SWT.CASCADE);
			menuItem.setText("Sort");
			Menu subMenu = new Menu(menu);
			menuItem.setMenu(subMenu);
			menuItem = new MenuItem(subMenu, SWT.PUSH);
			menuItem.setText("Sort by Name");
			menuItem = new MenuItem(subMenu, SWT.PUSH);
			menuItem.setText("Sort by Name/number");
			
		}
		return varValueList;
	}

	/**
	 * Create a list control bound to a Files type variable, with move up/down menu entries and no sort entries
	 * @param parent parent composite of the list
	 * @param variable variable whose value is shown and edited in the list
	 * @param observerUpdateEvent event type that reloads the list from the variable
	 * @return the created list
	 */
	public static List  createBasicControl(final Composite parent, JobVariable variable, int observerUpdateEvent){
		// Defaults to showing the move entries and leaving out the sort entries.
		return createBasicControl(parent, variable, observerUpdateEvent, true, false);
	}
}
