/*
 * Provides the application-wide manager that validates, saves, uploads and runs project
 * configurations through the current WorkflowCatalog. setDefault must be called before getDefault.
 * submitPoject runs its checks in a fixed order, then generates the command, saves and uploads
 * files, and runs the script inside a modal progress dialog. The outcome is reported through a
 * ValidationResult. A change of user clears the catalog, so the next read reloads it for the new
 * user.
 */
package com.calvetro.pipelinestools.workflow.manager;

import com.calvetro.commons.model.UserManager;
import com.calvetro.commons.model.UserNotifyListener;
import com.calvetro.pipelinestools.utils.PipelineExecutor;
import com.calvetro.pipelinestools.workflow.Workflow;
import com.calvetro.pipelinestools.workflow.configuration.IExperimentConfiguration;
import com.calvetro.pipelinestools.workflow.ext.ValidationResult;
import com.calvetro.pipelinestools.workflow.views.WorkflowEditorInput;
import com.calvetro.utils.WorkspaceUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PartInitException;

public class WorkflowManager {

	/**
	 * Failure codes returned by submitPoject are negative; the basic configuration check uses -1.
	 */
	public static final int SUBMITTION_ERROR_INVOCATION = -400;
	public static int SUBMITTION_ERROR_DUPLICATE_NAME = -100;
    public static int SUBMITTION_ERROR_PIPELINE_INVALID = -200;
    public static int SUBMITTION_ERROR_PIPELINE_FEED = -300;
    
	
    private static WorkflowManager manager = null;
    private WorkflowCatalog currentWorkflowCatalog;
    private JobsCatalog currentJobCatalog;

    public WorkflowCatalog getWorkflowCatalog() {
        return currentWorkflowCatalog;
    }
    public JobsCatalog getJobsCatalog() {
        return currentJobCatalog;
    }
    
    public WorkflowManager(WorkflowCatalog currentWorkflowCatalog , JobsCatalog currentJobCatalog) {
        this.currentWorkflowCatalog = currentWorkflowCatalog;
        this.currentJobCatalog = currentJobCatalog;
        
        // Clearing on userChanged makes the catalog's next access sync with the server and reload
        // for the new user.
        UserManager.getDefault().addUserNotiferList(new UserNotifyListener() {
			
			@Override
			public void userChanging() {
				
			}
			
			@Override
			public void userChanged() {
				currentWorkflowCatalog.clear();
				
			}
		});
    }

    public static void setDefault(WorkflowManager workflowManager) {
        manager = workflowManager;
    }

    /**
     * Wraps the value in single quotes and turns each embedded ' into '"'"', which closes the
     * quote, emits a double-quoted quote and reopens. Example: a'b becomes 'a'"'"'b'. A null value
     * becomes 'null'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\"'\"'") + "'";
    }

    /**
     * Fails with a NullPointerException until setDefault has stored a manager.
     */
    public static WorkflowManager getDefault() throws NullPointerException {
        if (manager == null) {
            throw new NullPointerException("Default WorkflowManager is being accessed before setting it up.");
        }
        return manager;
    }
    
