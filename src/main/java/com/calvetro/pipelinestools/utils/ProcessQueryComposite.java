/*
 * Shows the running processes in a four-column SWT table (PID, Time, Actions, Command) and lets
 * the user kill one by clicking its Actions cell. Rows come from the shared PipelineProcessQuery
 * list, re-read every 5 seconds by a display timer that reschedules itself and is cancelled when
 * the composite is disposed. After a kill, refresh queries the server directly through
 * ProcessQuery instead of waiting for the timer. The content provider expects an ArrayList of
 * ProcessModel as viewer input, and the label provider maps each column index to a model value.
 */
package com.calvetro.pipelinestools.utils;

import com.calvetro.commons.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ProcessQueryComposite extends Composite {
	private Table table;
	private TableViewer tableViewer;
	
	private PipelineProcessQuery pipelineProcessQuery=PipelineProcessQuery.getInstance();
	/**
	 * Kept in a field so the dispose listener can cancel the same Runnable with timerExec(-1,
	 * timer).
	 */
	private Runnable timer;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ProcessQueryComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label labelRunning = new Label(this, SWT.NONE);
		labelRunning.setText("Running programs:");
		
		tableViewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		table = tableViewer.getTable();
		GridData gd_table = new GridData(GridData.FILL_HORIZONTAL);
		gd_table.heightHint = 200;
		table.setLayoutData(gd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		
		Label labelTimer = new Label(this, SWT.WRAP);
		labelTimer.setText("Note: running process list refreshes every 5 seconds.\nIf your process lasts less than this interval, you may not see that process in the list.");
	
		// Clicking the "Actions" column of a row asks to kill that process
		table.addListener (SWT.MouseDown, new Listener () {
		    // Walks rows from the top visible index and tests each cell's bounds against the click
		    // point; a hit in column 2 reads that row's PID text from column 0 and, after
		    // confirmation, kills it.
		    public void handleEvent (Event event) {
		      Rectangle clientArea = table.getClientArea ();
		      Point pt = new Point (event.x, event.y);
		      int index = table.getTopIndex ();
		      while (index < table.getItemCount ()) {
			boolean visible = false;
			final TableItem item = table.getItem (index);
			for (int i=0; i<table.getColumnCount (); i++) {
			  Rectangle rect = item.getBounds (i);
			  if (rect.contains (pt) && i==2) {
			    String pid = table.getItem (index).getText (0);
			    if (MessageDialog.openConfirm(getShell(), "Kill process", "Do you really want to stop this currently running process?")) {
				try{
	   			     // Non-numeric PID text makes parseInt throw, which shows the error dialog
	   			     // instead.
	   			     killProcess(Integer.parseInt(pid));
				}catch(Exception ex){
				    MessageDialog.openInformation(getShell(), "Stop process","Error canceling selected process.\nPlease, close Omic analysis inerface and try again");
				}
	                    }
			    // Done: a kill refreshes the table, which can dispose this row's item.
			    return;
			  }
			  if (!visible && rect.intersects (clientArea)) {
			    visible = true;
			  }
			}
			// A row with no cell inside the client area lies below the view, and so do all later
			// rows, so the click hit no row.
			if (!visible) return;
			index++;
		      }
		    }
		});
		
		initializeTable();
		addProviders();
		
		

        timer = new Runnable(){
            // Updates the rows first, then queues the next run 5000 ms later, then packs the last
            // (Command) column to its content width.
            public void run(){
                queryProcesses();
                getShell().getDisplay().timerExec(5000, this);
                tableViewer.getTable().layout();
                tableViewer.getTable().getColumn(tableViewer.getTable().getColumnCount()-1).pack();
            }
        };
        // The first update happens 5 seconds after creation, so the table stays empty until then
        // unless refresh is called.
        getShell().getDisplay().timerExec(5000, timer);
        // The refresh stops with the composite (a closed view).
        addDisposeListener(e -> getDisplay().timerExec(-1, timer));
	}
	
	
	@Override
	public void addDisposeListener(DisposeListener listener) {
	    super.addDisposeListener(listener);
	}

	@SuppressWarnings("unchecked")
    private void queryProcesses(){
		try{
		    if(pipelineProcessQuery!=null){
		        List<ProcessModel> listProcesses=pipelineProcessQuery.getListProcesses();
		        // A null list leaves the rows already shown in place.
		        if(listProcesses!=null){
		            tableViewer.setInput(listProcesses);
		        }
		    }
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * The boolean from ProcessQuery.killProcess is ignored; the table is re-read from the server
	 * at once either way.
	 */
	private void killProcess(int pid){
		pipelineProcessQuery.getProcessQuery().killProcess(pid);
		try {
			refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creation order fixes the indexes that the label provider and click handler rely on: 0 PID, 1
	 * Time, 2 Actions, 3 Command.
	 */
	private void initializeTable(){
		TableViewerColumn colPid = new TableViewerColumn(tableViewer, SWT.NONE);
		colPid.getColumn().setText("PID");
		colPid.getColumn().setWidth(60);
		colPid.getColumn().setResizable(true);
		colPid.getColumn().setMoveable(false);
		colPid.getColumn().setAlignment(SWT.CENTER);
		
		TableViewerColumn colTime = new TableViewerColumn(tableViewer, SWT.NONE);
		colTime.getColumn().setText("Time");
		colTime.getColumn().setWidth(60);
		colTime.getColumn().setResizable(true);
		colTime.getColumn().setMoveable(false);
		
		TableViewerColumn colActions = new TableViewerColumn(tableViewer, SWT.NONE);
		colActions.getColumn().setText("Actions");
		colActions.getColumn().setWidth(60);
		colActions.getColumn().setResizable(true);
		colActions.getColumn().setMoveable(false);
		
		TableViewerColumn colCmd = new TableViewerColumn(tableViewer, SWT.NONE);
		colCmd.getColumn().setText("Command");
		colCmd.getColumn().setWidth(500);
		colCmd.getColumn().setResizable(true);
		colCmd.getColumn().setMoveable(false);
	}
	
	private void addProviders(){
		tableViewer.setContentProvider(new IStructuredContentProvider(){
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			@Override
			public void dispose() {
			}

			@Override
			public Object[] getElements(Object inputElement) {
				// Input that is a List but not an ArrayList throws ClassCastException here;
				// queryServer builds an ArrayList.
				ArrayList<ProcessModel> listProcess=(ArrayList<ProcessModel>)inputElement;
				return listProcess.toArray(new Object[listProcess.size()]);
			}
		});
		
		tableViewer.setLabelProvider(new ITableLabelProvider(){
			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}
			@Override
			public void removeListener(ILabelProviderListener listener) {
			}
			@Override
			public Image getColumnImage(Object element, int columnIndex) {
			    // Column 2 shows the Activator.CANCEL icon next to the "Stop" text.
			    if(columnIndex==2){
			        return Activator.CANCEL;
			    }else{
			        return null;
			    }
			}
			@Override
			public String getColumnText(Object element, int columnIndex) {
				ProcessModel pm=(ProcessModel)element;
				switch(columnIndex){
				// This text is what the click handler parses back into the PID to kill.
				case 0:return String.valueOf(pm.getPid());
				case 1:return pm.getTime();
				case 2:return "Stop"; //Actions;
				case 3:return pm.getCmd();
				default:return null;
				}
			}
		});
	}
	
	/**
	 * On any failure the exception is discarded and the table keeps its previous rows.
	 */
	public void refresh() {
	    try{
		List<ProcessModel> listProcess=pipelineProcessQuery.getProcessQuery().queryServer();
		tableViewer.setInput(listProcess);
            }catch(Exception ex){}
	}

}
