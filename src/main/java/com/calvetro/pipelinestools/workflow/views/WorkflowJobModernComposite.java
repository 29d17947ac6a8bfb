/*
 * Builds an SWT panel that edits one workflow job. A vertical sash holds a scrolled list of the
 * job's input and option variables, shown as VariableComposite rows. A second pane appears under
 * the list only while the per-variable help view or the search result view is open. The help and
 * search views share the same pane fields, and boolean flags record which one is showing; opening
 * either view closes the other. The panel observes its WorkflowJob and lays itself out again, or
 * rebuilds the input rows, when the job reports an event. bindWorkflowJob must run before Init,
 * because Init reads the job's descriptor.
 */
package com.calvetro.pipelinestools.workflow.views;

import com.calvetro.commons.Activator;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowConstants;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.pipelinestools.workflow.variables.ListJobVariable;
import com.calvetro.pipelinestools.workflow.variables.ext.VariableComposite;
import com.calvetro.pipelinestools.workflow.variables.ext.VariableControl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.nebula.widgets.pgroup.RectangleGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.SimpleGroupStrategy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * Acts as the Observer of its WorkflowJob and as the host that variable controls register with
 * through addVarComposite and removeVarComposite.
 */
public class WorkflowJobModernComposite extends Composite implements IWorkflowJobComposite {

	/**
	 * Set by bindWorkflowJob. Init, the group builders and the search handler all read it.
	 */
	WorkflowJob workflowJob;
	ScrolledComposite jobScrolledComposite;
	Composite jobMainComposite;
	/**
	 * Its first child is jobScrolledComposite. A second child exists only while the help or search
	 * pane is open, and the sash weights are switched to match.
	 */
	private SashForm topForm;
	/**
	 * The row of search widgets. Its widget data holds the search toggle button so that
	 * closeSearch can release it.
	 */
	Composite searchInerControls;

