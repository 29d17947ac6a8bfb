/*
 * Builds the SWT widget that edits one JobVariable inside a workflow job view, and its static
 * factory picks the concrete subclass from the variable's descriptor type. The constructor binds
 * the widget to the variable and registers it with the parent job composite. It then lets the
 * subclass build its controls through createContolsPart, adds child widgets driven by rules, and
 * shows the validation state. When the variable notifies it as an Observer, update turns the
 * notification into an SWT.Modify event, which refreshes the error and warning display and
 * rebuilds the children. The hand cursor and the two background colors are static, so every
 * instance shares them.
 */
package com.calvetro.pipelinestools.workflow.variables.ext;

import com.calvetro.commons.Activator;
import com.calvetro.commons.model.DropManager;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableRole;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableType;
import com.calvetro.pipelinestools.workflow.VariablesRule;
import com.calvetro.pipelinestools.workflow.WorkflowConstants;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.pipelinestools.workflow.views.IWorkflowJobComposite;
import com.calvetro.utils.Constants;
import com.calvetro.utils.WorkspaceUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class VariableComposite extends Composite implements Observer, VariableControl{
	
	protected static final String VAR_HELP_SYM = "!";
	protected final static String HL_HELP_SYM = "!";
	protected final static String HL_HELP_TOOLTIP = "Double Click! to Show more help.";
	protected IWorkflowJobComposite parentJobComposite;
	protected static final int VAR_DESC_LABEL_MINWIDTH = 50;
	protected static final int OPTION_VAR_HORIZONTAL_INDENT = 25;
	protected static final int HELP_LABEL_HORIZONTAL_INDENT = 10;
	protected static final boolean GRAB_EXCESS_HORIZONTAL_SPACE = true;
	protected static final int NORMAL_VAR_HORIZONTAL_INDENT = 25;
	protected static final int LIST_OBJECT_HIGHT = 150;
	protected static final int LIST_OBJECT_WIDTH = 500;
	protected static final int SUB_VAR_HORIZONTAL_INDENT = 25;
	protected static final int VAR_DESC_LABEL_WIDTH = 400;
	protected static final int VAR_LIST_FILES_WIDTH = 500;
	protected static final int VAR_INPUT_FIELD_WIDTH = 500;
	/**
	 * FileList is tested before Files and Folders; String, Double, Int and Strings all share the
	 * literal editor. Any type not listed falls through to the generic JobVariableComposite.
	 */
	public static VariableComposite createJobVariableComposite(Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable var, int istyle) {
		if (var.getDescVarType() == VariableType.FileList){
			return new FileListVariableComposite(parent, parentJobComposite, var, istyle);
		}
		else if (var.getDescVarType() == VariableType.String || 
					var.getDescVarType()==VariableType.Double|| 
					var.getDescVarType()==VariableType.Int ||
					var.getDescVarType()==VariableType.Strings){
			return new LiteralVariableComposite(parent, parentJobComposite, var, istyle);
		}
		else 	if (var.getDescVarType() == VariableType.Range){
			return new RangeVariableComposite(parent, parentJobComposite, var, istyle);
		}
		else 	if (var.getDescVarType() == VariableType.Checked){
			return new ButtonVariableComposite(parent, parentJobComposite, var, istyle);
		}
		else 	if (var.getDescVarType() == VariableType.List){
			return new ListVariableComposite(parent, parentJobComposite, var, istyle);
		}
		else if (var.getDescVarType() == VariableType.MultiList){
			return new MultiListVariableComposite(parent, parentJobComposite, var, istyle);
		}
		else if (var.getDescVarType() == VariableType.Files || var.getDescVarType()==VariableType.Folders){
			return new FilesVariableComposite(parent, parentJobComposite, var, istyle);
		}
		else
			return new JobVariableComposite(parent, parentJobComposite, var, istyle);
	}
	/**
	 * Created once from the display of the first parent seen, then reused by every instance.
	 */
	protected static Cursor cursor=null;
	protected Label varDesclabel;
	protected Label varHelplabel;
	protected String helpMsg="";
	protected JobVariable var;
	protected Label varErrorslabel;
	protected ControlDecoration controlDecoration;
	protected Composite thisC;
	
	/**
	 * The subclass builds its controls in createContolsPart before bindNewValue, the listeners and
	 * setValidation run, because those steps read varControl, varDesclabel, varErrorslabel and
	 * controlDecoration. Since that call happens during superclass construction, field
	 * initializers in a subclass have not run yet when it executes.
	 */
	protected VariableComposite(Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable variable, int style) {
		super(parent, style | SWT.BORDER);
		this.var = variable;
		var.setBinding(this);
		this.parentJobComposite = parentJobComposite;
		parentJobComposite.addVarComposite(this);
		thisC = this; 
		this.style = style;
		if(cursor == null)
			cursor = new Cursor(parent.getDisplay(),SWT.CURSOR_HAND);
		// Both shades are derived once from the system widget background, shifted by 15 per
		// channel and clamped to 0..255. For example, a background of 245 gives a dark shade of
		// 230 and a light shade of 255, because 260 is clamped.
		if (colorDark==null){
			Color c = getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			int r=c.getRed()-15;
			int g=c.getGreen()-15;
			int b=c.getBlue()-15;
			if (r<0) r=0;
			if (g<0) g=0;
			if (b<0) b=0;
			colorDark=new Color(c.getDevice(),r,g,b);
			r=c.getRed()+15;
			g=c.getGreen()+15;
			b=c.getBlue()+15;
			if (r>255) r=255;
			if (g>255) g=255;
			if (b>255) b=255;
			colorlight=new Color(c.getDevice(),r,g,b);
		}
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		int numOfColumns=3;
		if (var.getDescVarRole()==VariableRole.Option){
			numOfColumns=3;
		}
		// Three columns match the horizontalSpan of 3 given to the child container in
		// bindNewValue, so that container spans the whole row.
		setLayout(new GridLayout(numOfColumns, false));
		
		createContolsPart();
		bindNewValue(true);
		// A variable that has a mapping is shown but cannot be edited.
		if (var.hasMapping()){
			if(varControl != null)
				varControl.setEnabled(false);
		}
		if (varControl != null){
			varControl.addKeyListener(new KeyListener() {
				
				@Override
				public void keyReleased(KeyEvent e) {
					
				}
				
				@Override
				public void keyPressed(KeyEvent e) {
					// F1 in the input control asks the job composite to show help for this
					// variable, as double-clicking the description label does.
					if (e.keyCode==SWT.F1)
						parentJobComposite.requestShowHelp(VariableComposite.this.var);
				}
			});
		}
		if (varDesclabel != null){
			varDesclabel.setCursor(cursor);
			varDesclabel.addMouseListener(new MouseListener() {

				@Override
				public void mouseUp(MouseEvent e) {
										
				}
				
				@Override
				public void mouseDown(MouseEvent e) {
					
				}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					parentJobComposite.requestShowHelp(VariableComposite.this.var);					
				}
			});
		}
		addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				setValidation();
				// A detail equal to EVENT_VALIDATION_CHANGED only refreshes the error display. Any
				// other detail also rebuilds the rule-driven children.
				if (event.detail!=WorkflowConstants.EVENT_VALIDATION_CHANGED)
					bindNewValue(false);
			}
		});
		
		setValidation();
		final VariableComposite thisC = this;
		// Unregistering on both parent disposal and own disposal detaches the widget from the
		// variable and the job composite whichever is disposed first. The removal calls may
		// therefore run twice.
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				VariableComposite.this.var.deleteObserver(thisC);
				thisC.parentJobComposite.removeVarComposite(thisC);
			}
		});
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				VariableComposite.this.var.deleteObserver(thisC);
				thisC.parentJobComposite.removeVarComposite(thisC);
			}
		});
		
	}
	/**
	 * An error takes precedence over a warning. An error paints the label red with the message and
	 * relayouts; otherwise the label is cleared, and the decoration shows the warning or is
	 * hidden.
	 */
	protected void setValidation() {
		if (!var.isValid()){
			if (varErrorslabel != null){
				varErrorslabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
				varErrorslabel.setText(var.getErrorMsg());
				thisC.layout(true);
			}
			if (controlDecoration != null){
				controlDecoration.setImage(Activator.ERROR);
				controlDecoration.show();
				controlDecoration.setDescriptionText(var.getErrorMsg());
			}
		}
		else{
			if (varErrorslabel!=null){
				varErrorslabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
				varErrorslabel.setText("");
			}
			if (var.hasWarning()){
				if (controlDecoration!=null){
					controlDecoration.setImage(Activator.WARNNING_YELLOW);
					controlDecoration.show();
					controlDecoration.setDescriptionText(var.getWarning());
				}
			}
			else{
				if (controlDecoration!=null){
					controlDecoration.hide();
					controlDecoration.setDescriptionText("");
				}
			}
				
		}
		
	}
	protected void createContolsPart(){
	}
	
	/**
	 * Disposes any existing child container, then gathers the target variable of every Enable rule
	 * that currently holds for this variable. Targets are looked up in the job by key. Each
	 * visible target gets a new composite from the factory inside a fresh child container. All of
	 * this rule handling, including relayout and visibility, happens only when the descriptor has
	 * rules. inInit suppresses relayout during construction.
	 */
	public void bindNewValue(boolean inInit){
		boolean require_layout=false;
		if (childVars != null){
			
			childVars.dispose();
			childVars=null;
			require_layout=true;
		}
		final ArrayList<JobVariable> activeVars=new ArrayList<JobVariable>();
		if (var.descHasRules()){
			setLayoutDeferred( true );	
			for (VariablesRule rule : var.getDescRules()) {
				
				if (rule.isTrue(var)){
					if (rule.getAction()==VariablesRule.Action.Enable){
						require_layout=true;
						JobVariable var2=var.getJob().getVariable(rule.getActionVariable().getKey());
						// Targets that are not visible are skipped, so they get no widget.
						if (var2.isVisable())
							activeVars.add(var2);
					}
				}
			}
			if (activeVars.size()>0){
				// A variable hidden by its descriptor is still shown while it has enabled
				// children, since they are nested inside it.
				if (!var.getDescGUIVisible())
					setVisible(true);
				if (childVars==null){
					childVars = new Composite(this, SWT.NONE);
					GridData layoutData= new GridData(SWT.FILL, //horizontalAlignment 
							SWT.FILL, //verticalAlignment
							true,//grabExcessHorizontalSpace
							true, 
							3, //horizontalSpan
							1//verticalSpan
							);
					layoutData.horizontalIndent=VariableComposite.SUB_VAR_HORIZONTAL_INDENT; //indent right => initial space shift
					childVars.setLayoutData(layoutData);
					childVars.setLayout(new GridLayout(1, false));
					childVars.setBackgroundMode(SWT.INHERIT_NONE);
					childVars.setBackground(null);
				}
				// Children are numbered consecutively from localColorIndex + 1, so neighbours
				// alternate shades. With three children the indices are 1, 2 and 3, giving dark,
				// light and dark.
				int colorIndex=localColorIndex+1;
				for(final JobVariable var2 :activeVars){
					final VariableComposite varComposite = createJobVariableComposite(childVars,
							parentJobComposite, var2, style);
					GridData layoutData= new GridData(SWT.FILL, //horizontalAlignment 
							SWT.FILL, //verticalAlignment
							true,//grabExcessHorizontalSpace
							false, 
							1, //horizontalSpan
							1//verticalSpan
							);
					varComposite.setLayoutData(layoutData);
					varComposite.setColor(colorIndex);
					
					colorIndex++;
				}
			}
			else{
				if (var.getDescGUIVisible())
					setVisible(true);
				else
					setVisible(false);
			}
			// Relayout and the job's layout notification happen only for later changes, not while
			// the constructor runs.
			if (require_layout){ 
				if (!inInit){
					layout(true);
					var.getJob().notifyLayoutchanged();
				}
			}
			// Ends the deferral started before the rules were evaluated, so the layout updates
			// only once after all children exist.
			setLayoutDeferred(false);
		}
	}
	
	ArrayList<Control> disposableParts = new ArrayList<Control>();
	/**
	 * The main input control, set by the subclass. It may stay null, so every use checks for null.
	 */
	Control varControl=null;
	static Color colorDark = null;
	static Color colorlight = null;
	/**
	 * The style passed to the constructor is kept so that child composites are created with the
	 * same style.
	 */
	int style;
	DropManager dropManager;
	/**
	 * Container of the composites for variables enabled by rules; it is rebuilt on every
	 * bindNewValue.
	 */
	Composite childVars;
	int localColorIndex = 0;
	/**
	 * Odd indices get the dark shade and even indices the light one. The child container's
	 * background is reset to null so it does not take this composite's color.
	 */
	public void setColor(int colorIndex){
		int localColorIndex = colorIndex;
		if (localColorIndex%2==1)
			setBackground(colorDark);
		else
			setBackground(colorlight);	
		if (childVars!=null){
			childVars.setBackgroundMode(SWT.INHERIT_NONE);
			childVars.setBackground(null);
		}
	}
	public void update(Observable o, Object arg) {
		if(isDisposed()) {
			var.deleteObserver(this);
			return;
		}
		Event e=new Event();
		
		// arg must be a non-null Integer, since unboxing null throws. It travels as the event
		// detail checked by the Modify listener.
		e.detail=(Integer)arg;
		notifyListeners(SWT.Modify, e);
	}	

	protected void invalidVarType() {
		// Subclasses call this when they receive a variable whose type they cannot edit.
		throw new InvalidParameterException("VariableComposite has the wrong VarType Composite has "+var.getDescVarType());
	}
	@Override
	public void toggleHelpMsg() {
		if (varHelplabel != null){
			// Shows the help text only when the label is empty and a message exists; otherwise it
			// clears the label, so repeated calls toggle between the two.
			if (varHelplabel.getText().isEmpty() && helpMsg!=null && !helpMsg.isEmpty() )
				varHelplabel.setText(helpMsg);
			else
				varHelplabel.setText("");
			layout(true);
		}
	}
	/**
	 * Copies the class-path resource job_resources/jobName/filename, found through the workflow
	 * job's class loader, to a path the user picks. The last four characters of filename become
	 * the save filter, for example "report.pdf" gives "*.pdf". filename must therefore be at least
	 * four characters long. Cancelling the dialog returns null and nothing is copied.
	 */
	public void exportResources(String jobName, String filename) {
		// Copy resource from jar to local file system
		final String resourcesFolder = "job_resources";
		final String resourceName = resourcesFolder + "/" + jobName +"/"+ filename;
		final ClassLoader classLoader = parentJobComposite.getWorkflowJob().getClass().getClassLoader();
		final URL url =  classLoader.getResource(resourceName);
		String outputFileExtension = filename.substring(filename.length() - 4);
	
		FileDialog fileDialog = new FileDialog(WorkspaceUtils.getShell(), SWT.SAVE);
		fileDialog.setFileName(filename);
		fileDialog.setFilterExtensions(new String[] {"*"+outputFileExtension});
		final String outputFilePath = fileDialog.open();
		if (outputFilePath != null) {
			IRunnableWithProgress runnable =
	      new IRunnableWithProgress(){
	         public void run(IProgressMonitor monitor)
	         throws InvocationTargetException, InterruptedException{
	             monitor.beginTask("Copying ", IProgressMonitor.UNKNOWN);
	             File dest = new File(outputFilePath);
	             try {
									// A copy failure is rethrown, so the warning dialog below
									// appears instead.
									FileUtils.copyURLToFile(  url,dest );
								} catch (IOException e) {
									e.printStackTrace();
									throw new InvocationTargetException(e);
								}
	             monitor.done();
	          }
	      };
	 
	  	try {
				// The copy runs on a worker thread (fork) with cancel enabled, and run blocks
				// until it finishes. Any exception, including cancellation or a copy failure,
				// shows the warning instead of the success message.
				new ProgressMonitorDialog(WorkspaceUtils.getShell()).run(true, true, runnable);
				MessageDialog.openInformation(WorkspaceUtils.getShell(), Constants.MODULE_NAME, "Finished successfully");
			} catch (Exception e) {
				e.printStackTrace();
				MessageDialog.openWarning(WorkspaceUtils.getShell(), Constants.MODULE_NAME, "Operation was interrupted");
			}
		}
	}
}
