/*
 * Keeps an ordered list of pipeline jobs that always starts with a startup job, and turns that
 * list into one bash script. When a job is added, it is linked to the workflow, given a unique ID
 * and a numbered folder name, and has its email, folder and process-limit variables mapped to the
 * startup job's variables. The mapping methods then link one job's output variable to another
 * job's input. getCommand and RunPipeline write the script: environment setup and tracking first,
 * then the start job, then every other job in list order in its own numbered folder, with all
 * output sent to a log file. RunPipeline and RunWorkflow also submit the script through
 * PipelineExecutor, and isValid records the first job error it finds.
 */
package com.calvetro.pipelinestools.workflow;

import com.calvetro.commons.model.UserManager;
import com.calvetro.pipelinestools.utils.PipelineExecutor;
import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.utils.Constants;
import com.calvetro.utils.PreferenceManager;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

public class Workflow extends WorkflowObservable implements ITask{

	public Workflow createClone()
	{
		return null;
	}
	
	/**
	 * Returns "0" when no metadata is set, so callers such as the tracking entry in getCommand
	 * always get a non-null ID unless the metadata itself reports null.
	 */
	public String getWorkflowID() {
		String ID="0";
		if(this.metadata != null)
		{
			ID= metadata.getPipelineID();
		}
		return ID;
	}

	public void setWorkflowID(String id) {
		 metadata.setPipelineID(id);
	}

	private WorkflowMetadata metadata = new WorkflowMetadata("");

	/**
	 * Copies each property of the argument into the existing metadata object instead of replacing
	 * it. Keys the argument lacks keep their old values, and a non-String key fails the cast with
	 * a ClassCastException.
	 */
	public void setMetadata(WorkflowMetadata metadata) {
		for (Object obj : metadata.keySet()) {
			String key = (String) obj;
			this.metadata.setProperty(key, metadata.getProperty(key));
		}
	}

	public WorkflowMetadata getMetadata() {
		return metadata;
	}

	/**
	 * List order is the order in which jobs appear in the generated script, and it is also the
	 * order used for folder numbering.
	 */
	ArrayList<WorkflowJob> jobs = new ArrayList<WorkflowJob>();

	/**
	 * Maps each base job ID to how many extra jobs have reused it, so duplicates can be renamed in
	 * addJob.
	 */
	HashMap<String, Integer> jobsIds = new HashMap<String, Integer>();
	WorkflowJob startjob; 
	
	
	/**
	 * The start job is registered through addJob so it is the first list entry. addJob skips the
	 * variable mapping for it, because it is the source of those variables.
	 */
	public Workflow() {
		startjob = (new WorkflowStartupJob("Workflow Options"));
		addJob(startjob);
	}
    public Workflow(WorkflowStartupJob startjob) {
		this.startjob = startjob;
		addJob(startjob);
	}

	public void setWorkflowName(String workflowName) {
		// we replace space with _ to improve bash compatibility
		workflowName = workflowName.replace(" ", "_");
		startjob.setValue("PROJECT_NAME", workflowName);
	}

	public String getWorkflowName() {
		String name = startjob.getValue("PROJECT_NAME");
		// Spaces are replaced on read as well, so a value written straight to the start job with
		// spaces still comes back underscored.
		return name.replace(" ", "_");
	}

	/**
	 * Counts the non-start jobs with a JOB_OUTPUT_FOLDER that addJob has numbered; removeJob
	 * decrements it.
	 */
	int nJobsWithFolder = 0;
	HashMap<String, String> jobsToJobsMapping;

