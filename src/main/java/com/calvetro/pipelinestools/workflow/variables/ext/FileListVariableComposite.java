/*
 * Builds an SWT editor for a file-list workflow variable. It shows one or two multi-select lists
 * of paths with reorder, select, delete and drag-and-drop controls, plus an optional input-format
 * combo and a "paired" check box. The variable's value is the shared state, stored as
 * newline-separated paths, or as "first,second" lines when files are paired. List edits flow
 * through updateVar into the variable, and Modify events on this composite flow back through
 * updateList to refill the lists. isLoopBack suppresses one such refill after a reorder, and
 * buildFileLists disposes and recreates the second list whenever the paired state tracked by
 * preIsPaired changes.
 */
package com.calvetro.pipelinestools.workflow.variables.ext;

import com.calvetro.commons.Activator;
import com.calvetro.commons.model.DropManager;
import com.calvetro.pipelinestools.workflow.VariableDesc.FileFormatInfo;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableType;
import com.calvetro.pipelinestools.workflow.WorkflowConstants;
import com.calvetro.pipelinestools.workflow.variables.FileListVariable;
import com.calvetro.pipelinestools.workflow.variables.FileVariable;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.pipelinestools.workflow.views.IWorkflowJobComposite;
import com.calvetro.utils.PreferenceManager;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;

public class FileListVariableComposite extends VariableComposite{
	
	/**
	 * First list, created once in createFileListVarComposite and also stored as varControl; no
	 * rebuild disposes it.
	 */
	List thisVarValueList1;
	/**
	 * Second list, present only in paired mode; buildFileLists resets it to null before each
	 * rebuild, and the move buttons read it only when paired.
	 */
	List thisVarValueList2;
	/**
	 * Paired state the widgets were last built for; the composite's Modify listener compares it
	 * with the variable's current state to decide whether to rebuild.
	 */
	boolean preIsPaired;
	
	/**
	 * Left indent in pixels given to each file list's grid cell.
	 */
	protected static final int NORMAL_VAR_FILELIST_HORIZONTAL_INDENT = 25;

	
	/**
	 * One-shot flag set by the move buttons just before they write the value; the next updateList
	 * call clears it and returns without refilling, so the reordered items and their selection
	 * stay as they are.
	 */
	boolean isLoopBack = false;
	
	public FileListVariableComposite(Composite parent,
			IWorkflowJobComposite parentJobComposite, JobVariable variable, int style) {
		super(parent, parentJobComposite, variable, style);
		
	}

	/*---------------------------------------------------------------------------
	 * createContolsPart()
	 * ---------------------------------------------------------------------------*/
	protected void createContolsPart(){

		// Nothing is built for hidden variables or for any type other than FileList, leaving the
		// composite empty.
		if(var.getDescGUIVisible()){
			VariableType varType=var.getDescVarType();
			if(varType==VariableType.FileList){
				createFileListVarComposite();
			}
		}
	}
	
