/*
 * Saves workflows and experiment configurations as files under the user's module folder, turns a
 * workflow into a sectioned text format and parses it back, and moves files to and from a remote
 * server over FTP. writeStructure and writeProject emit stored metadata followed by #Name, #Jobs,
 * #Map, #Values and #Properties sections; loadPipelineFromFile rebuilds jobs, mappings and
 * properties from that layout and skips the values. Each upload first runs setUpServerSideFolder
 * to create the remote .gpro/<module>/Projects and Pipelines folders, then opens a client with
 * connectToFTP and disconnects it afterwards. syncProjects downloads both remote folders into the
 * local module folder.
 */
package com.calvetro.pipelinestools.workflow.manager;

import com.calvetro.commons.model.FTPManager;
import com.calvetro.commons.model.UserManager;
import com.calvetro.pipelinestools.utils.PipelineExecutor;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.Workflow;
import com.calvetro.pipelinestools.workflow.WorkflowConstants;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.configuration.IExperimentConfiguration;
import com.calvetro.pipelinestools.workflow.ext.SubmissionHistoryHelper;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stateless static helper; the only shared state is the static remote folder names and the
 * connection timeout below.
 */
class PipelinesCreatorHelper {

	/**
	 * Writes writeStructure output to <workflowName>.gpw in moduleFolder/<moduleId>/Pipelines,
	 * which is a different folder from the moduleFolder/Pipelines that getUserPipelinesFolder
	 * returns; an existing file of that name is overwritten.
	 */
	public static void SaveStructureToDisk(Workflow workflow) {
		//Get folder for user documents
		File folder = UserManager.getModuleFolder();
		// mkdir creates a single level, so each parent is made before its child in this order.
		if (!folder.exists()) {
			folder.mkdir();
		}
		//Add module folder
		folder = new File(folder, UserManager.getModuleId());
		if (!folder.exists()) {
			folder.mkdir();
		}
		//Add Pipelines folder
		folder = new File(folder, "Pipelines");
		if (!folder.exists()) {
			folder.mkdir();
		}

		try {
			Writer writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(new File(folder, workflow.getWorkflowName() + WORKFLOW_STRUCTURE_FILE_EXT))));
			String structure = writeStructure(workflow);
			writer.write(structure);
			writer.close();

		} catch (IOException ex) {
			System.out.println(ex.getStackTrace()); 
		}
	}

	/**
	 * Hands the absolute path of the local Projects folder to the configuration, which writes
	 * itself there; whatever saveFileToDisc returns is passed back unchanged.
	 */
	public static String SaveEperimentConfiguration(IExperimentConfiguration conf) {
		File folder = getUserProjectsFolder();
		return conf.saveFileToDisc(folder.getAbsolutePath());
	}

	/**
	 * Milliseconds, as commons-net setConnectTimeout expects, so 30000 is 30 seconds.
	 */
	static int connectionTimeOut = 30000;
	
	/**
	 * Returns null when any of the ssh_user, ssh_host or ssh_password preferences is empty or when
	 * creating the client throws, so every caller must check for null before use; passive mode
	 * makes the client open the data connections itself.
	 */
	static FTPClient connectToFTP() {
		FTPClient ftpClient = null;
		try {
			String user = PreferenceManager.getInstance().get("ssh_user", "");
			String host = PreferenceManager.getInstance().get("ssh_host", "");// sshHost
			String password = PreferenceManager.getInstance().get("ssh_password", "");// sshPassword;

			if (host.isEmpty() || user.isEmpty() || password.isEmpty()) {
				return ftpClient;
			}

			ftpClient = FTPManager.getClient(host, FTP.DEFAULT_PORT, user, password);
			ftpClient.setConnectTimeout(connectionTimeOut);
			ftpClient.enterLocalPassiveMode();		
		} catch (Exception ex) {
			ex.printStackTrace();
			return ftpClient;
		}
		return ftpClient;
	}

	/**
	 * Relative remote paths, resolved against the FTP working directory; the module id is read
	 * once when the class loads, so a later change of module is not picked up.
	 */
	static String grpoServerSideFolder = ".gpro";
	static String appNameServerSideFolder = UserManager.getModuleId();
	static String configServerSideFolder = "Projects";
	static String pipelineServerSideFolder = "Pipelines";

	/**
	 * Builds ".gpro/<moduleId>/Projects"; the next method differs only in the last segment.
	 */
	static String serverSideProjectsFolder() {
		return grpoServerSideFolder + "/" + appNameServerSideFolder + "/" + configServerSideFolder;
	}

	static String serverSidePipelinesFolder() {
		return grpoServerSideFolder + "/" + appNameServerSideFolder + "/" + pipelineServerSideFolder;
	}

	/**
	 * Each "[ -d X ] || mkdir X" creates X only if missing; the cd steps make Projects and
	 * Pipelines land inside .gpro/<moduleId>, and all four lines run as one script through
	 * PipelineExecutor.runCommandWithHTTP.
	 */
	public static void setUpServerSideFolder() {
		String cmd = "";
		cmd = " [ -d  " + grpoServerSideFolder + " ] || mkdir " + grpoServerSideFolder + " \n";
		cmd += " cd " + grpoServerSideFolder + "\n";
		cmd += " [ -d  " + appNameServerSideFolder + " ] || mkdir " + appNameServerSideFolder + " \n";
		cmd += " cd " + appNameServerSideFolder + "\n";
		cmd += " [ -d  " + configServerSideFolder + " ] || mkdir " + configServerSideFolder + " \n";
		cmd += " [ -d  " + pipelineServerSideFolder + " ] || mkdir " + pipelineServerSideFolder + " \n";
		PipelineExecutor.runCommandWithHTTP(cmd, "", "", ".temp_command");
	}

	/**
	 * Uploads <projectName>.config from the local Projects folder; the remote folders are set up
	 * even when no FTP credentials are stored, and disconnect is attempted whether or not the
	 * upload failed.
	 */
	public static void uploadEperimentConfiguration(IExperimentConfiguration experimentConfiguration,
			IProgressMonitor monitor) {
		setUpServerSideFolder();
		File projectFile = getUserProjectsFolder();
		String projectName = experimentConfiguration.getPojectName();
		projectFile = new File(projectFile, "/" + projectName + ".config");

		FTPClient ftpClient = connectToFTP();
		if (ftpClient == null) {
			return;
		}

		try {
			FTPManager.uploadFile2(ftpClient, projectFile, monitor, serverSideProjectsFolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			ftpClient.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same sequence as the configuration upload, but sends <workflowID>.gpiw from the local
	 * Pipelines folder to the remote Pipelines folder.
	 */
	public static void uploadProjectPipeline(Workflow workflow, IProgressMonitor monitor) {
		setUpServerSideFolder();
		File projectFile = getUserPipelinesFolder();

		String pipelineName = workflow.getWorkflowID();
		projectFile = new File(projectFile, "/" + pipelineName + WORKFLOW_INSTANCE_FILE_EXT);

		FTPClient ftpClient = connectToFTP();
		if (ftpClient == null) {
			return;
		}

		try {
			FTPManager.uploadFile2(ftpClient, projectFile, monitor, serverSidePipelinesFolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			ftpClient.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns moduleFolder/Pipelines, creating it if absent; mkdir reports failure through a
	 * return value that is ignored, so when the module folder itself is missing the returned
	 * folder still does not exist.
	 */
	public static File getUserPipelinesFolder() {
		File folder = UserManager.getModuleFolder();
		folder = new File(folder, "Pipelines");
		if (!folder.exists()) {
			folder.mkdir();
		}
		return folder;
	}

	public static File getUserProjectsFolder() {
		File folder = UserManager.getModuleFolder();
		folder = new File(folder, "Projects");
		if (!folder.exists()) {
			folder.mkdir();
		}
		return folder;
	}

	/**
	 * Writes writeProject output to <workflowID>.gpiw; unlike SaveStructureToDisk, an IOException
	 * here is rethrown unchecked to the caller.
	 */
	public static void SaveProjectPipeline(Workflow workflow) {
		File folder = getUserPipelinesFolder();

		String projectFileName = workflow.getWorkflowID();
		try {
			Writer writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(new File(folder, projectFileName + WORKFLOW_INSTANCE_FILE_EXT))));
			String structure = writeProject(workflow);
			writer.write(structure);
			writer.close();

		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}

	}

	/**
	 * Removes the local .config and .gpiw files of one project; the ".gpiw" literal matches
	 * WORKFLOW_INSTANCE_FILE_EXT, and delete results are not checked.
	 */
	public static void removeSavedProject(String taskId, String projectName) {
		File localProjectFile = new File(getUserProjectsFolder() + "/" + projectName + ".config");
		File localInstanceFile = new File(getUserPipelinesFolder() + "/" + taskId + ".gpiw");
		if (localProjectFile.exists()) {
			localProjectFile.delete();
		}
		if (localInstanceFile.exists()) {
			localInstanceFile.delete();
		}
	}

	/**
	 * Same layout as writeStructure, with two differences in the #Values section: it covers every
	 * job, the options job included, and every variable, and it replaces newlines in values.
	 */
	public static String writeProject(Workflow workflow) {
		StringBuilder workflowStructure = new StringBuilder();
		//Add metadata
		StringWriter writer = new StringWriter();
		try {
			workflow.getMetadata().store(writer, "Metadata");
		} catch (IOException e) {
			e.printStackTrace();
		}
		workflowStructure.append(writer.toString());
		//Add workflow name
		workflowStructure.append(WORK_FLOWNAME_TOKEN + "\t" + workflow.getWorkflowName() + "\n");
		//Adding Jobs
		List<WorkflowJob> jobs = workflow.getAllJobs();
		workflowStructure.append(JOB_START_TOKEN + "\n");
		for (WorkflowJob job : jobs) {
			if (job.getJobID().equals(WorkflowConstants.WORKFLOW_OPTIONS_JOBID)) {
				continue;
			}
			workflowStructure.append(job.getJobDescID() + "\t" + job.getJobID() + "\t" + job.getFriendlyName());
			workflowStructure.append("\n");
		}
		//Adding mapping
		workflowStructure.append(MAP_START_TOKEN + "\n");
		for (WorkflowJob job : jobs) {
			HashMap<String, JobVariable> map = job.getVariablesMap();
			for (String varKey : map.keySet()) {
				// Map keys are this job's variable names and map values the variables they take
				// their input from; links whose source belongs to the options job are left out,
				// and each line reads "<this job's variable full key>=<source variable full key>".
				if (map.get(varKey).getJob().getJobID().equals(WorkflowConstants.WORKFLOW_OPTIONS_JOBID)) {
					continue;
				}
				String inVarFullkey = job.getVariable(varKey).getFullKey();
				String outVarFullkey = map.get(varKey).getFullKey();
				workflowStructure.append(inVarFullkey + "=" + outVarFullkey);
				workflowStructure.append("\n");
			}
		}

		//Add values
		workflowStructure.append(VALUE_START_TOKEN + "\n");
		for (WorkflowJob job : jobs) {
			for (JobVariable var : job.getAllVariables()) {
				// Skips variables fed by a mapping, empty values, and Checked variables whose
				// value is "false", so unticked options are left out of the file.
				if (var.hasMapping() || var.getValue().isEmpty() || (var.getDescVarType() == VariableDesc.VariableType.Checked && var.getValue().equals("false"))) {
					continue;
				}
				String key = var.getFullKey();
				String value = var.getValue();
				// Keeps each value on one line, so "a\nb" is stored as "a;b".
				value = value.replace("\n", ";");
				workflowStructure.append(key + "=" + value);
				workflowStructure.append("\n");
			}
		}
		//Add Properties
		workflowStructure.append(PRO_START_TOKEN + "\n");
		for (WorkflowJob job : jobs) {
			if (job.getJobID().equals(WorkflowConstants.WORKFLOW_OPTIONS_JOBID)) {
				continue;
			}
			for (JobVariable var : job.getInputVariables()) {
				// Only unmapped input variables with non-empty attributes are written; the Checked
				// "false" rule matches the #Values filter.
				if (var.hasMapping() || var.getAtts().isEmpty() || (var.getDescVarType() == VariableDesc.VariableType.Checked && var.getValue().equals("false"))) {
					continue;
				}
				String key = var.getFullKey();
				workflowStructure.append(key + "=" + var.getAtts());
				workflowStructure.append("\n");
			}
		}

		return workflowStructure.toString();
	}

	/**
	 * .gpw holds a workflow structure, .gpiw a workflow instance such as a saved project pipeline.
	 */
	private final static String WORKFLOW_STRUCTURE_FILE_EXT = ".gpw";
	private final static String WORKFLOW_INSTANCE_FILE_EXT = ".gpiw";

	/**
	 * Section header lines; the loader matches a header only when the whole line equals one of
	 * these.
	 */
	final static String JOB_START_TOKEN = "#Jobs";
	final static String MAP_START_TOKEN = "#Map";
	final static String VALUE_START_TOKEN = "#Values";
	final static String PRO_START_TOKEN = "#Properties";
	final static String WORK_FLOWNAME_TOKEN = "#Name";

	/**
	 * Produces the text saved as a .gpw structure file; the sections appear in the order the
	 * loader expects.
	 */
	public static String writeStructure(Workflow workflow) {
		StringBuilder workflowStructure = new StringBuilder();
		//Add metadata
		StringWriter writer = new StringWriter();
		try {
			workflow.getMetadata().store(writer, "Metadata");
		} catch (IOException e) {
			e.printStackTrace();
		}
		workflowStructure.append(writer.toString());
		//Add workflow name
		workflowStructure.append(WORK_FLOWNAME_TOKEN + "\t" + workflow.getWorkflowName() + "\n");
		//Adding Jobs
		workflowStructure.append(JOB_START_TOKEN + "\n");
		List<WorkflowJob> jobs = workflow.getAllJobs();
		for (WorkflowJob job : jobs) {
			if (job.getJobID().equals(WorkflowConstants.WORKFLOW_OPTIONS_JOBID)) {
				continue;
			}
			workflowStructure.append(job.getJobDescID() + "\t" + job.getJobID() + "\t" + job.getFriendlyName());
			workflowStructure.append("\n");
		}
		//Adding mapping
		workflowStructure.append(MAP_START_TOKEN + "\n");
		for (WorkflowJob job : jobs) {
			HashMap<String, JobVariable> map = job.getVariablesMap();
			for (String varKey : map.keySet()) {
				if (map.get(varKey).getJob().getJobID().equals(WorkflowConstants.WORKFLOW_OPTIONS_JOBID)) {
					continue;
				}
				String inVarFullkey = job.getVariable(varKey).getFullKey();
				String outVarFullkey = map.get(varKey).getFullKey();
				workflowStructure.append(inVarFullkey + "=" + outVarFullkey);
				workflowStructure.append("\n");
			}
		}

		//Add values
		workflowStructure.append(VALUE_START_TOKEN + "\n");
		for (WorkflowJob job : jobs) {
			if (job.getJobID().equals(WorkflowConstants.WORKFLOW_OPTIONS_JOBID)) {
				continue;
			}
			// Only option variables of jobs other than the options job are written, and values are
			// written without the newline-to-';' replacement.
			for (JobVariable var : job.getOptionVariables()) {
				if (var.hasMapping() || var.getValue().isEmpty() || (var.getDescVarType() == VariableDesc.VariableType.Checked && var.getValue().equals("false"))) {
					continue;
				}
				String key = var.getFullKey();
				workflowStructure.append(key + "=" + var.getValue());
				workflowStructure.append("\n");
			}
		}
		//Add Properties
		workflowStructure.append(PRO_START_TOKEN + "\n");
		for (WorkflowJob job : jobs) {
			if (job.getJobID().equals(WorkflowConstants.WORKFLOW_OPTIONS_JOBID)) {
				continue;
			}
			for (JobVariable var : job.getInputVariables()) {
				if (var.hasMapping() || var.getAtts().isEmpty() || (var.getDescVarType() == VariableDesc.VariableType.Checked && var.getValue().equals("false"))) {
					continue;
				}
				String key = var.getFullKey();
				workflowStructure.append(key + "=" + var.getAtts());
				workflowStructure.append("\n");
			}
		}

		return workflowStructure.toString();
	}

	/**
	 * Returns true when no <workflowName>.gpiw exists in the local Pipelines folder, meaning the
	 * name is still free.
	 */
	public static boolean checkProjectName(String workflowName) {
		File folder = getUserPipelinesFolder();
		folder = new File(folder, workflowName + WORKFLOW_INSTANCE_FILE_EXT);
		System.out.println(folder.getAbsolutePath());
		if (folder.exists()) {

			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns null if any step throws or if a job descriptor id has no matching catalog entry.
	 */
	public static Workflow loadPipelineFromFile(File pipelineFile) {
		try {
			Workflow workflow = new Workflow();

			List<String> fileContent = IOUtils.readLines(new FileReader(pipelineFile));
			String metaData = "";
			// The first two lines are taken as metadata without the '#' check, so comment lines at
			// the top of the stored metadata are not mistaken for a section header; a file with
			// fewer than two lines throws, which is caught below.
			metaData += fileContent.get(0) + "\n";
			metaData += fileContent.get(1) + "\n";
			int currentLineIndex = 2;
			for (; currentLineIndex < fileContent.size(); currentLineIndex++) {
				String line = fileContent.get(currentLineIndex);
				if (line.startsWith("#")) {
					break;
				}
				metaData += fileContent.get(currentLineIndex) + "\n";
			}
			workflow.getMetadata().load(new StringReader(metaData));
			//Now to read the remaining part 
			while (currentLineIndex < fileContent.size()) {
				String currentLine = fileContent.get(currentLineIndex);
				currentLineIndex++;
				// Each job line is "descId\tjobId\tfriendlyName"; the loop stops at the next '#'
				// line without consuming it, so the outer loop can dispatch on it.
				if (currentLine.startsWith("#") && currentLine.equals(JOB_START_TOKEN)) {
					do {
						String jobInfo = fileContent.get(currentLineIndex);
						if (jobInfo.startsWith("#")) {

							break;
						}
						String[] jobInfos = jobInfo.split("\t");
						String jobDescID = jobInfos[0];
						String jobWorkflowId = jobInfos[1];
						String jobName = jobInfos[2];
						WorkflowJob job = WorkflowManager.getDefault().getJobsCatalog().createJobInstanceById(jobDescID);
						if (job == null) { //No suitable job for that
							return null;
						}
						job.setFriendlyName(jobName);
						job.setJobId(jobWorkflowId);
						workflow.addJob(job);
						currentLineIndex++;
					} while (currentLineIndex < fileContent.size());
				} else if (currentLine.startsWith("#") && currentLine.equals(MAP_START_TOKEN)) {
					do {

						if (currentLineIndex >= fileContent.size()) {
							break;
						}
						String mapInfo = fileContent.get(currentLineIndex);
						if (mapInfo.startsWith("#")) {
							break;
						}
						// The left side is the mapped variable and the right side its source,
						// which is why they reach addMappingFullName in reversed order.
						String[] mapInfos = mapInfo.split("=");
						String inputVar = mapInfos[0];
						String outputVar = mapInfos[1];
						workflow.addMappingFullName(outputVar, inputVar);
						currentLineIndex++;
					} while (currentLineIndex < fileContent.size());

				} else if (currentLine.startsWith("#") && currentLine.equals(VALUE_START_TOKEN)) {
					// Values are skipped when loading
					do {
						// Advances past value lines until the next header, so stored values are
						// never applied on load.
						String valueInfo = fileContent.get(currentLineIndex);
						if (valueInfo.startsWith("#")) {

							break;
						}

						currentLineIndex++;
					} while (currentLineIndex < fileContent.size());
				} else if (currentLine.startsWith("#") && currentLine.equals(PRO_START_TOKEN))
					for (; currentLineIndex < fileContent.size(); currentLineIndex++) {
						String propertyInfo = fileContent.get(currentLineIndex);
						if (propertyInfo.startsWith("#")) {

							break;
						}
						String[] propertyInfos = propertyInfo.split("=");
						String varFullName = propertyInfos[0];
						String varProperties = propertyInfos[1];
						// The full name is split on dots, taking part 1 as job id and part 2 as
						// variable name, so "p.j1.threads" sets the attributes of variable
						// "threads" on job "j1"; an unknown job throws, which ends the load with
						// null.
						String[] varFullNames = varFullName.split("\\.");
						workflow.getJobById(varFullNames[1]).getVariable(varFullNames[2]).setAtts(varProperties);
					}
			}
			// Names the workflow from the metadata pipeline ID, so a pipeline ID of 7 gives
			// "LoadedFile 7".
			workflow.setWorkflowName("LoadedFile " + workflow.getMetadata().getPipelineID());
			return workflow;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Joins all lines without separators, then lets Gson build an instance of classOfT; read
	 * errors give null, while malformed JSON raises a Gson exception to the caller because only IO
	 * exceptions are caught.
	 */
	public static <T> T loadProjectFromFile(File projectFile, Class<T> classOfT) {
		Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
		//Read the file as a single line json structure
		try {
			BufferedReader br = new BufferedReader(new FileReader(projectFile));
			String allFile = "";
			for (String line; (line = br.readLine()) != null;) {
				allFile += line;
			}
			return gson.fromJson(allFile, classOfT);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace(); 
		}
		return null;
	}

	/**
	 * Uploads the string cmd as file fileName inside workflowFolder on the FTP server; nothing
	 * happens when connectToFTP yields no client.
	 */
	public static void uploadPipelineScript(String cmd, String fileName, String workflowFolder,
			IProgressMonitor monitor) {

		FTPClient ftpClient = connectToFTP();
		if (ftpClient == null) {
			return;
		}

		try {
			// A failed change of directory is taken to mean the folder is missing, so it is
			// created; makeDirectory creates only one level.
			boolean res = ftpClient.changeWorkingDirectory(workflowFolder);
			if (!res) {
				ftpClient.makeDirectory(workflowFolder);
			}
			ftpClient.changeToParentDirectory();
			FTPManager.uploadFileFromString(ftpClient, cmd, fileName, monitor, workflowFolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			ftpClient.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the client from SubmissionHistoryHelper rather than connectToFTP, and downloads the
	 * remote Projects and then Pipelines folders into the local module folder.
	 */
	public static void syncProjects() {
		FTPClient ftpClient = null;
		try {
			ftpClient = SubmissionHistoryHelper.getFtpClient();
			try {
				File destination = UserManager.getModuleFolder();
				// downloadFolder takes a directory entry, so one is built by hand with the
				// relative remote path as its name.
				FTPFile remoteFiles = new FTPFile();
				remoteFiles.setName(serverSideProjectsFolder());
				remoteFiles.setType(FTPFile.DIRECTORY_TYPE);
				FTPManager.downloadFolder(ftpClient, destination.getAbsolutePath(), remoteFiles);

				// Returns to "/" before the second download, so the relative Pipelines path is
				// resolved from there.
				ftpClient.changeWorkingDirectory("/");

				destination = UserManager.getModuleFolder();
				remoteFiles = new FTPFile();
				remoteFiles.setName(serverSidePipelinesFolder());
				remoteFiles.setType(FTPFile.DIRECTORY_TYPE);

				FTPManager.downloadFolder(ftpClient, destination.getAbsolutePath(), remoteFiles);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The client is null when getFtpClient threw, leaving nothing to disconnect.
		if (ftpClient == null) {
			return;
		}
		try {
			ftpClient.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