	/**
	 * Add job to the workflow
	 * 
	 * @param workflowJob
	 *            a workflow job to be linked to the workflow
	 */
	public void addJob(WorkflowJob workflowJob) {
		// The contains check makes the list insertion and variable mapping happen once per job
		// object. A repeated call for a job already in the list still runs the ID, tag and
		// numbering steps below.
		if (!jobs.contains(workflowJob)) {
			jobs.add(workflowJob);
			if (workflowJob != startjob) {
				if (workflowJob.hasVar("EMAIL_VAR")) {
					workflowJob.addVariableMap("EMAIL_VAR", startjob.getVariable("EMAIL_VAR"));
				}
				if (workflowJob.hasVar("INPUT_OUTPUT_FOLDER")) {
					// A job's INPUT_OUTPUT_FOLDER is bound to the start job's JOB_OUTPUT_FOLDER,
					// so every job works under the project folder and not under the raw result
					// folder.
					workflowJob.addVariableMap("INPUT_OUTPUT_FOLDER", startjob.getVariable("JOB_OUTPUT_FOLDER"));
				}
				if(workflowJob.hasVar("USER_MAX_NUM_SPAWN_PROCESSES"))
				{
					workflowJob.addVariableMap("USER_MAX_NUM_SPAWN_PROCESSES", startjob.getVariable("USER_MAX_NUM_SPAWN_PROCESSES"));
				}
			}
		}

		workflowJob.workflow = this;
		String newJobId = workflowJob.getJobID();

		// The first job with ID "align" is stored as 0. A second one becomes "align_1" and a third
		// "align_2"; the renamed IDs themselves are not entered in the map.
		if (jobsIds.containsKey(newJobId)) {
			int nJobs = jobsIds.get(newJobId);
			nJobs++;
			workflowJob.setJobId(newJobId + "_" + nJobs);
			jobsIds.put(newJobId, nJobs);
		} else {
			jobsIds.put(newJobId, 0);
		}
		// add the job tags to the metadata if any
		metadata.addTag(workflowJob.getJobDescID());
		metadata.addTag(workflowJob.getJobTags());
		metadata.addChar(workflowJob.getJobChars());
		// Folder-bearing jobs get a two-digit prefix in the order they are added. The third such
		// job with descriptor "trim" gets "03_trim", and the twelfth gets "12_trim".
		if (workflowJob != startjob && workflowJob.hasVariable("JOB_OUTPUT_FOLDER")) {

			nJobsWithFolder++;
			int nJobs = nJobsWithFolder;
			String customName = workflowJob.getJobDescID();
			if (nJobs <= 9) {
				customName = "0" + (nJobs) + "_" + customName;
			} else {
				customName = (nJobs) + "_" + customName;
			}

			workflowJob.setValue("INPUT_CUSTOM_JOB_NAME", customName);
		}
	}

	@Deprecated
	public void setEmail(String email) {
		startjob.setValue("EMAIL_VAR", email);
	}

	public List<WorkflowJob> getAllJobs() {
		return jobs;
	}
	@Deprecated
	public void setResultFolder(String resultFolder) {
		startjob.setValue("INPUT_OUTPUT_FOLDER", resultFolder);
	}
	@Deprecated
	public boolean RunWorkflow() {
		if (!isValid()) {
			return false;
		}
		StringBuilder command = new StringBuilder();

		String sshUser = PreferenceManager.getInstance().get("ssh_user", "");

		for (WorkflowJob job : jobs) {
			String jobCommand = job.getJobCommand();
			command.append(jobCommand);
			System.out.println(job.getJobDescID());
			System.out.println(jobCommand);
		}
		if (PipelineExecutor.runCommandWithHTTP(command.toString(), "", "", "")) {
			return true;
		}

		return false;

	}

	public String getWorkflowFolder() {
		return startjob.getValue("INPUT_OUTPUT_FOLDER");
	}

	/**
	 * With folder "/data/out" and name "run1", the path before sanitizing is
	 * "/data/out/.run1_command". getCommand and RunPipeline pass the same path to the tracking
	 * entry.
	 */
	public String getWorkflowScriptPath() {
		String workflowFolder = startjob.getValue("INPUT_OUTPUT_FOLDER");
		String workflowName = getWorkflowName();
		// get the path command file
		String commandFile = PipelineUtils
				.sanitizeFilePathWithTelda(workflowFolder + "/." + workflowName + "_command");

		return commandFile;

	}

