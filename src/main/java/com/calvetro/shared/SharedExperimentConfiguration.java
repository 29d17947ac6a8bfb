package com.calvetro.shared;

import com.calvetro.pipelinestools.workflow.Workflow;
import com.calvetro.pipelinestools.workflow.configuration.IExperimentConfiguration;
import com.calvetro.pipelinestools.workflow.manager.WorkflowCatalog;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

/**
 * The program's pipeline project: a pipeline under the project name of its Workflow Options. Saved
 * as JSON in &lt;project name&gt;.config, without the pipeline itself (it is saved on its own).
 */
public class SharedExperimentConfiguration implements IExperimentConfiguration {

	private String projectName;
	private String pipelineId;
	private String templateWorkflowId;
	/**
	 * Transient, so Gson leaves the pipeline out of the .config JSON. A loaded configuration has
	 * no pipeline, and feedWorkflow returns false, until hookUpPipeline is called.
	 */
	private transient Workflow pipeline;

	public SharedExperimentConfiguration(Workflow pipeline) {
		// The project name comes from the pipeline first; hookUpPipeline then writes it back as
		// the pipeline's name.
		projectName = pipeline.getWorkflowName();
		templateWorkflowId = pipeline.getMetadata().getTemplateId();
		hookUpPipeline(pipeline);
	}

	@Override
	public String checkConfig() {
		// An empty project name is the only failing case; an empty result means the configuration
		// is valid.
		if (projectName.isEmpty())
			return "Workflow Options:Project Name field is required.";
		return "";
	}

	@Override
	public boolean feedWorkflow() {
		return pipeline != null;
	}

	@Override
	public String getPipelineId() {
		return pipelineId;
	}

	@Override
	public String getPojectName() {
		return projectName;
	}

	@Override
	public String saveFileToDisc(String filePath) {
		// The file name comes from the project name, and FileWriter replaces any existing file
		// with that name.
		File file = new File(filePath, projectName + ".config");
		try (Writer writer = new FileWriter(file)) {
			new GsonBuilder().setPrettyPrinting().create().toJson(this, writer);
		} catch (IOException e) {
			// Rethrown unchecked because this method's signature declares no checked exception.
			throw new UncheckedIOException("Could not write " + file.getAbsolutePath(), e);
		}
		return file.getAbsolutePath();
	}

	@Override
	public Workflow getPipeline() {
		return pipeline;
	}

	/**
	 * The pipeline takes the project's name and the ID &lt;project name&gt;_&lt;template ID&gt;, which
	 * its runs' history entries carry as their task ID.
	 */
	@Override
	public void hookUpPipeline(Workflow pipeline) {
		this.pipeline = pipeline;
		// The name is set before fixGeneratedID, and pipelineId is read only after it, so the
		// stored ID is the one built from the project name.
		pipeline.setWorkflowName(projectName);
		WorkflowCatalog.fixGeneratedID(pipeline);
		pipelineId = pipeline.getWorkflowID();
	}

	@Override
	public String getTemplateWorkflowId() {
		return templateWorkflowId;
	}
}
