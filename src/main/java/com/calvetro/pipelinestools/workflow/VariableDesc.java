/*
 * Describes one workflow variable: its key and display name, type and role, the ordered list of
 * allowed values with optional command-line and help mappings, a default, help text, command-line
 * parameter and list-merge settings, numeric bounds, accepted file formats with pairing details,
 * and GUI and sample-resource settings. VariablesRule objects are attached here as rules or
 * actions, and a single Enable action raises a flag that stays set. Most members are plain getters
 * and setters with no required call order, but lookups on allowed values behave differently
 * depending on whether any value was added with a command-line mapping.
 */
package com.calvetro.pipelinestools.workflow;

import java.util.ArrayList;
import java.util.HashMap;

public class VariableDesc {

	public enum VariableType {File, Folder, Files, FileList, Folders, Range, NONE, 
		List, MultiList,Checked, String, Int, Strings, Double}

	public enum VariableRole {Input, Output, Option, Internal,NONE}
	
	public enum CmdListMergeStrategy {Indexed,Once,Repeat}

	/**
	 * Incremented by every constructor, since the three-argument one chains to the one-argument
	 * one, so it counts all instances created in the process.
	 */
	static int __Count = 0;
	
	/**
	 * List-merge defaults are Once, a single-space separator and no quote; the typed constructor
	 * switches the separator to a comma for Strings variables.
	 */
	private CmdListMergeStrategy listStrategy=CmdListMergeStrategy.Once;
	private String cmdListMergerSep = " ";
	private String cmdListMergerQuate = "";

	private String key;
	private String dValue = "";
	/**
	 * Only setDefaultIndexValue changes this, so after setDefaultValue it may no longer point at
	 * dValue.
	 */
	private int dValueIndex =0;
	
	private String name;
	private VariableRole varRole = VariableRole.NONE;
	private VariableType varType = VariableType.NONE;
	public boolean isRequired = false;

	/**
	 * The display name starts out equal to the key until setVarName changes it.
	 */
	public VariableDesc(String key) {
		__Count++;
		this.key = key;
		this.name = key;
	}

	public VariableDesc(String key, VariableType varType, VariableRole varRole) {
		this(key);
		this.varRole = varRole;
		this.varType = varType;
		if(varType == VariableType.Strings )
			setCmdListMergerSep(",");
	}

	public String getKey() {
		return key;
	}

	public void setKey(String k) {
		key=k;
	}
	public VariableRole getVarRole() {
		return varRole;
	}

	public VariableType getVarType() {
		return varType;
	}
	public String getFriendlyName() {
		return name;
	}

	public void setVarName(String varName){
		this.name = varName;
	}

	/**
	 * Allowed values in insertion order; duplicates are kept, and index lookups return the first
	 * match.
	 */
	private ArrayList<String> pValues = new ArrayList<String>();
	/**
	 * Both maps stay null until the three-argument setPValues runs, and they are always created
	 * together, so one is null exactly when the other is.
	 */
	private HashMap<String,String> pValuesCmdParam = null;
	private HashMap<String,String>  pValuesHelpMsg=null;

	public void setPValues(String pValue) {
		pValues.add(pValue);

	}

	public void setPValues(String pValue,String cmdParamValue, String helpMsg) {
		pValues.add(pValue);
		if(pValuesCmdParam==null) {
			pValuesCmdParam = new HashMap<String,String>();
			pValuesHelpMsg = new HashMap<String,String>();
		}
		
		pValuesCmdParam.put(pValue, cmdParamValue);
		pValuesHelpMsg.put(pValue, helpMsg);
		
	}
	
	public ArrayList<String> getpValues() {
		return pValues;
	}

	/**
	 * An out-of-range index is ignored and leaves both the index and the default as they were;
	 * with three values, index 3 or -1 changes nothing.
	 */
	public void setDefaultIndexValue(int index) {
		if(index < pValues.size() && index >=0 ) {
			this.dValueIndex =index;	
			this.dValue = pValues.get(index);
		}
	}
	public int getdValueIndex() {
		return dValueIndex;
	}
	/**
	 * Returns -1 when the value is not in the list.
	 */
	public int getpValueIndex(String value) {
		return pValues.indexOf(value);
	}
	