	/**
	 * Appends the whole script to the caller's builder even when validation fails; the return
	 * value only reports validity. As a side effect it overwrites the JOB_OUTPUT_FOLDER value of
	 * the start job and of every folder-bearing job.
	 */
	public boolean getCommand(StringBuilder command ) 
	{

		boolean isValidPipeline = true;
		String workflowFolder = startjob.getValue("INPUT_OUTPUT_FOLDER");
		String workflowName = getWorkflowName();
		
		if (workflowFolder.isEmpty()) {
		}

		// get the path command file
		String commandFile = PipelineUtils
				.sanitizeFilePathWithTelda(workflowFolder + "/." + workflowName + "_command");

		// create log file path
		String logFile = PipelineUtils.sanitizeFilePathWithTelda(workflowFolder + "/" + workflowName + "_log");
		
		String maxNumOfJobs = PreferenceManager.getInstance().get("MAX_PROCESSES", "");
		String sshUser = PreferenceManager.getInstance().get("ssh_user", "");

		// The header exports the pipeline base path and sources the helper scripts that later
		// lines, such as the tracking calls, rely on.
		command.append("export USER_HOME=$HOME\n");
		command.append("export PATH=$PATH:" + Constants.PIPELINE_BASE_PATH + ";\n");
		command.append("source helper.sh\n");
		command.append("source trackHelper.sh\n");

		// first set the relative path for JOB OUtput folder to The
		// INPUT_OUTPUT_FOLDER
		// this makes sure it will later use the correct value
		startjob.getVariable("JOB_OUTPUT_FOLDER").setRelativeTo(startjob.getVariable("INPUT_OUTPUT_FOLDER"));

		// we set the job output to be the project name
		String workflowFolderName = startjob.getValue("PROJECT_NAME");
		workflowFolderName = workflowFolderName.replace(" ", "_");
		startjob.setValue("JOB_OUTPUT_FOLDER", workflowFolderName);

		// add result variables and folder
		command.append(startjob.getVariable("INPUT_OUTPUT_FOLDER").getBashVarDecleration());
		command.append(startjob.getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration());
		// add the email

		command.append(startjob.getVariable("EMAIL_VAR").getBashVarDecleration());


		command.append("mkdir \"" + startjob.getVariable("JOB_OUTPUT_FOLDER").$() + "\"\n");

		// A process limit set on the start job overrides the MAX_PROCESSES preference read above.
		if(startjob.hasVariable("USER_MAX_NUM_SPAWN_PROCESSES"))
		{
			maxNumOfJobs = startjob.getValue("USER_MAX_NUM_SPAWN_PROCESSES");
		}
		
		// and max number of process
		command.append(BashHelper.USER_MAX_NUM_PROCESS_VAR + "=\"" + maxNumOfJobs + "\"\n");
		
		// create the folder where all files will go
		command.append("mkdir \"" + startjob.getVariable("JOB_OUTPUT_FOLDER").$()  + "\"\n");
		command.append("##    submission history and tracking   \n");
		// The tracking entry records the command-file path, the result folder, the workflow name,
		// the module ID and the workflow ID before the main block starts.
		command.append(Tracking.submitEntry(commandFile, startjob.getVariable("INPUT_OUTPUT_FOLDER").$(), "w",
				workflowName, UserManager.getModuleId(), this.getWorkflowID()));
		command.append(Tracking.trackStart(workflowName));
		// Everything between this brace and the closing "} &> logFile" runs as one group, so both
		// stdout and stderr of all jobs go to the log file.
		command.append("\n{   # Start of main pipeline script \n");
		
		
		
		// first job is the Start job, with its options and variables
		String jobCommand = startjob.getJobCommand();
		if (!startjob.isValid()) {
			isValidPipeline = false;
		}

		command.append(jobCommand);

		
		// number of jobs
		// IMPORTANT, this must match the numbering used for INPUT_CUSTOM_JOB_NAME in addJob
		int nJobs = 1;

		for (WorkflowJob job : jobs) 
		{
			// skip the startjob as it was already done
			if (job == startjob) {
				continue;
			}
			command.append("\n");
			command.append("##  ==================================================================== \n");
			command.append("##  ==================================================================== \n");
			command.append("##                         " + job.getFriendlyName() + "\n");
			command.append("##  ==================================================================== \n\n");
			String outputFolder = job.getJobDescID();
			if (nJobs <= 9) {
				outputFolder = "0" + (nJobs) + "_" + outputFolder;
			} else {
				outputFolder = (nJobs) + "_" + outputFolder;
			}

			// if the job has output folder, set the folder name to be job folder name
			if (job.hasVariable("JOB_OUTPUT_FOLDER")) {
				// The numbered folder is set before getJobCommand is called, so the job's
				// generated command sees its own folder name.
				job.setValue("JOB_OUTPUT_FOLDER", outputFolder);
				nJobs++;
			}
			command.append("echo \"================================================================\"\n");

			command.append("echo \"Starting  " + job.getFriendlyName() + "  \"\n");

			jobCommand = job.getJobCommand();
			// Validity is checked after each job's values are set, and one invalid job makes the
			// method return false at the end, but the loop still writes every job.
			if (!job.isValid()) {
				isValidPipeline = false;
			}

			// if the job has output folder, add the setup commands
			if (job.hasVariable("JOB_OUTPUT_FOLDER")) {
				command.append(job.getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration() + "\n");
				command.append("mkdir \"" + job.getVariable("JOB_OUTPUT_FOLDER").$() + "\"\n");
			}

			command.append(jobCommand);

			command.append("##  -------------------------------------------------------------------- \n");
			command.append("##                      END " + job.getFriendlyName() + "\n");
			command.append("##  -------------------------------------------------------------------- \n");
			command.append("##  -------------------------------------------------------------------- \n\n\n");

		}
		// After the group closes, the script sets the fail-status variable and tests it. When it
		// is true it logs a Failed event and exits with -1; otherwise it logs an Ended event.
		command.append("} &> " + logFile+ "\n");
		 String statusVar = "_g_status_fail_";
		String cmdCheck = "\n" + statusVar + "=false\n";
		 cmdCheck += BashHelper.IF( "${" + statusVar + "} = true", 
				Tracking.trackLog( Tracking.TrackEventType.Failed, workflowName, "Job Fail .... terminate execution.")
				+ "exit -1"
				,Tracking.trackLog( Tracking.TrackEventType.Ended, workflowName)
		 );
		 command.append(cmdCheck);
		 
		 if (!isValidPipeline) {
			return false ; 
		 }
		 // Only reached for a valid pipeline. An IOException while writing the script file is
		 // printed and does not change the true result.
		 try {
		     Writer writer = new BufferedWriter(new OutputStreamWriter(
		           new FileOutputStream("/home/pipeline_user/w_test_command.sh"), "utf-8"));
		     writer.write(command.toString());
		     writer.close();
		 } catch (IOException ex) {
			 System.out.println(ex.getStackTrace());
		 } 
		 return true;
	}
	/**
	 * Run the pipeline
	 */
	@Deprecated
	protected boolean RunPipeline() 
	{
		String maxNumOfJobs = PreferenceManager.getInstance().get("MAX_PROCESSES", "");
		boolean isValidPipeline = true;
		String workflowFolder = startjob.getValue("INPUT_OUTPUT_FOLDER");
		String workflowName = getWorkflowName();
		
		if (workflowFolder.isEmpty()) {
		}

		// get the path command file
		String commandFile = PipelineUtils
				.sanitizeFilePathWithTelda(workflowFolder + "/." + workflowName + "_command");

		// create error and log file paths
		String logFile = PipelineUtils.sanitizeFilePathWithTelda(workflowFolder + "/" + workflowName + "_log");
		String errorFile = PipelineUtils.sanitizeFilePathWithTelda(workflowFolder + "/" + workflowName + "_error");
		
		StringBuilder command = new StringBuilder();

		String sshUser = PreferenceManager.getInstance().get("ssh_user", "");
		
		// and max number of process
		command.append(BashHelper.USER_MAX_NUM_PROCESS_VAR + "=\"" + maxNumOfJobs + "\"\n");
		

		command.append("export PATH=$PATH:" + Constants.PIPELINE_BASE_PATH + ";\n");
		command.append("source helper.sh\n");
		command.append("source trackHelper.sh\n");

		// first set the relative path for JOB OUtput folder to The
		// INPUT_OUTPUT_FOLDER
		// this makes sure it will later use the correct value
		startjob.getVariable("JOB_OUTPUT_FOLDER").setRelativeTo(startjob.getVariable("INPUT_OUTPUT_FOLDER"));

		// we set the job output to be the project name
		String workflowFolderName = startjob.getValue("PROJECT_NAME");
		workflowFolderName = workflowFolderName.replace(" ", "_");
		startjob.setValue("JOB_OUTPUT_FOLDER", workflowFolderName);

		// add result variables and folder
		command.append(startjob.getVariable("INPUT_OUTPUT_FOLDER").getBashVarDecleration());
		command.append(startjob.getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration());
		// add the email

		command.append(startjob.getVariable("EMAIL_VAR").getBashVarDecleration());


		// create the folder where all files will go
		command.append("mkdir \"" + startjob.getVariable("JOB_OUTPUT_FOLDER").$() + "\"\n");
		command.append("##    submission history and tracking   \n");
		command.append(Tracking.submitEntry(commandFile, startjob.getVariable("INPUT_OUTPUT_FOLDER").$(), "w",
				workflowName, UserManager.getModuleId(), this.getWorkflowID()));
		command.append(Tracking.trackStart(workflowName));
		command.append("\n{   # Start of main pipeline script \n");
		
		
		// first job is the Start job, with its options and variables
		String jobCommand = startjob.getJobCommand();
		if (!startjob.isValid()) {
			isValidPipeline = false;
		}

		command.append(jobCommand);

		
		// number of jobs
		// IMPORTANT, this must match the numbering used for INPUT_CUSTOM_JOB_NAME in addJob
		int nJobs = 1;

		for (WorkflowJob job : jobs) {
			// skip the startjob as it was already done
			if (job == startjob) {
				continue;
			}
			command.append("\n");
			command.append("##  ==================================================================== \n");
			command.append("##  ==================================================================== \n");
			command.append("##                         " + job.getFriendlyName() + "\n");
			command.append("##  ==================================================================== \n\n");
			String outputFolder = job.getJobDescID();
			if (nJobs <= 9) {
				outputFolder = "0" + (nJobs) + "_" + outputFolder;
			} else {
				outputFolder = (nJobs) + "_" + outputFolder;
			}

			// if the job has output folder, set the folder name to be job folder name
			if (job.hasVariable("JOB_OUTPUT_FOLDER")) {
				job.setValue("JOB_OUTPUT_FOLDER", outputFolder);
				nJobs++;
			}
			command.append("echo \"================================================================\"\n");

			command.append("echo \"Starting  " + job.getFriendlyName() + "  \"\n");

			jobCommand = job.getJobCommand();
			if (!job.isValid()) {
				isValidPipeline = false;
			}

			// if the job has output folder, add the setup commands
			if (job.hasVariable("JOB_OUTPUT_FOLDER")) {
				command.append(job.getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration() + "\n");
				command.append("mkdir \"" + job.getVariable("JOB_OUTPUT_FOLDER").$() + "\"\n");
			}

			command.append(jobCommand);

			command.append("##  -------------------------------------------------------------------- \n");
			command.append("##                      END " + job.getFriendlyName() + "\n");
			command.append("##  -------------------------------------------------------------------- \n");
			command.append("##  -------------------------------------------------------------------- \n\n\n");

		}
		command.append("} &> " + logFile+ "\n");
		 String statusVar = "_g_status_fail_";
		String cmdCheck = "\n" + statusVar + "=false\n";
		 cmdCheck += BashHelper.IF( "${" + statusVar + "} = true", 
				Tracking.trackLog( Tracking.TrackEventType.Failed, workflowName, "Job Fail .... terminate execution.")
				+ "exit -1"
				,Tracking.trackLog( Tracking.TrackEventType.Ended, workflowName)
		 );
		 command.append(cmdCheck);
		 
		 // An invalid pipeline returns false here, before anything is written or submitted.
		 if (!isValidPipeline) {
			return false ; 
		 }
		 try {
		     Writer writer = new BufferedWriter(new OutputStreamWriter(
		           new FileOutputStream("/home/pipeline_user/pipeline_command.sh"), "utf-8"));
		     writer.write(command.toString());
		     writer.close();
		 } catch (IOException ex) {
			 System.out.println(ex.getStackTrace());
		 } 
		 
		// The script is sent as text together with the hidden command-file path computed above.
		if(PipelineExecutor.runCommandWithHTTP(command.toString(), "", "", commandFile )) {
			return true;
		}
		

		return false;

	}

