/*
 * Builds one row of SWT widgets for a single job variable and keeps the row and the variable in
 * step in both directions. The constructor registers the object with the variable and the parent
 * job composite, then renderControlPart lays out a command-parameter label, a bold description
 * label, a type label and a value control chosen by the variable's type. Edits in the value
 * control are written back with variable.setValue. When the variable notifies, update refreshes
 * the validation decoration and fires CUSTOM_EVENT on the value control, whose listener reloads
 * the shown value. Disposing the parent detaches the observer and unregisters the row.
 */
package com.calvetro.pipelinestools.workflow.variables.ext;

import com.calvetro.commons.Activator;
import com.calvetro.commons.model.DropManager;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableRole;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableType;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.pipelinestools.workflow.variables.ListJobVariable;
import com.calvetro.pipelinestools.workflow.variables.MultiListJobVariable;
import com.calvetro.pipelinestools.workflow.views.IWorkflowJobComposite;
import com.calvetro.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class CMDOptionControls implements Observer, VariableControl {
	/**
	 * SWT event type used as a private "reload from the variable" signal; every value control
	 * created here registers a listener for it, and the files control receives it as an argument.
	 */
	public static int CUSTOM_EVENT = 100;
	/**
	 * Shared by all instances and created only once, from the display of the first parent seen; it
	 * is the hand cursor shown over the description label.
	 */
	protected static Cursor cursor = null;
	protected static final String VAR_HELP_SYM = "!";
	protected static final String HL_HELP_SYM =  VAR_HELP_SYM;
	/**
	 * Tooltip for the description label, telling the user that a double click on the label opens
	 * the fuller help that the symbol marks.
	 */
	protected static final String HL_HELP_TOOLTIP =  "Double Click" + HL_HELP_SYM +" to Show more help.";
	
	protected Composite parent;
	protected IWorkflowJobComposite parentJobComposite;
	protected JobVariable variable;
	protected int style;
	protected Label varDesclabel;
	protected Label varHelplabel;
	protected Label varErrorslabel;
	protected ControlDecoration controlDecoration;
	
	/**
	 * Label showing the variable's command-line parameter text; its width is sized so that these
	 * labels line up across rows.
	 */
	protected Label cmdOptoin;


	/**
	 * The widget returned by one of the create methods; update sends CUSTOM_EVENT to it, and
	 * controlDecoration is attached to it.
	 */
	protected Control varControl;
	
	protected String helpMsg = "";

	/**
	 * Binding and registration happen before any widget exists, and the widgets are then created
	 * in the parent in grid-cell order. Listeners that need varDesclabel can only be added after
	 * renderControlPart has run.
	 */
	public CMDOptionControls(Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable variable, int style) {
		this.parent = parent;
		if(CMDOptionControls.cursor == null){
			cursor = new Cursor(this.parent.getDisplay(), SWT.CURSOR_HAND);
		}
		this.parentJobComposite = parentJobComposite;
		this.variable = variable;
		this.variable.setBinding(this);
		this.parentJobComposite.addVarComposite(this);
		this.style = style;
		renderControlPart();
		// Inside the anonymous listeners "this" means the listener, so the outer instance is kept
		// here for the dispose handler.
		CMDOptionControls thisC = this; // keep reference of this for the listeners below
		if(varDesclabel != null){
		varDesclabel.addMouseListener(new MouseListener(){

			@Override
			public void mouseUp(MouseEvent e) {
				
			}

			@Override
			public void mouseDown(MouseEvent e) {
				
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A double click hands the variable to the parent composite to show its help,
				// matching the tooltip and the help symbol on the label.
				parentJobComposite.requestShowHelp(variable);
			}
			
		});
		}
		
	    // Once the parent is disposed, the row stops observing the variable and leaves the
	    // parent's list, so later notifications are not sent to disposed widgets.
	    parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				thisC.variable.deleteObserver(thisC);
				thisC.parentJobComposite.removeVarComposite(thisC);
			}
		});
	}

	private void renderControlPart() {
		cmdOptoin = new Label(parent, SWT.NONE);
		cmdOptoin.setText(variable.getDescCommandParamater());
		GridData layoutData = new GridData(SWT.FILL,SWT.TOP, false, false );
		GC gc = new GC(cmdOptoin);
		FontMetrics fontMetrics = gc.getFontMetrics();
		// Width is the average character width times the longest command-parameter length among
		// the parent's variables plus two. For example, 7 px per character and a longest parameter
		// of 10 characters gives 7 × 12 = 84 px.
		layoutData.widthHint =  fontMetrics.getAverageCharWidth() * (parentJobComposite.varsCommandParamaterMaxStrLen()  + 2)  ;
		// The GC holds a native resource and is needed only to read the font metrics, so it is
		// released at once.
		gc.dispose();
		cmdOptoin.setLayoutData(layoutData);
		
		cmdOptoin.addMouseListener(new MouseListener(){

			@Override
			public void mouseUp(MouseEvent e) {
				System.out.println("mouseUp " + e.count  + "\t" +  e.button + "\t" + e.time);
			}

			@Override
			public void mouseDown(MouseEvent e) {
				System.out.println("mouseDown  " + e.count  + "\t" +  e.button + "\t" + e.time);
				System.out.println("-\n\n");
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				
			}
			
		});
		

		varDesclabel = new Label(parent, SWT.WRAP);
		
		varDesclabel.setText(variable.getDescFriendlyName() + " " + HL_HELP_SYM);
		layoutData =  new GridData(SWT.FILL, SWT.TOP,true, false);
		layoutData.horizontalIndent = 25;
		varDesclabel.setToolTipText(HL_HELP_TOOLTIP);
		// Bolds a copy of the label's first FontData. The new Font is a native resource owned by
		// this label and is released by the dispose listener below.
		FontData fontdata = varDesclabel.getFont().getFontData()[0];
		fontdata.setStyle(SWT.BOLD);
		final Font font = new Font(parent.getDisplay(), fontdata);
		
		varDesclabel.setFont(font);
		varDesclabel.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		varDesclabel.setLayoutData(layoutData);
		varDesclabel.setCursor(cursor);
		
		Label varType = new Label(parent, SWT.NONE);
		// "--" stays as the text when setTypeLabel matches none of its types.
		varType.setText("--");
		setTypeLabel(varType);
		layoutData = new GridData(SWT.FILL,SWT.TOP, false, false );
		layoutData.minimumWidth = 50;
		layoutData.widthHint = 70;
		varType.setLayoutData(layoutData);
		
		// work for input
		renderControlValue();
	}

	/**
	 * Each check is a separate if, but the types are distinct, so at most one applies. Int and
	 * Double both show NUMBER, File and Files both show FILE, and List and MultiList both show
	 * SELECT.
	 */
	void setTypeLabel(Label varType) {
		if(variable.getDescVarType() == VariableType.Checked) {
			varType.setText("YES/NO");
		}
		if(variable.getDescVarType() == VariableType.Int) {
			varType.setText("NUMBER");
		}
		if(variable.getDescVarType() == VariableType.File) {
			varType.setText("FILE");
		}
		if(variable.getDescVarType() == VariableType.Files) { 
			varType.setText("FILE");
		}
		if(variable.getDescVarType() == VariableType.Double) { 
			varType.setText("NUMBER");
		}
		if(variable.getDescVarType() == VariableType.List || variable.getDescVarType() == VariableType.MultiList) {
			varType.setText("SELECT");
		}
		if(variable.getDescVarType() == VariableType.Folder) {
			varType.setText("FOLDER");
		}
		if(variable.getDescVarType() == VariableType.String) {
			varType.setText("TEXT");
		}
		
	}

	/**
	 * By default the value control spans two grid cells, 200 px wide and indented by 25 px. A
	 * checkbox takes one cell 20 px wide plus a 130 px spacer label, so every row still fills the
	 * same cells: parameter, description, type, then two for the value. Int, Double, String, File
	 * and Folder all fall through to the text control.
	 */
	private void renderControlValue() {
		GridData layoutData;
		layoutData =  new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1);
		layoutData.widthHint = 200;
		layoutData.horizontalIndent = 25;
		if(variable.getDescVarType() == VariableType.Checked) {
			varControl = createCheckControl();
			layoutData.horizontalSpan = 1;
			layoutData.widthHint = 20;
			Label emptyOne = new Label(parent, SWT.NONE);
			GridData emptyOneLayoutData = new GridData(SWT.FILL,SWT.TOP, false, false );
			emptyOneLayoutData.widthHint = 130;
			emptyOne.setLayoutData(emptyOneLayoutData);
		} else if(variable.getDescVarType() == VariableType.List) {
			varControl = createSelectListControl();
		} else if(variable.getDescVarType() == VariableType.MultiList) {
			varControl = createMultiListControl();
			layoutData.heightHint = 75;
		} else if(variable.getDescVarType() == VariableType.Files) {
			varControl = createFilesListControl();
		} else {
			varControl = createTextControl();
		}
		// The decoration sits at the left centre of the control and stays hidden until
		// setValidation finds an error or a warning.
		controlDecoration = new ControlDecoration(varControl, SWT.CENTER |  SWT.LEFT);
		controlDecoration.setDescriptionText("");
		controlDecoration.hide();
		varControl.setToolTipText(variable.getDescHelpMsg());
		varControl.setLayoutData(layoutData);
	}

	
	private Control createFilesListControl() {
		// Passing CUSTOM_EVENT lets the files control listen for the same refresh signal that
		// update sends.
		return FilesVariableComposite.createBasicControl(parent, variable,CUSTOM_EVENT);
	}

	/**
	 * The box is checked when the value equals "true" in any case. A null or empty value leaves
	 * the current state untouched, both at creation and on refresh, rather than unchecking it.
	 */
	protected Control createCheckControl() {
		final Button checkBtn = new Button(parent, SWT.CHECK); // it will be check and uncheck 
		String varValue = variable.getValue();
		if(varValue != null && !varValue.isEmpty()) {
			checkBtn.setSelection(varValue.equalsIgnoreCase("true"));
		}
		
		checkBtn.addSelectionListener( new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				variable.setValue(checkBtn.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// No default event
			}
		});
		
		checkBtn.addListener(CUSTOM_EVENT, new Listener() {
			@Override
			public void handleEvent(Event event) {
				String varValue = variable.getValue();
				if(varValue != null && !varValue.isEmpty()) {
					checkBtn.setSelection(varValue.equalsIgnoreCase("true"));
				}
			}
		});
		return checkBtn;
	}

	/**
	 * this is a text control
	 */
	protected Control createTextControl() {
		
		
			// Typed text is committed only when focus is lost, not on each keystroke, and
			// CUSTOM_EVENT overwrites the text with the variable's current value.
			final Text conVarValue = new Text(parent, SWT.BORDER | SWT.SINGLE);
			conVarValue.setText(variable.getValue());
			conVarValue.addFocusListener(new FocusListener(){
				public void focusLost(FocusEvent e) {
					variable.setValue(conVarValue.getText());
				}
				public void focusGained(FocusEvent e) {}
			});
			
			conVarValue.addListener(CUSTOM_EVENT, new Listener() {
				@Override
				public void handleEvent(Event event) {
					conVarValue.setText(variable.getValue());
				}
			});
			
			// additional stuff
			if(variable.getDescVarType() == VariableType.File || 
					variable.getDescVarType() ==  VariableType.Folder){
				final KeyListener clearSet  = new KeyListener(){
					public void keyReleased(KeyEvent e) {}

					@Override
					public void keyPressed(KeyEvent e) {
						// For file and folder fields, Esc, Backspace and Delete clear the
						// variable's value instead of editing the read-only text.
						if(e.keyCode == SWT.ESC  || e.keyCode == SWT.BS || e.keyCode  == SWT.DEL ) {
							if(e.getSource() instanceof Text ) {
								variable.setValue("");
							}
						}
					}
				};
				
				conVarValue.addKeyListener(clearSet);
				
				// The field cannot be typed into, so its value arrives through the DropManager.
				// File maps to type 3 and Folder to type 4, and the ssh_host, ssh_user and
				// ssh_password preferences default to empty strings.
				conVarValue.setEditable(false);
				int dropManagerType = -1;
				switch (variable.getDescVarType()) {
				case File:
					dropManagerType = 3;
					break;
				case Folder:
					dropManagerType = 4;
					break;
				default:
					break;
				}
				if(dropManagerType != -1) {
					new DropManager(conVarValue, dropManagerType,PreferenceManager.getInstance().get("ssh_host", ""),"21",
							PreferenceManager.getInstance().get("ssh_user", ""),
							PreferenceManager.getInstance().get("ssh_password", ""));
				}
			}
			
		return conVarValue;
	}

	
	/**
	 * Checks run in priority order: an invalid value shows the error image and message, otherwise
	 * a warning shows the yellow image, otherwise the decoration is hidden. The null check covers
	 * calls made before renderControlValue has created the decoration.
	 */
	protected void setValidation(){
		if(controlDecoration == null){
			return;
		}
		if(!variable.isValid()){
			controlDecoration.setImage(Activator.ERROR);
			controlDecoration.show();
			controlDecoration.setDescriptionText(variable.getErrorMsg());
		}else if(variable.hasWarning()){
			controlDecoration.setImage(Activator.WARNNING_YELLOW);
			controlDecoration.show();
			controlDecoration.setDescriptionText(variable.getWarning());
		}else{
			controlDecoration.hide();
			controlDecoration.setDescriptionText("");
		}
	}

	protected Control createSelectListControl() {
		final Combo comboVar = new  Combo(parent, SWT.FLAT | SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		// This local cast shadows the field, so the listeners below reach the field through
		// CMDOptionControls.this.
		ListJobVariable variable = (ListJobVariable) this.variable;
		
		Collection<String> pValues;
		int pValueOffset = 0;
		// Required variables whose role is not Option list exactly their allowed values. All
		// others get a leading blank item, which shifts indices by one: with values [a, b] the
		// items are ["", a, b], and a value of "b" at index 1 selects item 1 + 1 = 2. Choosing the
		// blank item passes "" to setValue.
		if(variable.getDescIsRequired() && variable.getDescVarRole() != VariableRole.Option) {
			pValues = variable.getDescpValues();
		} else {
			pValues = new ArrayList<String>();
			pValues.add("");
			pValues.addAll(variable.getDescpValues() );
			pValueOffset = 1;
		}
		final int pValueOffsetFinal = pValueOffset;
		comboVar.setItems(pValues.toArray(new String[pValues.size()]));
		comboVar.select(variable.getDescpValueIndex(variable.getValue()) + pValueOffsetFinal); 
		
		// listener
		comboVar.addSelectionListener(new SelectionListener() {
		  public void widgetSelected(SelectionEvent e)  { 
			  System.out.println("List select Event");
			  ListJobVariable variable = (ListJobVariable) CMDOptionControls.this.variable;
			  variable.setValue( comboVar.getText());
		  }
		  public void widgetDefaultSelected(SelectionEvent e) { }
		} );
		
		comboVar.addListener(CUSTOM_EVENT, new Listener() {
			@Override
			public void handleEvent(Event event) {
				comboVar.select(((ListJobVariable)CMDOptionControls.this.variable).getDescpValueIndex(CMDOptionControls.this.variable.getValue()) + pValueOffsetFinal); 
			}
		});
		
		return comboVar;
	}

	protected Control createMultiListControl() {
		// Elements are the allowed value strings themselves, so the checked elements can be handed
		// straight to setValue and matched back by string.
		final CheckboxTableViewer listComboVar =  CheckboxTableViewer.newCheckList(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
		final MultiListJobVariable multiVariable = (MultiListJobVariable)  variable;
		Collection<String> pValues = multiVariable.getDescpValues();
		listComboVar.add(pValues.toArray(new String[multiVariable.getDescpValues().size()]));
		listComboVar.getTable().setToolTipText(multiVariable.getDescHelpMsg());
		listComboVar.addSelectionChangedListener(new ISelectionChangedListener(){

			public void selectionChanged(SelectionChangedEvent event) {
				Object[] checkedItems = listComboVar.getCheckedElements();
				multiVariable.setValue(checkedItems);
			}
		});
		// The stored value is newline-separated. Restoring clears all checks and then checks each
		// line, and a line that matches no element stays unchecked.
		String[] items = multiVariable.getValue().split("\n");
		listComboVar.setAllChecked(false);
		for (String item : items) {
			listComboVar.setChecked(item, true);
		}
		
		// The refresh listener is on the table, because the table is what this method returns as
		// varControl and so what update notifies.
		listComboVar.getTable().addListener(CUSTOM_EVENT, new Listener() {
			@Override
			public void handleEvent(Event event) {
				String[] items = multiVariable.getValue().split("\n");
				listComboVar.setAllChecked(false);
				for (String item : items) {
					listComboVar.setChecked(item, true);
				}
			}
		});
		
		// add menu item to select / deselect all
		final Menu menu = new Menu(listComboVar.getTable());
		listComboVar.getTable().setMenu(menu);
		
		MenuItem mntmSelectAll = new MenuItem(menu, SWT.NONE);
		mntmSelectAll.setText("Select All");
		mntmSelectAll.addSelectionListener(new SelectionListener(){

			public void widgetSelected(SelectionEvent e) {
				listComboVar.setAllChecked(true);
				Object[] checkedItems = listComboVar.getCheckedElements();
				multiVariable.setValue(checkedItems);	
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
		});
		
		MenuItem mntmDeSelectAll = new MenuItem(menu, SWT.NONE);
		mntmDeSelectAll.setText("Deselect All");
		mntmDeSelectAll.addSelectionListener(new SelectionListener(){

			public void widgetSelected(SelectionEvent e) {
				listComboVar.setAllChecked(false);
				// Deselect All stores an empty string rather than an empty array of checked
				// elements.
				multiVariable.setValue("");
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
		});
		
		// help per multiListOption
		if(multiVariable.getDescHelpAvlOptions() != null) {
			// Only when per-option help exists does hovering an item extend the tooltip with that
			// option's help. Hovering outside any item leaves the last tooltip in place.
			listComboVar.getTable().addMouseMoveListener(new MouseMoveListener(){

				@Override
				public void mouseMove(MouseEvent e) {
				
				    TableItem item = listComboVar.getTable().getItem(new Point(e.x,e.y));
				    if(item != null){
				    	String addHelp = multiVariable.getDescHelpAvlOption(item.getText());
				    	if(addHelp != null){
				    		listComboVar.getTable().setToolTipText(multiVariable.getDescHelpMsg() + "\n " + item.getText() + " : " + addHelp);
					    }else{
					    	listComboVar.getTable().setToolTipText(multiVariable.getDescHelpMsg());
					    	
					    }
				    }
				}
			});
			
		}
		
		// The viewer itself is not a Control, so its table is returned for layout, the decoration
		// and events.
		return listComboVar.getTable();
	}
	
	/**
	 * The notification argument must be an Integer because it is cast into the event's detail.
	 * Validation is refreshed before the value control reloads its shown value.
	 */
	@Override
	public void update(Observable arg0, Object arg1) {
		setValidation();
		Event e = new Event();
		e.detail = (Integer) arg1;
		varControl.notifyListeners(CUSTOM_EVENT, e);
	}

	@Override
	public void toggleHelpMsg() {

	}
}
