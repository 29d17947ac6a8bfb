/*
 * Stores pipeline metadata as a Properties object under fixed keys, so it inherits the load and
 * store methods of Properties. Both constructors seed the pipeline ID and set the tags and
 * characteristics to empty strings, which lets the tag and characteristic methods read those keys
 * without null checks. The description, author, ref, name and template id stay null until they are
 * set.
 */
package com.calvetro.pipelinestools.workflow;

import java.util.Properties;

public class WorkflowMetadata extends Properties {
	
	private static final long serialVersionUID = 3225511559141988863L;
	
	public WorkflowMetadata(String pipelineID) {
		this.setProperty(ID_KEY, pipelineID);
		this.setProperty( TAG_KEY, "");
		this.setProperty( CHAR_KEY, "");
	}
	
	public WorkflowMetadata(int pipelineID) {
		this.setProperty(ID_KEY, ""+pipelineID);
		this.setProperty( TAG_KEY, "");
		this.setProperty( CHAR_KEY, "");
	}
		
	public static final String TemplateID_KEY="TemplateID";

	static final String TAG_KEY="Tags";
	static final String CHAR_KEY="Characteristics";
	static final String ID_KEY="PipelineID";
	static final String DESC_KEY="Desc";
	static final String AUTHOR_KEY="Author";
	static final String Ref_KEY="Ref";
	static final String NAME_KEY="Name";
	
	public String getPipelineID(){
		return this.getProperty(ID_KEY);
	}
	
	public void setPipelineID(String id){
		this.setProperty(ID_KEY, id);
	}

	public void setDesc(String desc) {
		this.setProperty(DESC_KEY, desc);
	}
	
	public String getDesc() {
		return this.getProperty(DESC_KEY);
	}
	
	public void setAuthor(String author) {
		this.setProperty(AUTHOR_KEY, author);
	}
	
	public String getAuthor() {
		return this.getProperty(AUTHOR_KEY);
	}
	
	public void setRef(String ref) {
		this.setProperty(Ref_KEY, ref);
	}
	
	public String getRef() {
		return this.getProperty(Ref_KEY);
	}
	
	public void setName(String name) {
		this.setProperty(NAME_KEY, name);
	}
	
	public String getName() {
		return this.getProperty(NAME_KEY);
	}

	/**
	 * Always adds a leading ";" and does not check for duplicates. For example, "" followed by
	 * "Paired" gives ";paired", and adding "Paired" again gives ";paired;paired".
	 */
	public void addChar(String prob){
		if(prob.isEmpty())
			return;
		String chars=this.getProperty(CHAR_KEY);
		chars=chars+";"+prob.toLowerCase();
		this.setProperty(CHAR_KEY,chars);	
	}
	
	/**
	 * Matches by substring, not by whole entry, so "end" is found in ";paired-end". Only the query
	 * is lowercased, which works because addChar stores entries in lowercase.
	 */
	public boolean hasChars(String prob){
		String chars=this.getProperty(CHAR_KEY);
		if(chars.contains(prob.toLowerCase()))
			return true;
		return false;
	}
	
	/**
	 * Stores tags lowercased, skips ones already present, and puts ";" only between tags. For
	 * example, adding "RNA", then "dna", then "Rna" gives "rna;dna".
	 */
	public void addTag(String tag){
		if(tag.isEmpty())
			return;
		String tags=this.getProperty(TAG_KEY);
		if(hasTag(tag))
			return;
		
		if(tags.isEmpty())
			tags=(tag.toLowerCase());	
		else tags+=";"+(tag.toLowerCase());
		
		this.setProperty(TAG_KEY,tags);
	}
	
	/**
	 * Splits on ";" and compares whole entries, so "rn" does not match "rna", unlike hasChars.
	 */
	public boolean hasTag(String tag){
		String tags=this.getProperty(TAG_KEY);
		for(String t : tags.split(";"))
			if(t.equals(tag.toLowerCase()))
				return true;
		return false;
	}
	
	public void setTemplateId(String pipelineID) {
		this.setProperty(TemplateID_KEY, pipelineID);
	}
	
	public String getTemplateId() {
		return this.getProperty(TemplateID_KEY);
	}
	
}
