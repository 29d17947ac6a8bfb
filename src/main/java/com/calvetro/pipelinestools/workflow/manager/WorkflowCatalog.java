/*
 * Keeps the workflow templates that a subclass registers, plus a lazily loaded cache of saved
 * pipelines and project configurations. The constructor calls initCatalog and then
 * setConfigurationImlp, so both run before any subclass field initializer or constructor body. The
 * first read of either saved list syncs with the server in a modal progress dialog, then reads
 * pipeline files and project files from the user folders. Projects are linked to a saved pipeline
 * by pipeline ID, or else to a fresh clone of their template. clear() marks the cache stale, so
 * the next read syncs and reloads.
 */
package com.calvetro.pipelinestools.workflow.manager;

import com.calvetro.pipelinestools.workflow.Workflow;
import com.calvetro.pipelinestools.workflow.configuration.IExperimentConfiguration;
import com.calvetro.utils.WorkspaceUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public abstract class WorkflowCatalog {
    
    private static WorkflowCatalog workflowCatalog = null;
    
    /**
     * Class handed to PipelinesCreatorHelper.loadProjectFromFile when project files are read;
     * setConfigurationImlp is expected to assign it.
     */
    protected Class configurationImlp = null;
    private ArrayList<Workflow> workflowTemplates = new ArrayList<Workflow>();

    protected void addtemplateWorkflow(Workflow wf_temp){
    	workflowTemplates.add(wf_temp);
    }
    
    
    public ArrayList<Workflow> getWorkflowTemplates() {
		return workflowTemplates;
	}
    
    public Workflow[] getWorkflowTemplatesAsArray() {
		return workflowTemplates.toArray(new Workflow[workflowTemplates.size()]);
	}
    
    /**
     * Linear scan that returns the first template whose ID equals taskID, or null when none
     * matches.
     */
    public Workflow getTemplateByID(String taskID) {
        for (Workflow wf : workflowTemplates) {
            if (wf.getWorkflowID().equals(taskID)) {
                return wf;
            }
        }
        return null;
    }

    protected abstract void initCatalog();
    protected abstract void setConfigurationImlp();

    protected WorkflowCatalog() {
    	initCatalog();
    	setConfigurationImlp();
    }

	/**
	 * Starts true, so the first access of either saved list triggers a sync and load.
	 */
	boolean outOfSync = true;
    private void syncWithServer() {
    	IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Please Wait While Syncing projects with the server.", IProgressMonitor.UNKNOWN);
				PipelinesCreatorHelper.syncProjects();
			}
		};
		try {
			new ProgressMonitorDialog(WorkspaceUtils.getShell()).run(true, false, runnable);
		} catch (InvocationTargetException ev) {
			ev.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
    }
    /**
     * Pipelines are loaded first, so the project loop below can find each project's pipeline among
     * them through getSavedPipelineByID.
     */
    private void loadAllSaved(){
    	
    	File pipelinesFolder = PipelinesCreatorHelper.getUserPipelinesFolder();
		File[] pipelineFiles = pipelinesFolder.listFiles();
		for (File projectFile : pipelineFiles) {
			System.out.println(projectFile);
        	Workflow workflow = PipelinesCreatorHelper.loadPipelineFromFile(projectFile);
			if(workflow != null)
				getLocalSavedWorkflows().add(workflow);
		}

    	File projectsFolder = PipelinesCreatorHelper.getUserProjectsFolder();
		File[] projectsFiles = projectsFolder.listFiles();
		for (File projectFile : projectsFiles) {
			System.out.println(projectFile);
        	// Files that do not parse into a configuration come back null and are skipped.
        	IExperimentConfiguration expConf = (IExperimentConfiguration) PipelinesCreatorHelper.loadProjectFromFile(projectFile, configurationImlp);
			if(expConf != null) {
				Workflow pipeline = getSavedPipelineByID(expConf.getPipelineId());
				if(pipeline == null){
					// With no saved pipeline, the project's template is looked up; a clone is made
					// only if that template exists, so the throwing overload below is never
					// reached with an unknown ID.
					pipeline = getTemplateByID(expConf.getTemplateWorkflowId());
					if(pipeline != null) {
						pipeline = createPiplineFromTemplate(expConf.getTemplateWorkflowId(),expConf.getPojectName());
					}
				}
				if(pipeline != null)
					expConf.hookUpPipeline(pipeline);
				// A project is listed even when no pipeline could be hooked up.
				getLocalSavedExperimentConfiguration().add(expConf);
			}
		}

    }
    /**
     * With contain true, a workflow is kept only if it has every non-empty tag; with false, only
     * if it has none of them. Example: tags {"rna", ""} with contain false drops workflows tagged
     * "rna" and keeps the rest. Empty tags are ignored, so an empty array keeps the whole list.
     */
    public static ArrayList<Workflow> filterByHasTag(ArrayList<Workflow> list, String[] tags, boolean contain){
    	ArrayList<Workflow> filtered = new ArrayList<Workflow>();
    	for (Workflow w : list) {
    		boolean add = true;
    		for (String tag : tags) {
    			if(!tag.isEmpty() && w.getMetadata().hasTag(tag) == !contain)
    				add = false;
			}
    		if(add)
    			filtered.add(w);
		}
    	return filtered;
    }
	String currentUser = "";
    /**
     * Empties both caches and sets outOfSync, so the next read syncs with the server and reloads
     * from disk.
     */
    public void clear() {
		outOfSync = true;
		localSavedExperimentConfiguration.clear();
		localSavedWorkflows.clear();
	}
    private void setCurrentUser(String user) {
		currentUser = user;
	}
    
    /**
     * createClone returns null for a workflow that is not a template, which is reported as an
     * IllegalArgumentException.
     */
    public static Workflow createPiplineFromTemplate(Workflow workflow ) throws IllegalArgumentException {
        Workflow newCreatedWf = workflow.createClone();
        
        if (newCreatedWf == null) {
            throw new IllegalArgumentException("Trying to create a workflow from a non template workflow.");
        }
        assignNewID(newCreatedWf);
        return newCreatedWf;
    }
    
    /**
     * The name is set before assignNewID so the new ID embeds it. Example: template "rnaseq"
     * cloned for project "P1" gets the ID "P1_rnaseq".
     */
    public Workflow createPiplineFromTemplate(String Id, String projectName ) throws IllegalArgumentException {
        Workflow newCreatedWf = null;
        
        for (Workflow wf: workflowTemplates) {
        	if(wf.getWorkflowID().equals(Id)){		
        		newCreatedWf = wf.createClone();
        		break;
				
			}
		}
        
        if (newCreatedWf == null) {
            throw new IllegalArgumentException("Trying to create a workflow from a non template workflow.");
        }
        newCreatedWf.setWorkflowName(projectName);
        assignNewID(newCreatedWf);

        return newCreatedWf;
    }
    
    /**
     * The ID becomes name + "_" + current ID. Example: name "A", ID "t1" gives "A_t1"; a second
     * call gives "A_A_t1".
     */
    public static void assignNewID(Workflow workflow){
		
    	String newId = workflow.getWorkflowName() + "_" + workflow.getWorkflowID();
    	workflow.setWorkflowID(newId);
    }
    
    /**
     * Builds the ID from the metadata template ID rather than the current ID, so repeated calls
     * give the same result.
     */
    public static void fixGeneratedID(Workflow workflow){
		
    	String fixedId = workflow.getWorkflowName() + "_" + workflow.getMetadata().getTemplateId();
    	workflow.setWorkflowID(fixedId);
    }
    
    private ArrayList<Workflow> localSavedWorkflows = new ArrayList<>();
    private ArrayList<IExperimentConfiguration> localSavedExperimentConfiguration = new ArrayList<IExperimentConfiguration>();
    
    
    /**
     * Returns false as soon as a saved project has the same name; reading the list may first
     * trigger the sync and load.
     */
    public boolean checkExperimentConfigurationName(IExperimentConfiguration experimentConfiguration){
    	String checkName = experimentConfiguration.getPojectName();
    	for (IExperimentConfiguration expConfig : getLocalSavedExperimentConfiguration()) {
    		if(expConfig.getPojectName().equals(checkName))
    			return false;
		}
    	return true;
    }
    
    public void addProject(IExperimentConfiguration experimentConfiguration){
    	getLocalSavedExperimentConfiguration().add(experimentConfiguration);
    }
    
    public Workflow getExpPipelineByID(String taskID) {
        for (IExperimentConfiguration expConfig : getLocalSavedExperimentConfiguration()) {
            // The project's pipeline ID, which its run carries: run again from the editor under
            // another project name, the same pipeline takes the new project's ID.
            if (expConfig.getPipeline() != null && expConfig.getPipelineId().equals(taskID)) {
                return expConfig.getPipeline();
            }
        }
        return null;
    }
    
    /**
     * Only the first project with that name is removed; an unknown name leaves the list unchanged.
     */
    public void removeSavedExperimentConfiguration(String projectName){
    	IExperimentConfiguration selected =  getExpConfigByID(projectName);
    	if(selected != null)
    		getLocalSavedExperimentConfiguration().remove(selected);    	
    }
    
    public Workflow getSavedPipelineByID(String taskID) {
        for (Workflow wf : getLocalSavedWorkflows()) {
            if (wf.getWorkflowID().equals(taskID)) {
                return wf;
            }
        }
        return null;
    }
    /**
     * Looks a project up by its project name.
     */
    public IExperimentConfiguration getExpConfigByID(String projectName) {
        for (IExperimentConfiguration expConfig : getLocalSavedExperimentConfiguration()) {
            if (expConfig.getPojectName().equals(projectName)) {
                return expConfig;
            }
        }
        return null;
    }
    /**
     * Syncs with the server and loads the saved items on first access after a clear.
     * @return the localSavedExperimentConfiguration
     */
    private ArrayList<IExperimentConfiguration> getLocalSavedExperimentConfiguration() {
		// outOfSync is cleared before loadAllSaved, because loadAllSaved calls this getter and
		// getLocalSavedWorkflows; if it were still true, those calls would sync and load again
		// recursively.
		if(outOfSync){
			syncWithServer();
			outOfSync = false;	
			loadAllSaved();
		}
    	
    	return localSavedExperimentConfiguration;
    }
    /**
     * @param experimentConfiguration the experimentConfiguration to set
     */
    private void setLocalSavedExperimentConfiguration(
    		ArrayList<IExperimentConfiguration> experimentConfiguration) {
    	localSavedExperimentConfiguration = experimentConfiguration;
    }
    /**
     * @return the localSavedWorkflows
     */
    private ArrayList<Workflow> getLocalSavedWorkflows() {
    	// Shares the flag with getLocalSavedExperimentConfiguration, so one load fills both lists.
    	if(outOfSync){
    		syncWithServer();
			outOfSync = false;
			loadAllSaved();
		}
		return localSavedWorkflows;
	}
    /**
     * @param localSavedWorkflows the localSavedWorkflows to set
     */
    private void setLocalSavedWorkflows(ArrayList<Workflow> localSavedWorkflows) {
		this.localSavedWorkflows = localSavedWorkflows;
	}
}
