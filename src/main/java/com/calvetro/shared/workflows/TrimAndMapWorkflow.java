package com.calvetro.shared.workflows;

import com.calvetro.pipelinestools.workflow.Workflow;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.shared.jobs.mapping.MappingBowtie2Job;
import com.calvetro.shared.jobs.preprocessing.PreProcessingCUTADAPTJob;

/**
 * Template: trims the reads with Cutadapt, then maps the trimmed reads with Bowtie2.
 */
public class TrimAndMapWorkflow extends Workflow {

	public static final String ID = "TrimAndMap";

	public TrimAndMapWorkflow() {
		WorkflowJob trim = new PreProcessingCUTADAPTJob();
		WorkflowJob map = new MappingBowtie2Job();
		addJob(trim);
		addJob(map);
		// The jobs are added before the mapping that links them. "OUTPUT_FILES" must match the
		// name of Cutadapt's output variable.
		addMapping(trim, "OUTPUT_FILES", map, MappingBowtie2Job.INPUT_FASTQ_FILE);

		// The ID serves as workflow ID, name and template ID. SharedExperimentConfiguration later
		// replaces the name with the project name and reads the template ID.
		setWorkflowID(ID);
		setWorkflowName(ID);
		getMetadata().setTemplateId(ID);
		getMetadata().setName("Trim and Map");
		getMetadata().setAuthor("Calvetro");
		getMetadata().setDesc("Removes adapters from the reads with Cutadapt, then maps the trimmed reads to a reference with Bowtie2.");
	}

	@Override
	public Workflow createClone() {
		// Builds a new template instead of copying this one, so a clone shares no job objects with
		// it.
		return new TrimAndMapWorkflow();
	}
}
