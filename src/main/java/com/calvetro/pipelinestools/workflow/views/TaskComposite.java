/*
 * Builds the SWT form for one Task: a bold group titled with the task name, an optional
 * description label, collapsible Input and Options sections of variable widgets, and one collapsed
 * section per sub-task. A sub-task's own nested TaskComposite is built only when its section is
 * first expanded. A task with no parent goes inside a ScrolledComposite, and a nested task sits
 * directly in this composite. The form observes its task, and on layout or visibility events, on
 * parent resizes and on section expansion it resizes the body. The body width is clamped between
 * MIN_WIDTH and MAX_WIDTH, and the last applied size is kept so that small changes can be skipped.
 */
package com.calvetro.pipelinestools.workflow.views;

import com.calvetro.pipelinestools.workflow.Task;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowConstants;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.pipelinestools.workflow.variables.ext.VariableComposite;
import com.calvetro.pipelinestools.workflow.variables.ext.VariableControl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;

import org.eclipse.nebula.widgets.pgroup.FormGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class TaskComposite extends Composite implements IWorkflowJobComposite{

	/**
	 * Lower bound for the body width in handleResize, and the minimum width of the description and
	 * section grid cells.
	 */
	private static final int MIN_WIDTH = 800;
	/**
	 * Upper bound for the body width in handleResize.
	 */
	protected static final int 	MAX_WIDTH = 1000;
	/**
	 * Extra vertical pixels added below the computed body height whenever the body is resized.
	 */
	protected static final int 	BOTTOM_MARGIN = 50;
	Task task;
	Composite body = null;
	
	/**
	 * Common base for the nodes of the layout tree that createLayout builds and createGroup
	 * renders.
	 */
	class LayoutItem{
		
	}
	/**
	 * Leaf of the layout tree, wrapping exactly one variable.
	 */
	class VarsLayout extends LayoutItem{
		private JobVariable var;
		private ArrayList<JobVariable> vars;
		public VarsLayout(JobVariable jobVariable) {
			var = jobVariable;
		}
		public JobVariable getJobVariable() {
			return var;
		}
	}
	
	/**
	 * Layout node holding ungrouped variables plus named subgroups; createLayout fills one root
	 * per role, and createGroup renders it two levels deep.
	 */
	class GroupLayout extends LayoutItem{
		private String groupName; 
		private ArrayList<VarsLayout>vars = new ArrayList<VarsLayout>();
		
		private ArrayList<GroupLayout> groups = new ArrayList<GroupLayout>();
		public Collection<VarsLayout> getVarsLayout()
		{
			return vars;
		}
		
		public Collection<GroupLayout> getGroupsLayout()
		{
			return groups;
		}
		
		/**
		 * Searches the subgroups for one with a matching name, creating and appending one if none
		 * matches. Adding a and b under "X", then c under "Y", gives X[a,b] then Y[c], in order of
		 * first appearance.
		 */
		public void addVarToGroup(JobVariable var, String varGroup) {
			
			boolean isNewGroup = true;
			
			for(GroupLayout group : groups)
				if(group.getName().equals(varGroup)){
					isNewGroup = false;
					group.addVar(var);
				}
			
			if(isNewGroup){
				GroupLayout newGroup = new GroupLayout();
				newGroup.setName(varGroup);
				newGroup.addVar(var);
				groups.add(newGroup);
			}
		}
		public void setName(String groupName) {
			this.groupName = groupName;
		}
		public String getName() {
			return groupName;
		}
		public void addVar(JobVariable var) {
			VarsLayout varLayout = new VarsLayout(var);
			vars.add(varLayout);
		}
		/**
		 * Always true, so the Input and Options sections are created even when they hold no
		 * variables.
		 */
		public boolean shouldRender() {
			return true;
		}
	}

	public TaskComposite(final Task task, Composite parent, int style) {
		super(parent, style);
		this.task = task;
		// Registers as an observer before any widgets exist; dispose, and update after disposal,
		// remove it again.
		this.task.addObserver(this);
		System.out.println("TaskComposite");
		
		setLayout(new FillLayout());
		
		// A top-level task gets a scrollable container. Because body is set as its content, body's
		// size must be set by hand, which handleResize does.
		if(task.getParent() == null){
			ScrolledComposite sc = null;
			sc = new ScrolledComposite(this, SWT.V_SCROLL | SWT.H_SCROLL);
			sc.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
			body = new Group(sc, SWT.BORDER);
			((Group) body).setText(task.getTaskName());
			body.setLayout(new GridLayout(1, false));
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			
			FontData fontdata = body.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			fontdata.setHeight(12);
			Font font = new Font(getDisplay(), fontdata);
			body.setFont(font);
			// In both branches bodyParent is the parent passed in, not this composite, so resizes
			// and width readings follow the enclosing container.
			bodyParent = parent;
			sc.setContent(body);
		}
		else
		{
			bodyParent = parent;
			body = new Group(this, SWT.BORDER);
			((Group) body).setText(task.getTaskName());
			body.setLayout(new GridLayout(1, false));
			
			FontData fontdata = body.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			fontdata.setHeight(12);
			Font font = new Font(getDisplay(), fontdata);
			body.setFont(font);
		}
		
		createParts();
		bodyParent.update();
		
		
		// Layout is deferred while handleResize changes the body size, so the parent does not
		// relayout for each intermediate step.
		bodyParent.addListener(SWT.Resize, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				bodyParent.setLayoutDeferred(true);
				handleResize();	
				bodyParent.setLayoutDeferred(false);
			}
		});
	}

	/**
	 * Keeps only the variables of the given role that are visible and have no enable actions,
	 * preserving the order of task.getAllVariables. Variables with a group name go into that
	 * subgroup, and the rest stay at the root.
	 */
	private GroupLayout createLayout(VariableDesc.VariableRole role) {
		GroupLayout layoutGroup = new GroupLayout(); 
		ArrayList<VariableControl> workVarsComposites = new ArrayList<VariableControl>();

		Collection<JobVariable> vars = task.getAllVariables();
		int colorIndex = 0;
		for (JobVariable var : vars) {
			if(var.getDescVarRole() == role && !var.descHasEnableActions() && var.isVisable())
			{
				if(var.descHasGroup())
					layoutGroup.addVarToGroup(var, var.getDescVarGroup());
				else
					layoutGroup.addVar(var);
			}
		}
		
		return layoutGroup;
	}

	Label jobDesclabel = null;
	
	/**
	 * Adds children to body in a fixed order: the description, Input, Options, then the sub-task
	 * sections. The description is added only when it is non-null and non-empty.
	 */
	private void createParts() {
		
		String jobDesc = task.getJobDesc();
		
		if(jobDesc != null && !jobDesc.isEmpty()){
			jobDesclabel = new Label(body, SWT.BORDER | SWT.WRAP);
			FontData fontdata = jobDesclabel.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			Font font = new Font(getDisplay(), fontdata);
			jobDesclabel.setFont(font);
			GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false,1,1);
			gridData.horizontalAlignment = SWT.FILL; 
			gridData.minimumWidth = MIN_WIDTH;
			jobDesclabel.setLayoutData(gridData);
			jobDesclabel.setText(jobDesc);
		}
			
			// Shared by the Input and Options sections: it resizes the body and then reports the
			// layout change to the task.
			ExpandListener exListener = new ExpandListener() {
				
				@Override
				public void itemExpanded(ExpandEvent e) {
					handleResize();	
					task.notifyLayoutchanged();
				}
				
				@Override
				public void itemCollapsed(ExpandEvent e) {
					handleResize();	
					task.notifyLayoutchanged();
				}
			};
			
			GroupLayout inputLayout = createLayout(VariableDesc.VariableRole.Input);
			if(inputLayout.shouldRender())
			{
				PGroup inputGroup= new PGroup(body, SWT.SMOOTH);
				inputGroup.setText("Input");
				inputGroup.setLayout(new GridLayout(1, false));
				createGroup(inputGroup, inputLayout);
				
				GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false,1,1);
				gridData.horizontalAlignment = SWT.FILL; 
				gridData.minimumWidth = MIN_WIDTH;
				inputGroup.setLayoutData(gridData);
				
				inputGroup.setStrategy(new FormGroupStrategy());
				inputGroup.addExpandListener(exListener);
			}
			
			GroupLayout optionsLayout = createLayout(VariableDesc.VariableRole.Option);
			if(optionsLayout.shouldRender())
			{
				PGroup optionsGroup= new PGroup(body, SWT.SMOOTH);
				optionsGroup.setText("Options");
				optionsGroup.setLayout(new GridLayout(1, false));
				createGroup(optionsGroup, optionsLayout);
				GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false,1,1);
				gridData.horizontalAlignment = SWT.FILL;
				gridData.minimumWidth = MIN_WIDTH;
				optionsGroup.setLayoutData(gridData);
				
				optionsGroup.setStrategy(new FormGroupStrategy());
				optionsGroup.addExpandListener(exListener);
				// Options starts collapsed, while Input keeps the PGroup default.
				optionsGroup.setExpanded(false);
			}
			
			System.out.println("pre getAllTask");
			// Sub-task sections are added only when the task has at least one sub-task.
			if(task.getAllTask() != null && task.getAllTask().size() > 0)
			{
				System.out.println("getAllTask");
				renderWorkflow();
			}
	}
	
	/**
	 * Maps each sub-task section that has been expanded to its nested TaskComposite; being a key
	 * here means the composite is already built, so expanding the section again reuses it.
	 */
	HashMap<PGroup, TaskComposite> allPGroupsJobs = new HashMap<PGroup, TaskComposite>();
	Composite bodyParent;
	/**
	 * Creates one collapsed PGroup per sub-task, storing the Task as the group's data so the
	 * expand listener can fetch it and build the nested form.
	 */
	private void renderWorkflow() {
	
		ExpandListener exListener = new ExpandListener() {
			
			@Override
			public void itemExpanded(ExpandEvent e) {

	        	body.setLayoutDeferred(true);
				PGroup group = (PGroup)e.getSource();
				Task job = (Task)group.getData();
				
				// sub-task composites are created lazily on first expansion
				if(!allPGroupsJobs.containsKey(group)){
					
					TaskComposite jobCompiste = new TaskComposite(job, group, SWT.NONE);
					GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
					gridData.horizontalIndent = 10;
					gridData.verticalIndent = 10;
					jobCompiste.setLayoutData(gridData);
					allPGroupsJobs.put(group , jobCompiste);
				}

				// Keeps the current width but sets the height to fit the new content plus
				// BOTTOM_MARGIN, because the body's size is set by hand rather than by its parent.
				int width = body.getSize().x;
				body.setSize(width, body.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + BOTTOM_MARGIN);
				body.layout(true);
				
				// Gives accordion behaviour: expanding one section collapses every other section
				// that has been built. Sections never expanded are not in the map.
				for(PGroup key : allPGroupsJobs.keySet())
				{
					if(key != group)
						key.setExpanded(false);
				}
				
		        body.setLayoutDeferred(false);
			}
			
			@Override
			public void itemCollapsed(ExpandEvent e) {
				
				int width = body.getSize().x;
				body.setSize(width, body.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + BOTTOM_MARGIN);
				body.layout(true);
			}
		};
		
		// jobCount starts at 1 and only grows, so every title gets a number prefix: a third
		// sub-task named Sort shows as "3-Sort".
		int jobCount = 1;
			
		for(Task job : task.getAllTask())
		{
			PGroup jobGroup = new PGroup(body, SWT.NONE);
			GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			gridData.verticalIndent = 10;
			jobGroup.setLayoutData(gridData);
			jobGroup.setLayout(new GridLayout(1, false));
			jobGroup.addExpandListener(exListener);
			jobGroup.setData(job);
			
			String jobName = "";
			if(jobCount > 0)
				jobName +=jobCount + "-";
				
			jobName += job.getTaskName();
			jobGroup.setText(jobName);
			jobGroup.setExpanded(false);
			jobCount++;
		}
	}

	/**
	 * The PGroup's data holds its body composite, and any previous body is disposed first, so
	 * calling this again rebuilds the section rather than adding to it.
	 */
	private void createGroup(PGroup inputGroup, GroupLayout inputLayout) {
		int style = SWT.BORDER;
		
		Composite inputCompositeBody = (Composite) inputGroup.getData();
		if(inputCompositeBody != null)
			inputCompositeBody.dispose();
		
		inputCompositeBody = new Composite(inputGroup, style);
		inputCompositeBody.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false,1,1));
		inputCompositeBody.setLayout(new GridLayout(1, false));
		inputGroup.setData(inputCompositeBody);
		
		// Ungrouped variables are coloured 0, 1, 2 and so on, and each subgroup restarts its own
		// count at 1.
		int colorIndex = 0;
		
		for(VarsLayout varLayout : inputLayout.getVarsLayout()){
			
			JobVariable var = varLayout.getJobVariable();
			
			VariableComposite varComposite = null;

			// style is already SWT.BORDER, so OR-ing SWT.BORDER again leaves the style unchanged.
			varComposite = VariableComposite.createJobVariableComposite(inputCompositeBody, this, var, SWT.BORDER | style);
			
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false,1,1);
			varComposite.setLayoutData(layoutData);
			varComposite.setColor(colorIndex);
			colorIndex++;
		}
		
		for(GroupLayout group : inputLayout.getGroupsLayout()){

			Group varGroup = new Group(inputCompositeBody, style );
			FontData fontdata = varGroup.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			Font font = new Font(getDisplay(), fontdata);
			varGroup.setFont(font);
			varGroup.setText(group.getName());
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, false, false,1,1);
			varGroup.setLayoutData(layoutData);
			varGroup.setLayout(new GridLayout(1, false));
			colorIndex = 1;
			
			for(VarsLayout varLayout : group.getVarsLayout()){
				JobVariable jobVar = varLayout.getJobVariable();
				VariableComposite varComposite = VariableComposite.createJobVariableComposite(varGroup, this,jobVar, style);
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false,1,1);
				varComposite.setLayoutData(layoutData);
				// Only variables inside subgroups get bindNewValue(false); ungrouped ones above do
				// not.
				varComposite.bindNewValue(false);
				varComposite.setColor(colorIndex);
				colorIndex++;
			}
		}
		inputGroup.layout(true);
	}

	@Override
	public void requestShowHelp(JobVariable var) {
		
	}

	/**
	 * Help is not offered, which matches requestShowHelp above doing nothing.
	 */
	@Override
	public boolean supportShowHelp() {
		return false;
	}
	
	@Override
	public void removeVarComposite(VariableControl variableControl) {
		
	}

	@Override
	public void addVarComposite(VariableControl variableControl){
		
	}

	@Override
	public void bindWorkflowJob(WorkflowJob job) {
		
	}

	@Override
	public int varsCommandParamaterMaxStrLen() {
		return 0;
	}
	
	/**
	 * An event that arrives after disposal only unregisters this observer. Otherwise arg must be
	 * an Integer, and both layout-changed and visibility-changed events lead to one deferred
	 * resize.
	 */
	@Override
	public void update(Observable o, Object arg) {
		
		if(isDisposed())
		{
			System.out.println("TaskComposite dead");
			task.deleteObserver(this);
			return;
		}
		this.setLayoutDeferred(true);
		int eventType = (Integer) arg;
		
		System.out.println("TaskComposite update");
		
		if(eventType == WorkflowConstants.EVENT_LAYOUT_CHANGED)
			handleResize();
		
		if(eventType == WorkflowConstants.EVENT_VISABLITY_CHANGED)
			handleResize();
		this.setLayoutDeferred(false);
	}

	@Override
	public WorkflowJob getWorkflowJob() {
		return null;
	}

	/**
	 * The target width is the parent's width clamped to [800, 1000]: a 1200-pixel parent gives
	 * 1000, and a 600-pixel parent gives 800. The height is the body's preferred height plus
	 * BOTTOM_MARGIN.
	 */
	protected void handleResize() {
		if(isDisposed())
			return;
		int width = bodyParent.getSize().x;

		if(width < MIN_WIDTH)
			width = MIN_WIDTH;
		if(width > MAX_WIDTH)
			width = MAX_WIDTH;
		
		int y = BOTTOM_MARGIN;
		Point newSize = body.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// skip the resize when the size has not changed noticeably
		if( Math.abs(lastSize.x - width) < 50 && lastSize.y == newSize.y + y)
			return;
		
		body.setSize(width, body.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y + y);
		lastSize = body.getSize();
	}
	/**
	 * Starts at (0,0), so the first resize always applies, since the clamped width is at least
	 * 800.
	 */
	Point lastSize = new Point(0, 0);
	 
	@Override
	public void dispose() {
		System.out.println("TaskComposite disposing");
		// Unregisters from the task before the widgets go, so later task notifications stop
		// reaching this composite.
		task.deleteObserver(this);
		super.dispose();
	}
}
