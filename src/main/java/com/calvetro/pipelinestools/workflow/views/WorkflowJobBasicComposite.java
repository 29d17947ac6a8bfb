/*
 * Builds an SWT form for one workflow job: a sash holds a scrollable main area with the job
 * description, a collapsible Input group, an optional Options group and a reference link, plus a
 * side pane that shows either one variable's help or search results. The composite observes the
 * job from bindWorkflowJob onward and rebuilds or relayouts on the job's events, unregistering
 * when the parent is disposed. setupVariables sorts the job's variables into ungrouped and grouped
 * collections, which createInputGroup and createOptionsGroup turn into VariableComposite widgets.
 * Help and search share one set of side-pane fields, so opening either one first closes the other,
 * and the sash weights are saved on close and reused on the next open.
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

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.nebula.widgets.pgroup.FormGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.PGroup;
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
 * Acts as the owner the VariableComposite children report to, through addVarComposite,
 * removeVarComposite and requestShowHelp, and as the job's observer through update.
 */
public class WorkflowJobBasicComposite extends Composite implements
        IWorkflowJobComposite {
	/**
	 * Minimum width given to the description label, the reference group and the Input and Options
	 * groups in the left column of the main grid.
	 */
	private static final int MIN_WIDTH = 800;

	protected static final int MAX_WIDTH = 1000;
	/**
	 * Left indent of every left-column section, and the width hint of the right-column filler
	 * labels; the help toggle button uses hIndent + 2, that is 27 pixels.
	 */
	int hIndent = 25;
	/**
	 * Assigned in bindWorkflowJob, which the constructor calls before any widget is built, so
	 * every render method can read it.
	 */
	WorkflowJob workflowJob;

	// main controls
	ScrolledComposite jobScrolledComposite;
	Composite jobMainComposite;
	Label jobDesclabel = null;

	ExpandListener exListener;

	/**
	 * inputGroup is always built in Init; optionsGroup is built only when the job description has
	 * options and otherwise stays null.
	 */
	PGroup inputGroup, optionsGroup;

	// Search
	protected boolean SHOW_SEARCH = false;
	/**
	 * Holds the main scrolled area and, while help or search is open, the side pane as its second
	 * child.
	 */
	private SashForm topForm;
	/**
	 * Its data holds the search toggle button, which closeSearch reads to release the button when
	 * the pane closes from its tab.
	 */
	Composite searchInerControls;

	@SuppressWarnings("restriction")
	public WorkflowJobBasicComposite(WorkflowJob job, Composite parent, int style) {
		super(parent, style);
		bindWorkflowJob(job);
		// The style field, not the constructor's style argument, is what every body composite and
		// VariableComposite built later receives.
		this.style = SWT.NONE;

		setLayout(new FillLayout());

		// This grid replaces the FillLayout set just above; the search bar, when rendered, is
		// created after the sash and so sits below it in this single column.
		setLayout(new GridLayout(1, false));
		// Only the main scrolled area is a child at first; showHelp and showSearch add the side
		// pane and then set two weights.
		topForm = new SashForm(this, SWT.V_SCROLL | SWT.SMOOTH);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		topForm.setLayoutData(layoutData);
		topForm.setBackground(getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));

		if (SHOW_SEARCH) {
			renderSearchControl();
		}

		jobScrolledComposite = new ScrolledComposite(topForm, SWT.H_SCROLL
				| SWT.V_SCROLL);
		// With both expand flags on, the content fills the viewport and scroll bars appear only
		// once the viewport is smaller than the minimum size set in refreshLayout.
		jobScrolledComposite.setExpandHorizontal(true);
		jobScrolledComposite.setExpandVertical(true);

		// Two columns: each section goes in the left column and a narrow filler label or the help
		// toggle button fills the right one, so every render method adds controls in pairs.
		jobMainComposite = new Composite(jobScrolledComposite, SWT.NONE);
		jobMainComposite.setLayout(new GridLayout(2, false));

		// Init needs jobMainComposite to exist and must fill it before it becomes the scrolled
		// content and before refreshLayout measures it.
		Init();

		jobScrolledComposite.setContent(jobMainComposite);
		final Observer thisC = this;
		// The observer is removed when the parent is disposed rather than this composite; thisC is
		// captured because this inside the anonymous class would be the listener.
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				workflowJob.deleteObserver(thisC);
			}
		});
		// Sets the first minimum scroll size from the freshly built content.
		refreshLayout();
	}

	protected void renderSearchControl() {
		// Placeholder shown in grey while the field is empty; the focus handlers and the Find
		// handler compare against it to tell it apart from typed text.
		final String defaultPhrase = "Enter Search Text/Parameter Here";
		Composite searchComposite = new Composite(this, SWT.NONE);
		searchComposite.setSize(-1, 100);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		searchComposite.setLayoutData(layoutData);
		searchComposite.setLayout(new GridLayout(2, false));

		searchInerControls = new Composite(searchComposite, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Five columns: search field, Parameters box, Help Text box, Find button and a hidden
		// spacer label.
		searchInerControls.setLayout(new GridLayout(5, false));
		searchInerControls.setLayoutData(layoutData);
		// Hidden until the toggle button created at the end of this method is pressed.
		searchInerControls.setVisible(false);

		final Text searchText = new Text(searchInerControls, SWT.SEARCH
				| SWT.ICON_SEARCH | SWT.ICON_CANCEL | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		searchText.setLayoutData(layoutData);
		// focusGained casts this data back to Boolean, so it has to stay a Boolean.
		searchText.setData(false);
		searchText.setForeground(getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
		searchText.setText(defaultPhrase);
		searchText.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the field blank or with only spaces puts the grey placeholder back.
				if (searchText.getText().trim().isEmpty()) {
					searchText.setText(defaultPhrase);
					searchText.setForeground(Display.getDefault()
							.getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				boolean isDefaultDisplayed = (Boolean) searchText.getData();
				// A null foreground returns the field to its default text color.
				searchText.setForeground(null);
				// Only the placeholder is cleared on focus, so text the user typed earlier is
				// kept.
				if (searchText.getText().trim().equals(defaultPhrase)) {
					searchText.setText("");
				}
			}
		});

		final Button searchCMDParm = new Button(searchInerControls, SWT.CHECK);
		searchCMDParm.setText("Parameters");
		searchCMDParm.setToolTipText("Search Command Parameter Switch Only");
		final Button searchHelpText = new Button(searchInerControls, SWT.CHECK);
		searchHelpText.setText("Help Text");
		searchHelpText.setToolTipText("Search keywords in Help/Manual Text");
		Button searchOK = new Button(searchInerControls, SWT.PUSH);
		layoutData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		layoutData.widthHint = 100;
		searchOK.setLayoutData(layoutData);
		searchOK.setText("Find");
		searchOK.setToolTipText("Start Search and Show result");
		// search
		searchOK.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// showSearch either builds the result pane or empties it, so each search replaces
				// the previous results instead of adding to them.
				showSearch();// make sure search is opened.

				String keyWords = searchText.getText();
				// An empty field or the untouched placeholder yields the "No Result Found !" label
				// instead of a search.
				if (keyWords.isEmpty()
						|| keyWords.equals(defaultPhrase)) {
					bindSearchResult(null);
					return;
				}
				ArrayList<JobVariable> result = new ArrayList<JobVariable>();
				Collection<JobVariable> allSelectedVars = workflowJob
						.getAllVariables();
				// Matching is a case-sensitive substring test; for example the keyword "out"
				// matches a parameter "--output" but not "--Output".
				for (JobVariable var : allSelectedVars) {

					// Checked: match on the primary or alternate command parameter; unchecked:
					// match on the friendly name.
					if (searchCMDParm.getSelection()) {
						/* Search for CMD Parameter */
						if (var.getDescCommandParamater().contains(keyWords)
								|| var.getDescCommandParamaterAlt().contains(
										keyWords)) {
							result.add(var);
						}
					} else {
						/* Search in the friendly name */
						if (var.getDescFriendlyName().contains(keyWords)) {
							result.add(var);
						}
					}
				}
				bindSearchResult(result);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// trigger search when enter pressed in search text box.
		searchText.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// SWT reports both Enter and a click on the cancel icon as a default selection;
				// the cancel case carries ICON_CANCEL in detail and is skipped so clearing the
				// field does not start a search.
				if (e.detail != SWT.ICON_CANCEL) {
					// Reuses the Find button's handler by sending it a synthetic selection event.
					searchOK.notifyListeners(SWT.Selection, new Event());
				}
			}
		});

		// Invisible 50-pixel label that takes the fifth grid column.
		final Label empty_ = new Label(searchInerControls, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.FILL, false, false);
		layoutData.widthHint = 50;
		empty_.setLayoutData(layoutData);
		empty_.setVisible(false);

		final Button searchBtn = new Button(searchComposite, SWT.TOGGLE);
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		searchBtn.setLayoutData(layoutData);
		// Stored so closeSearch can release this button when the pane is closed from its tab
		// instead of from the button.
		searchInerControls.setData(searchBtn);
		searchBtn.setImage(Activator.SEARCH);
		searchBtn.setToolTipText("Show/Hide Quick Search Bar to find Parameters or Options");
		searchBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Releasing the button closes the result pane before the bar is hidden; pressing
				// it resets the field to the grey placeholder.
				if (!searchBtn.getSelection()) {
					closeSearch();
				}
				searchInerControls.setVisible(searchBtn.getSelection());
				if (searchBtn.getSelection()) {
					searchText.setText(defaultPhrase);
					searchText.setForeground(Display.getDefault()
							.getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	protected void renderJobDescSection() {
		// With no description the whole row, help button included, is left out and jobDesclabel
		// stays null.
		if (workflowJob.getJobDesc().getDesc() == null
				|| workflowJob.getJobDesc().getDesc().isEmpty()) {
			return;
		}
		jobDesclabel = new Label(jobMainComposite, SWT.WRAP);
		// boldFont is created only here and is shared by helpRow and the search result group; when
		// a job has no description they receive null, which SWT treats as the default font.
		if (boldFont == null) {
			FontData fontdata = jobDesclabel.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			boldFont = new Font(getDisplay(), fontdata);
		}
		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
		gridData.horizontalAlignment = SWT.FILL;
		gridData.minimumWidth = MIN_WIDTH;
		gridData.horizontalIndent = hIndent;
		jobDesclabel.setLayoutData(gridData);
		jobDesclabel.setText(workflowJob.getJobDesc().getDesc());
		// The description gets its own 12-point font, made from the label's original font rather
		// than the bold one.
		FontData fontdata = jobDesclabel.getFont().getFontData()[0];
		fontdata.setHeight(12);
		Font font = new Font(getDisplay(), fontdata);
		jobDesclabel.setFont(font);

		// Right-column partner of the description label; each click flips the help message on
		// every VariableControl registered through addVarComposite.
		Button helpToggleButton = new Button(jobMainComposite, SWT.TOGGLE
				| SWT.FLAT);
		gridData = new GridData(SWT.CENTER, SWT.BEGINNING, false, false, 1, 1);
		gridData.widthHint = hIndent + 2;
		helpToggleButton.setLayoutData(gridData);
		helpToggleButton.setImage(Activator.HELP);
		helpToggleButton.setToolTipText("Toggle Help/Manual");
		// The hand cursor is a native resource, so it is disposed together with the button.
		Cursor handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		helpToggleButton.setCursor(handCursor);
		helpToggleButton.addDisposeListener(e -> handCursor.dispose());
		helpToggleButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleVarHelpMsg();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}

	protected void renderRefSection() {
		// With no reference text neither the group nor its right-column filler is added, which
		// keeps the two-column grid paired.
		if (workflowJob.getJobDesc().getRef() == null
				|| workflowJob.getJobDesc().getRef().isEmpty()) {
			return;
		}
		Group helpGroup = new Group(jobMainComposite, SWT.SMOOTH);
		helpGroup.setText("Reference : ");
		helpGroup.setLayout(new GridLayout(1, false));
		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
		gridData.horizontalAlignment = SWT.FILL;
		gridData.minimumWidth = MIN_WIDTH;
		gridData.horizontalIndent = hIndent;
		helpGroup.setLayoutData(gridData);

		// Link text may contain anchor tags; on selection SWT puts the anchor's href, or its text
		// when there is no href, into the event's text.
		Link jobLinkReflabel = new Link(helpGroup, SWT.WRAP);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
		gridData.horizontalIndent = 20;
		jobLinkReflabel.setText(workflowJob.getJobDesc().getRef());
		jobLinkReflabel.setLayoutData(gridData);
		FontData fontdata = jobLinkReflabel.getFont().getFontData()[0];
		fontdata.setStyle(SWT.BOLD);
		Font font = new Font(getDisplay(), fontdata);
		jobLinkReflabel.setFont(font);
		helpGroup.setFont(font);

		jobLinkReflabel.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Open in default browser
				if (Desktop.isDesktopSupported()) {
					try {
						Desktop.getDesktop().browse(new URI(e.text));
					} catch (IOException ex) {
						ex.printStackTrace();
					} catch (URISyntaxException ex) {
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// Right-column filler beside the reference group.
		Label blankLabel = new Label(jobMainComposite, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1);
		gridData.widthHint = hIndent;
		blankLabel.setLayoutData(gridData);
	}

	@SuppressWarnings("restriction")
	void Init() {
		// Makes the job reachable from this widget through getData.
		setData(workflowJob);

		// ****************** START building the job *************
		renderJobDescSection();

		// ****************** INPUT *************
		exListener = new ExpandListener() {

			@Override
			public void itemExpanded(ExpandEvent e) {
				refreshLayout();
			}

			@Override
			public void itemCollapsed(ExpandEvent e) {
				refreshLayout();
			}
		};

		// Must run before createInputGroup and createOptionsGroup, which only read the collections
		// it fills.
		setupVariables();

		inputGroup = new PGroup(jobMainComposite, SWT.SMOOTH);
		inputGroup.setText("Input");
		inputGroup.setLayout(new GridLayout(1, false));
		createInputGroup(inputGroup);

		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
		gridData.horizontalAlignment = SWT.FILL;
		gridData.minimumWidth = MIN_WIDTH;
		gridData.horizontalIndent = hIndent;
		inputGroup.setLayoutData(gridData);
		// FormGroupStrategy gives the group its collapsible header.
		inputGroup.setStrategy(new FormGroupStrategy(inputGroup));

		// Right-column filler beside the Input group.
		Label blankLabel = new Label(jobMainComposite, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1);
		gridData.widthHint = hIndent;
		blankLabel.setLayoutData(gridData);

		// Without options the optionsGroup field stays null, which is why the listener below is
		// added only when it exists.
		if (workflowJob.getJobDesc().hasOptions()) {
			optionsGroup = new PGroup(jobMainComposite, SWT.SMOOTH);
			optionsGroup.setText("Options");
			optionsGroup.setLayout(new GridLayout(1, false));
			createOptionsGroup(optionsGroup);

			gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			gridData.horizontalAlignment = SWT.FILL;
			gridData.minimumWidth = MIN_WIDTH;
			gridData.horizontalIndent = hIndent;
			optionsGroup.setLayoutData(gridData);
			optionsGroup.setStrategy(new FormGroupStrategy(optionsGroup));

			Label blankLabel1 = new Label(jobMainComposite, SWT.NONE);
			gridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1);
			gridData.widthHint = hIndent;
			blankLabel1.setLayoutData(gridData);
		}
		// The expand listener is attached after both groups have been built.
		inputGroup.addExpandListener(exListener);

		if (optionsGroup != null) {
			optionsGroup.addExpandListener(exListener);
		}

		// Rendered last so the reference is the bottom row of the main grid.
		renderRefSection();

	}

	/**
	 * Ungrouped, visible input variables with no enable actions, filled by setupVariables in the
	 * job's variable order.
	 */
	protected Collection<JobVariable> inputVarBasicGroup = new ArrayList<JobVariable>();
	/**
	 * Declared as HashMap, so input subgroups are laid out in hash order, whereas the options map
	 * is a LinkedHashMap that keeps the order of getVarGroups.
	 */
	protected HashMap<String, Collection<JobVariable>> inputVarGroups = new HashMap<String, Collection<JobVariable>>();

	protected Collection<JobVariable> optionalVarBasicGroup = new ArrayList<JobVariable>();
	protected HashMap<String, Collection<JobVariable>> optionalVarGroups = new LinkedHashMap<String, Collection<JobVariable>>();

	/**
	 * Only appends to the four collections; update clears them before calling it again, and a
	 * second call without clearing would add every variable twice.
	 */
	protected void setupVariables() {
		// *****************Input Group *************************
		// Setup basic input vars;
		Collection<JobVariable> vars = workflowJob.getAllVariables();
		// no group/ role= input/ no enable actions
		for (JobVariable var : vars) {
			// An ungrouped input must have the Input role, no enable actions, no group and be
			// visible.
			if (var.getDescVarRole() == VariableDesc.VariableRole.Input
					&& !var.descHasEnableActions() && !var.descHasGroup()
					&& var.isVisable()) {
				inputVarBasicGroup.add(var);
			}
		}

		// Only Input-type groups that shouldRenderGroup accepts, meaning at least one visible
		// member without enable actions, are considered.
		for (String group : workflowJob.getJobDesc().getVarGroups()) {
			if (workflowJob.getJobDesc().groupType(group) != VariableDesc.VariableRole.Input
					|| !shouldRenderGroup(workflowJob, group)) {
				continue;
			}
			Collection<JobVariable> newInputVarGroup = new ArrayList<JobVariable>();
			for (VariableDesc var : workflowJob.getJobDesc().getGroupVars(
					group)) {
				// Enable actions are read from the description, visibility from the job's live
				// variable looked up by the same key.
				JobVariable jobVar = workflowJob.getVariable(var.getKey());
				if (!var.hasEnableActions() && jobVar.isVisable()) {
					newInputVarGroup.add(jobVar);
				}
			}
			if (newInputVarGroup.size() > 0) {
				inputVarGroups.put(group, newInputVarGroup);
			}
		}

		// ****************** Options Group *************************
		for (JobVariable var : vars) {
			// Unlike inputs, options are not filtered by isVisable.
			if (var.getDescVarRole() == VariableDesc.VariableRole.Option
					&& !var.descHasEnableActions() && !var.descHasGroup()) {
				optionalVarBasicGroup.add(var);
			}
		}
		// An option group still needs one visible member to pass shouldRenderGroup, but then every
		// member without enable actions is added; a group with one visible and one hidden option
		// keeps both, a group with only hidden options is skipped.
		for (String group : workflowJob.getJobDesc().getVarGroups()) {
			if (workflowJob.getJobDesc().groupType(group) != VariableDesc.VariableRole.Option
					|| !shouldRenderGroup(workflowJob, group)) {
				continue;
			}
			Collection<JobVariable> newOptionsVarGroup = new ArrayList<JobVariable>();
			for (VariableDesc var : workflowJob.getJobDesc().getGroupVars(
					group)) {
				if (!var.hasEnableActions()) {
					newOptionsVarGroup.add(workflowJob
							.getVariable(var.getKey()));
				}
			}
			if (newOptionsVarGroup.size() > 0) {
				optionalVarGroups.put(group, newOptionsVarGroup);
			}
		}
	}

	/**
	 * Rebuilt by createInputGroup, which disposes the previous body first.
	 */
	Composite inputCompositeBody;
	int style;
	Composite optionsCompositeBody;

	private void createInputGroup(PGroup inputGroup) {
		boolean inputGroupVisable = false;
		// Disposing the old body lets update rebuild the section after a visibility change without
		// leaving the earlier controls behind.
		if (inputCompositeBody != null) {
			inputCompositeBody.dispose();
		}

		inputCompositeBody = new Composite(inputGroup, style);
		inputCompositeBody.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
				false, 1, 1));
		inputCompositeBody.setLayout(new GridLayout(1, false));
		// setColor receives a running position: 0, 1, 2 and so on for ungrouped inputs, restarting
		// at 1 inside each subgroup.
		int colorIndex = 0;
		for (JobVariable var : inputVarBasicGroup) {
			// no group/ role= input/ no enable actions
			VariableComposite varComposite = null;
			varComposite = VariableComposite.createJobVariableComposite(
					inputCompositeBody, this, var, style);
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false,
					1, 1);
			varComposite.setLayoutData(layoutData);
			inputGroupVisable = true;
			varComposite.setColor(colorIndex);
			colorIndex++;
		}

		for (String group : inputVarGroups.keySet()) {
			// Group/input/no enable actions
			Group varGroup = new Group(inputCompositeBody, style);
			FontData fontdata = varGroup.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			// Each subgroup gets its own bold font, released when the group is disposed.
			Font font = new Font(getDisplay(), fontdata);
			varGroup.setFont(font);
			varGroup.addDisposeListener(e -> font.dispose());
			varGroup.setText(group);
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false,
					1, 1);
			varGroup.setLayoutData(layoutData);
			varGroup.setLayout(new GridLayout(1, false));
			colorIndex = 1;
			for (JobVariable var : inputVarGroups.get(group)) {
				VariableComposite varComposite = VariableComposite
						.createJobVariableComposite(varGroup, this,
								workflowJob.getVariable(var.getKey()), style);
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				varComposite.setLayoutData(layoutData);
				// Only grouped inputs get bindNewValue(false); ungrouped inputs and options do
				// not.
				varComposite.bindNewValue(false);
				inputGroupVisable = true;
				varComposite.setColor(colorIndex);
				colorIndex++;
			}
		}

		// The Input group is expanded only if at least one variable control was created; with none
		// it stays collapsed.
		inputGroup.layout(true);
		inputGroup.setExpanded(inputGroupVisable);
	}

	@Deprecated
	private void createInputGroup_old(PGroup inputGroup) {
		boolean inputGroupVisable = false;
		if (inputCompositeBody != null) {
			inputCompositeBody.dispose();
		}

		inputCompositeBody = new Composite(inputGroup, style | SWT.BORDER);
		inputCompositeBody.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
				false, 1, 1));
		inputCompositeBody.setLayout(new GridLayout(1, false));

		Collection<JobVariable> vars = workflowJob.getAllVariables();
		int colorIndex = 0;
		for (JobVariable var : vars) {
			if (var.getDescVarRole() == VariableDesc.VariableRole.Input
					&& !var.descHasEnableActions() && !var.descHasGroup()
					&& var.isVisable()) {
				// no group/ role= input/ no enable actions
				VariableComposite varComposite = null;
				varComposite = VariableComposite.createJobVariableComposite(
						inputCompositeBody, this, var, style);
				GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true,
						false, 1, 1);
				varComposite.setLayoutData(layoutData);
				inputGroupVisable = true;
				varComposite.setColor(colorIndex);
				colorIndex++;
			}
		}
		for (String group : workflowJob.getJobDesc().getVarGroups()) {
			if (workflowJob.getJobDesc().groupType(group) != VariableDesc.VariableRole.Input
					|| !shouldRenderGroup(workflowJob, group)) {
				continue;
			}
			// Group/input/no enable actions
			Group varGroup = new Group(inputCompositeBody, style);
			FontData fontdata = varGroup.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			Font font = new Font(getDisplay(), fontdata);
			varGroup.setFont(font);
			varGroup.setText(group);
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false,
					1, 1);
			varGroup.setLayoutData(layoutData);
			varGroup.setLayout(new GridLayout(1, false));
			colorIndex = 1;

			for (VariableDesc var : workflowJob.getJobDesc().getGroupVars(
					group)) {
				JobVariable jobVar = workflowJob.getVariable(var.getKey());
				if (!var.hasEnableActions() && jobVar.isVisable()) {
					VariableComposite varComposite = VariableComposite
							.createJobVariableComposite(varGroup, this,
									workflowJob.getVariable(var.getKey()), style);
					layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false,
							1, 1);
					varComposite.setLayoutData(layoutData);
					varComposite.bindNewValue(false);
					inputGroupVisable = true;
					varComposite.setColor(colorIndex);
					colorIndex++;
				}
			}
		}

		inputGroup.layout(true);
		inputGroup.setExpanded(inputGroupVisable);
	}

	protected void createOptionsGroup(PGroup optionsGroup) {
		// The previous options body is disposed and the composite redrawn before a new body is
		// built.
		if (optionsCompositeBody != null) {
			optionsCompositeBody.dispose();
			redraw();
		}

		optionsCompositeBody = new Composite(optionsGroup, style);
		optionsCompositeBody.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING,
				true, false, 1, 1));
		optionsCompositeBody.setLayout(new GridLayout(1, false));

		// Same numbering as the input section: 0 upward for ungrouped options, restarting at 1 in
		// each subgroup.
		int colorIndex = 0;

		for (JobVariable var : optionalVarBasicGroup) {
			VariableComposite varComposite = VariableComposite
					.createJobVariableComposite(optionsCompositeBody, this, var,
							style);
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false,
					1, 1);
			varComposite.setLayoutData(layoutData);
			varComposite.setColor(colorIndex);
			colorIndex++;
		}

		for (String group : optionalVarGroups.keySet()) {
			// Each option group is its own collapsible PGroup that starts collapsed and shares
			// exListener so opening it resizes the scroll area.
			PGroup varGroup = new PGroup(optionsCompositeBody, style);
			varGroup.addExpandListener(exListener);
			varGroup.setStrategy(new SimpleGroupStrategy(varGroup));
			varGroup.setExpanded(false);
			FontData fontdata = varGroup.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			Font font = new Font(getDisplay(), fontdata);
			varGroup.setFont(font);
			varGroup.setText(group);
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false,
					1, 1);
			varGroup.setLayoutData(layoutData);
			varGroup.setLayout(new GridLayout(1, false));
			colorIndex = 1;
			for (JobVariable var : optionalVarGroups.get(group)) {
				VariableComposite varComposite = VariableComposite
						.createJobVariableComposite(
								varGroup,
								this,
								workflowJob.getVariable(var
										.getKey()), style);
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				varComposite.setLayoutData(layoutData);
				varComposite.setColor(colorIndex);
				colorIndex++;
			}
		}
	}

	@Deprecated
	private void createOptionsGroup_old(PGroup optionsGroup) {
		if (optionsCompositeBody != null) {
			optionsCompositeBody.dispose();
			redraw();
		}

		optionsCompositeBody = new Composite(optionsGroup, style
				| SWT.BORDER);
		optionsCompositeBody.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING,
				true, false, 1, 1));
		optionsCompositeBody.setLayout(new GridLayout(1, false));

		Collection<JobVariable> vars = workflowJob.getAllVariables();
		// ** Render optional vars with no group and no enable actions
		int colorIndex = 0;
		for (JobVariable var : vars) {

			if (var.getDescVarRole() == VariableDesc.VariableRole.Option
					&& !var.descHasEnableActions() && !var.descHasGroup()) {
				// var with no group
				VariableComposite varComposite = VariableComposite
						.createJobVariableComposite(optionsCompositeBody, this,
								var, style);
				GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true,
						false, 1, 1);
				varComposite.setLayoutData(layoutData);
				varComposite.setColor(colorIndex);
				colorIndex++;
			}
		}
		// add groups
		for (String group : workflowJob.getJobDesc().getVarGroups()) {
			if (workflowJob.getJobDesc().groupType(group) != VariableDesc.VariableRole.Option
					|| !shouldRenderGroup(workflowJob, group)) {
				continue;
			}
			PGroup varGroup = new PGroup(optionsCompositeBody, style);
			varGroup.addExpandListener(exListener);
			varGroup.setStrategy(new SimpleGroupStrategy(varGroup));
			varGroup.setExpanded(false);
			FontData fontdata = varGroup.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			Font font = new Font(getDisplay(), fontdata);
			varGroup.setFont(font);
			varGroup.setText(group);
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false,
					1, 1);
			varGroup.setLayoutData(layoutData);
			varGroup.setLayout(new GridLayout(1, false));
			colorIndex = 1;
			for (VariableDesc var : workflowJob.getJobDesc().getGroupVars(
					group)) {
				if (!var.hasEnableActions()) {
					VariableComposite varComposite = VariableComposite
							.createJobVariableComposite(
									varGroup,
									this,
									workflowJob.getVariable(var
											.getKey()), style);
					layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false,
							1, 1);
					varComposite.setLayoutData(layoutData);
					varComposite.setColor(colorIndex);
					colorIndex++;
				}
			}
		}
	}

	/**
	 * Counts members that have no enable actions and whose job variable is visible; for example a
	 * group of three where two have enable actions and the third is hidden counts 0 and is not
	 * rendered.
	 */
	protected static boolean shouldRenderGroup(WorkflowJob job, String group) {
		int varCount = 0;
		for (VariableDesc var : job.getJobDesc().getGroupVars(group)) {
			JobVariable jobVar = job.getVariable(var.getKey());
			if (!var.hasEnableActions() && jobVar.isVisable()) {
				varCount++;
			}
		}
		if (varCount == 0) {
			return false;
		}
		return true;
	}

	private void refreshLayout() {
		// Passing true flushes cached sizes so new or resized children are measured again.
		jobMainComposite.layout(true);
		int width = topForm.getSize().x;
		Point newSize = jobMainComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// The minimum width is 200 less than the sash, the height 100 more than the content; a
		// 1000-pixel sash with content 600 high gives 800 by 700, and scroll bars appear once the
		// viewport is smaller.
		jobScrolledComposite.setMinSize(width - 200, newSize.y + 100);
	}

	/**
	 * At most one of helpIsVisable and searchIsVisable is true, because each show method closes
	 * the other pane first.
	 */
	boolean helpIsVisable = false;
	boolean searchIsVisable = false;
	/**
	 * Shared by help and search: the side pane, its scrolled area and its body are recreated on
	 * open and nulled on close.
	 */
	Composite helpFromComposite;
	Composite helpFormCompositeBody = null;
	ScrolledComposite scrolledComposite_HelpForm = null;
	/**
	 * Default split of 3 to 1 between the main area and the side pane; closeHelp and closeSearch
	 * overwrite it with the current split so the next pane opens at the size the user left.
	 */
	int[] weightsMainToHelp = new int[] { 3, 1 };

	void showSearch() {
		// Help and search reuse the same pane fields, so help must be torn down first.
		if (helpIsVisable) {
			closeHelp();
		}

		// The first call builds the pane; later calls only dispose the previous results so
		// bindSearchResult starts from an empty group.
		if (!searchIsVisable) {
			helpFromComposite = new Composite(topForm, SWT.BORDER);
			helpFromComposite.setLayout(new GridLayout(1, false));

			CTabFolder tabFolder = new CTabFolder(helpFromComposite,
					SWT.BORDER);
			tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			tabFolder.setTabHeight(30);

			CTabItem tbtmNewItem = new CTabItem(tabFolder, SWT.NONE);
			tbtmNewItem.setShowClose(true);
			tbtmNewItem.setText("Search");
			tbtmNewItem.setImage(Activator.SEARCH);
			tabFolder.setSelection(tbtmNewItem);
			scrolledComposite_HelpForm = new ScrolledComposite(tabFolder,
					SWT.H_SCROLL | SWT.V_SCROLL);
			tbtmNewItem.setControl(scrolledComposite_HelpForm);
			scrolledComposite_HelpForm.setExpandHorizontal(true);
			scrolledComposite_HelpForm.setExpandVertical(true);

			// A titled Group here, unlike the plain composite of the help pane, and it uses the
			// shared boldFont.
			helpFormCompositeBody = new Group(scrolledComposite_HelpForm,
					SWT.BORDER);
			((Group) helpFormCompositeBody).setText("Search Result :");
			((Group) helpFormCompositeBody).setFont(boldFont);
			helpFormCompositeBody.setLayout(new GridLayout(1, false));

			// Owner handed to the result controls instead of this composite: it relayouts the
			// result list on any job notification, shows help on each control it receives, and
			// reports no help support and a length of 0.
			final IWorkflowJobComposite miniCompo = new IWorkflowJobComposite() {

				WorkflowJob job;

				@Override
				public void update(Observable o, Object arg) {
					helpFormCompositeBody.layout(true);
					// Measuring at the current width with a default height lets wrapped labels
					// report their real height.
					Point newSize = helpFormCompositeBody.computeSize(
							helpFormCompositeBody.getSize().x, -1, true);
					scrolledComposite_HelpForm.setMinHeight(newSize.y);
				}

				@Override
				public void requestShowHelp(JobVariable var) {
				}

				@Override
				public void removeVarComposite(VariableControl variableComposite) {
				}

				@Override
				public void addVarComposite(VariableControl variableComposite) {
					variableComposite.toggleHelpMsg();
				}

				@Override
				public void bindWorkflowJob(WorkflowJob job) {
					this.job = job;
					job.addObserver(this);
				}

				@Override
				public int varsCommandParamaterMaxStrLen() {
					return 0;
				}

				@Override
				public WorkflowJob getWorkflowJob() {
					return job;
				}

				@Override
				public boolean supportShowHelp() {
					return false;
				}
			};
			// Registers the result owner as a job observer; the dispose listener below removes it
			// when the result group goes away.
			miniCompo.bindWorkflowJob(workflowJob);
			helpFormCompositeBody.setData(miniCompo);
			helpFormCompositeBody.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					workflowJob.deleteObserver(miniCompo);
				}
			});
			scrolledComposite_HelpForm.setContent(helpFormCompositeBody);
			tabFolder.addCTabFolder2Listener(new CTabFolder2Listener() {

				@Override
				public void showList(CTabFolderEvent event) {
				}

				@Override
				public void restore(CTabFolderEvent event) {
				}

				@Override
				public void minimize(CTabFolderEvent event) {
				}

				@Override
				public void maximize(CTabFolderEvent event) {
				}

				@Override
				public void close(CTabFolderEvent event) {
					// Closing the tab goes through closeSearch so the flags, saved weights and
					// search toggle button all reset.
					closeSearch();
				}
			});
			searchIsVisable = true;
			// setWeights needs one weight per child; the pane just added makes two children,
			// matching the two-element array.
			topForm.setWeights(weightsMainToHelp);
		} else {
			if (helpFormCompositeBody != null) {
				for (Control c : helpFormCompositeBody.getChildren()) {
					c.dispose();
				}
			}
		}
	}

	void closeSearch() {
		// The guard makes repeated calls do nothing once the pane is gone.
		if (searchIsVisable && helpFromComposite != null) {
			// Weights are read before disposal, while the sash still has two children.
			weightsMainToHelp = topForm.getWeights();
			helpFromComposite.dispose();
			helpFormCompositeBody = null;
			helpFromComposite = null;
			scrolledComposite_HelpForm = null;
			// Only the main area remains, so a single weight is given.
			topForm.setWeights(new int[] { 1 });
			searchIsVisable = false;
			// Hides the search bar and releases its toggle; searchIsVisable is set only by
			// showSearch, which only the Find handler calls, so the bar exists here.
			searchInerControls.setVisible(searchIsVisable);
			((Button) searchInerControls.getData())
					.setSelection(searchIsVisable);
		}
	}

	/**
	 * Needs showSearch to have run, because it adds to helpFormCompositeBody; null or empty input
	 * yields a single "No Result Found !" label.
	 */
	void bindSearchResult(ArrayList<JobVariable> vars) {
		if (vars == null || vars.isEmpty()) {
			Label resultLabel = new Label(helpFormCompositeBody, SWT.NONE);
			resultLabel.setText("No Result Found !");
		} else {
			int colorIndex = 0;
			for (JobVariable var : vars) {
				// Variables with enable actions are left out of the results, and the color
				// position counts only those shown.
				if (var.descHasEnableActions()) {
					continue;
				}
				VariableComposite varComposite = VariableComposite
						.createJobVariableComposite(helpFormCompositeBody,
								(IWorkflowJobComposite) helpFormCompositeBody
										.getData(), var, style);
				GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true,
						false, 1, 1);
				varComposite.setLayoutData(layoutData);
				varComposite.setColor(colorIndex);
				// Each result shows its help message, since the pane exists to explain matches.
				varComposite.toggleHelpMsg();
				colorIndex++;
			}
		}
		helpFormCompositeBody.layout(true);
		Point newSize = helpFormCompositeBody.computeSize(
				helpFormCompositeBody.getSize().x, -1, true);
		// Only the minimum height is updated; width follows the viewport because of
		// expandHorizontal.
		scrolledComposite_HelpForm.setMinHeight(newSize.y);
	}

	void showHelp() {
		if (searchIsVisable) {
			closeSearch();
		}

		if (!helpIsVisable) {
			// Same pane structure as showSearch, but the body is a plain composite with a
			// three-column grid that helpRow fills with name, separator and value.
			helpFromComposite = new Composite(topForm, SWT.BORDER);
			helpFromComposite.setLayout(new GridLayout(1, false));

			CTabFolder tabFolder = new CTabFolder(helpFromComposite,
					SWT.BORDER);
			tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			tabFolder.setTabHeight(30);

			CTabItem tbtmNewItem = new CTabItem(tabFolder, SWT.NONE);
			tbtmNewItem.setShowClose(true);
			tbtmNewItem.setText("Help");
			tbtmNewItem.setImage(Activator.HELP);
			tabFolder.setSelection(tbtmNewItem);
			scrolledComposite_HelpForm = new ScrolledComposite(tabFolder,
					SWT.H_SCROLL | SWT.V_SCROLL);
			tbtmNewItem.setControl(scrolledComposite_HelpForm);
			scrolledComposite_HelpForm.setExpandHorizontal(true);
			scrolledComposite_HelpForm.setExpandVertical(true);

			helpFormCompositeBody = new Composite(scrolledComposite_HelpForm,
					SWT.BORDER);
			helpFormCompositeBody.setLayout(new GridLayout(3, false));
			scrolledComposite_HelpForm.setContent(helpFormCompositeBody);
			tabFolder.addCTabFolder2Listener(new CTabFolder2Listener() {

				@Override
				public void showList(CTabFolderEvent event) {
				}

				@Override
				public void restore(CTabFolderEvent event) {
				}

				@Override
				public void minimize(CTabFolderEvent event) {
				}

				@Override
				public void maximize(CTabFolderEvent event) {
				}

				@Override
				public void close(CTabFolderEvent event) {
					closeHelp();
				}
			});
			helpIsVisable = true;
			topForm.setWeights(weightsMainToHelp);
		} else {
			// Called again while open, the old rows are removed so buildHelpForm can fill in a
			// different variable.
			if (helpFormCompositeBody != null) {
				for (Control c : helpFormCompositeBody.getChildren()) {
					c.dispose();
				}
			}
		}
	}

	/**
	 * Like closeSearch(), this checks the flag and the pane, so it is safe to call when nothing
	 * is open.
	 */
	void closeHelp() {
		// Saves the current split, disposes the pane and returns the sash to a single weight.
		if (helpIsVisable && helpFromComposite != null) {
			weightsMainToHelp = topForm.getWeights();
			helpFromComposite.dispose();
			helpFormCompositeBody = null;
			helpFromComposite = null;
			scrolledComposite_HelpForm = null;
			topForm.setWeights(new int[] { 1 });
			helpIsVisable = false;
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		// Deferring layout batches the resizing from the rebuild below into one pass.
		setLayoutDeferred(true);

		// The job's notification argument must be an Integer event code; any other type fails the
		// cast, and null fails the unboxing.
		int eventType = (Integer) arg;
		if (eventType == WorkflowConstants.EVENT_LAYOUT_CHANGED) {
			refreshLayout();
		}
		// rebuild the input section
		if (eventType == WorkflowConstants.EVENT_VISABLITY_CHANGED) {
			inputVarBasicGroup.clear();
			inputVarGroups.clear();
			optionalVarBasicGroup.clear();
			optionalVarGroups.clear();
			setupVariables();
			createInputGroup(inputGroup);
			refreshLayout();
		}
		setLayoutDeferred(false);
	}

	/**
	 * Key of the variable whose help is shown; an empty string means none.
	 */
	String helpCurrentVarKey = "";

	@Override
	public void requestShowHelp(JobVariable var) {
		// Toggles per variable: a repeat request for the shown key closes the pane, a new key
		// opens it or refills it. The key is not reset when the pane closes from its tab or by
		// showSearch, so the next request for that same variable only takes the closing branch and
		// clears the key.
		if (helpCurrentVarKey.equals(var.getKey())) {
			closeHelp();
			helpCurrentVarKey = "";
		} else {
			helpCurrentVarKey = var.getKey();
			showHelp();
			buildHelpForm(var);
		}

	}

	/**
	 * Width hint of the name column in every help row.
	 */
	int LabelPropertyNameWidth = 150;
	Font boldFont;

	/**
	 * Uses ":" as the separator between name and value.
	 */
	private void helpRow(String propertyName, String propertyValue) {
		helpRow(propertyName, propertyValue, ":");
	}

	/**
	 * Adds exactly three labels, one per column of the help grid, so each call forms one row.
	 */
	private void helpRow(String propertyName, String propertyValue, String sep) {
		Label propertyNameLabel = new Label(helpFormCompositeBody, SWT.BEGINNING);
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		layoutData.widthHint = LabelPropertyNameWidth;
		propertyNameLabel.setText(propertyName);
		propertyNameLabel.setLayoutData(layoutData);
		propertyNameLabel.setFont(boldFont);

		// separator
		propertyNameLabel = new Label(helpFormCompositeBody, SWT.BEGINNING);
		layoutData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		layoutData.widthHint = 7;
		propertyNameLabel.setText(sep);
		propertyNameLabel.setLayoutData(layoutData);
		propertyNameLabel.setFont(boldFont);

		// value
		Label propertyNameValue = new Label(helpFormCompositeBody, SWT.WRAP);
		// The value column takes the remaining width and wraps long text.
		layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		propertyNameValue.setText(propertyValue);
		propertyNameValue.setLayoutData(layoutData);

	}

	/**
	 * Expects showHelp to have built an empty help body.
	 */
	private void buildHelpForm(JobVariable var) {
		helpRow("Variable/Parameter", var.getDescFriendlyName());
		if (var.getDescHelpMsg() != null && !var.getDescHelpMsg().isEmpty()) {
			helpRow("Description", var.getDescHelpMsg());
		}
		if (!var.getDescCommandParamater().isEmpty()) {
			// Alternate parameters are joined with a slash; primary "-o" with alternate "--out"
			// shows "-o/--out".
			String cmdSwtich = var.getDescCommandParamater();
			if (!var.getDescCommandParamaterAlt().isEmpty()) {
				cmdSwtich += "/" + var.getDescCommandParamaterAlt();
			}
			helpRow("Parameter", cmdSwtich);
		}

		if (!var.getDescBlankDefaultValue().isEmpty()) {
			helpRow("Default", var.getDescBlankDefaultValue());
		}
		// List and MultiList variables are cast to ListJobVariable; a header row with empty value
		// and separator is followed by one row per option, each with an empty name and "*" as
		// separator.
		if (var.getDescVarType() == VariableDesc.VariableType.List
				|| var.getDescVarType() == VariableDesc.VariableType.MultiList) {
			String[] helpMsgs = ((ListJobVariable) var).getDescHelpAvlOptions();
			String title = "Available Options";
			helpRow(title, "", "");
			if (helpMsgs != null) {
				for (String line : helpMsgs) {
					helpRow("", line, "*");
					title = "";
				}
			}
		}

		// refresh helpComposite size and layout
		helpFormCompositeBody.layout(true);
		Point newSize = helpFormCompositeBody.computeSize(helpFormCompositeBody
				.getSize().x, -1, true);
		scrolledComposite_HelpForm.setMinHeight(newSize.y);
	}

	/**
	 * Variable controls that registered through addVarComposite; the help toggle button walks this
	 * list.
	 */
	ArrayList<VariableControl> cVars = new ArrayList<VariableControl>();

	@Override
	public void removeVarComposite(VariableControl variableComposite) {
		// ArrayList.remove drops only the first matching entry, so a control added twice stays
		// listed once.
		cVars.remove(variableComposite);
	}

	@Override
	public void addVarComposite(VariableControl variableComposite) {
		cVars.add(variableComposite);
	}

	protected void toggleVarHelpMsg() {
		for (VariableControl varComposite : cVars) {
			varComposite.toggleHelpMsg();
		}
		// Help messages change row heights, so the scroll minimum is recomputed after flipping all
		// of them.
		refreshLayout();
	}

	@Override
	public void bindWorkflowJob(WorkflowJob job) {
		// Called from the constructor before any widget exists; the parent's dispose listener
		// removes the observer again.
		workflowJob = job;
		workflowJob.addObserver(this);
	}

	@Override
	public int varsCommandParamaterMaxStrLen() {
		// Fixed value reported to variable controls; the search result owner reports 0 instead.
		return 25;
	}

	@Override
	public WorkflowJob getWorkflowJob() {
		return workflowJob;
	}

	@Override
	public boolean supportShowHelp() {
		// This composite handles help requests itself, unlike the search result owner, which
		// reports false.
		return true;
	}

}