	/**
	 * With no mappings, the value itself is returned unchanged; once any mapping exists, a value
	 * added through the one-argument setPValues maps to null.
	 */
	public String getpValueCmdParamValue(String value) {
		if(pValuesCmdParam!=null) {
			return pValuesCmdParam.get(value);
		}
		return value;
	}
	/**
	 * Scans allowed values in list order and returns the first whose command-line value matches;
	 * null when no mappings exist or nothing matches.
	 */
	public String getpValueByCmdParamValue(String cmdParmValue) {
		if(pValuesCmdParam!=null) {
			
			for (String pValue : pValues) {
				if(pValuesCmdParam.get(pValue).equals(cmdParmValue))
					return pValue;
			}
		}
		return null;
	}
	public void setDefaultValue(String val) {
		this.dValue = val;
	}
	public String getDefaultValue() {
		return dValue;
	}
	

	private ArrayList<VariablesRule> rules = new ArrayList<VariablesRule>();
	private ArrayList<VariablesRule> actions = new ArrayList<VariablesRule>();

	public ArrayList<VariablesRule> getRules() {
		return rules;
	}

	public void addRule(VariablesRule variablesRule) {
		rules.add(variablesRule);
	}

	public boolean hasRules() {
		if(rules.size()>0)
			return true;
		return false;
	}
	public boolean hasActions() {
		if(actions.size()>0)
			return true;
		return false;
	}

	/**
	 * Set by addAction on the first Enable action and never cleared, because actions cannot be
	 * removed.
	 */
	boolean hasEnableAction = false;
	public boolean hasEnableActions() {
		return hasEnableAction;
	}
	
	public void addAction(VariablesRule variablesRule) {
		actions.add(variablesRule);
		if(variablesRule.getAction() == VariablesRule.Action.Enable)
			hasEnableAction = true;
	}

	private String helpMsg;
	private String shortHelpMsg;
	public void setHelpMsg(String hMsg) {
		helpMsg = hMsg;
	}
	public void setShortHelpMsg(String shortHelpMsg) {
		this.shortHelpMsg= shortHelpMsg;
	}

	public String getHelpMsg() {
		return helpMsg;
	}
	
	public String getShortHelpMsg() {
		return shortHelpMsg;
	}
	/**
	 * Returns null for anything other than List or MultiList; otherwise one entry per allowed
	 * value, formatted "value : help" when help mappings exist and bare values otherwise.
	 */
	public String[] getHelpAvlOptions() {
		if(varType != VariableType.List && varType != VariableType.MultiList)
			return null;

		if(pValuesHelpMsg != null) {
			String[] msgs = new String[pValues .size()];
			for (int i = 0; i < msgs.length; i++) {
				msgs[i] = pValues.get(i)+" : "+pValuesHelpMsg.get(pValues.get(i));
			}
			return msgs;
		}
		String[] msgs = new String[pValues .size()];
		for (int i = 0; i < msgs.length; i++) {
			msgs[i] = pValues.get(i);
		}
		return msgs;
	}
	
	public String getHelpAvlOption(String pValue) {
		if(pValuesHelpMsg != null)
		return pValuesHelpMsg.get(pValue);
		return null;
	}

	/**
	 * The command parameter defaults to empty and its separator to a single space.
	 */
	String commandParamater="";
	String commandParamaterAlt="";
	String commandParamaterSep=" ";
	public void setCommandParamaterSep(String sep) {
		commandParamaterSep = sep;
	}
	public String getCommandParamaterSep() {
		return commandParamaterSep;
	}
	public void setCommandParamater(String paramater) {
		this.commandParamater = paramater;
	}
	
	public void setCommandParamaterAlt(String paramaterAlt) {
		this.commandParamaterAlt = paramaterAlt;
	}
	
	public String getHelpMsgAll() {
		return helpMsg;
	}
	
	String groupName = null;
	private double minValue;
	private double maxValue;

	public void setVarGroup(String groupName) {
		this.groupName = groupName;
	}
	
	/**
	 * A null or empty group name both count as no group.
	 */
	public boolean hasGroup() {
		if(groupName!=null && !groupName.isEmpty())
			return true;
		return false;
	}
	public String getVarGroup() {
		return groupName;
	}

	public String getCommandParamater() {
		return commandParamater;
	}

