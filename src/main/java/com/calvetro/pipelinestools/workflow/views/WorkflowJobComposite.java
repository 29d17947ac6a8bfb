/*
 * Builds an SWT form for one WorkflowJob: an optional bold description label, a collapsible Input
 * group of variable editors, an Options group when the job description has options, and a
 * reference link group when a reference string is set. Each constructor binds the job as an
 * Observable, runs Init to build the widgets, and adds a dispose listener that removes the
 * observer again. Job notifications reach update, which turns the integer argument into an
 * SWT.Modify event; the Modify listener then resizes or rebuilds the input group. handleResize
 * sizes the composite from the parent width and an extra height, and runs on expand, collapse,
 * parent resize and layout-change events. Static helpers wrap the composite in a ScrolledComposite
 * and add a Run Job button below it.
 */
package com.calvetro.pipelinestools.workflow.views;

import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableRole;
import com.calvetro.pipelinestools.workflow.VariablesRule;
import com.calvetro.pipelinestools.workflow.VariablesRule.Action;
import com.calvetro.pipelinestools.workflow.WorkflowConstants;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.pipelinestools.workflow.variables.ext.VariableComposite;
import com.calvetro.pipelinestools.workflow.variables.ext.VariableControl;

import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.nebula.widgets.pgroup.RectangleGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.SimpleGroupStrategy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class WorkflowJobComposite extends Composite implements IWorkflowJobComposite {

	/**
	 * Lower bound on width: it is the minimumWidth of every top-level group, and handleResize
	 * raises a narrower parent width up to it.
	 */
	private static final int MIN_WIDTH = 800;
	/**
	 * The job shown here, set by bindWorkflowJob before Init runs; Init and every group builder
	 * read its description and variables.
	 */
	WorkflowJob job;
	/**
	 * Body inside the Input group; createInputGroup disposes and recreates it on each rebuild, and
	 * bindJob and bindJobSimple replace it with a Group placed directly under this composite.
	 */
	Composite inputCompositeBody;
	/**
	 * Body inside the Options group, disposed and recreated by createOptionsGroup.
	 */
	Composite optionsCompositeBody;
	protected static final int MAX_WIDTH = 1000;

	/**
	 * Builds the widget tree top to bottom in grid order, so the description, Input, Options and
	 * reference sections appear in that order. It needs job, style and parent set first, which
	 * both constructors do before calling it. The job is also stored as this widget's data.
	 */
	void Init() {
		this.setData(job);
		GridLayout layout = new GridLayout(1, false);
		this.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gridData.minimumWidth = MIN_WIDTH;
		this.setLayoutData(gridData);

		String jobDesc = job.getJobDesc().getDesc();
		if (jobDesc != null && !jobDesc.isEmpty()) {
			// The label is created only for a non-empty description, so jobDesclabel stays null
			// otherwise.
			jobDesclabel = new Label(this, SWT.WRAP | SWT.BORDER);
			gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			gridData.horizontalAlignment = SWT.FILL;
			gridData.minimumWidth = MIN_WIDTH;
			jobDesclabel.setLayoutData(gridData);
			jobDesclabel.setText(job.getJobDesc().getDesc());
			// Copies the first FontData of the current font, switches it to bold and builds a new
			// Font from it; the same pattern is repeated for every bold widget in this class.
			FontData fontdata = jobDesclabel.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			Font font = new Font(getDisplay(), fontdata);
			jobDesclabel.setFont(font);
		}
		shouldRenderInputGroup();
		// One listener object is shared by the Input, Options and help groups and by every options
		// sub-group; any expand or collapse resizes this composite and then tells the job its
		// layout changed.
		exListener = new ExpandListener() {

			@Override
			public void itemExpanded(ExpandEvent e) {
				handleResize();
				job.notifyLayoutchanged();

			}

			@Override
			public void itemCollapsed(ExpandEvent e) {
				handleResize();
				job.notifyLayoutchanged();
			}
		};
		
		/**
		 * Render Job Input Variables.
		 * User can set Job Executable Parameters in this section.
		 */
		inputGroup = new PGroup(this, SWT.SMOOTH);
		inputGroup.setText("Input");
		inputGroup.setLayout(new GridLayout(1, false));
		// createInputGroup fills the group and sets its expanded state from whether any variable
		// was rendered.
		createInputGroup(inputGroup);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
		gridData.horizontalAlignment = SWT.FILL;
		gridData.minimumWidth = MIN_WIDTH;
		inputGroup.setLayoutData(gridData);
		inputGroup.setStrategy(new RectangleGroupStrategy());

		/**
		 * render Job options variables.<br>
		 * Only rendered when the job description has options.
		 */
		if (this.job.getJobDesc().hasOptions()) {
				// When the description has no options this field stays null, which the null check
				// before adding the expand listener relies on.
				optionsGroup = new PGroup(this, SWT.SMOOTH);
				optionsGroup.setText("Options");
				optionsGroup.setLayout(new GridLayout(1, false));
				createOptionsGroup(optionsGroup);

			gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			gridData.horizontalAlignment = SWT.FILL;
			gridData.minimumWidth = MIN_WIDTH;
			optionsGroup.setLayoutData(gridData);
			optionsGroup.setStrategy(new RectangleGroupStrategy());
		}

		/**
		 * render the job reference link.<br>
		 * Only shown when the job description has a reference.
		 */
String ref = job.getJobDesc().getRef();
// The reference section is a plain Group held in a local named helpGroup; it is separate from the
// helpGroup field, which this method leaves unset.
if (ref != null && !ref.isEmpty()) {
	Group helpGroup = new Group(this, SWT.SMOOTH);
	helpGroup.setText("Reference : ");
	helpGroup.setLayout(new GridLayout(1, false));
	gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
	gridData.horizontalAlignment = SWT.FILL;
	gridData.minimumWidth = MIN_WIDTH;
	helpGroup.setLayoutData(gridData);
	
	Link jobLinkReflabel = new Link(helpGroup, SWT.WRAP);
	gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
	gridData.horizontalIndent = 20;
	// The reference string is shown as Link text, so anchor tags inside it are rendered as
	// clickable links.
	jobLinkReflabel.setText(ref);
	jobLinkReflabel.setLayoutData(gridData);
	
	FontData fontdata = jobLinkReflabel.getFont().getFontData()[0];
	fontdata.setStyle(SWT.BOLD);
	Font font = new Font(getDisplay(), fontdata);
	jobLinkReflabel.setFont(font);
	helpGroup.setFont(font);
}
		// Expand listeners are attached only after all groups exist; the options and help fields
		// may be null here.
		inputGroup.addExpandListener(exListener);
		if (optionsGroup != null)
			optionsGroup.addExpandListener(exListener);
		if (helpGroup != null)
			helpGroup.addExpandListener(exListener);

		// Passing SWT.DEFAULT for both dimensions asks for the preferred size, so the composite starts at
		// its natural size before the first resize event.
		setSize(computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Lays out the new children at once and makes the caller's parent process pending paints,
		// so the first frame shows the built form.
		layout(true);
		parent.update();

		// SWT.Modify is the channel that update() uses to forward the job's observer argument,
		// so the detail codes handled here are the integers the job passes to notifyObservers.
		this.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Layout stays deferred for the whole handler; the nested Modify event sent below
				// runs inside it, so its own pair of calls only adjusts the deferral count and
				// layout runs once the outer call ends.
				setLayoutDeferred(true);

				int eventType = event.detail;
				// Detail 100 re-runs the resize; detail 300 rebuilds the input group and then
				// re-sends SWT.Modify with detail 100, so a visibility change always ends in a
				// resize.
				if (eventType == WorkflowConstants.EVENT_LAYOUT_CHANGED) {
					handleResize();
				}
				if (eventType == WorkflowConstants.EVENT_VISABLITY_CHANGED ) {
					System.out.println("EVENT_VISABLITY_CHANGED");
					// Rebuilding the input group re-reads each variable's visibility, so editors
					// appear or disappear to match the job's current state.
					createInputGroup(inputGroup);
					Event e = new Event();
					e.detail = WorkflowConstants.EVENT_LAYOUT_CHANGED;
					notifyListeners(SWT.Modify, e);
				}
				setLayoutDeferred(false);
			}

		});

		// On a resize of the parent, the content width follows the parent's
		// width.
		parent.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				handleResize();
			}
		});
		
	}

	private boolean shouldRenderInputGroup() {
		return false;
	}

	/**
	 * Scrolling variant: super receives a new ScrolledComposite made on the given parent, so this
	 * widget's real parent is that ScrolledComposite while the parent field keeps the caller's
	 * composite, whose width handleResize reads. style and parent are assigned before Init because
	 * Init uses them, and setContent comes after Init so the scrolled area gets a fully built
	 * child.
	 */
	public WorkflowJobComposite(WorkflowJob job, Composite parent, int style) {
		super(new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL), 0);
		this.style = style;
		this.parent = parent;
		bindWorkflowJob(job);
		ScrolledComposite scrolledComposite = ((ScrolledComposite) this.getParent());
		scrolledComposite.setLayout(new GridLayout(1, false));
		Init();
		scrolledComposite.setContent(this);
		Observer thisC = this;
		// Removing the observer when the outer parent is disposed stops the job from calling
		// update on dead widgets; update also removes it if this composite is already disposed.
		parent.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {

				job.deleteObserver(thisC);

			}
		});
	}

	/**
	 * Non-scrolling variant that builds directly inside parent; createScrolledComposite uses it
	 * and supplies its own ScrolledComposite.
	 */
	public WorkflowJobComposite(WorkflowJob job, Composite parent, int style, boolean scrole) {
		super(parent, 0);
		this.style = style;
		this.parent = parent;
		bindWorkflowJob(job);
		Init();
		Observer thisC = this;
		parent.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				job.deleteObserver(thisC);

			}
		});
	}

	/**
	 * Starts at -1; handleResize sets it to 0 when there is no help group and reads it when there
	 * is one.
	 */
	int fixedYValue = -1;
	Label jobDesclabel = null;
	PGroup inputGroup;
	PGroup optionsGroup;
	PGroup helpGroup;
	ExpandListener exListener;
	int style;
	Composite parent;

	protected void handleResize() {

		if (this.isDisposed())
			return;

		// The width comes from the caller's composite, not from the ScrolledComposite that may
		// wrap this one.
		int width = this.parent.getSize().x;

		if (width < MIN_WIDTH) {
			width = MIN_WIDTH;
		}

		// Extra height added below the computed preferred height: 50 with no help group, the help
		// group's own height when it is expanded, and 100 when it is collapsed.
		int y = 50;

		if (helpGroup != null) {
			if (helpGroup.getExpanded()) {
				y += (fixedYValue - helpGroup.getSize().y);
				y = helpGroup.getSize().y;
			} else {
				y = 100;
			}
		} else {
			fixedYValue = 0;
		}

		// Preferred size with cached layout data flushed, so newly built or removed editors count
		// toward the height.
		Point newSize = this.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);

		// Returns early when the stored last size is within 50 pixels of the target width and has
		// exactly the new target height.
		if (Math.abs(lastSize.x - width) < 50 && lastSize.y == newSize.y + y)
			return;

		// The width set is 50 less than the clamped width, so never below 750. Example: parent 700
		// wide, no help group, preferred height 600 gives width raised to 800 and a size of 750 by
		// 650.
		this.setSize(width - 50, newSize.y + y);

		lastSize = this.getSize();
	}

	/**
	 * Starts at (0, 0), so the height check fails on any call whose target height is nonzero and
	 * the first resize always applies.
	 */
	Point lastSize = new Point(0, 0);
	Composite helpCompositeBody;
	/**
	 * render options group.
	 * This widget render by Job variables that role is Option.
	 */
	private void createOptionsGroup(PGroup optionsGroup) {
		if (optionsCompositeBody != null) {
			optionsCompositeBody.dispose();
			this.redraw();
		}
		optionsCompositeBody = new Composite(optionsGroup, style | SWT.BORDER);
		optionsCompositeBody.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		optionsCompositeBody.setLayout(new GridLayout(1, false));
		Collection<JobVariable> vars = job.getAllVariables();

		int colorIndex = 0;
		for (JobVariable var : vars) {
			// add all Options Variables to Options Composite object
			if (var.getDescVarRole() == VariableRole.Option) {
				// Variables that carry enable actions or belong to a group are left out of the
				// flat list; grouped ones are picked up by the group pass below.
				if (var.descHasEnableActions())
					continue;
				if (var.descHasGroup())
					continue;

				VariableComposite varComposite = VariableComposite.createJobVariableComposite(optionsCompositeBody, this, var, style);
				GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);

				varComposite.setLayoutData(layoutData);
				varComposite.setColor(colorIndex++);
			}
		}
		for (String group : job.getJobDesc().getVarGroups()) {
			if (job.getJobDesc().groupType(group) != VariableRole.Option) {
				continue;
			}
			// shouldRenderGroup skips a group whose variables are all hidden or all carry enable
			// actions, so no empty box is shown.
			if (!shouldRenderGroup(job, group)) {
				continue;
			}
			PGroup varGroup = new PGroup(optionsCompositeBody, style);
			// Sub-groups share the expand listener, so opening one resizes the whole form.
			varGroup.addExpandListener(exListener);
			varGroup.setStrategy(new SimpleGroupStrategy());
			varGroup.setExpanded(false);

			FontData fontdata = varGroup.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			Font font = new Font(getDisplay(), fontdata);
			varGroup.setFont(font);
			varGroup.setText(group);
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			varGroup.setLayoutData(layoutData);
			varGroup.setLayout(new GridLayout(1, false));
			colorIndex = 1;
			for (VariableDesc var : job.getJobDesc().getGroupVars(group)) {
				if (var.hasEnableActions()) {
					continue;
				}
				// add all Options Variables to Options Composite object
				VariableComposite varComposite = VariableComposite.createJobVariableComposite(varGroup, this, job.getVariable(var.getKey()), style);
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				varComposite.setLayoutData(layoutData);
				varComposite.setColor(colorIndex++);
			}
		}
	}

	/**
	 * render help group.
	 * This widget shows the job reference link.
	 */
	private void createHelpGroup(PGroup helpGroup) {
		helpCompositeBody = new Composite(helpGroup, SWT.BORDER | style);
		helpCompositeBody.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		helpCompositeBody.setLayout(new GridLayout(1, false));
		String ref = job.getJobDesc().getRef();
		if (ref != null && !ref.isEmpty()) {
			Label jobReflabel = new Label(helpCompositeBody, SWT.WRAP);
			GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			jobReflabel.setText("Reference:");
			jobReflabel.setLayoutData(gridData);
			
			Link jobLinkReflabel = new Link(helpCompositeBody, SWT.WRAP);
			gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			gridData.horizontalIndent = 20;
			jobLinkReflabel.setText(ref);
			jobLinkReflabel.setLayoutData(gridData);
			
			FontData fontdata = jobLinkReflabel.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			Font font = new Font(getDisplay(), fontdata);
			jobLinkReflabel.setFont(font);
		}
	}

	/**
	 * Recursively builds a help panel for a variable: a bold name, then an optional "(parameter)"
	 * prefix and the help message. Each Enable rule adds the target variable's own panel indented
	 * by 40 pixels. Returns null when there is no help message and no nested panel, for example a
	 * variable with neither help text nor rules.
	 */
	private Composite renderHelpComposite(Composite parent, JobVariable varIn) {

		String helpMsg = varIn.getDescHelpMsg();
		Composite varHelpComposite = null;
		if (helpMsg != null && !helpMsg.isEmpty()) {
			varHelpComposite = new Composite(parent, 0);
			varHelpComposite.setLayout(new GridLayout(1, false));
			Label varName = new Label(varHelpComposite, SWT.WRAP);
			varName.setText(varIn.getDescFriendlyName() + ": ");
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			varName.setLayoutData(layoutData);
			FontData fontdata = varName.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			Font font = new Font(getDisplay(), fontdata);
			varName.setFont(font);

			varName = new Label(varHelpComposite, SWT.WRAP);
			// Trimming requires a non-null command parameter. Example: " -o " becomes "(-o)\t"
			// before the help text; an empty parameter adds no prefix.
			String cmdParamater = varIn.getDescCommandParamater().trim();
			if (!cmdParamater.isEmpty()) {
				cmdParamater = "(" + cmdParamater + ")" + "\t";
			}
			varName.setText(cmdParamater + helpMsg);
			layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false, 1, 1);
			varName.setLayoutData(layoutData);

			layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			varHelpComposite.setLayoutData(layoutData);
		}
		
		boolean isAny = false;
		for (VariablesRule rule : varIn.getDescRules()) {
			// Without a help message the panel is created on the first rule, with a plain,
			// non-bold name label ending in a colon.
			if (varHelpComposite == null) {
				varHelpComposite = new Composite(parent, 0);
				varHelpComposite.setLayout(new GridLayout(1, false));
				Label varName = new Label(varHelpComposite, SWT.WRAP);
				varName.setText(varIn.getDescFriendlyName() + ":");
				GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false, 1, 1);
				varName.setLayoutData(layoutData);
			}

			if (rule.getAction() == Action.Enable) {
				Composite subVar = renderHelpComposite(varHelpComposite, rule.getActionVariable());
				if (subVar != null) {
					GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
					layoutData.horizontalIndent = 40;
					subVar.setLayoutData(layoutData);
					isAny = true;
				} 
			} 
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			varHelpComposite.setLayoutData(layoutData);
		}
		
		// A panel made only for rules that produced no nested help is disposed, so the caller gets
		// null and adds nothing.
		if (varHelpComposite != null && (helpMsg == null || helpMsg.isEmpty()) && !isAny) {
			varHelpComposite.dispose();
			varHelpComposite = null;
		}

		return varHelpComposite;
	}
	
	/**
	 * render input composite widget.
	 * Visible Input variables without a group come first, then one group box
	 * per Input variable group. The input group is expanded only when something
	 * was rendered.
	 */
	private void createInputGroup(PGroup inputGroup) {
		// Set once any editor is added; it decides at the end whether the Input group is expanded.
		boolean inputGroupVisable = false;
		if (inputCompositeBody != null) {
			// Disposing the old body first makes a rebuild replace the editors instead of
			// appending a second set.
			inputCompositeBody.dispose();
		}
		inputCompositeBody = new Composite(inputGroup, style | SWT.BORDER);

		inputCompositeBody.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		inputCompositeBody.setLayout(new GridLayout(1, false));

		Collection<JobVariable> vars = job.getAllVariables();

		int colorIndex = 0;

		for (JobVariable var : vars) {
			if (var.getDescVarRole() == VariableRole.Input) {
				if (var.descHasEnableActions())
					continue;
				if (var.descHasGroup())
					continue;
				if (!var.isVisable())
					continue;

				VariableComposite varComposite = null;
				varComposite = VariableComposite.createJobVariableComposite(inputCompositeBody, this, var, style);
				GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);

				varComposite.setLayoutData(layoutData);
				inputGroupVisable = true;

				varComposite.setColor(colorIndex++);
			}
		}

		for (String group : job.getJobDesc().getVarGroups()) {
			if (job.getJobDesc().groupType(group) != VariableRole.Input) {
				continue;
			}
			if (!shouldRenderGroup(job, group)) {
				continue;
			}
			// Input groups are plain Group boxes, unlike the collapsible option sub-groups; the
			// bold Font is disposed together with its box, which happens on every rebuild.
			Group varGroup = new Group(inputCompositeBody, style);
			FontData fontdata = varGroup.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			Font font = new Font(getDisplay(), fontdata);
			varGroup.setFont(font);
			varGroup.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					font.dispose();
				}
			});
			varGroup.setText(group);
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			varGroup.setLayoutData(layoutData);
			varGroup.setLayout(new GridLayout(1, false));
			colorIndex = 1;
			for (VariableDesc var : job.getJobDesc().getGroupVars(group)) {
				JobVariable jobVar = job.getVariable(var.getKey());
				if (var.hasEnableActions()) {
					continue;
				}
				// getVariable must return a variable for every key the group lists, since
				// isVisable is called on the result.
				if (!jobVar.isVisable()) {
					continue;
				}
				// add all Input Variables of the group to the group box
				VariableComposite varComposite = VariableComposite.createJobVariableComposite(varGroup, this, job.getVariable(var.getKey()), style);
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				varComposite.setLayoutData(layoutData);
				// Grouped input editors get bindNewValue(false); the ungrouped loop above does not
				// make this call.
				varComposite.bindNewValue(false);
				inputGroupVisable = true;

				varComposite.setColor(colorIndex++);
			}
		}
		inputGroup.layout(true);
		inputGroup.setExpanded(inputGroupVisable);
	}

	/**
	 * Counts group variables that have no enable actions and are visible, and returns true when at
	 * least one exists. Example: a group with two enable-action variables and one hidden variable
	 * counts 0 and is not rendered.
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
		if (varCount == 0) {
			return false;
		}
		return true;
	}

	/**
	 * render input composite widget.
	 * Adds a label and text field for every Input variable first,
	 * then for every Output variable.
	 */
	void bindJob() {
		if (inputCompositeBody != null) {
			inputCompositeBody.dispose();
			this.redraw();
		}
		inputCompositeBody = new Group(this, style);
		inputCompositeBody.setLayout(new GridLayout(2, false));
		Collection<JobVariable> vars = job.getAllVariables();
		for (JobVariable var : vars) {
			if (var.getDescVarRole() == VariableRole.Input) {

				Label varDesclabel = new Label(inputCompositeBody, 0);
				Text varValueText = new Text(inputCompositeBody, SWT.BORDER);
				GridData layoutData = new GridData();
				layoutData.widthHint = 400;
				varValueText.setLayoutData(layoutData);

				varDesclabel.setText(var.getDescFriendlyName());

				String value = var.getValue();
				// A null value leaves the text field empty.
				if (value != null)
					varValueText.setText(var.getValue());
			}
		}
		for (JobVariable var : vars) {
			if (var.getDescVarRole() == VariableRole.Output) {

				Label varDesclabel = new Label(inputCompositeBody, 0);
				Text varValueText = new Text(inputCompositeBody, 0);
				GridData layoutData = new GridData();
				layoutData.widthHint = 400;
				varValueText.setLayoutData(layoutData);

				varDesclabel.setText(var.getDescFriendlyName());

				String value = var.getValue();
				if (value != null)
					varValueText.setText(var.getValue());
			}
		}
		GridData layoutData = new GridData();
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.grabExcessHorizontalSpace = true;

		inputCompositeBody.setLayoutData(layoutData);

		this.layout(true);
	}

	/**
	 * render only Job values.
	 * All Input and Output variable values are collected into a single text label.
	 */
	void bindJobSimple() {
		if (inputCompositeBody != null) {
			inputCompositeBody.dispose();
			this.redraw();
		}
		inputCompositeBody = new Group(this, style);
		inputCompositeBody.setLayout(new GridLayout(1, false));
		Collection<JobVariable> vars = job.getAllVariables();

		StringBuilder sb = new StringBuilder();

		sb.append("All input values:\n");
		for (JobVariable var : vars) {
			if (var.getDescVarRole() == VariableRole.Input) {

				sb.append("\t" + var.getKey() + ": ");
				String value = var.getValue();
				if (value != null)
					sb.append(var.getValue());
				sb.append("\n");

			}
		}

		sb.append("All output Result:\n");

		for (JobVariable var : vars) {
			if (var.getDescVarRole() == VariableRole.Output) {

				sb.append("\t" + var.getKey() + ": ");
				String value = var.getValue();
				if (value != null)
					sb.append(var.getValue());
				sb.append("\n");
			}
		}

		Label varDesclabel = new Label(inputCompositeBody, 0);

		varDesclabel.setText(sb.toString());

		GridData layoutData = new GridData();
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		inputCompositeBody.setLayoutData(layoutData);

		this.layout(true);
	}

	@Override
	public void addVarComposite(VariableControl variableComposite) {
	}

	@Override
	public void removeVarComposite(VariableControl variableComposite) {

	}

	@Override
	public void requestShowHelp(JobVariable var) {

	}

	@Override
	public boolean supportShowHelp() {
		return false;
	}

	@Override
	public int varsCommandParamaterMaxStrLen() {
		return 0;
	}

	/**
	 * Registers this composite as an observer of the job; each constructor pairs this with a
	 * dispose listener that removes it again.
	 */
	@Override
	public void bindWorkflowJob(WorkflowJob job) {
		this.job = job;
		job.addObserver(this);
	}

	@Override
	public WorkflowJob getWorkflowJob() {
		return job;
	}

	/**
	 * Returns the widget's real parent: the ScrolledComposite with the scrolling constructor, or
	 * the caller's parent with the other one.
	 */
	public Control getInnerSC() {
		return this.getParent();
	}

	/**
	 * Same extra-height rule as handleResize: 50 with no help group, its height when expanded, 100
	 * when collapsed.
	 */
	public int getHelpGroupHight() {
		int y = 50;
		if (helpGroup != null) {
			if (helpGroup.getExpanded()) {
				y = helpGroup.getSize().y;
			} else {
				y = 100;
			}
		} else {
			y = 50;
		}
		return y;
	}

	public static ScrolledComposite createScrolledComposite(Composite parent, WorkflowJob job) {
		// The style bits are distinct flags, so adding them equals OR-ing them, and SWT.NULL adds
		// nothing.
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL + SWT.V_SCROLL + SWT.BORDER + SWT.NULL);

		// The non-scrolling constructor is used because sc already scrolls; sc then takes the
		// composite as its content.
		WorkflowJobComposite jobComposite = new WorkflowJobComposite(job, sc, SWT.NONE, false);
		sc.setContent(jobComposite);
		return sc;
	}

	/**
	 * Stacks the scrolled form, which fills and takes the spare space, above a centred Run Job
	 * button. A click runs the job and prints either a valid message or the job's first error.
	 */
	public static Composite createRunForm(WorkflowJob job, Composite parnet) {
		Composite body = new Composite(parnet, 0);
		body.setLayout(new GridLayout(1, false));

		ScrolledComposite sc = createScrolledComposite(body, job);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Button runButton = new Button(body, SWT.NONE);
		runButton.setText("Run Job");
		runButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		runButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean res = job.runJob();
				if (res) {
					System.out.println("Job is valid");
				} else {
					System.out.println(job.getFirstErrorMsg());
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		return body;
	}

	@Override
	public void update(Observable o, Object arg) {
		// A notification that reaches a disposed composite unregisters it and stops there.
		if (this.isDisposed()) {
			o.deleteObserver(this);
			return;
		}

		Event e = new Event();
		// The argument is cast to int, so observers must receive an Integer; any other type throws
		// ClassCastException and null throws NullPointerException.
		e.detail = (int) arg;

		// Re-sending the argument as SWT.Modify detail routes it to the Modify listener set up in
		// Init.
		this.notifyListeners(SWT.Modify, e);
	}
	
}