	/**
	 * @param workflowJob
	 *            remove the given job from the workflow
	 */
	public boolean removeJob(WorkflowJob workflowJob) {
		// The return value only says whether the job was in the list. Unlinking and mapping
		// removal below run in either case.
		boolean retValue = jobs.remove(workflowJob);
		if (retValue && workflowJob != startjob && workflowJob.hasVariable("JOB_OUTPUT_FOLDER")) {
			// Lowering the counter means the next folder-bearing job added reuses a number; jobs
			// already added keep their custom names.
			nJobsWithFolder--;
		}
		// unlink all variables
		workflowJob.unLink(this);
		// remove mappings to and from linked jobs
		WorkflowJob[] preJobs = workflowJob.getPreJobs();
		WorkflowJob[] postJobs = workflowJob.getPostJobs();
		// The removed job drops its own mappings to each job it reads from, and each job that
		// reads from it drops its mapping to the removed job, so no mapping refers to it
		// afterwards.
		for (WorkflowJob preJob : preJobs) {
			workflowJob.removeMappingTo(preJob);
		}
		for (WorkflowJob postJob : postJobs) {
			postJob.removeMappingTo(workflowJob);
		}

		notifyStructurechanged();
		return retValue;
	}

	/**
	 * Inserts at index + 1, so index 0 places the job directly after the start job at position 0.
	 * An index + 1 above the list size throws IndexOutOfBoundsException.
	 */
	public void addJob(WorkflowJob workflowJob, int index) {
		if (!jobs.contains(workflowJob)) {
			jobs.add(index + 1, workflowJob);
			if (workflowJob.hasVar("EMAIL_VAR")) {
				workflowJob.addVariableMap("EMAIL_VAR", startjob.getVariable("EMAIL_VAR"));
			}
			if (workflowJob.hasVar("INPUT_OUTPUT_FOLDER")) {
				workflowJob.addVariableMap("INPUT_OUTPUT_FOLDER", startjob.getVariable("JOB_OUTPUT_FOLDER"));
			}
			if (workflowJob.hasVar("USER_MAX_NUM_SPAWN_PROCESSES")) {
				workflowJob.addVariableMap("USER_MAX_NUM_SPAWN_PROCESSES", startjob.getVariable("USER_MAX_NUM_SPAWN_PROCESSES"));
			}
			// already in the list: addJob sets the link, the unique ID, the tags and the custom name
			addJob(workflowJob);
		}
		notifyStructurechanged();
	}