	public String getCommandParamaterAlt() {
		return commandParamaterAlt;
	}
	/**
	 * These flags tell an unset bound apart from a bound of 0.0, since the double fields default
	 * to 0.0.
	 */
	public boolean isMaxValueSet = false;
	public boolean isMinValueSet = false;
	public void setMinValue(double v) {
		this.minValue = v;
		isMinValueSet = true;
	}
	public void setMaxValue(double v) {
		this.maxValue = v;
		isMaxValueSet = true;
	}
	public double getMinValue() {
		return this.minValue ;
	}
	public double getMaxValue() {
		return this.maxValue ;
	}
	public boolean getIsMaxValueSet() {
		return this.isMaxValueSet;
	}
	public boolean getIsMinValueSet() {
		return this.isMinValueSet ;
	}
	/**
	 * Keyed by format name and created on the first addAcceptedFileFormat call.
	 */
	HashMap<String, FileFormatInfo> acceptedFileFormatInfo = null;
	/**
	 * Index into getAcceptedFileTypes, whose order follows HashMap iteration rather than
	 * insertion, so with several formats the default is whichever key the map lists at this
	 * position.
	 */
	int defualtFileFomatIndex = 0;
	/**
	 * An inner class, so each instance is tied to the VariableDesc that created it; the defaults
	 * it gets come from that variable's friendly name.
	 */
	public class FileFormatInfo{
		public String fileFormatName;
		public boolean isPaired=false;
		public boolean showPairingOptions = false;
		public String PairningOptionsMsg;
		public String title1;
		public String title2;
		
		/**
		 * Produces a new FileFormatInfo holding the same field values, tied to the same enclosing
		 * VariableDesc.
		 */
		public FileFormatInfo createCopy() {
			FileFormatInfo newCopy = new FileFormatInfo();
			newCopy.PairningOptionsMsg = this.PairningOptionsMsg;
			newCopy.fileFormatName = (fileFormatName);
			newCopy.isPaired = (isPaired);
			newCopy.showPairingOptions= (showPairingOptions );
			newCopy.title1 = (title1 );
			newCopy.title2 = (title2 );
			return newCopy;
		}
	}
	
	/**
	 * An unregistered format gets a new unpaired info titled with the friendly name, which is not
	 * stored, so changes to it are not kept.
	 */
	public FileFormatInfo getAcceptedFileFormatInfo(String fileFormat) {
		if(acceptedFileFormatInfo!=null && acceptedFileFormatInfo.containsKey(fileFormat) ) {
			return acceptedFileFormatInfo.get(fileFormat);
		}
		FileFormatInfo info = new FileFormatInfo();
		info.fileFormatName=(fileFormat);
		info.isPaired=(false);
		info.showPairingOptions= (false );
		info.title1 = (getFriendlyName());
		info.title2 = (getFriendlyName() );
		return info;
	}
	
	/**
	 * Registering a format that is already present replaces its earlier info with fresh defaults.
	 */
	public FileFormatInfo addAcceptedFileFormat(String fileFormat) {
		if(acceptedFileFormatInfo==null)
			acceptedFileFormatInfo = new HashMap<String, VariableDesc.FileFormatInfo>();
		
		FileFormatInfo info = new FileFormatInfo();
		info.fileFormatName=(fileFormat);
		info.isPaired=(false);
		info.showPairingOptions= (false );
		info.title1 = (getFriendlyName());
		info.title2 = (getFriendlyName() );
		acceptedFileFormatInfo.put(fileFormat, info);
		return info;
	}
	
	public FileFormatInfo addAcceptedFileFormat(String fileFormat, boolean isPaired,boolean showPairningOptions, String title1, String title2 ) {
		FileFormatInfo info = addAcceptedFileFormat(fileFormat);
		info.isPaired=(isPaired);
		info.showPairingOptions= (showPairningOptions );
		info.title1 = (title1 );
		info.title2 = (title2 );
		return info;
	}
	
	/**
	 * Passing a message always turns pairing options on and stores the message for display.
	 */
	public FileFormatInfo addAcceptedFileFormat(String fileFormat, boolean isPaired, String showPairningOptionsMsg, String title1, String title2 ) {
		FileFormatInfo info = addAcceptedFileFormat(fileFormat);
		info.isPaired=(isPaired);
		info.showPairingOptions= (true );
		info.PairningOptionsMsg=showPairningOptionsMsg;
		info.title1 = (title1 );
		info.title2 = (title2 );
		return info;
	}

