package com.calvetro.shared;

import com.calvetro.pipelinestools.menus.JobsToolBox;
import com.calvetro.pipelinestools.menus.JobsToolBoxItemList;
import com.calvetro.pipelinestools.menus.JobsToolBoxItemTool;
import com.calvetro.pipelinestools.workflow.manager.JobsCatalog;
import com.calvetro.shared.jobs.mapping.BuildReferenceJob;
import com.calvetro.shared.jobs.mapping.MappingBowtie2Job;
import com.calvetro.shared.jobs.mapping.MappingBwaJob;
import com.calvetro.shared.jobs.mapping.MappingHisat2Job;
import com.calvetro.shared.jobs.mapping.MappingSTARJob;
import com.calvetro.shared.jobs.mapping.MappingTophatJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingCUTADAPTJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingCorrectTrimPacbioReadsJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFASTQCJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqCSVTrimerJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqCollapserJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqIntersectJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqMidCleanerJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingPRINSEQJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingPlatanusTrimJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingTempJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingTrimmomaticJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastaClippingHistogramJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastaFormatterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastaNucleotidesChangerJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastqQualityChartJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastqQualityFilterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastqToFastaJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxArtifactsFilterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxBarcodeSplitterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxClipperJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxCollapserJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxNucleotideDistJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxRenamerJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxReverseComplementjOB;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxStatisticsJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxTrimmerJob;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The program's job catalog: every job class with its job ID (the ID of its WorkflowJobDesc).
 */
public class SharedJobsCatalog extends JobsCatalog {

	@Override
	protected void initCatalog() {
		// Each entry stores the job name, job ID and class name. createJobsToolBox loads the class
		// again from that name.
		add(MappingBwaJob.JOB_NAME, MappingBwaJob.JOB_ID, MappingBwaJob.class);
		add(MappingBowtie2Job.JOB_NAME, MappingBowtie2Job.JOB_ID, MappingBowtie2Job.class);
		add(MappingHisat2Job.JOB_NAME, MappingHisat2Job.JOB_ID, MappingHisat2Job.class);
		add(MappingTophatJob.JOB_NAME, MappingTophatJob.JOB_ID, MappingTophatJob.class);
		add(MappingSTARJob.JOB_NAME, MappingSTARJob.JOB_ID, MappingSTARJob.class);
		// Catalogued so pipelines can contain it, but createJobsToolBox keeps it out of the menus.
		add("Reference Options", "Ref", BuildReferenceJob.class);
		add(PreProcessingCUTADAPTJob.JOB_NAME, PreProcessingCUTADAPTJob.JOB_ID, PreProcessingCUTADAPTJob.class);
		add(PreProcessingTrimmomaticJob.JOB_NAME, PreProcessingTrimmomaticJob.JOB_ID, PreProcessingTrimmomaticJob.class);
		add(PreProcessingPRINSEQJob.JOB_NAME, PreProcessingPRINSEQJob.JOB_ID, PreProcessingPRINSEQJob.class);
		add(PreProcessingFASTQCJob.JOB_NAME, PreProcessingFASTQCJob.JOB_ID, PreProcessingFASTQCJob.class);
		add(PreProcessingPlatanusTrimJob.JOB_NAME, PreProcessingPlatanusTrimJob.JOB_ID, PreProcessingPlatanusTrimJob.class);
		add(PreProcessingCorrectTrimPacbioReadsJob.JOB_NAME, PreProcessingCorrectTrimPacbioReadsJob.JOB_ID, PreProcessingCorrectTrimPacbioReadsJob.class);
		add(PreProcessingFastqCollapserJob.JOB_NAME, PreProcessingFastqCollapserJob.JOB_ID, PreProcessingFastqCollapserJob.class);
		add(PreProcessingFastqIntersectJob.JOB_NAME, PreProcessingFastqIntersectJob.JOB_ID, PreProcessingFastqIntersectJob.class);
		add(PreProcessingFastqMidCleanerJob.JOB_NAME, PreProcessingFastqMidCleanerJob.JOB_ID, PreProcessingFastqMidCleanerJob.class);
		add(PreProcessingFastqCSVTrimerJob.JOB_NAME, PreProcessingFastqCSVTrimerJob.JOB_ID, PreProcessingFastqCSVTrimerJob.class);
		// Registered under its BLAST name and ID; like BuildReferenceJob it gets no menu entry.
		add(PreProcessingTempJob.BLAST_JOB_NAME, PreProcessingTempJob.BLAST_JOB_ID, PreProcessingTempJob.class);
		add(FastxtoolkitFastaClippingHistogramJob.JOB_NAME, FastxtoolkitFastaClippingHistogramJob.JOB_ID, FastxtoolkitFastaClippingHistogramJob.class);
		add(FastxtoolkitFastaFormatterJob.JOB_NAME, FastxtoolkitFastaFormatterJob.JOB_ID, FastxtoolkitFastaFormatterJob.class);
		add(FastxtoolkitFastaNucleotidesChangerJob.JOB_NAME, FastxtoolkitFastaNucleotidesChangerJob.JOB_ID, FastxtoolkitFastaNucleotidesChangerJob.class);
		add(FastxtoolkitFastqQualityChartJob.JOB_NAME, FastxtoolkitFastqQualityChartJob.JOB_ID, FastxtoolkitFastqQualityChartJob.class);
		add(FastxtoolkitFastqQualityFilterJob.JOB_NAME, FastxtoolkitFastqQualityFilterJob.JOB_ID, FastxtoolkitFastqQualityFilterJob.class);
		add(FastxtoolkitFastqToFastaJob.JOB_NAME, FastxtoolkitFastqToFastaJob.JOB_ID, FastxtoolkitFastqToFastaJob.class);
		add(FastxtoolkitFastxArtifactsFilterJob.JOB_NAME, FastxtoolkitFastxArtifactsFilterJob.JOB_ID, FastxtoolkitFastxArtifactsFilterJob.class);
		add(FastxtoolkitFastxBarcodeSplitterJob.JOB_NAME, FastxtoolkitFastxBarcodeSplitterJob.JOB_ID, FastxtoolkitFastxBarcodeSplitterJob.class);
		add(FastxtoolkitFastxClipperJob.JOB_NAME, FastxtoolkitFastxClipperJob.JOB_ID, FastxtoolkitFastxClipperJob.class);
		add(FastxtoolkitFastxCollapserJob.JOB_NAME, FastxtoolkitFastxCollapserJob.JOB_ID, FastxtoolkitFastxCollapserJob.class);
		add(FastxtoolkitFastxNucleotideDistJob.JOB_NAME, FastxtoolkitFastxNucleotideDistJob.JOB_ID, FastxtoolkitFastxNucleotideDistJob.class);
		add(FastxtoolkitFastxRenamerJob.JOB_NAME, FastxtoolkitFastxRenamerJob.JOB_ID, FastxtoolkitFastxRenamerJob.class);
		add(FastxtoolkitFastxReverseComplementjOB.JOB_NAME, FastxtoolkitFastxReverseComplementjOB.JOB_ID, FastxtoolkitFastxReverseComplementjOB.class);
		add(FastxtoolkitFastxStatisticsJob.JOB_NAME, FastxtoolkitFastxStatisticsJob.JOB_ID, FastxtoolkitFastxStatisticsJob.class);
		add(FastxtoolkitFastxTrimmerJob.JOB_NAME, FastxtoolkitFastxTrimmerJob.JOB_ID, FastxtoolkitFastxTrimmerJob.class);
	}

