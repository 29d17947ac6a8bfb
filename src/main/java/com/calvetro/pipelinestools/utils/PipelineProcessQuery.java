/*
 * Keeps a single, lazily created holder of the server process list and refreshes it through
 * ProcessQuery every 5 seconds on the SWT display thread. getListProcesses returns the last
 * snapshot, which is null until the first successful query.
 */
package com.calvetro.pipelinestools.utils;

import com.calvetro.utils.WorkspaceUtils;

import java.util.List;

import org.eclipse.swt.widgets.Display;

public class PipelineProcessQuery{

  private List<ProcessModel> listProcess;
  private ProcessQuery processQuery =  ProcessQuery.getInstance();
  /**
   * Resolved when the instance is built, so the first getInstance call needs the workbench shell
   * to exist.
   */
  private Display display = WorkspaceUtils.getShell().getDisplay();
  private static PipelineProcessQuery pipelineProcessQuery;

  public  static PipelineProcessQuery getInstance(){

    // Creation is not synchronized; the instance and its timer are made on the first call.
    if(pipelineProcessQuery == null)
      pipelineProcessQuery = new  PipelineProcessQuery();

    return pipelineProcessQuery;
  }

/**
 * Display timer that queries the pipeline job server every 5 seconds, in order to refresh the list
*/
 private PipelineProcessQuery(){
    Runnable timer = new Runnable() {
       public void run() {
          try{
        	  refresh();
            // The timer re-arms only after refresh returns. refresh swallows query errors, so a
            // failed query keeps the previous list and polling continues.
            display.timerExec(5000, this);
          }catch(Exception ex){
             ex.printStackTrace();
          }
         }
        };
        display.timerExec(5000, timer);

  }


  public void refresh(){
    try {
      listProcess = this.processQuery.queryServer();

    } catch (Exception e) {

    }

  }




	public List<ProcessModel> getListProcesses() {
		return this.listProcess;
	}

	public ProcessQuery getProcessQuery() {
		return this.processQuery;
	}


}
