/*
 * Leaf menu entry that names a tool by its class name and, when it is built from a Class object,
 * also keeps the class.
 */
package com.calvetro.pipelinestools.menus;

public class JobsToolBoxItemTool extends JobsToolBoxItem {

	Class<?> clazz;

	@Deprecated 
	public JobsToolBoxItemTool(String name, String className) {
		super(name);
		this.classId = className;
	}

	public JobsToolBoxItemTool(String name, Class<?> clazz) {
		super(name);
		this.classId = clazz.getName();
		this.clazz = clazz;
	}
	private String classId;

	public String getClassId() {
		return classId;
	}

	/**
	 * Returns null when the string constructor was used.
	 */
	public Class<?> getToolClass() {
		return clazz;
	}
	
	
}