	/**
	 * The job menus: the catalog's jobs, one category per package of their classes. The reference
	 * options and the Blast placeholder are parts of pipelines, with no job of their own to run.
	 */
	public JobsToolBox createJobsToolBox() {
		// The keys are package names, and LinkedHashMap keeps the menus in the order Mapping,
		// Preprocessing, FASTX-Toolkit. Every menu job's class has to sit in one of these three
		// packages; otherwise get returns null and addItem throws NullPointerException.
		Map<String, JobsToolBoxItemList> categories = new LinkedHashMap<String, JobsToolBoxItemList>();
		categories.put(MappingBwaJob.class.getPackageName(), new JobsToolBoxItemList("Mapping"));
		categories.put(PreProcessingCUTADAPTJob.class.getPackageName(), new JobsToolBoxItemList("Preprocessing"));
		// The fastxtools subpackage is a key of its own, so those jobs form a separate category
		// from the other preprocessing jobs.
		categories.put(FastxtoolkitFastxTrimmerJob.class.getPackageName(), new JobsToolBoxItemList("FASTX-Toolkit"));
		for (JobCatalogItem item : jobsItems) {
			try {
				// A class that cannot be loaded is skipped after its stack trace is printed, and
				// the remaining items are still processed.
				Class<?> jobClass = Class.forName(item.getClassFullName());
				// Compared by Class identity, so only these two exact classes are excluded.
				if (jobClass != BuildReferenceJob.class && jobClass != PreProcessingTempJob.class)
					categories.get(jobClass.getPackageName()).addItem(new JobsToolBoxItemTool(item.getJobName(), jobClass));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		JobsToolBox toolBox = new JobsToolBox();
		// All three categories are added, including any that received no items.
		for (JobsToolBoxItemList category : categories.values())
			toolBox.addItem(category);
		return toolBox;
	}

	private void add(String jobName, String jobID, Class<?> jobClass) {
		// getName gives the binary class name that Class.forName accepts in createJobsToolBox.
		jobsItems.add(new JobCatalogItem(jobName, jobID, jobClass.getName()));
	}
}