	public WorkflowJobModernComposite(WorkflowJob job, Composite parent, int style) {
		super(parent, style);
		// Must come first: Init reads workflowJob, and this call also registers the panel as an
		// observer of the job.
		bindWorkflowJob(job);

		// Every child composite and group created later uses this style; the style given to the
		// constructor goes only to the superclass.
		this.style = SWT.NONE;

		setLayout(new FillLayout());
		setLayout(new GridLayout(1, false));

		// The sash fills the free space. The search bar is created after it, so it sits in the
		// grid row below.
		topForm = new SashForm(this, SWT.VERTICAL | SWT.BORDER | SWT.SMOOTH);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		topForm.setLayoutData(layoutData);

		// Placeholder text. Find treats it the same as an empty query.
		String defaultPhrase = "Enter Search Text/Parameter Here";
		
		Composite searchComposite = new Composite(this, SWT.NONE);
		searchComposite.setSize(-1, 100);
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		searchComposite.setLayoutData(layoutData);
		searchComposite.setLayout(new GridLayout(2, false));

		searchInerControls = new Composite(searchComposite, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		searchInerControls.setLayout(new GridLayout(5, false));
		searchInerControls.setLayoutData(layoutData);
		// Stays hidden until the search toggle button is pressed.
		searchInerControls.setVisible(false);

		Text searchText = new Text(searchInerControls, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		searchText.setLayoutData(layoutData);
		// A Boolean is stored here because focusGained casts the widget data back to boolean; any
		// other type would throw ClassCastException.
		searchText.setData(false);
		searchText.setForeground(getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
		searchText.setText(defaultPhrase);
		// Shows the placeholder in a grey colour: it returns on focus loss when the field is blank
		// and is cleared on focus gain.
		searchText.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				// The text is trimmed, so input made only of spaces also brings the placeholder
				// back.
				if (searchText.getText().trim().isEmpty()) {
					searchText.setText(defaultPhrase);
					searchText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
				}
			}

			public void focusGained(FocusEvent e) {
				boolean styled = (boolean) searchText.getData();
				// A null foreground returns the text to the default colour.
				searchText.setForeground(null);
				if (searchText.getText().trim().equals(defaultPhrase)) {
					searchText.setText("");
				}
			}
		});

		Button searchCMDParm = new Button(searchInerControls, SWT.CHECK);
		searchCMDParm.setText("Parameters");
		searchCMDParm.setToolTipText("Search Command Parameter Switch Only");

		Button searchHelpText = new Button(searchInerControls, SWT.CHECK);
		searchHelpText.setText("Help Text");
		searchHelpText.setToolTipText("Search keywords in Help/Manual Text");

		Button searchOK = new Button(searchInerControls, SWT.PUSH);

		layoutData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		layoutData.widthHint = 100;
		searchOK.setLayoutData(layoutData);
		searchOK.setText("Find");
		searchOK.setToolTipText("Start Search and Show result");

		searchOK.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Must run before results are bound. It opens the result pane, or clears old
				// results if the pane is already open, so that helpFormCompositeBody exists and is
				// empty.
				showSearch();
				String keyWords = searchText.getText();
				// An empty query or the placeholder binds null, which shows the "No Result Found"
				// label.
				if (keyWords.isEmpty() || keyWords.equals(defaultPhrase)) {
					bindSearchResult(null);
					return;
				}
				ArrayList<JobVariable> result = new ArrayList<JobVariable>();
				Collection<JobVariable> allSelectedVars = job.getAllVariables();
				// Matching uses String.contains, which is case-sensitive. With Parameters checked,
				// a variable matches on its command parameter or its alternate; otherwise it
				// matches on its friendly name. For example, "put" matches the name "Output" but
				// "output" does not.
				for (JobVariable var : allSelectedVars) {
					if (searchCMDParm.getSelection()) {
						if (var.getDescCommandParamater().contains(keyWords)
								|| var.getDescCommandParamaterAlt().contains(keyWords)) {
							result.add(var);
						}
					} else {
						if (var.getDescFriendlyName().contains(keyWords)) {
							result.add(var);
						}
					}
				}
				bindSearchResult(result);
			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		// Pressing Enter fires a default selection, which is forwarded to Find. A click on the
		// cancel icon reports detail ICON_CANCEL and is ignored.
		searchText.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {

			}

			public void widgetDefaultSelected(SelectionEvent e) {
				if (e.detail != SWT.ICON_CANCEL) {
					searchOK.notifyListeners(SWT.Selection, new Event());
				}
			}
		});

		// An invisible 50-pixel label that takes the fifth grid column as a spacer.
		Label empty_ = new Label(searchInerControls, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.FILL, false, false);
		layoutData.widthHint = 50;
		empty_.setLayoutData(layoutData);
		empty_.setVisible(false);

		Button searchBtn = new Button(searchComposite, SWT.TOGGLE);
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		searchBtn.setLayoutData(layoutData);

		// Saved here so that closeSearch can reset the button's pressed state.
		searchInerControls.setData(searchBtn);
		searchBtn.setImage(Activator.SEARCH);
		searchBtn.setToolTipText("Show/Hide Quick Search Bar to find Parameters or Options");
		searchBtn.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Releasing the button closes the result pane before the bar is hidden. Pressing
				// it resets the field to the grey placeholder.
				if (!searchBtn.getSelection()) {
					closeSearch();
				}
				searchInerControls.setVisible(searchBtn.getSelection());
				if (searchBtn.getSelection()) {
					searchText.setText(defaultPhrase);
					searchText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		topForm.setBackground(getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));

		// Fills the sash pane. refreshLayout sets its minimum size, so scrollbars appear once the
		// content outgrows the viewport.
		jobScrolledComposite = new ScrolledComposite(topForm, SWT.V_SCROLL | SWT.H_SCROLL);
		jobScrolledComposite.setExpandHorizontal(true);
		jobScrolledComposite.setExpandVertical(true);

		jobMainComposite = new Composite(jobScrolledComposite, SWT.NONE);
		// Two columns: the wide content on the left and a cell of about hIndent width on the
		// right. Every full-width item is followed by a help button or a blank label, which keeps
		// the rows paired.
		jobMainComposite.setLayout(new GridLayout(2, false));

		Init();

		jobScrolledComposite.setContent(jobMainComposite);
		
		// Captured because inside the anonymous listener `this` would mean the listener itself.
		Observer thisC = this;
		// Observer removal is tied to the parent's disposal, not to this composite's.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				workflowJob.deleteObserver(thisC);
			}
		});

		// Sets the first scrollable size once all rows exist.
		refreshLayout();
	}

	Label jobDesclabel = null;

	/**
	 * Fills jobMainComposite. Grid cells are assigned in creation order, so each left-column item
	 * must be followed by exactly one right-column control.
	 */
	void Init() {

		// The bound job becomes this composite's widget data.
		setData(workflowJob);
		// Job description label
		String jobDesc = workflowJob.getJobDesc().getDesc();
		if (jobDesc != null && !jobDesc.isEmpty()) {
			jobDesclabel = new Label(jobMainComposite, SWT.WRAP);

			// boldFont is created only here, on the first job with a description. If it is never
			// created, helpRow and the search group pass null to setFont and keep the default
			// font.
			if (boldFont == null) {
				FontData fontdata = jobDesclabel.getFont().getFontData()[0];
				fontdata.setStyle(SWT.BOLD);
				boldFont = new Font(this.getDisplay(), fontdata);
			}

			GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			gridData.horizontalAlignment = SWT.FILL;
			gridData.minimumWidth = MIN_WIDTH ;
			gridData.horizontalIndent = hIndent;
			jobDesclabel.setLayoutData(gridData);

			jobDesclabel.setText(workflowJob.getJobDesc().getDesc());
			// A separate 12-point font for the description, disposed together with the label.
			FontData fontdata = jobDesclabel.getFont().getFontData()[0];
			fontdata.setHeight(12);
			Font font = new Font(this.getDisplay(), fontdata);

			jobDesclabel.setFont(font);
			jobDesclabel.addDisposeListener(e -> font.dispose());

			// Sits in the right-hand column. It toggles the help message on every registered
			// variable control.
			Button helpToggleButton = new Button(jobMainComposite, SWT.FLAT | SWT.BORDER | SWT.TOGGLE);
			gridData = new GridData(SWT.CENTER, SWT.BEGINNING, false, false, 1, 1);
			gridData.widthHint = hIndent + 2;
			helpToggleButton.setLayoutData(gridData);
			helpToggleButton.setImage(Activator.HELP);
			helpToggleButton.setToolTipText("Toggle Help/Manual");
			// The hand cursor is disposed together with the button.
			Cursor handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
			helpToggleButton.setCursor(handCursor);
			helpToggleButton.addDisposeListener(e -> handCursor.dispose());

			helpToggleButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					toggleVarHelpMsg();
				}

				public void widgetDefaultSelected(SelectionEvent e) {

				}
			});
		}

		// Shared by every collapsible group. Expanding or collapsing changes the content height,
		// so the scrollable minimum size has to be computed again.
		exListener = new ExpandListener() {
			public void itemExpanded(ExpandEvent e) {
				refreshLayout();
			}

			public void itemCollapsed(ExpandEvent e) {
				refreshLayout();
			}
		};
		
		// Input Group
		inputGroup = new PGroup(jobMainComposite, SWT.SMOOTH);
		inputGroup.setText("Input");
		inputGroup.setLayout(new GridLayout(1, false));

		// Builds the rows and sets the group's expanded state before its layout data is assigned.
		createInputGroup(inputGroup);

		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
		gridData.horizontalAlignment = SWT.FILL;
		gridData.minimumWidth = MIN_WIDTH ;
		gridData.horizontalIndent = hIndent;
		inputGroup.setLayoutData(gridData);

		inputGroup.setStrategy(new RectangleGroupStrategy());

		// A blank label fills the right-hand cell of the Input row.
		Label blankLabel = new Label(jobMainComposite, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1);
		gridData.widthHint = hIndent;
		blankLabel.setLayoutData(gridData);

		// Options Group
		if (workflowJob.getJobDesc().hasOptions()) {
			// Created only when the descriptor has options; otherwise optionsGroup stays null, and
			// later code checks for that.
			optionsGroup = new PGroup(jobMainComposite, SWT.SMOOTH);
			optionsGroup.setText("Options");
			optionsGroup.setLayout(new GridLayout(1, false));

			createOptionsGroup(optionsGroup);

			gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			gridData.horizontalAlignment = SWT.FILL;
			gridData.minimumWidth = MIN_WIDTH;
			gridData.horizontalIndent = hIndent;
			optionsGroup.setLayoutData(gridData);

			optionsGroup.setStrategy(new RectangleGroupStrategy());

			Label blankLabel1 = new Label(jobMainComposite, SWT.NONE);
			gridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1);
			gridData.widthHint = hIndent;
			blankLabel1.setLayoutData(gridData);
		}

		// Registered once both groups exist. The options group may be absent.
		inputGroup.addExpandListener(exListener);
		if (optionsGroup != null)
			optionsGroup.addExpandListener(exListener);
		
		String ref = workflowJob.getJobDesc().getRef();
		// The reference text is set on an SWT Link, so any anchor markup in it shows as clickable
		// text.
		if (ref != null && !ref.isEmpty()) {
			Group helpGroup = new Group(jobMainComposite, SWT.SMOOTH);
			helpGroup.setText("Reference : ");
			helpGroup.setLayout(new GridLayout(1, false));

			gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			gridData.horizontalAlignment = SWT.FILL;
			gridData.minimumWidth = MIN_WIDTH;
			gridData.horizontalIndent = hIndent;
			helpGroup.setLayoutData(gridData);

			Link jobLinkReflabel = new Link(helpGroup, SWT.WRAP);
			gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			gridData.horizontalIndent = 20;

			jobLinkReflabel.setText(ref);

			jobLinkReflabel.setLayoutData(gridData);

			FontData fontdata = jobLinkReflabel.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			// One bold font serves both the link and the group title.
			Font font = new Font(this.getDisplay(), fontdata);
			jobLinkReflabel.setFont(font);

			helpGroup.setFont(font);

			Label blankLabel1 = new Label(jobMainComposite, SWT.NONE);
			gridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1);
			gridData.widthHint = hIndent;
			blankLabel1.setLayoutData(gridData);

		}
	}

	/**
	 * Rebuilds the Input body from scratch. Init calls it, and so does update on a visibility
	 * event. A first pass adds ungrouped input variables; a second pass adds one titled Group per
	 * input-typed group.
	 */
	private void createInputGroup(PGroup inputGroup) {
		// Stays false when no variable row is created, and the group is then collapsed.
		boolean inputGroupVisable = false;
		// Disposing the old body removes the variable rows built last time before new ones are
		// made.
		if (inputCompositeBody != null) {
			inputCompositeBody.dispose();
		}

		inputCompositeBody = new Composite(inputGroup, style | SWT.BORDER);
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
		inputCompositeBody.setLayoutData(layoutData);
		inputCompositeBody.setLayout(new GridLayout(1, false));
		Collection<JobVariable> vars = workflowJob.getAllVariables();

		// Counts up per row so that each row gets its own colour index. It restarts at 1 inside
		// each named group.
		int colorIndex = 0;
		for (JobVariable var : vars) {
			// Skipped here: variables of another role, those with enable actions, those in a group
			// (the second pass handles them) and hidden ones.
			if (var.getDescVarRole() != VariableDesc.VariableRole.Input) {
				continue;
			}
			if (var.descHasEnableActions()) {
				continue;
			}
			if (var.descHasGroup()) {
				continue;
			}
			if (!var.isVisable()) {
				continue;
			}
			VariableComposite varComposite = null;
			varComposite = VariableComposite.createJobVariableComposite(inputCompositeBody, this, var, style);
			layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			varComposite.setLayoutData(layoutData);
			inputGroupVisable = true;
			varComposite.setColor(colorIndex);
			colorIndex++;
		}
		// Only groups whose type is Input are drawn here, and shouldRenderGroup leaves out groups
		// with no row to show.
		for (String group : workflowJob.getJobDesc().getVarGroups()) {
			if (workflowJob.getJobDesc().groupType(group) != VariableDesc.VariableRole.Input) {
				continue;
			}
			if (shouldRenderGroup(workflowJob, group)) {
				Group varGroup = new Group(inputCompositeBody, style);
				FontData fontdata = varGroup.getFont().getFontData()[0];
				fontdata.setStyle(SWT.BOLD);
				Font font = new Font(this.getDisplay(), fontdata);
				varGroup.setFont(font);
				varGroup.addDisposeListener(e -> font.dispose());
				varGroup.setText(group);
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				varGroup.setLayoutData(layoutData);
				varGroup.setLayout(new GridLayout(1, false));
				colorIndex = 1;
				for (VariableDesc var : workflowJob.getJobDesc().getGroupVars(group)) {
					JobVariable jobVar = workflowJob.getVariable(var.getKey());
					if (var.hasEnableActions()) {
						continue;
					}
					// Uses the same filters as shouldRenderGroup, so a group that is drawn has at
					// least one row.
					if (!jobVar.isVisable()) {
						continue;
					}
					VariableComposite varComposite = null;
					varComposite = VariableComposite.createJobVariableComposite(varGroup, this,
							workflowJob.getVariable(var.getKey()), style);

					layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
					varComposite.setLayoutData(layoutData);
					varComposite.bindNewValue(false);
					inputGroupVisable = true;

					varComposite.setColor(colorIndex);
					colorIndex++;
				}
			}
		}
		inputGroup.layout(true);
		// Expanded only if a row was added, either ungrouped or grouped.
		inputGroup.setExpanded(inputGroupVisable);
	}

	/**
	 * Builds the Options body once, from Init. Unlike the input builder, it does not filter
	 * ungrouped option variables by visibility. Each named option group becomes a collapsible
	 * PGroup that starts collapsed and uses the shared expand listener.
	 */
	private void createOptionsGroup(PGroup optionsGroup) {

		if (optionsCompositeBody != null) {
			optionsCompositeBody.dispose();
			redraw();
		}

		optionsCompositeBody = new Composite(optionsGroup, style | SWT.BORDER);
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
		optionsCompositeBody.setLayoutData(layoutData);
		optionsCompositeBody.setLayout(new GridLayout(1, false));
		Collection<JobVariable> vars = workflowJob.getAllVariables();

		int colorIndex = 0;
		for (JobVariable var : vars) {
			if (var.getDescVarRole() != VariableDesc.VariableRole.Option) {
				continue;
			}
			if (var.descHasEnableActions()) {
				continue;
			}
			if (var.descHasGroup()) {
				continue;
			}
			VariableComposite varComposite = null;
			varComposite = VariableComposite.createJobVariableComposite(optionsCompositeBody, this, var, style);
			layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			varComposite.setLayoutData(layoutData);
			varComposite.setColor(colorIndex);
			colorIndex++;
		}
		for (String group : workflowJob.getJobDesc().getVarGroups()) {
			if (workflowJob.getJobDesc().groupType(group) != VariableDesc.VariableRole.Option) {
				continue;
			}
			if (shouldRenderGroup(workflowJob, group)) {
				PGroup varGroup = new PGroup(optionsCompositeBody, style);
				// Expanding a nested group also triggers refreshLayout.
				varGroup.addExpandListener(exListener);
				varGroup.setStrategy(new SimpleGroupStrategy());
				varGroup.setExpanded(false);

				FontData fontdata = varGroup.getFont().getFontData()[0];
				fontdata.setStyle(SWT.BOLD);
				Font font = new Font(this.getDisplay(), fontdata);
				varGroup.setFont(font);
				varGroup.setText(group);
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				varGroup.setLayoutData(layoutData);
				varGroup.setLayout(new GridLayout(1, false));

				colorIndex = 1;
				for (VariableDesc var : workflowJob.getJobDesc().getGroupVars(group)) {
					if (var.hasEnableActions()) {
						continue;
					}

					VariableComposite varComposite = null;
					varComposite = VariableComposite.createJobVariableComposite(varGroup, this, workflowJob.getVariable(var.getKey()),
							style);
					layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
					varComposite.setLayoutData(layoutData);
					varComposite.setColor(colorIndex);
					colorIndex++;
				}
			}
		}
	}

	/**
	 * Counts the group's variables that have no enable actions and are visible, and returns true
	 * when at least one exists. For example, a group with one variable that has enable actions and
	 * one hidden variable counts 0 and is not drawn.
	 */
	private static boolean shouldRenderGroup(WorkflowJob job, String group) {

		int varCount = 0;

		for (VariableDesc var : job.getJobDesc().getGroupVars(group)) {
			JobVariable jobVar = job.getVariable(var.getKey());
			if (var.hasEnableActions()) {
				continue;
			}
			if (!jobVar.isVisable()) {
				continue;
			}
			varCount++;
		}

		if (varCount == 0)
			return false;

		return true;
	}

	/**
	 * Created in Init and added to the top-level and nested collapsible groups.
	 */
	ExpandListener exListener;
	PGroup inputGroup;
	PGroup optionsGroup;
	Composite inputCompositeBody;
	/**
	 * Set to SWT.NONE in the constructor. The bodies combine it with SWT.BORDER.
	 */
	int style;
	Composite optionsCompositeBody;

	// Re-layout the main composite and update the scrolled area's minimum size
	private void refreshLayout() {

		jobMainComposite.layout(true);
		// The minimum width is the sash width minus 200, and the minimum height is the content
		// height plus 100. For example, a 1000-pixel sash with 640 pixels of content gives a
		// minimum of 800 by 740.
		int width = topForm.getSize().x;
		Point newSize = jobMainComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		jobScrolledComposite.setMinSize(width - 200, newSize.y + 100);
	}

	/**
	 * Used when the second pane opens (3:1 at first). Each close stores the current weights here,
	 * so the next open keeps a split the user dragged.
	 */
	int[] weightsMainToHelp = { 3, 1 };
	/**
	 * Only one of helpIsVisable and searchIsVisable is true at a time. The four fields after them
	 * describe whichever pane is open.
	 */
	boolean helpIsVisable = false;
	boolean searchIsVisable = false;
	Composite helpFromComposite;
	Composite helpFormCompositeBody = null;
	ScrolledComposite scrolledComposite_HelpForm = null;

	/**
	 * Closes help first. If no search pane exists, it builds one: a tab folder holding a scrolled
	 * results group. If the pane is already open, it only disposes the old results.
	 */
	void showSearch() {
		if (helpIsVisable) {
			closeHelp();
		}
		if (!searchIsVisable) {
			helpFromComposite = new Composite(topForm, SWT.BORDER);		    
			helpFromComposite.setLayout(new GridLayout(1, false));

			CTabFolder tabFolder = new CTabFolder(helpFromComposite, SWT.BORDER);

			tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			tabFolder.setTabHeight(30);
			CTabItem tbtmNewItem = new CTabItem(tabFolder, SWT.NONE);

			tbtmNewItem.setShowClose(true);
			tbtmNewItem.setText("Search");
			tbtmNewItem.setImage(Activator.SEARCH);

			tabFolder.setSelection(tbtmNewItem);
			scrolledComposite_HelpForm = new ScrolledComposite(tabFolder, SWT.V_SCROLL | SWT.H_SCROLL);
			tbtmNewItem.setControl(scrolledComposite_HelpForm);

			scrolledComposite_HelpForm.setExpandHorizontal(true);
			scrolledComposite_HelpForm.setExpandVertical(true);

			// The results container is a titled Group. bindSearchResult adds its rows here.
			helpFormCompositeBody = new Group(scrolledComposite_HelpForm,  SWT.BORDER);
			((Group)helpFormCompositeBody).setText("Search Result :");
			((Group)helpFormCompositeBody).setFont(boldFont);
			
			helpFormCompositeBody.setLayout(new GridLayout(1, false));
			
			// A small host for result rows. It ignores registration and help requests, so result
			// rows never join cVars and never open the help pane. On each job event it only
			// measures the results pane again.
			IWorkflowJobComposite miniCompo = new IWorkflowJobComposite() {
				WorkflowJob job;
				@Override
				public void removeVarComposite(VariableControl variableComposite) {
				}
				@Override
				public void requestShowHelp(JobVariable jobVar) {
				}
				@Override
				public void addVarComposite(VariableControl variableComposite) {
				}

				
				@Override
				public void update(Observable o, Object arg) {
					helpFormCompositeBody.layout(true);
					Point newSize = helpFormCompositeBody.computeSize(helpFormCompositeBody.getSize().x, SWT.DEFAULT, true);
					scrolledComposite_HelpForm.setMinHeight(newSize.y);
				}
				
				@Override
				public void bindWorkflowJob(WorkflowJob job) {
					this.job = job;
					job.addObserver(this);
				}
				@Override
				public boolean supportShowHelp() {
					return false;
				}
				@Override
				public int varsCommandParamaterMaxStrLen() {
					return 0;
				}
				@Override
				public WorkflowJob getWorkflowJob() {
					return job;
				}
			};
			// Makes this host an observer of the same job. The dispose listener below removes it
			// when the results group is destroyed.
			miniCompo.bindWorkflowJob(workflowJob);
			// bindSearchResult reads this host back from the widget data.
			helpFormCompositeBody.setData(miniCompo);
			helpFormCompositeBody.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					workflowJob.deleteObserver(miniCompo);				}
			});
			
			scrolledComposite_HelpForm.setContent(helpFormCompositeBody);
			

			tabFolder.addCTabFolder2Listener(new CTabFolder2Listener() {
				public void showList(CTabFolderEvent event) {
				}

				public void restore(CTabFolderEvent event) {
				}

				public void minimize(CTabFolderEvent event) {
				}

				public void maximize(CTabFolderEvent event) {
				}

				public void close(CTabFolderEvent event) {
					// Closing the tab also hides the search bar and releases the toggle button.
					closeSearch();

				}
			});
			searchIsVisable = true;
			// Two weights now match the sash's two children.
			topForm.setWeights(weightsMainToHelp);
		} else {
			if (helpFormCompositeBody != null) {
				for (Control c : helpFormCompositeBody.getChildren()) {
					c.dispose();
				}
			}
		}
	}

	/**
	 * Does nothing unless search is open. It saves the split, disposes the pane, clears the shared
	 * pane fields, hides the search bar and releases the toggle.
	 */
	void closeSearch() {
		if (!searchIsVisable || helpFromComposite == null) {
			return;
		}
		weightsMainToHelp = topForm.getWeights();
		helpFromComposite.dispose();
		helpFormCompositeBody = null;
		helpFromComposite = null;
		scrolledComposite_HelpForm = null;
		// One weight, because only the variable list is left in the sash.
		topForm.setWeights(new int[] { 1 });
		searchIsVisable = false;
		
		searchInerControls.setVisible(searchIsVisable);
		((Button)searchInerControls.getData()).setSelection(searchIsVisable);
	}

	/**
	 * Needs the result pane open, because rows go into helpFormCompositeBody. Null or an empty
	 * list adds the "No Result Found" label. Otherwise each match without enable actions gets a
	 * row with its help message toggled on. If every match has enable actions, no row is added.
	 */
	void bindSearchResult(ArrayList<JobVariable> vars) {
		if (vars == null || vars.isEmpty()) {
			Label resultLabel = new Label(helpFormCompositeBody, SWT.NONE);
			resultLabel.setText("No Result Found !");
		} else {
			int colorIndex = 0;
			for (JobVariable var : vars) {
				if (var.descHasEnableActions()) {
					continue;
				}
				VariableComposite varComposite = null;
				varComposite = VariableComposite.createJobVariableComposite(helpFormCompositeBody,
						(IWorkflowJobComposite) helpFormCompositeBody.getData(), var, style);
				GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				varComposite.setLayoutData(layoutData);
				varComposite.setColor(colorIndex);
				varComposite.toggleHelpMsg();
				colorIndex++;
			}
		}
		helpFormCompositeBody.layout(true);
		// Measured at the body's current width so that wrapped text gives the right height. Only
		// the minimum height is set, since the width follows expandHorizontal.
		Point newSize = helpFormCompositeBody.computeSize(helpFormCompositeBody.getSize().x, SWT.DEFAULT, true);
		scrolledComposite_HelpForm.setMinHeight(newSize.y);
	}

	/**
	 * Mirrors showSearch: it closes search, then builds the Help tab, or clears the old rows when
	 * help is already open.
	 */
	void showHelp() {
		if (searchIsVisable) {
			closeSearch();
		}
		if (!helpIsVisable) {
			helpFromComposite = new Composite(topForm, SWT.BORDER);
			helpFromComposite.setLayout(new GridLayout(1, false));

			CTabFolder tabFolder = new CTabFolder(helpFromComposite, SWT.BORDER);

			tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			tabFolder.setTabHeight(30);
			CTabItem tbtmNewItem = new CTabItem(tabFolder, SWT.NONE);

			tbtmNewItem.setShowClose(true);
			tbtmNewItem.setText("Help");
			tbtmNewItem.setImage(Activator.HELP);

			tabFolder.setSelection(tbtmNewItem);
			scrolledComposite_HelpForm = new ScrolledComposite(tabFolder, SWT.V_SCROLL | SWT.H_SCROLL);
			tbtmNewItem.setControl(scrolledComposite_HelpForm);

			scrolledComposite_HelpForm.setExpandHorizontal(true);
			scrolledComposite_HelpForm.setExpandVertical(true);
			helpFormCompositeBody = new Composite(scrolledComposite_HelpForm, SWT.BORDER);
			// Three columns because helpRow adds a name, a separator and a value label for each
			// row.
			helpFormCompositeBody.setLayout(new GridLayout(3, false));
			scrolledComposite_HelpForm.setContent(helpFormCompositeBody);
			tabFolder.addCTabFolder2Listener(new CTabFolder2Listener() {
				public void showList(CTabFolderEvent event) {
				}

				public void restore(CTabFolderEvent event) {
				}

				public void minimize(CTabFolderEvent event) {
				}

				public void maximize(CTabFolderEvent event) {
				}

				public void close(CTabFolderEvent event) {
					closeHelp();
				}
			});
			helpIsVisable = true;
			topForm.setWeights(weightsMainToHelp);
		} else {
			// Removes the previous variable's rows so that buildHelpForm starts from an empty
			// grid.
			if (helpFormCompositeBody != null) {
				for (Control c : helpFormCompositeBody.getChildren()) {
					c.dispose();
				}
			}
		}
	}

	/**
	 * Guards only on the pane existing. It saves the split, disposes the pane and clears the
	 * shared fields.
	 */
	void closeHelp() {
		if (helpFromComposite == null) {
			return;
		}
		weightsMainToHelp = topForm.getWeights();
		helpFromComposite.dispose();
		helpFormCompositeBody = null;
		helpFromComposite = null;
		scrolledComposite_HelpForm = null;
		topForm.setWeights(new int[] { 1 });
		helpIsVisable = false;
	}

	@Override
	public void update(Observable o, Object arg) {
		// Layout is deferred while the event is handled and released at the end, so the changes
		// settle once.
		setLayoutDeferred(true);
		// The argument is expected to be an Integer event code; any other object throws
		// ClassCastException.
		int eventType = (int) arg;
		if (eventType == WorkflowConstants.EVENT_LAYOUT_CHANGED) {
			refreshLayout();
		}
		if (eventType == WorkflowConstants.EVENT_VISABLITY_CHANGED) {
			// A visibility change rebuilds only the Input rows. The Options rows stay as they were
			// built.
			createInputGroup(inputGroup);
			refreshLayout();
		}
		setLayoutDeferred(false);
	}

	String helpCurrentVarKey = "";

	/**
	 * Clicking help on the variable already shown closes the pane. Any other variable opens the
	 * pane, or clears it, and fills it. For example, A opens A, then B replaces the rows with B,
	 * then B again closes the pane.
	 */
	@Override
	public void requestShowHelp(JobVariable var) {
		if (helpIsVisable && helpCurrentVarKey.equals(var.getKey())) {
			closeHelp();
			helpCurrentVarKey = "";
		} else {
			helpCurrentVarKey = var.getKey();
			showHelp();
			buildHelpForm(var);
		}
	}

	/**
	 * The width hint for the first help column, which holds property names.
	 */
	int LabelPropertyNameWidth = 150;
	protected static final int MAX_WIDTH = 1000;
	/**
	 * The minimum width of each full-width item in the main grid.
	 */
	private static final int MIN_WIDTH = 800;
	/**
	 * The left indent of full-width items, and the width of the right-hand column.
	 */
	int hIndent = 25;
	private void helpRow(String propertyName, String propertyValue) {
		helpRow(propertyName, propertyValue, ":");
	}

	Font boldFont;

	/**
	 * Adds three labels, which fill one row of the help grid. The help pane must be open, since
	 * the labels go into helpFormCompositeBody.
	 */
	private void helpRow(String propertyName, String propertyValue, String sep) {
		Label propertyNameLabel = new Label(helpFormCompositeBody, SWT.BOLD);
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		layoutData.widthHint = LabelPropertyNameWidth;
		propertyNameLabel.setText(propertyName);
		propertyNameLabel.setLayoutData(layoutData);

		propertyNameLabel.setFont(boldFont);

		propertyNameLabel = new Label(helpFormCompositeBody, SWT.BOLD);

		layoutData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		layoutData.widthHint = 7;
		propertyNameLabel.setText(sep);

		propertyNameLabel.setLayoutData(layoutData);
		propertyNameLabel.setFont(boldFont);

		Label propertyNameValue = new Label(helpFormCompositeBody, SWT.WRAP);
		layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);

		propertyNameValue.setText(propertyValue);
		propertyNameValue.setLayoutData(layoutData);

	}

	private void buildHelpForm(JobVariable var) {

		// Rows are added in a fixed order. The alternate parameter goes in a row with a blank name
		// under the Parameter row.
		helpRow("Variable/Parameter", var.getDescFriendlyName());

		if (var.getDescHelpMsg() != null && !var.getDescHelpMsg().isEmpty()) {
			helpRow("Description", var.getDescHelpMsg());
		}

		if (!var.getDescCommandParamater().isEmpty()) {
			helpRow("Parameter", var.getDescCommandParamater());
		}
		if (!var.getDescCommandParamaterAlt().isEmpty()) {
			helpRow("", var.getDescCommandParamaterAlt());
		}
		if (!var.getDescBlankDefaultValue().isEmpty()) {
			helpRow("Default", var.getDescBlankDefaultValue());
		}

		if (var.getDescVarType() == VariableDesc.VariableType.List) {
			// The cast relies on every List-typed variable being a ListJobVariable.
			String[] helpMsgs = ((ListJobVariable) var).getDescHelpAvlOptions();
			String title = "Options";
			// A heading row with an empty value and no separator, followed by one row per option
			// marked with "*".
			helpRow(title, "", "");
			if (helpMsgs != null)
				for (String line : helpMsgs) {
					helpRow("", line, "*");
					title = "";
				}
		}

		// Lays out the new rows, then sets the scroll height from the wrapped size at the current
		// width.
		helpFormCompositeBody.layout(true);

		Point newSize = helpFormCompositeBody.computeSize(helpFormCompositeBody.getSize().x, SWT.DEFAULT, true);
		scrolledComposite_HelpForm.setMinHeight(newSize.y);
	}

	@Override
	public void removeVarComposite(VariableControl variableComposite) {
		cVars.remove(variableComposite);
	}

	/**
	 * Variable controls registered with this host. toggleVarHelpMsg iterates over them.
	 */
	ArrayList<VariableControl> cVars = new ArrayList<VariableControl>();

	@Override
	public void addVarComposite(VariableControl variableComposite) {
		cVars.add(variableComposite);
	}

	/**
	 * Toggles the help message on every registered control, then lays out again because the row
	 * heights change.
	 */
	protected void toggleVarHelpMsg() {
		for (VariableControl varComposite : cVars) {
			varComposite.toggleHelpMsg();
		}
		refreshLayout();
	}

	/**
	 * Adds this panel as an observer. It does not detach from any job bound earlier.
	 */
	@Override
	public void bindWorkflowJob(WorkflowJob job) {
		this.workflowJob = job;
		workflowJob.addObserver(this);
	}

	@Override
	public int varsCommandParamaterMaxStrLen() {
		return 0;
	}

	@Override
	public WorkflowJob getWorkflowJob() {
		return workflowJob;
	}

	/**
	 * True, because this host handles help requests; the search host returns false.
	 */
	@Override
	public boolean supportShowHelp() {
		return true;
	}
}