	/**
	 * Without explicit titles, the two sides default to the friendly name plus " 1" and " 2", for
	 * example "Reads 1" and "Reads 2".
	 */
	public FileFormatInfo addAcceptedFileFormat(String fileFormat, boolean isPaired,boolean showPairningOptions ) {
		FileFormatInfo info = addAcceptedFileFormat(fileFormat);
		info.isPaired=(isPaired);
		info.showPairingOptions= (showPairningOptions );
		info.title1 = (getFriendlyName() +" 1");
		info.title2 = (getFriendlyName() +" 2");
		return info;
	}
	
	public FileFormatInfo addAcceptedFileFormat(String fileFormat, boolean isPaired ) {
		FileFormatInfo info = addAcceptedFileFormat(fileFormat);
		info.isPaired=(isPaired);
		info.showPairingOptions= (false );
		info.title1 = (getFriendlyName() +" 1");
		info.title2 = (getFriendlyName() +" 2");
		return info;
	}
	public FileFormatInfo addAcceptedFileFormat(String fileFormat, boolean isPaired, String title1, String title2 ) {
		FileFormatInfo info = addAcceptedFileFormat(fileFormat);
		info.isPaired=(isPaired);
		info.showPairingOptions= (false );
		info.title1 = (title1 );
		info.title2 = (title2 );
		return info;
	}
	/**
	 * Builds a new list on each call, empty when no format has been registered.
	 */
	public ArrayList<String> getAcceptedFileTypes() {
		ArrayList<String> acceptedFileTypes = new ArrayList<String>(); 
		if(acceptedFileFormatInfo!=null)
		acceptedFileTypes.addAll(acceptedFileFormatInfo.keySet());
		return acceptedFileTypes;
	}
	
	/**
	 * Returns an empty string when there are fewer formats than the default index, including when
	 * there are none.
	 */
	public String getDefaultFileFormat() {
		ArrayList<String> acceptedFileTypes = getAcceptedFileTypes();
		if(acceptedFileTypes!=null && acceptedFileTypes.size()> this.defualtFileFomatIndex)
			return acceptedFileTypes.get(this.defualtFileFomatIndex);
		return "";
	}
	boolean guiVisible = true;
	
	public void setGUIVisible(boolean b) {
		this.guiVisible  = b;
	}
	public boolean getGUIVisible() {
		return this.guiVisible ;
	}
	
	boolean isTracked = false;
	public boolean getIsTracked() {
		return isTracked;
	}
	public void setIsTracked(boolean isTracked) {
		this.isTracked = isTracked;
	}
	
	/**
	 * The list keeps every name added, including repeats, while the display-name map keeps only
	 * the last display name given for each name.
	 */
	ArrayList<String> samplesResources = new ArrayList<String>();
	HashMap<String, String> samplesResourcesDisplyName = new HashMap<String, String>();
	public void addSampleResources(String sampleName,String diplayName) {
		samplesResources.add(sampleName);
		samplesResourcesDisplyName.put(sampleName, diplayName);
	}
	public ArrayList<String> getSampleResources(){
		return samplesResources;
	}
	public boolean hasResources() {
		if(samplesResources.size()>0) {
			return true;
		}
		return false;
	}
	public String getSampleResourcesName(String sample) {
		return samplesResourcesDisplyName.get(sample);
	}
	String subProg=null;
	public void setSubProgName(String subProgName) {
		this.subProg = subProgName;
	}
	/**
	 * Any non-null name, even an empty one, marks this as a sub-program.
	 */
	public boolean isSubProg() {
		if(this.subProg!=null)
			return true;
		return false;
	}
	
	public String getSubProgName() {return subProg;}
	boolean isFileName= false;
	public void setIsFileName(boolean isFileName) {
		this.isFileName=isFileName;
	}
	
	public boolean isFileName() {
		return isFileName;
	}
	
	public void setRecommendedValue(String value) {
	}

	public void setRecommendedValueIndex(int index) {
	}

	public void setRecommendationDesc(String recDesc) {
	}
	
	public CmdListMergeStrategy getCmdListMergeStrategy() {
		return listStrategy;
	}

	public void setCmdListMergeStrategy(CmdListMergeStrategy listStrategy) {
		this.listStrategy = listStrategy;
	}

	public String getCmdListMergerSep() {
		return cmdListMergerSep;
	}

	public void setCmdListMergerSep(String cmdListMergerSep) {
		this.cmdListMergerSep= cmdListMergerSep;
	}

	public String getCmdListMergerQuate() {
		return cmdListMergerQuate;
	}

	public void setCmdListMergerQuate(String cmdListMergerQuate) {
		this.cmdListMergerQuate= cmdListMergerQuate;
	}
	
}
