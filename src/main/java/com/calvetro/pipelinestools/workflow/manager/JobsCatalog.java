/*
 * Keeps a list of job entries that a subclass fills in initCatalog, and turns a job ID into a new
 * WorkflowJob by reflection. An ID lookup finds the class name and picks a class loader, then the
 * static helper loads the class and calls its no-argument constructor, returning null on failure.
 */
package com.calvetro.pipelinestools.workflow.manager;

import com.calvetro.pipelinestools.workflow.WorkflowJob;

import java.util.ArrayList;

public abstract class JobsCatalog {
	
	public class JobCategory {
		String categoryName;
		final ArrayList<JobCategory> categories = new ArrayList<JobCategory>();
	}
	
	public class JobCatalogItem {
		String jobID; // Unique id 
		String jobName; // friendly NAME
		String className; // class path
		JobCategory category; // the caegory that contains it;
		
		
		public JobCatalogItem(String jobName, String jobID, String className) {
			super();
			this.jobID = jobID;
			this.jobName = jobName;
			this.className = className;
		}
		
		public String getClassFullName() {
			return className;
		}
		
		public String getJobID() { return jobID; }

		public String getJobName() { return jobName; }
	}
	
	// Singleton instance
	private static JobsCatalog jobsCatalog = null;
	protected ArrayList<JobCatalogItem> jobsItems = new ArrayList<JobCatalogItem>();
	protected ClassLoader classLoader;
	
	/**
	 * Implement this function and fill it with the jobs items
	 */
	protected abstract void initCatalog();
	
	
	protected JobsCatalog() {
		// This runs before subclass field initializers and, under the ClassLoader constructor,
		// before classLoader is set, so initCatalog sees classLoader as null.
		initCatalog();	
	}
	
	public JobsCatalog(ClassLoader classLoader) {
		this();
		this.classLoader = classLoader;
	}
	
	/**
	 * The first item whose ID matches wins, so later items with the same ID are never reached; an
	 * unknown ID leaves className empty and returns null.
	 */
	public WorkflowJob createJobInstanceById(String jobDescID) {
		String className = "";
		for(JobCatalogItem item : jobsItems) {
			if(item.getJobID().equals(jobDescID)) {
				className = item.getClassFullName();
				break;
			}
		}
		if(!className.isEmpty()) {
			// Without a given loader, the loader of the concrete catalog subclass is used.
			if(classLoader != null) {
				return createJobInstanceByFullName(className, classLoader);
			}
			return createJobInstanceByFullName(className, getClass().getClassLoader());
		}
		return null;
	}
	
	public static WorkflowJob createJobInstance(Class<?> clazz) {
		return createJobInstanceByFullName(clazz.getName(), clazz.getClassLoader());
	}
	
	public static WorkflowJob createJobInstanceByFullName(String className, ClassLoader classLoader) {
		System.out.println("className : " + className);
		if(!className.isEmpty()) {
			try {
			
				Class<?> c = Class.forName(className, true, classLoader);
				// The class must have an accessible no-argument constructor; passing true runs its
				// static initialization.
				return (WorkflowJob) c.newInstance();
				
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				System.out.println(e);
			} catch (InstantiationException e) {
				e.printStackTrace();
				System.out.println(e);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				System.out.println(e);
			}
		}
		
		
		// Reached for an empty name or any of the three caught exceptions.
		return null;
	}



}