    /**
     * Checks run in order: configuration (-1), duplicate name (-100), feeding options into the
     * pipeline (-300), pipeline validity (-200). The first failure returns without opening the
     * dialog.
     */
    public  ValidationResult submitPoject(final IExperimentConfiguration experimentConfiguration){
    	ValidationResult result = new ValidationResult();
    	
    	String errMsg = experimentConfiguration.checkConfig();
    	if(!errMsg.isEmpty()){
    		result.errMsg = errMsg;
    		result.isValid = false;
    		result.returnCode = -1;
    		return result;    		
    	} 
    	
    	if(!getWorkflowCatalog().checkExperimentConfigurationName(experimentConfiguration)){
    		result.errMsg = "There is a project with the same name , Please change the name.";
    		result.isValid = false;
    		result.returnCode = SUBMITTION_ERROR_DUPLICATE_NAME;
    		return result;  
    	}
    	
    	// set pipeline
    	boolean valid = 
    			experimentConfiguration.feedWorkflow();
    			
    	if(!valid){
    		result.errMsg = "Can not assign pipeline options, Please revise the configuratin";
    		result.isValid = false;
    		result.returnCode = SUBMITTION_ERROR_PIPELINE_FEED;
    		return result;
    	}
    	
    	// Validity is checked only after feedWorkflow succeeded, so it applies to the pipeline
    	// with its options assigned.
    	valid = valid && experimentConfiguration.getPipeline().isValid();
    	if(!valid){
    		result.errMsg = "Pipeline is not valid.\n" + experimentConfiguration.getPipeline().getFirstErrorMsg();
    		result.isValid = false;
    		result.returnCode = SUBMITTION_ERROR_PIPELINE_INVALID;
    		return result;
    	}
    	
    	// The runnable writes into the captured result; the dialog's run returns only after the
    	// runnable has finished, so the fields read afterwards are final.
    	IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Submit Pipeline", IProgressMonitor.UNKNOWN);
				monitor.subTask("Checking Configuration ");
				
				monitor.subTask("Generating and Submitting Pipeline Script");
				StringBuilder command = new StringBuilder();
				boolean res = experimentConfiguration.getPipeline().getCommand(command);
				// When command generation fails, nothing is saved, uploaded or run. The failure is
				// reported and the project is not added to the catalog.
				if(!res){
					result.errMsg = "Can not generate pipeline command";
					result.isValid = false;
					result.returnCode = SUBMITTION_ERROR_PIPELINE_INVALID;
				}
				if(res){
					monitor.subTask("Saving Configuration ");
					PipelinesCreatorHelper.SaveEperimentConfiguration(experimentConfiguration);
					PipelinesCreatorHelper.SaveProjectPipeline(experimentConfiguration.getPipeline());
					
					monitor.subTask("Uploading Configuration");
					PipelinesCreatorHelper.uploadEperimentConfiguration(experimentConfiguration, monitor);
					PipelinesCreatorHelper.uploadProjectPipeline(experimentConfiguration.getPipeline(), monitor);
			
					// Hidden script name in the workflow folder. Example: workflow name "P1" gives
					// ".P1_command".
					String scriptName = "." + experimentConfiguration.getPipeline().getWorkflowName() + "_command";
					PipelinesCreatorHelper.uploadPipelineScript(command.toString(), scriptName, experimentConfiguration.getPipeline().getWorkflowFolder(), monitor);
					
					monitor.subTask("Executing Pipeline Script");
					String scriptPath = shellQuote(experimentConfiguration.getPipeline().getWorkflowScriptPath());
					// The quoted path stays a single shell word even with spaces or quotes. chmod
					// makes the script executable before sh runs it, and && skips the run if chmod
					// fails.
					String execCmd = "chmod 755  " +scriptPath+" &&" +" sh "+scriptPath +" \n";
					// A refused run (credentials, licence) is reported; the project stays saved.
					if(!PipelineExecutor.runCommandWithHTTP(execCmd, "","" , ".temp_command")){
						result.errMsg = "Can not Submit Project";
						result.isValid = false;
						result.returnCode = SUBMITTION_ERROR_INVOCATION;
					}
				}
				monitor.done();
			}
		};
		try {
			// fork is true and cancelable is false, so the work runs off the UI thread and the
			// user cannot cancel it.
			new ProgressMonitorDialog(WorkspaceUtils.getShell()).run(true, false, runnable);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			result.errMsg = "Can not Submit Project";
    		result.isValid = false;
    		result.returnCode = SUBMITTION_ERROR_INVOCATION;
    		return result;
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			result.errMsg = "Operation was interrupted";
    		result.isValid = false;
    		result.returnCode = SUBMITTION_ERROR_INVOCATION;
    		return result;
		}
		// The project enters the catalog only after the dialog returns without an exception and
		// the command was generated. The duplicate-name check above depends on this list.
		if(result.returnCode != SUBMITTION_ERROR_PIPELINE_INVALID)
			getWorkflowCatalog().addProject(experimentConfiguration);	
    	return result;    	    	
    }
    
    /**
     * A valid workflow is saved and opened in an editor. A failure to open the editor is only
     * printed, and the default result is still returned.
     */
    public  ValidationResult submitWorkflow(final Workflow workflow){
    	ValidationResult result = new ValidationResult();
    	boolean valid = workflow.isValid();
    	if(valid){
    		
    		PipelinesCreatorHelper.SaveStructureToDisk(workflow);
    		WorkflowEditorInput newInput = new WorkflowEditorInput(workflow);
			try {
				WorkspaceUtils.openEditor(newInput , "com.calvetro.rnapipelines.workflow.ext.WorkflowEditor");
			} catch (PartInitException ex) { 
				ex.printStackTrace();
			}
    		return result;
    	}else{
    		result.errMsg = "Workflow is not valid. " + workflow.getFirstErrorMsg();
    		result.isValid = false;
    		result.returnCode = -1;
        	return result;
    	}
    	
    		
    }
    
    public  ValidationResult saveWorkflow(Workflow selected_wf){
    	
    	ValidationResult result = new ValidationResult();
    	// The name check is done with the workflow ID, not the workflow name.
    	boolean valid = PipelinesCreatorHelper.checkProjectName(selected_wf.getWorkflowID());
    	if(valid){
    		PipelinesCreatorHelper.SaveProjectPipeline(selected_wf);
    		return result;
    	}else{
    		result.errMsg = "Project with the same name exist. Change the name and try again";
    		result.isValid = false;
    		result.returnCode = -1;
        	return result;			
		}
    }
     
      /**
       * Writes the configuration through PipelinesCreatorHelper and returns a default
       * ValidationResult. The catalog list is not updated here.
       */
      public  ValidationResult savePoject(IExperimentConfiguration experimentConfiguration){
     	 boolean valid = true;
     	 ValidationResult result = new ValidationResult();

     	if(valid)     	
     		 PipelinesCreatorHelper.SaveEperimentConfiguration(experimentConfiguration);
     	 
     	return result;
      };
      
       /**
        * The lookup matches on project name, so taskID must hold a project name.
        */
       public IExperimentConfiguration loadExpConig(String taskID){
           return getWorkflowCatalog().getExpConfigByID(taskID);
       }

       public void reSubmit(){ }
       
       /**
        * Removes the project from the in-memory catalog by name, then has PipelinesCreatorHelper
        * remove the stored project using both the task ID and the name.
        */
       public void delete(String taskId , String projectName){
    	   currentWorkflowCatalog.removeSavedExperimentConfiguration(projectName);
		PipelinesCreatorHelper.removeSavedProject(taskId, projectName);
       }

}