	/**
	 * For "align:out" and "sort:in", the map for variable "in" is removed from job "sort". The
	 * output job is only checked for existence, and its variable name is not used.
	 */
	public void removeMapping(String outVar, String inVar) throws IllegalArgumentException, NoSuchElementException {

		String outVars[] = outVar.split(":");
		String inVars[] = inVar.split(":");
		// split drops trailing empty parts, so "align:" gives one part and "a:b:c" gives three,
		// and both are rejected here.
		if (outVars.length != 2) {
			throw new IllegalArgumentException(
					"Output Variable is not Valid, must be in the format jobName:varName");
		}
		if (inVars.length != 2) {
			throw new IllegalArgumentException("input Variable is not Valid, must be in the format jobName:varName");
		}
		WorkflowJob outputtingJob = getJobById(outVars[0]);
		if (outputtingJob == null) {
			throw new NoSuchElementException("Output Job specified does not exist in the current workflow");
		}
		WorkflowJob inputJob = getJobById(inVars[0]);
		if (inputJob == null) {
			throw new NoSuchElementException("Input Job specified does not exist in the current workflow");
		}
		inputJob.removeVariableMap(inVars[1]);
	}

	/**
	 * add mapping between output variable and input variable where both of them
	 * are given in the form of jobName:varName
	 * 
	 * @param outVar
	 * @param inVar
	 * @throws IllegalArgumentException
	 * @throws NoSuchElementException
	 */
	public void addMapping(String outVar, String inVar) throws IllegalArgumentException, NoSuchElementException {

		String outVars[] = outVar.split(":");
		String inVars[] = inVar.split(":");
		if (outVars.length != 2) {
			throw new IllegalArgumentException(
					"Output Variable is not Valid, must be in the format jobName:varName");
		}
		if (inVars.length != 2) {
			throw new IllegalArgumentException("Input Variable is not Valid, must be in the format jobName:varName");
		}
		addMapping(outVars[0], outVars[1], inVars[0], inVars[1]);

	}

