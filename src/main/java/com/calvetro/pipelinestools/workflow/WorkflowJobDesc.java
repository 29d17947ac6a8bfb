/*
 * Collects the variable descriptions of one job and indexes them several ways at once: by key, by
 * insertion order, by input or output role, and by group name. It also keeps a flag saying whether
 * any option variable exists. addVariable is the single place that fills all of these, so the
 * indexes stay consistent only if variables are added through it. Readers can then list variables
 * in order, look one up by command switch, walk groups, or build help text.
 */
package com.calvetro.pipelinestools.workflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class WorkflowJobDesc {

    /**
     * Declared as HashMap but built as LinkedHashMap, so iteration follows the order in which
     * variables were added.
     */
    private HashMap<String, VariableDesc.VariableType> inputVariables = new LinkedHashMap<>();
    private HashMap<String, VariableDesc.VariableType> outputVariables = new LinkedHashMap<>();
    private HashMap<String, VariableDesc> variables = new LinkedHashMap<>();
    private HashMap<String, ArrayList<VariableDesc>> variablesGroup = new LinkedHashMap<>();
    /**
     * Records the role of the first variable added to each group; later members of the group do
     * not change it.
     */
    private HashMap<String, VariableDesc.VariableRole> groupTypes = new LinkedHashMap<>();
    /**
     * Keyed by varCount, which only grows when a variable is actually stored, so the keys run 0,
     * 1, 2 and so on without gaps.
     */
    private HashMap<Integer,VariableDesc> orderedVariables = new LinkedHashMap<>();
    public String jobId;
    private int varCount =0;

    public WorkflowJobDesc(String jobID) {
        this.jobId=jobID;
    }

    public Collection<VariableDesc> getAllVariables() {
        return orderedVariables.values();
    }

    public void addVariable(VariableDesc var) {

        // The duplicate check uses the key as given, before any "auto" renaming. A repeated key
        // returns silently and keeps the first registration.
        if (var.getKey() == null || var.getKey().isEmpty()) {
            throw new NullPointerException("Variable Key can not be null not Empty.");
        }else if(variables.containsKey(var.getKey())){
            return ;
        }

        
        /**
         * Handle input parameter key
         * 
         */
        String tempKey=var.getKey();
        // Builds a key from the command switch, preferring the alternative switch over the main
        // one. For example, alternative "--min-len" becomes "_min_len" and then "opt_min_len".
        // With sub-program "trim" it becomes "opt_trim_min_len". With both switches empty and
        // varCount 3 it becomes "opt_Var_3".
        if(tempKey.equals("auto")){
        	// Replace auto with actual name
        	String keyPostfix="";
        	keyPostfix="_Var_"+varCount;
	        if(!var.getCommandParamaterAlt().isEmpty()){
	         	keyPostfix=var.getCommandParamaterAlt();
	         	keyPostfix=keyPostfix.replace("--", "_");
	         	keyPostfix=keyPostfix.replace("-", "_");
	         	keyPostfix=keyPostfix.replace(".", "_");
	         	keyPostfix=keyPostfix.replace(" ", "_");
	        }
	        else if(!var.getCommandParamater().isEmpty()){
	         	keyPostfix=var.getCommandParamater();
	         	keyPostfix=keyPostfix.replace("--", "_");
	         	keyPostfix=keyPostfix.replace("-", "_");
	         	keyPostfix=keyPostfix.replace(".", "_");
	         	keyPostfix=keyPostfix.replace(" ", "_");
	        }
	        
	        if(var.isSubProg()){
	        	keyPostfix="_"+var.getSubProgName()+keyPostfix;
	        }
	        
	        var.setKey("opt"+keyPostfix);
        }
        // The key is final at this point, so the maps below are filled with the renamed key.
        variables.put(var.getKey(), var);
        orderedVariables.put(varCount, var);
        varCount++;

        // The role checks are independent. Input and Output roles record the variable type, and an
        // Option role only sets hasOptionsVar.
        if (var.getVarRole() == VariableDesc.VariableRole.Input) {
            inputVariables.put(var.getKey(), var.getVarType());
        }

        if (var.getVarRole() == VariableDesc.VariableRole.Output) {
            outputVariables.put(var.getKey(), var.getVarType());
        }

        if (var.getVarRole() == VariableDesc.VariableRole.Option) {
            hasOptionsVar = true;
        }

        if (var.hasGroup()) {
            String groupName = var.getVarGroup();
            // The first variable seen for a group creates its list and fixes the group's role in
            // groupTypes.
            if (!variablesGroup.containsKey(groupName)) {
                ArrayList<VariableDesc> group = new ArrayList<>();
                variablesGroup.put(groupName, group);
                groupTypes.put(groupName, var.getVarRole());
            }
            variablesGroup.get(groupName).add(var);
        }
    }

    String desc="";
    public String  getDesc(){
    	return desc;
    }

/**
 * Scans in insertion order and returns the first variable whose main or alternative switch equals
 * cmdSwitch. It returns null for a null switch or when nothing matches.
 */
public VariableDesc getVariableDescByCMDSwitch(final String cmdSwitch) {
        
	if (cmdSwitch == null) {
        return null;
    }

	for (VariableDesc varDesc : variables.values()) {
        if (cmdSwitch.equals(varDesc.getCommandParamater()) || cmdSwitch
                .equals(varDesc.getCommandParamaterAlt())) {
            return varDesc;
        }
    }
    
	return null;
	
    }

    public void setDesc(String desc){
    	this.desc=desc;
    }
    
    /**
     * The result is the job description, a newline, then the tab-prefixed help of each Input
     * variable that has no actions, in the order the variables were added.
     */
    public String getHelpMsgAll() {
        String msg = desc+"\n";
        for (VariableDesc var : this.orderedVariables.values()) {
            if (var.getVarRole() == VariableDesc.VariableRole.Input && !var.hasActions()) {
                msg += "\t" + var.getHelpMsgAll();
            }
        }
        return msg;
    }

    String jobRef=null;
    public void setRef(String ref){
    	jobRef=ref;	
    }
    
    public String getRef(){
    	return jobRef;
    }
    
    public Set<String> getVarGroups() {
        return variablesGroup.keySet();
    }

    public VariableDesc.VariableRole groupType(String groupName) {
        return groupTypes.get(groupName);
    }

    /**
     * Returns the internal list itself, so changes to it affect this job. An unknown group gives
     * null.
     */
    public ArrayList<VariableDesc> getGroupVars(String groupName) {
        return variablesGroup.get(groupName);
    }

    public boolean hasVar(String name) {
    	
        if(variables.containsKey(name))
            return true;

        return false;
    }

    Boolean hasOptionsVar = false;

    public boolean hasOptions() {
        return hasOptionsVar;
    }


}
