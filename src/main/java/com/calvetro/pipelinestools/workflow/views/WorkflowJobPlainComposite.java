/*
 * Builds an SWT input form for one workflow job directly inside the given parent composite.
 * setupVariables sorts the job's variables into an ungrouped list and named groups, and
 * createInputGroup turns the input ones into VariableComposite widgets, with each named group
 * wrapped in a bold-titled Group. The object observes its job, and a visibility-change
 * notification clears the collections, re-sorts them and rebuilds every widget. The observer is
 * removed when the parent is disposed. The job has to be bound before Init runs, because every
 * step of building reads workflowJob.
 */
package com.calvetro.pipelinestools.workflow.views;

import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowConstants;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.pipelinestools.workflow.variables.ext.VariableComposite;
import com.calvetro.pipelinestools.workflow.variables.ext.VariableControl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class WorkflowJobPlainComposite implements IWorkflowJobComposite {
	int hIndent = 25;
	WorkflowJob workflowJob;
	Label jobDesclabel = null;
	Composite parent;

	public WorkflowJobPlainComposite(WorkflowJob job, Composite parent,
			int style) {
		// Binding comes first because Init and setupVariables read workflowJob, and it also
		// registers this object as the job's observer.
		bindWorkflowJob(job);
		this.parent = parent;
		this.style = 0;
		if (parent.getLayout() instanceof GridLayout) {
			GridLayout layout = (GridLayout) parent.getLayout();
			int numColumns = layout.numColumns;
		} else if (parent.getLayout() instanceof FillLayout) {
		}

		Init();
		// Inside the anonymous listener, this would mean the listener itself, so the composite is
		// captured in a local variable.
		Observer observer = this;
		// The listener goes on the parent because this object is not a widget. Disposing the
		// parent stops the job from notifying this object.
		parent.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				workflowJob.deleteObserver(observer);

			}
		});
		refreshLayout();
	}

	void Init() {

		// Stores the job as the parent's application data, replacing any earlier value.
		parent.setData(workflowJob);
		setupVariables();

		createInputGroup();
		// Toggles help on whichever controls have registered through addVarComposite by this
		// point, then relays out.
		toggleVarHelpMsg();
	}

	/**
	 * The basic collections hold ungrouped variables that have no enable actions. Each map sends a
	 * group name to the variables that group renders.
	 */
	protected Collection<JobVariable> inputVarBasicGroup = new ArrayList<JobVariable>();
	protected HashMap<String, Collection<JobVariable>> inputVarGroups = new HashMap<String, Collection<JobVariable>>();

	protected Collection<JobVariable> optionalVarBasicGroup = new ArrayList<JobVariable>();
	protected HashMap<String, Collection<JobVariable>> optionalVarGroups = new HashMap<String, Collection<JobVariable>>();

	/**
	 * Appends to the four collections without clearing them, so a caller that runs it again must
	 * clear them first, as update does.
	 */
	protected void setupVariables() {

		Collection<JobVariable> vars = workflowJob.getAllVariables();
		for (JobVariable var : vars) {
			if (var.getDescVarRole() == VariableDesc.VariableRole.Input
					&& !var.descHasEnableActions() && !var.descHasGroup()) {
				// Hidden ungrouped input variables are left out. Ungrouped option variables are
				// added whether visible or not.
				if (var.isVisable())
					inputVarBasicGroup.add(var);
			}
		}
		for (String group : workflowJob.getJobDesc().getVarGroups()) {
			if (workflowJob.getJobDesc().groupType(group) == VariableDesc.VariableRole.Input) {
				if (shouldRenderGroup(workflowJob, group)) {
					Collection<JobVariable> newInputVarGroup = new ArrayList<JobVariable>();
					for (VariableDesc var : workflowJob.getJobDesc()
							.getGroupVars(group)) {
						JobVariable jobVar = workflowJob.getVariable(var
								.getKey());
						// The same filter as shouldRenderGroup, so a group that passes it always
						// ends up with at least one variable.
						if (!var.hasEnableActions() && jobVar.isVisable())
							newInputVarGroup.add(jobVar);
					}
					if (newInputVarGroup.size() > 0)
						inputVarGroups.put(group, newInputVarGroup);
				}
			}
		}

		for (JobVariable var : vars) {
			if (var.getDescVarRole() == VariableDesc.VariableRole.Option
					&& !var.descHasEnableActions() && !var.descHasGroup()) {
				optionalVarBasicGroup.add(var);
			}
		}
		for (String group : workflowJob.getJobDesc().getVarGroups()) {
			if (workflowJob.getJobDesc().groupType(group) == VariableDesc.VariableRole.Option) {
				if (shouldRenderGroup(workflowJob, group)) {
					Collection<JobVariable> newOptionsVarGroup = new ArrayList<JobVariable>();
					for (VariableDesc var : workflowJob.getJobDesc()
							.getGroupVars(group)) {
						// Visibility is not checked here. For example, an option group with one
						// visible and one hidden variable is rendered with both, while a group
						// whose only variables are hidden is skipped by shouldRenderGroup.
						if (!var.hasEnableActions())
							newOptionsVarGroup.add(workflowJob.getVariable(var
									.getKey()));
					}
					if (newOptionsVarGroup.size() > 0)
						optionalVarGroups.put(group, newOptionsVarGroup);
				}
			}
		}

	}

	Composite inputCompositeBody;
	int style;

	private void createInputGroup() {
		// Disposes every widget from the previous build. Each group's children come after the
		// group in the list, and SWT's dispose returns at once for a widget that is already
		// disposed.
		if (declaredComposite.size() > 0) {
			for (Composite varComp : declaredComposite) {
				varComp.dispose();
			}
			declaredComposite.clear();
		}

		VariableComposite varComposite = null;
		GridData layoutData = null;
		// Color indexes run 0, 1, 2 across ungrouped variables and restart at 1 inside each group.
		// So three ungrouped variables get 0, 1 and 2, and the first variable of every group gets
		// 1.
		int colorIndex = 0;
		for (JobVariable var : inputVarBasicGroup) {

			varComposite = VariableComposite.createJobVariableComposite(parent,
					this, var, style);
			declaredComposite.add(varComposite);
			layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			varComposite.setLayoutData(layoutData);
			varComposite.setColor(colorIndex++);

		}
		Group varGroup = null;
		Font font;
		FontData fontdata;
		// Groups come out in HashMap key order, not in the order the job descriptor lists them.
		for (String group : inputVarGroups.keySet()) {

			varGroup = new Group(parent, style);
			declaredComposite.add(varGroup);
			// Copies the first FontData of the group's current font and makes it bold.
			fontdata = varGroup.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			// A new Font is created for every group on every rebuild and disposed with the group.
			font = new Font(parent.getDisplay(), fontdata);
			varGroup.setFont(font);
			// The loop reassigns font for every group, so the dispose lambda needs its own final
			// copy.
			final Font groupFont = font;
			varGroup.addDisposeListener(e -> groupFont.dispose());
			varGroup.setText(group);
			layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);

			varGroup.setLayoutData(layoutData);
			varGroup.setLayout(new GridLayout(1, false));

			colorIndex = 1;
			for (JobVariable var : inputVarGroups.get(group)) {
				// The variable is fetched again from the job by key rather than passed on as
				// stored.
				varComposite = VariableComposite.createJobVariableComposite(
						varGroup, this, workflowJob.getVariable(var.getKey()),
						style);
				declaredComposite.add(varComposite);
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				varComposite.setLayoutData(layoutData);
				varComposite.bindNewValue(false);
				varComposite.setColor(colorIndex++);
			}
		}

		parent.layout(true);
	}

	/**
	 * Returns true when at least one of the group's variables is visible and has no enable
	 * actions. For example, two visible variables that both have enable actions give a count of 0,
	 * so the result is false.
	 */
	protected static boolean shouldRenderGroup(WorkflowJob job, String group) {

		int varCount = 0;
		for (VariableDesc var : job.getJobDesc().getGroupVars(group)) {
			JobVariable jobVar = job.getVariable(var.getKey());
			if (!var.hasEnableActions() && jobVar.isVisable())
				varCount++;
		}
		if (varCount == 0)
			return false;

		return true;
	}

	private void refreshLayout() {
		parent.layout(true);
	}

	@Override
	public void update(Observable o, Object arg) {
		// Layout requests made during the rebuild are held back and run once deferral is lifted at
		// the end.
		parent.setLayoutDeferred(true);
		// arg must be a non-null Integer event code; any other value throws before deferral is
		// lifted.
		int eventType = ((Integer) arg).intValue();

		// layout changed
		if (eventType == WorkflowConstants.EVENT_LAYOUT_CHANGED) {
			refreshLayout();

		}

		// rebuild the variable composites
		if (eventType == WorkflowConstants.EVENT_VISABLITY_CHANGED) {
			// The clears are needed because setupVariables only appends.
			inputVarBasicGroup.clear();
			inputVarGroups.clear();
			optionalVarBasicGroup.clear();
			optionalVarGroups.clear();
			setupVariables();
			createInputGroup();
			refreshLayout();

		}
		parent.setLayoutDeferred(false);
	}

	@Override
	public void requestShowHelp(JobVariable var) {

	}

	@Override
	public int varsCommandParamaterMaxStrLen() {
		return 25;
	}

	/**
	 * cVars holds the controls registered through addVarComposite, which toggleVarHelpMsg walks.
	 * declaredComposite holds every widget made by createInputGroup so the next rebuild can
	 * dispose them.
	 */
	ArrayList<VariableControl> cVars = new ArrayList<VariableControl>();
	ArrayList<Composite> declaredComposite = new ArrayList<Composite>();

	@Override
	public WorkflowJob getWorkflowJob() {
		return workflowJob;
	}

	@Override
	public void removeVarComposite(VariableControl variableControl) {
		cVars.remove(variableControl);

	}

	@Override
	public void addVarComposite(VariableControl variableControl) {
		cVars.add(variableControl);

	}

	@Override
	public boolean supportShowHelp() {
		return false;

	}

	protected void toggleVarHelpMsg() {
		for (VariableControl varComposite : cVars) {
			varComposite.toggleHelpMsg();
		}
		refreshLayout();
	}

	@Override
	public void bindWorkflowJob(WorkflowJob workflowJob) {
		this.workflowJob = workflowJob;
		this.workflowJob.addObserver(this);

	}

}