	public void addMappingFullName(String outVar, String inVar)
			throws IllegalArgumentException, NoSuchElementException {

		// The dot is escaped because split takes a regex and a bare "." would match every
		// character. For "wf.align.out" the workflow part is ignored and job "align", variable
		// "out" are used.
		String outVars[] = outVar.split("\\.");
		String inVars[] = inVar.split("\\.");
		if (outVars.length != 3) {
			throw new IllegalArgumentException(
					"Output Variable is not Valid, must be in the format workflowName.jobName.varName");
		}
		if (inVars.length != 3) {
			throw new IllegalArgumentException(
					"Input Variable is not Valid, must be in the format workflowName.jobName.varName");
		}
		addMapping(outVars[1], outVars[2], inVars[1], inVars[2]);
	}

	/**
	 * Returns the first job in list order whose ID matches, or null. IDs renamed by addJob must be
	 * looked up with their suffix, for example "align_1".
	 */
	public WorkflowJob getJobById(String jobId) {
		for (WorkflowJob job : jobs) {
			if (job.getJobID().equals(jobId)) {
				return job;
			}
		}
		return null;
	}

	/**
	 * Matches on the descriptor ID, so when several jobs share a type only the earliest in the
	 * list is returned.
	 */
	public WorkflowJob getJobByType(String descId) {
		for (WorkflowJob job : jobs) {
			if (job.getJobDescID().equals(descId)) {
				return job;
			}
		}
		return null;
	}