	/*---------------------------------------------------------------------------
	 * private void createFileListVarComposite()
	 * ---------------------------------------------------------------------------*/
	private void createFileListVarComposite() {
		
		// 'input format' combo 
		// Create only if more than one file format option available
		
			if(var.getDescAcceptedFileTypes()!=null && var.getDescAcceptedFileTypes().size()>1){
			// The format row spans three grid columns and exists only with at least two accepted
			// types, since a single type offers no choice.
			Composite topRow = new Composite(this, SWT.NONE);
			GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false,3,1);
		
			topRow.setLayoutData(layoutData);
			topRow.setLayout(new GridLayout(2, false));
			
			Label comboVarlabel = new Label(topRow,SWT.WRAP | style);
			comboVarlabel.setText("Input Format :");
			FontData fontdata=comboVarlabel.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			// The bold font is a new OS resource, so it is disposed together with its label; every
			// bold label here follows this pattern.
			Font font=new Font(getDisplay(),fontdata);
			comboVarlabel.setFont(font);
			comboVarlabel.addDisposeListener(e -> font.dispose());
			 
			final Combo comboVar=new Combo(topRow, SWT.READ_ONLY | SWT.BORDER | SWT.DROP_DOWN | SWT.FLAT);
			comboVar.setItems(var.getDescAcceptedFileTypes().toArray(new String[var.getDescAcceptedFileTypes().size()]));
			
			String currentFileFormat = ((FileVariable)var).getFileFormat();
			// indexOf gives -1 when the stored format is not an accepted type, and SWT ignores
			// that out-of-range index, leaving the combo unselected.
			int currentIndex = var.getDescAcceptedFileTypes().indexOf(currentFileFormat); 
			comboVar.select(currentIndex);
			
			comboVar.addSelectionListener(new SelectionListener() {
		
				@Override
				public void widgetSelected(SelectionEvent e) {
					String selectedFileFormat=comboVar.getText();
					// Choosing the current format again is a no-op, so the existing files are
					// kept.
					if(selectedFileFormat.equals(((FileVariable)var).getFileFormat())){
						return ;
					}
					
					// The value is cleared before the format changes, so paths chosen for the old
					// format do not carry over.
					var.setValue("");
					((FileVariable)var).setFileFormat(selectedFileFormat);
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {}
			});
			
		}
		
		// create label
		varDesclabel = new Label(this,SWT.WRAP | style);
		GridData layoutData = new GridData(SWT.BEGINNING,SWT.CENTER, false, false,1,1);
		layoutData.minimumWidth=50;
		varDesclabel.setLayoutData(layoutData);
		varDesclabel.setText(var.getDescFriendlyName()+" :");
		FontData fontdata=varDesclabel.getFont().getFontData()[0];
		fontdata.setStyle(SWT.BOLD);
		Font font=new Font(getDisplay(),fontdata);
		varDesclabel.setFont(font);
		varDesclabel.addDisposeListener(e -> font.dispose());
		
		// create check button
		
		final Button checkButton=new Button(this, SWT.CHECK | style);
		checkButton.setText(FileVariable.IS_PAIRED_TITLE);
		// The check box starts from the stored paired flag, and preIsPaired records that starting
		// state for later comparison.
		checkButton.setSelection(((FileVariable)var).getIsPairedFiles());
		preIsPaired=checkButton.getSelection();
		
		layoutData = new GridData(SWT.BEGINNING,SWT.BEGINNING, true,false,2,1);
		checkButton.setLayoutData(layoutData);
		
		// create list
		final List varValueList=createFileList(this, false);
		thisVarValueList1=varValueList;
		// As varControl the first list is read back by buildFileLists in paired mode, and the
		// decoration below is attached to it.
		varControl=varValueList;
		
		controlDecoration=new ControlDecoration(varValueList, SWT.LEFT|SWT.CENTER);
		controlDecoration.setDescriptionText(""); // defalut message
		controlDecoration.hide(); 
		
		// In unpaired mode any Modify on the first list, such as the one the delete button fires,
		// rewrites the value from its items; in paired mode this listener steps aside for the
		// two-list listener added in buildFileLists.
		varValueList.addListener(SWT.Modify, new Listener(){
			@Override
			public void handleEvent(Event event) {
				if(((FileListVariable)var).getIsPairedFiles()){
					return;
				}
				updateVar(varValueList);
			}
		});
		
		// Modify events on the whole composite refill the single list from the value; paired mode
		// uses its own listener registered in buildFileLists.
		final Listener handleValueChange = new Listener() {
		    @Override
		    public void handleEvent(Event event) {
		    	if(((FileListVariable)var).getIsPairedFiles()){
					return;
				}
				updateList(varValueList);
		    }
		};
		
		addListener(SWT.Modify, handleValueChange);
		
		
		// Toggling stores the new flag, clears the value because the old line layout no longer
		// fits, and retitles the first label; the lists themselves are rebuilt by the composite's
		// Modify listener once info.isPaired differs from preIsPaired.
		checkButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				((FileVariable)var).setIsPairedFiles(checkButton.getSelection());
				
				FileFormatInfo info=((FileListVariable)var).getFileFormatInfo();
				var.setValue("");
				
				if(info.isPaired){
					varDesclabel.setText(info.title1+" :");
				}else{
					varDesclabel.setText(var.getDescFriendlyName()+" :");
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		FileFormatInfo info=((FileListVariable)var).getFileFormatInfo();
		
		// A hidden check box still keeps its grid cell, since no exclude flag is set, so the rows
		// do not shift when pairing options later appear.
		if(info.showPairingOptions==false){
			checkButton.setVisible(false);
		}
		
		// Creates the second list when paired and fills the lists from the current value.
		buildFileLists(info);
		 
	
		this.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				// Events marked as validation changes carry no new value or format, so they are
				// ignored here.
				if(event.detail==WorkflowConstants.EVENT_VALIDATION_CHANGED){
					return;
				}
				
				FileFormatInfo info = ((FileListVariable)var).getFileFormatInfo();
				
				if(info.showPairingOptions==false){
					checkButton.setVisible(false);
				}else{
					checkButton.setVisible(true);
				}
				
				// Only a real change of paired state triggers a rebuild; otherwise only the check
				// box visibility is refreshed.
				if(preIsPaired!=info.isPaired){
					
					// Layout is deferred while the second list and its buttons are disposed or
					// created, then done once with the changed flag set so cached sizes are
					// recomputed.
					thisC.setLayoutDeferred(true);
					
					checkButton.setSelection(info.isPaired);
					preIsPaired=info.isPaired;
					
					buildFileLists(info);
					
					// The variable's job is notified of the layout change before this composite
					// lays itself out again.
					var.getJob().notifyLayoutchanged();
					
					thisC.layout(true);
					thisC.setLayoutDeferred(false);
				}
				
				
			}
		});
		
		
	}
	
	
	/**
	 * Creates a list with its side controls: arrows and a help label on this composite, and
	 * select-all, select-none and delete buttons on parent. With addToDisposables true each
	 * control goes into disposableParts so buildFileLists can remove the whole set; the first list
	 * is made with false and is never removed.
	 */
	protected List createFileList(Composite parent,boolean addToDisposables){
		
		final List varValueList=new List(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER );
		if(addToDisposables){
			disposableParts.add(varValueList);
		}
		// The list spans five grid rows so the buttons and help label beside it stack alongside
		// it.
		int verticalSpan=5;
		GridData layoutData = new GridData(SWT.FILL,SWT.BEGINNING, true, false,1,verticalSpan);
		layoutData.horizontalIndent=NORMAL_VAR_FILELIST_HORIZONTAL_INDENT;
		layoutData.minimumWidth=500;
		layoutData.widthHint=500;
		layoutData.heightHint=150;
		varValueList.setLayoutData(layoutData);
		
		String shortMsg=var.getDescShortHelpMsg();
		// A null or empty short help message falls back to a default tooltip.
		if(shortMsg==null || shortMsg.isEmpty()){
			shortMsg="Drag files from the FTP Browser";
		}
		
		varValueList.setToolTipText(shortMsg);
		
		// up button
		final Button moveUp=new Button(this, SWT.PUSH);
		layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false,true,1,1);
		layoutData.widthHint=40;
		layoutData.heightHint=26;
		moveUp.setImage(Activator.ARROWUP);
		moveUp.setLayoutData(layoutData);
		moveUp.setToolTipText("Move selected Items Up");
		moveUp.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if(varValueList.getItemCount()==0 || varValueList.getSelectionCount()==0){
					return;
				}
				int[] selIndices=varValueList.getSelectionIndices();
				
				int startIndex=selIndices[0];
		        // A selection that already starts at the top cannot move up.
		        if(startIndex==0){
		            return;
		        }
		        
		        // Selected items are removed and reinserted as one consecutive block starting one
		        // row above the first selected index. Example: a,b,c,d with b,c selected (1,2)
		        // becomes a,d after removal, then b,c,a,d with selection 0,1.
		        String[] selected=varValueList.getSelection();
		        varValueList.remove(selIndices);
		        int i;
		        for (i = 0; i < selIndices.length; i++) {
		            varValueList.add(selected[i], startIndex-1+i);
		            selIndices[i]--;
		        }
		        
		        varValueList.setSelection(selIndices);
		        
		        FileFormatInfo info = ((FileListVariable)var).getFileFormatInfo();
				
		        // Raised before writing the value so the following updateList call keeps this
		        // order and selection instead of refilling.
		        isLoopBack=true;
		        
				// Paired mode writes both lists together so row-by-row pairing is preserved.
				if(info.isPaired){
					updateVar(thisVarValueList1,thisVarValueList2);
				}else{
					updateVar(thisVarValueList1);
				}
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		if(addToDisposables){
			disposableParts.add(moveUp);
		}
		
		Label varDesclabel2= new Label(this, SWT.WRAP);
		layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false,false,1,verticalSpan);
        varDesclabel2.setLayoutData(layoutData);
        
		// Only the first list gets the help text; the second list's label stays blank and is
		// tracked for disposal.
		if(!addToDisposables){
			String helpMsg=var.getDescHelpMsg();
			if(helpMsg==null){
				helpMsg="";
			}
			
			String helpFiles="\nAccepted Files Format :\n";
				
			// Formats are joined with ", " and the trailing separator is cut, so accepted types
			// fastq and bam give "fastq, bam".
			for(String format:var.getDescAcceptedFileTypes()){
				helpFiles+=format+", ";
			}
			helpFiles=helpFiles.substring(0, helpFiles.length()-2);
			
	        varDesclabel2.setText(helpMsg+helpFiles);
		}else{
			disposableParts.add(varDesclabel2);
		}

		// select all button
		final Button buttonSelectAll=new Button(parent, SWT.PUSH);

		if(addToDisposables){
			disposableParts.add(buttonSelectAll);
		}
		
		buttonSelectAll.setText("Select all");
		layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false,true,1,1);
		layoutData.widthHint=120;
		buttonSelectAll.setLayoutData(layoutData);

		buttonSelectAll.addSelectionListener(new SelectionAdapter(){
	        @Override
	        public void widgetSelected(SelectionEvent e) {
	        	varValueList.selectAll();
	        	
	        }
		});

		// select none button
		final Button buttonSelectNone=new Button(parent, SWT.PUSH);
		if(addToDisposables){
			disposableParts.add(buttonSelectNone);
		}
		buttonSelectNone.setText("Select None");
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false,true,1,1);
		layoutData.widthHint=120;
		buttonSelectNone.setLayoutData(layoutData);

		buttonSelectNone.addSelectionListener(new SelectionAdapter(){
	        @Override
	        public void widgetSelected(SelectionEvent e) {
	        	varValueList.deselectAll();
	        }
		});

		// delete button
		final Button buttonDeleteQuery=new Button(parent, SWT.PUSH);
		if(addToDisposables){
			disposableParts.add(buttonDeleteQuery);
		}
		buttonDeleteQuery.setText("Delete Selected");
		layoutData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false,true,1,1);
		layoutData.widthHint=120;
		buttonDeleteQuery.setLayoutData(layoutData);

		buttonDeleteQuery.addSelectionListener(new SelectionAdapter(){
			@Override
	        public void widgetSelected(SelectionEvent e) {
				if(varValueList.getItemCount()==0 || varValueList.getSelectionCount()==0){
					return;
				}

				int[] selIndices = varValueList.getSelectionIndices();
				varValueList.remove(selIndices);
				// Selection moves to the row above the first deleted item, or to row 0 when that
				// item was at the top; deleting indices 2,3 selects index 1.
				if(selIndices[0]>0){
					varValueList.setSelection(selIndices[0]-1);
				}else{
					varValueList.setSelection(0);
				}

				// Firing Modify on the list routes the change into the variable through whichever
				// Modify listener is active, single or paired.
				varValueList.notifyListeners(SWT.Modify, new Event());
			}
		});
		
		// move down button
		final Button moveDown=new Button(this, SWT.PUSH);
		layoutData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false,true,1,1);
		layoutData.widthHint=40;
		layoutData.heightHint=26;
		moveDown.setImage(Activator.ARROWDOWN);
		moveDown.setLayoutData(layoutData);
		moveDown.setToolTipText("Move selected Items Down");
		moveDown.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if(varValueList.getItemCount()==0 || varValueList.getSelectionCount()==0){
					return;
				}
				int[] selIndices=varValueList.getSelectionIndices();
				int startIndex=selIndices[0];
		        // The block can move down only if a row follows it, checked as first index plus
		        // selection count; with four items and 1,2 selected, 1+2=3 is below 4, so a,b,c,d
		        // becomes a,d,b,c with selection 2,3.
		        if(startIndex+selIndices.length>=varValueList.getItemCount()){
		            return;
		        }
		        
		        String[] selected=varValueList.getSelection();
		        varValueList.remove(selIndices);
		        int i;
		        for (i = 0; i < selIndices.length; i++) {
		            varValueList.add(selected[i], startIndex+1+i);
		            selIndices[i]++;
		        }
		        varValueList.setSelection(selIndices);
		        
		        
		        FileFormatInfo info = ((FileListVariable)var).getFileFormatInfo();
		        
		        isLoopBack=true;
		        
				if(info.isPaired){
					updateVar(thisVarValueList1,thisVarValueList2);
				}else{
					updateVar(thisVarValueList1);
				}
				
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		if(addToDisposables){
			disposableParts.add(moveDown);
		}
		
		// Only Folders, Files and FileList get drag-and-drop, with a separate DropManager code for
		// Folders; every other type keeps -1 and gets none.
		int dropManagerType=-1;
		switch(var.getDescVarType()){
			case Folders : dropManagerType = 4; break;
            case Files   : dropManagerType = 3;   break;
            case FileList   : dropManagerType = 3;   break; 
            default:
		}
		
		if (dropManagerType != -1) {
            // The drop handler is attached to this list with connection settings read from
            // PreferenceManager, blank when unset.
            new DropManager(varValueList, dropManagerType,PreferenceManager.getInstance().get("ssh_host", ""), "21",PreferenceManager.getInstance().get("ssh_user", ""), PreferenceManager.getInstance().get("ssh_password", "") );
			            
            varValueList.addDisposeListener(new DisposeListener(){
            	@Override
            	public void widgetDisposed(DisposeEvent e) {
            	}
                
            });
        }
		
		return varValueList;
	}
	
	void buildFileLists(FileFormatInfo info){
		// Previous second-list controls are disposed first; disposing the second list also runs
		// its dispose listener, which unhooks the paired listeners.
		if(disposableParts.isEmpty()==false){
			for(Control part:disposableParts){
				part.dispose();
			}
			disposableParts.clear();
		}
		
		thisVarValueList2=null;
		// Paired mode reuses varControl as the first list and adds a second titled list tracked
		// for disposal; the labels take title1 and title2.
		if(info.isPaired){
			final List varValueList1=(List)varControl;
			
			// create label
			Label varDesclabel_=new Label(this,SWT.WRAP | style);
			GridData layoutData = new GridData(SWT.BEGINNING,SWT.CENTER, false, false,3,1);
			layoutData.minimumWidth=50;
			varDesclabel_.setLayoutData(layoutData);
			varDesclabel.setText(info.title1+" :");
			varDesclabel_.setText(info.title2+" :");
			
			FontData fontdata=varDesclabel_.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			Font font=new Font(getDisplay(),fontdata);
			varDesclabel_.setFont(font);
			varDesclabel_.addDisposeListener(e -> font.dispose());
			
			disposableParts.add(varDesclabel_);
			
			final List varValueList2=createFileList(this, true);
			thisVarValueList2 = varValueList2;
			
			// Both lists are filled from the current value before their listeners are attached.
			updateList(varValueList1,varValueList2);
			
			// Modify on either list writes both lists back into the value.
			final Listener handleValueChange = new Listener() {
			    @Override
			    public void handleEvent(Event event) {
					updateVar(varValueList1,varValueList2);
			    }
			};
			
			varValueList1.addListener(SWT.Modify, handleValueChange);
			varValueList2.addListener(SWT.Modify, handleValueChange);
			
			final Listener handleUpdateValueChange = new Listener() {
			    @Override
			    public void handleEvent(Event event) {
			    	updateList(varValueList1,varValueList2);
			    }
			};
			
			addListener(SWT.Modify, handleUpdateValueChange);
			
			// Disposal of the second list on a later rebuild removes the composite and first-list
			// listeners added above so they do not outlive the pairing; the first list is checked
			// since it may already be disposed.
			varValueList2.addDisposeListener(new DisposeListener(){
				@Override
				public void widgetDisposed(DisposeEvent e) {
					thisC.removeListener(SWT.Modify, handleUpdateValueChange);
					if(!varValueList1.isDisposed()){
						varValueList1.removeListener(SWT.Modify, handleValueChange);
					}
				}
			});
			
		}else{
			// Unpaired mode keeps only the first list and refills it from the value.
			final List varValueList=(List)varControl;
			
			varDesclabel.setText(var.getDescFriendlyName()+" :");
			updateList(varValueList);
		}
	}
	
	/**
	 * One "first,second" line per row, with the shorter list giving empty sides; lists x,y and p
	 * give "x,p\ny,\n".
	 */
	protected void updateVar(List varValueList1, List varValueList2){
		String val="";
		String[] lines1=varValueList1.getItems();
		String[] lines2=varValueList2.getItems();
		
		int largerSize=lines1.length>lines2.length?lines1.length:lines2.length; 
		for(int i=0;i<largerSize;i++){
			String consValue="";
			
			if(lines1.length>i){
				consValue = lines1[i];
			}else{
				consValue = "";
			}
			consValue += ",";
			if(lines2.length>i){
				consValue += lines2[i];
			}else{
				consValue += "";
			}
			
			val+=consValue+"\n";
		}
		var.setValue(val);
		System.out.println(val);
	}
	
	/**
	 * Each item is followed by a newline, so items a and b give "a\nb\n" and an empty list gives
	 * "".
	 */
	protected void updateVar(List varValueList){
		String val="";
		String [] lines = varValueList.getItems();
		for(String file:lines){
			val+=file+"\n";
		}
		var.setValue(val);
		System.out.println(val);
		
	}
	
	/**
	 * Consumes isLoopBack if set; a null value leaves the list untouched, otherwise it is cleared
	 * and refilled.
	 */
	protected void updateList(List varValueList){
		if(isLoopBack){
			isLoopBack=false;
			return;
		}
		
		String value=var.getValue();
		
		if(value!=null){
			varValueList.removeAll();
		}else{
			return;
		}
		
		String[] files = var.getValue().split("\n");
		
		for(String file:files){
			// Blank lines, including any left by the trailing newline that updateVar writes, add
			// no item.
			if(file.isEmpty()==false){
				varValueList.add(file);
			}
		}
	}
	
	/**
	 * Reverses the paired updateVar format, sending each line's parts to the two lists.
	 */
	protected void updateList(List varValueList1,List varValueList2){
		
		if(isLoopBack){
			isLoopBack=false;
			return;
		}
		
		String value=var.getValue();
		
		if(value!=null){
			varValueList1.removeAll();
			varValueList2.removeAll();
		}else{
			return;
		}
		
		String[] files = var.getValue().split("\n");
		for(String line:files){
			if(line.isEmpty()==false){
				// Java's split drops trailing empty parts, so "y," yields only y and goes to the
				// else branch into the first list, while ",p" yields "" and p and only p is added
				// to the second list.
				String[] pairedFiles=line.split(","); 
				if(pairedFiles.length==2){
					if(pairedFiles[0].isEmpty()==false){
						varValueList1.add(pairedFiles[0]);
					}
					if(pairedFiles[1].isEmpty()==false){
						varValueList2.add(pairedFiles[1]);
					}
				}else{
					// In that branch a line starting with a comma sends its first part to the
					// second list, any other line to the first.
					if(line.startsWith(",")){
						varValueList2.add(pairedFiles[0]);
					}else{
						varValueList1.add(pairedFiles[0]);
					}
				}
			}
		}
	}
	

	
}