	/**
	 * Both jobs must exist, but unlike the overload taking job objects, this one does not check
	 * that the output job has the named variable.
	 */
	public void addMapping(String outJobID, String outVar, String inJobID, String inVar)
			throws NoSuchElementException {
		WorkflowJob outputtingJob = getJobById(outJobID);
		if (outputtingJob == null) {
			throw new NoSuchElementException("Output Job specified does not exist in the current workflow");
		}
		WorkflowJob inputJob = getJobById(inJobID);
		if (inputJob == null) {
			throw new NoSuchElementException("Input Job specified does not exist in the current workflow");
		}
		inputJob.addVariableMap(inVar, outputtingJob.getVariable(outVar));
		notifyStructurechanged();
	}

	public void addMapping(WorkflowJob outputtingJob, String outVar, WorkflowJob inputJob,
			String inVar) throws NoSuchElementException {
		if (outputtingJob == null) {
			throw new NoSuchElementException("Output Job specified does not exist in the current workflow");
		}
		if (inputJob == null) {
			throw new NoSuchElementException("Input Job specified does not exist in the current workflow");
		}
		// The variable is checked before the map is added, so a bad key fails here and never
		// creates a mapping.
		if(!outputtingJob.hasVariable(outVar))
		{
			throw new NoSuchElementException(
					"Output Job " + outputtingJob.getJobID() + ":"+ outputtingJob.getFriendlyName() + " does not have variable with key:" + outVar );
		}
		inputJob.addVariableMap(inVar, outputtingJob.getVariable(outVar));
		notifyStructurechanged();
	}

	/**
	 * Checks every job without stopping at the first failure, so each job's own validity state is
	 * refreshed. The message is reset on each call and holds "FriendlyName:message" for the
	 * earliest invalid job in list order, or null when all pass.
	 */
	public boolean isValid() {
		firstErrorMsg = null;
		boolean valid = true;
		for (WorkflowJob job : jobs) {
			if (!job.isValid()) {
				System.out.println(job.jobName + "  is not valid");
				valid = false;
				if(firstErrorMsg == null){
					firstErrorMsg = job.getFriendlyName() + ":" + job.getFirstErrorMsg();
				}
			}

		}

		return valid;
	}
	String firstErrorMsg;
	public String getFirstErrorMsg() {
		return firstErrorMsg;
	}
	/**
	 * Each job's ID is added, even for a job with no messages, and is followed by that job's
	 * messages, so messages can be grouped by the ID before them.
	 */
	public ArrayList<String>  getAllErrorMsgs() {
		ArrayList<String> all = new ArrayList<String>(); 
		for (WorkflowJob job : jobs) {
			all.add(job.getJobID());
			all.addAll(job.getAllErrorMsgs());
		}
		
		return all;
	}
	public WorkflowJob getLastJob()
	{
		// Only empty if the start job itself was removed, because both constructors add it.
		if(jobs.isEmpty())
		{
			return null;
		}
		else
		{
			return jobs.get(jobs.size() -1);
		}
	}

	/**
	 * The job is removed before afterJob's index is looked up, so the index refers to the
	 * shortened list. For [S,A,B,C], moving C after A gives [S,A,B], index 1, and then [S,A,C,B].
	 * If nextJob is not in the list, remove(-1) throws; if afterJob is not in the list, the job is
	 * inserted at the front.
	 */
	public void rePosistionAfter(WorkflowJob nextJob, WorkflowJob afterJob) {
		int indexOfNextJob = jobs.indexOf(nextJob);
		jobs.remove(indexOfNextJob);
		int indexOfafterJob = jobs.indexOf(afterJob);
		jobs.add(indexOfafterJob + 1, nextJob);

	}
	/**
	 * The key is the underscored workflow name returned by getWorkflowName.
	 */
	public String getFullKey() {
		return getWorkflowName();
	}
	public WorkflowJob getStartJob()
	{
		return startjob;
	}
		
}
