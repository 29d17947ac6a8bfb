/*
 * Parses a sectioned text configuration for a sequencing pipeline into input-file lists, inferred
 * library names and name=value variables, and leaves subclasses to handle other sections and apply
 * the result. setConfigurationFile reads and trims every line, then parseConfigurationFile checks
 * the first non-empty line for the pair-end or single-end library type and groups later lines into
 * blocks under '#' headers. parseBlocks then parses the input files block, calls the onParseBlocks
 * hook, and feeds the filter and options blocks into definedVariables. Parsing stops at the first
 * failure and stores its code in parseState, while lineIndex and customErrMsg hold what
 * getParseState needs to build the message. Nothing resets lineIndex, the file lists or
 * definedVariables, so a second parse on one instance would start from the old cursor and add to
 * the old lists.
 */
package com.calvetro.pipelinestools.workflow.configuration;

import com.calvetro.pipelinestools.workflow.ext.ValidationResult;
import com.calvetro.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public abstract class ConfigurationParser
{

	/**
	 * Set from the library type line; it decides whether the input files block is read as
	 * alternating f1/f2 pairs or as single f1 lines.
	 */
	boolean isPairEnd = false;
	String [] lines ;
	/**
	 * Serves as the scanning cursor while blocks are built and later as the line number shown in
	 * error messages; feedProperties and parseFilesListBlock overwrite it with the line under
	 * check so a failure points at that line.
	 */
	int lineIndex = 0;
	int numberOfLines = 0;
	/**
	 * Holds PARSE_SUCCESS (0) or one of the negative PARSE_ERR codes, or whatever non-zero code
	 * onParseBlocks returned.
	 */
	int parseState = PARSE_SUCCESS;
	
	public static String CONFIG_VARNAME_INPUT_FORMAT = "input_format";
	public static String CONFIG_VARNAME_MIN_INSERT = "min_insert";
	public static String CONFIG_VARNAME_MAX_INSERT = "max_insert";
	public static String CONFIG_VARNAME_MATE_INNER_DIST = "mate_inner_dist";
	public static String CONFIG_VARNAME_MATE_STD_DEV = "mate_std_dev";
	public static String CONFIG_VARNAME_ALIGNMENT_PAIRS_ORIENTATION = "alignment_pairs_orientation";
	public static final String CONFIG_VARNAME_FILTER_Q = "Q";
	public static final String CONFIG_VARNAME_FILTER_QP = "QP";
	public static final String CONFIG_VARNAME_ADAPTER_5AD = "5AD";
	public static final String CONFIG_VARNAME_ADAPTER_3AD = "3AD";
	public static final String CONFIG_VARNAME_ADAPTER_53AD = "53AD";
	public static final String CONFIG_VARNAME_PREPROCESS_MIN_LEN = "MIN";
	public static final String CONFIG_VARNAME_PREPROCESS_MAX_LEN = "MAX";
	public static final String CONFIG_VARNAME_PREPROCESS_FILTER_PR = "PR" ; 
	public static final String CONFIG_VARNAME_MAPPING_FILTER_RM = "RM";
	
	/**
	 * Registry of known variable names; only input_format carries a default ("fastq"), so for the
	 * others getDefinedValueOrDefault returns null unless the file assigns them.
	 */
	static HashMap<String, ConfigVariable> CONFIG_Variables = new HashMap<String, ConfigurationParser.ConfigVariable>();
	static
	{
	   CONFIG_Variables.put(CONFIG_VARNAME_INPUT_FORMAT, new ConfigVariable(){
			{
				configName = CONFIG_VARNAME_INPUT_FORMAT;
				jobsMapping ="";
				type = String.class;
				defaultValue = "fastq";
			}
		});
		
		CONFIG_Variables.put(CONFIG_VARNAME_MIN_INSERT, new ConfigVariable(){
			{
				configName = CONFIG_VARNAME_MIN_INSERT;
				jobsMapping ="";
			}
		});
		
		CONFIG_Variables.put(CONFIG_VARNAME_MAX_INSERT, new ConfigVariable(){
			{
				configName = CONFIG_VARNAME_MAX_INSERT;
				jobsMapping ="";
			}
		});
		
		CONFIG_Variables.put(CONFIG_VARNAME_MATE_INNER_DIST, new ConfigVariable(){
			{
				configName = CONFIG_VARNAME_MATE_INNER_DIST;
				jobsMapping ="";
			}
		});
		
		CONFIG_Variables.put(CONFIG_VARNAME_MATE_STD_DEV, new ConfigVariable(){
			{
				configName = CONFIG_VARNAME_MATE_STD_DEV;
				jobsMapping ="";
			}
		});
		
		CONFIG_Variables.put(CONFIG_VARNAME_ALIGNMENT_PAIRS_ORIENTATION, new ConfigVariable(){
			{
				configName = CONFIG_VARNAME_ALIGNMENT_PAIRS_ORIENTATION;
				jobsMapping ="";
			}
		});
		
		CONFIG_Variables.put(CONFIG_VARNAME_FILTER_Q, new ConfigVariable(){
			{
				configName = CONFIG_VARNAME_FILTER_Q;
				jobsMapping ="";
			}
		});
		
		CONFIG_Variables.put(CONFIG_VARNAME_FILTER_QP, new ConfigVariable(){
			{
				configName = CONFIG_VARNAME_FILTER_QP;
				jobsMapping ="";
			}
		});

		CONFIG_Variables.put(CONFIG_VARNAME_ADAPTER_5AD, new ConfigVariable(){
			{
				configName = CONFIG_VARNAME_ADAPTER_5AD;
				jobsMapping ="";
			}
		});

		CONFIG_Variables.put(CONFIG_VARNAME_ADAPTER_53AD, new ConfigVariable(){
			{
				configName = CONFIG_VARNAME_ADAPTER_53AD;
				jobsMapping ="";
			}
		});

		CONFIG_Variables.put(CONFIG_VARNAME_ADAPTER_3AD, new ConfigVariable(){
			{
				configName = CONFIG_VARNAME_ADAPTER_3AD;
				jobsMapping ="";
			}
		});
		
	}
	public static class ConfigVariable
	{
		String configName;
		String jobsMapping;
		Class type;
		String defaultValue;
		boolean isRequired = false;
	}
	
	/**
	 * One name=value assignment from a filter or options block; repeated assignments of the same
	 * name are joined with a newline and configSection keeps the section of the first one.
	 */
	public class DefinedVariable
	{
		public String configVarName;
		public String configSection;
		public String value;
	}
	
	/**
	 * Keyed by the trimmed text left of '=', so names are case-sensitive.
	 */
	protected HashMap<String, DefinedVariable>definedVariables = new HashMap<String, ConfigurationParser.DefinedVariable>();
 	
	/**
	 * The library type line must equal one of these exactly, case included, after trimming.
	 */
	private final static String PARSE_PAIR_END = "PAIR END LIBRARY";
	private final static String PARSE_SINGLE_END = "SINGLE END LIBRARY";
	private final static int PARSE_ERR_NO_LINRARY_TYPE = -1;
	private final static int PARSE_ERR_NO_ = -2;
	private final static int PARSE_ERR_UNEXP_END  = -100;
	private final static int PARSE_ERR_NO_FILES_FORMAT = -102;
	private final static int PARSE_ERR_FILES_LIST = -103;
	private final static int PARSE_ERR_NO_FILE = -104;
	private final static int PARSE_ERR_ACC_FILE = -105;
	private final static int PARSE_ERR_NO_AlgOrientation = -110;
	private final static int PARSE_ERR_NO_INPUT_FILES = -120;
	private final static int PARSE_ERR_PAIR_FILES_LIST = -160;
	private final static int PARSE_ERR_SINGLE_FILES_LIST = -170;
	private final static int PARSE_ERR_PROPERTY_ASSIGN = -180;
	private final static int PARSE_ERR_PAIR_FILE_NAME_MISMATCH = -190;
	
	protected final static int PARSE_SUCCESS = 0;

	
	
	/**
	 * Section headers are compared through getSwitchKeyWord, so "# The Input Files" and "#input
	 * files" both reach the block stored under "inputfiles".
	 */
	private final static String PARSE_SWITCH_INPUT_FILES = "input files";
	private final static String PARSE_SWITCH_FILTERS = "filter rules";
	private final static String PARSE_SWITCH_OPTIONS = "options";
	private final static String PARSE_FILES_SELECTOR_F1 = "f1=";
	private final static String PARSE_FILES_SELECTOR_F2 = "f2=";

	private final static String COMMENT_SYMBOL = "@";
	
	
	/**
	 * Entry point for subclasses: reads the whole file as UTF-8 and runs the parse, recording the
	 * outcome in parseState instead of throwing; getParseState must be called afterwards to learn
	 * whether it worked.
	 */
	protected void setConfigurationFile(String configurationFile)
	{
		File inputFile = new File(configurationFile);
		
		String configurationTxt = "";
		customErrMsg="";
		
		FileInputStream inStream;
		try {
			inStream = new FileInputStream(inputFile);
			configurationTxt = IOUtils.toString(inStream, "UTF-8");
		

			// Splitting only on '\n' leaves a '\r' at the end of Windows lines, which the trim
			// below removes.
			lines = configurationTxt.split("\n");
			numberOfLines = lines.length;
			
			for(int i=0;i<lines.length;i++)
			{
				if(lines[i]!=null)
						{
							lines[i]=lines[i].trim();
						}
			}
			
			parseState = parseConfigurationFile();
			
		} catch (FileNotFoundException e1) {
			// A missing file and an unreadable file both end up with the same message text in
			// getParseState, only their codes differ.
			parseState = PARSE_ERR_NO_FILE;
			e1.printStackTrace();
		}
		catch (IOException e) {
			parseState = PARSE_ERR_ACC_FILE;
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Turns parseState into a ValidationResult; on success the result is returned as constructed,
	 * otherwise errMsg is "Error Parsing File at Line N. " plus the reason and customErrMsg,
	 * isValid is false and returnCode is the code.
	 */
	public final ValidationResult getParseState()
	{
		ValidationResult res = new ValidationResult();
		
		if(parseState !=PARSE_SUCCESS)
		{
			res.errMsg = "Error Parsing File at Line " + this.lineIndex +". ";
			
			// The hook runs before the reason is appended, so any text it adds to errMsg sits
			// between the line prefix and the reason.
			onGetParseState(res);
			
			
			switch (parseState) {
			case PARSE_ERR_NO_LINRARY_TYPE:
				res.errMsg += "Could not find input library type in the provided file.";
				break;
			
			case PARSE_ERR_NO_FILES_FORMAT:
				res.errMsg += "Could not find input file format in the provided file.";
				break;
				
			case PARSE_ERR_FILES_LIST:
				res.errMsg += "Could not find Files List in the provided file.";
				break;
		
			case PARSE_ERR_NO_FILE:
				res.errMsg += "Error Parsing File. File Not found or can not access the provided file.";
				break;
				
			case PARSE_ERR_ACC_FILE:
				res.errMsg += "Error Parsing File. File Not found or can not access the provided file.";
				break;
				
			case PARSE_ERR_NO_AlgOrientation:
				res.errMsg += "Could not find alignment pairs orientation or unrecognized token. Allowed orientations fr/rf/ff/. Where fr  (forward-reverse), rf (reverse forward) and ff (forward-forward)";
				break;

			case PARSE_ERR_NO_INPUT_FILES:
				res.errMsg +="Error Parse or Could not find input files section.";
				break;
				
			case PARSE_ERR_PAIR_FILES_LIST:
				res.errMsg +="Could not parse pair file list.";
				break;
				
			case PARSE_ERR_PAIR_FILE_NAME_MISMATCH:
				res.errMsg +="Could not infer library name for file pair.";
				break;
				
			// Reached for PARSE_ERR_SINGLE_FILES_LIST, PARSE_ERR_PROPERTY_ASSIGN and any code from
			// onParseBlocks not listed above.
			default:
				res.errMsg +="Unexpected Line found in the provided file.";
				break;
			}
			if(!customErrMsg.isEmpty())
			{
				res.errMsg +=" " + customErrMsg;
			}
			res.isValid = false;
			res.returnCode = parseState;
		}
		
		return res;
	}
	
	protected abstract void onGetParseState(ValidationResult result);
	
	
	
	public abstract  ValidationResult setupExperimentConfiguration(
			IExperimentConfiguration experimentConfiguration);
	
	/**
	 * Looks up the value assigned in the file first and falls back to the registry default; for
	 * example, with no assignment "input_format" yields "fastq" while "min_insert" yields null.
	 */
	protected String getDefinedValueOrDefault(String configVarName)
	{
		String varValue= null;
		if(definedVariables.containsKey(configVarName))
		{
			varValue = definedVariables.get(configVarName).value;
		}
		else
		{
			if(CONFIG_Variables.containsKey(configVarName))
			{
				if(CONFIG_Variables.get(configVarName).defaultValue!=null)
				{
					varValue = CONFIG_Variables.get(configVarName).defaultValue;
				}
			}
		}
		return varValue;
	}
	
		
	/**
	 * Returns PARSE_ERR_NO_LINRARY_TYPE both when the file has no non-empty line and when the
	 * first one is not a known library type.
	 */
	private int parseConfigurationFile()
	{
		// Only blank lines are skipped here; '@' comments are not stripped yet, so a comment line
		// before the library type makes the type check fail.
		skipEmptyLines();
		if(lineIndex<numberOfLines)
		{
		String libraryType = lines[lineIndex];
		lineIndex=lineIndex+1;
		if(libraryType.equals(PARSE_PAIR_END))
		{
			isPairEnd = true;
		}
		else
		{
			if(libraryType.equals(PARSE_SINGLE_END))
				{
				isPairEnd = false;
				}
				else
				{
					return ConfigurationParser.PARSE_ERR_NO_LINRARY_TYPE;
				}
		}
		System.out.println("Found type continue rest of file " + libraryType);
		String currentInputLine;
		
		String currentBlockSwitch = "";
		
		HashMap<String, Block> allBlocks = new HashMap<String, ConfigurationParser.Block>();
		
		while(lineIndex < numberOfLines)
		{
			currentInputLine = lines[lineIndex];
			// Comments are stripped before the header test, so "# Options @ note" is still a
			// header for "options".
			currentInputLine = preprocessLine(currentInputLine);
			lineIndex++;	
			
			if(currentInputLine.isEmpty())
				continue;
			
			if(isSwitchLine(currentInputLine)) 
				{
						// The first header always opens a block; matchSwitch below then compares
						// the header with its own keyword, which matches, so no second block is
						// made.
						if(currentBlockSwitch.isEmpty())
						{
							currentBlockSwitch = getSwitchKeyWord(currentInputLine);
							Block newBlock = new Block();
							newBlock.blockName = currentBlockSwitch;
							allBlocks.put(currentBlockSwitch, newBlock);
						}
					// A header naming the current section keeps adding to the same block; a
					// different one replaces any earlier block with that keyword in the map,
					// dropping the earlier block's lines.
					if(!matchSwitch(currentInputLine,currentBlockSwitch))
					{
						currentBlockSwitch =getSwitchKeyWord(currentInputLine);
						Block newBlock = new Block();
						newBlock.blockName = currentBlockSwitch;
						allBlocks.put(currentBlockSwitch, newBlock);
					}
				}
			else
				{
					if(allBlocks.containsKey(currentBlockSwitch))
					{
						// lineIndex was already incremented, so the stored number is the 1-based
						// line number in the file.
						allBlocks.get(currentBlockSwitch).addLine(lineIndex, currentInputLine);
					}
					else
					{
						// Lines before the first header have no block and are only printed, never
						// parsed.
						System.out.println("Unknow configuration line : " + currentInputLine);						
					}
				}						
			}
		
		return parseBlocks(allBlocks);
		}
			

		return PARSE_ERR_NO_LINRARY_TYPE;

	}
	
	/**
	 * The input files section is mandatory and is parsed first so that f1, f2 and library are
	 * filled before onParseBlocks runs; filters are then fed before options, so a name set in both
	 * gets the filters section as its configSection.
	 */
	private final int parseBlocks(HashMap<String, Block> allBlocks)
	{
		int retCode = ConfigurationParser.PARSE_SUCCESS;
		if(allBlocks.containsKey(getSwitchKeyWord(PARSE_SWITCH_INPUT_FILES)))
		{
			System.out.println("Found INPUT_FILES Section : ");
			sysPrintBlock(allBlocks.get(getSwitchKeyWord(PARSE_SWITCH_INPUT_FILES)));
			retCode = parseFilesListBlock(allBlocks.get(getSwitchKeyWord(PARSE_SWITCH_INPUT_FILES)));
		}
		else
		{
			return PARSE_ERR_NO_INPUT_FILES;
		}
		if(retCode!=ConfigurationParser.PARSE_SUCCESS)
			{
			return retCode;
			}
		// Lets a subclass parse its own sections; any non-zero return stops parsing and becomes
		// parseState.
		retCode = onParseBlocks(allBlocks);
		if(retCode!=ConfigurationParser.PARSE_SUCCESS)
			{
			return retCode;
			}
		if(allBlocks.containsKey(getSwitchKeyWord(PARSE_SWITCH_FILTERS)))
		{
			Block fitlerBlock = allBlocks.get(getSwitchKeyWord(PARSE_SWITCH_FILTERS));
			System.out.println("Found FILTERS Section : ");
			sysPrintBlock(fitlerBlock);
			retCode = feedProperties(fitlerBlock);
			if(retCode!=ConfigurationParser.PARSE_SUCCESS)
				{
				return retCode;
				}
		}
		
		if(allBlocks.containsKey(getSwitchKeyWord(PARSE_SWITCH_OPTIONS)))
		{
			Block optionsBlock = allBlocks.get(getSwitchKeyWord(PARSE_SWITCH_OPTIONS));
			
			System.out.println("Found OPTIONS Section : ");
			sysPrintBlock(optionsBlock);
			retCode = feedProperties(optionsBlock);
			if(retCode!=ConfigurationParser.PARSE_SUCCESS)
				{
				return retCode;
				}
		}
		
		
		System.out.println("All Defined Variables ");
		for(DefinedVariable var : definedVariables.values())
		{
			System.out.println("Var : "+ var.configVarName + " = " + var.value + " : defined in "+ var.configSection);
		}
		return PARSE_SUCCESS;
	}
	
	protected abstract int onParseBlocks(HashMap<String, Block> allBlocks);
	
	protected String customErrMsg = "";
	protected void sysPrintBlock(Block block)
	{
		System.out.println("Block : " + block.blockName);
		for(int i=0;i<block.lines.size();i++)
		{
			System.out.println("Line : " + block.linesIndex.get(i)+ "\t [ " + block.lines.get(i)+ " ] ");
		}
		System.out.println("-Block END-\n\n");
	}
	
	/**
	 * Each line must split on '=' into exactly two parts; "Q = 20" defines Q as "20", while
	 * "Q=20=3" or "Q=" (whose trailing empty part String.split drops) returns
	 * PARSE_ERR_PROPERTY_ASSIGN with lineIndex at that line.
	 */
	private int feedProperties(Block block)
	{
		for(int i=0;i<block.getNumberOflines();i++)
		{
			lineIndex = block.linesIndex.get(i);
			String line = block.lines.get(i);
			final String []tokens = getTokens(line, "=");
			if(tokens.length!=2)
			{
				return PARSE_ERR_PROPERTY_ASSIGN;
			}
			else
			{
				if(definedVariables.containsKey(tokens[0].trim()))
				{
					DefinedVariable variable = definedVariables.get(tokens[0].trim());
					String value = variable.value;
					// A second "RM=x" after "RM=y" leaves the value "y\nx".
					variable.value = value+"\n" + tokens[1].trim();
				}
				else
				{
					DefinedVariable variable = new DefinedVariable() {
						{
							configSection = block.blockName;
							configVarName = tokens[0].trim();
							value = tokens[1].trim();
						}
					};
					definedVariables.put(variable.configVarName,variable);
				}
			}
				
		}
		
		return PARSE_SUCCESS;
	}
	
	// Drops everything from the comment symbol to the end of the line
	private String preprocessLine(String inputSwitchLine)
	{
		int loc = inputSwitchLine.indexOf(COMMENT_SYMBOL);
		if(loc==-1)
		{
			return inputSwitchLine.trim();
		}
		else if(loc==0)
		{
			// A line that starts with the symbol becomes empty and the caller skips it.
			return "";
		}
		else
		{
			String nonCommentPart=inputSwitchLine.substring(0, loc);
			return nonCommentPart.trim();
		}

	}
	
	
	protected String fileFormat = "fastq";
	/**
	 * In pair-end mode lines are consumed two at a time and must be an "f1=" line followed by an
	 * "f2=" line; in single-end mode every line must start with "f1=". After collecting files it
	 * infers one library name per entry, and any exception thrown on the way, including from name
	 * inference, is turned into the pair or single list error code.
	 */
	private int parseFilesListBlock(Block inputBlock)
	{
		 try {
		
				for(int i=0;i<inputBlock.getNumberOflines();i++)
				{
					//check if file or list
					lineIndex = inputBlock.linesIndex.get(i);
					String line = inputBlock.lines.get(i);
					if(this.isPairEnd)
					{
						String line1= line;
						// Consuming the second line here means an odd number of lines ends with
						// the "can not find file pair" error.
						i++;
						if(i>= inputBlock.getNumberOflines())
						{
							customErrMsg ="can not find file pair for " + getFileNameFromLine(line1);
							return PARSE_ERR_PAIR_FILES_LIST;
						}
						
						String line2=inputBlock.lines.get(i);
						lineIndex++;
						
						// The selectors are case-sensitive and must be the first characters of the
						// trimmed line.
						if(line1.startsWith(PARSE_FILES_SELECTOR_F1) && line2.startsWith(PARSE_FILES_SELECTOR_F2))
						{
							
							String firstFile = getFileNameFromLine(line1);
							String secondFile = getFileNameFromLine(line2);
							if(firstFile.isEmpty() || secondFile.isEmpty())
							{
								return PARSE_ERR_PAIR_FILES_LIST;
							}
							else
							{
								int returnCode = addFilePair(firstFile,secondFile);
								if(returnCode!=PARSE_SUCCESS)
								{									
									return returnCode;
								}
							}
						}
						else
						{
							return PARSE_ERR_PAIR_FILES_LIST;
						}
					}
					else
					{
						if(line.startsWith(PARSE_FILES_SELECTOR_F1))
						{
							String firstFile = getFileNameFromLine(line);
							int returnCode = addSingleFile(firstFile);
							if(returnCode!=PARSE_SUCCESS)
							{
								return returnCode;
							}
							
						}
						else
						{
							return PARSE_ERR_SINGLE_FILES_LIST;
						}
					}
						
				}
				// An input files block with no lines leaves all three lists empty and still
				// returns PARSE_SUCCESS.
				if(!f1.isEmpty())
				{
					int inferCode = this.isPairEnd ? inferLibarayNamePairEnd() : inferLibarayNameSingleEnd();
					if(inferCode!=PARSE_SUCCESS)
					{
						return inferCode;
					}
				}
				System.out.println("Number of items in Library : " + library.size());
				System.out.println("Number of items in F1 : " + f1.size());
				System.out.println("Number of items in F2 (Paired) : " + f2.size());
				for(int i=0;i<library.size();i++)
				{
					if(this.isPairEnd)
					{
					System.out.println("Library : " + library.get(i) + " has " + f1.get(i) + " , " + f2.get(i));
					} else
					{
						System.out.println("Library : " + library.get(i) + " has " + f1.get(i) );
					}
					
				}

		 } 
		 catch (Exception ex) {
			 if(this.isPairEnd)
			 {
					return PARSE_ERR_PAIR_FILES_LIST;
			 }
			 else
			 {
					return PARSE_ERR_SINGLE_FILES_LIST;
			 }
		}
				return PARSE_SUCCESS;
	}
	
	private int addSingleFile(String firstFile) {
		 f1.add(firstFile);
		 return PARSE_SUCCESS;
	}

	private int addFilePair(String firstFile, String secondFile)
	{
		f1.add(firstFile);
		f2.add(secondFile);
		return PARSE_SUCCESS;
	}
	
	/**
	 * Derives each pair's library name as the part of the base name before the suffix shared by
	 * all f1 names (and by all f2 names). For f1 "/d/s1_R1.fastq", "/d/s2_R1.fastq" and f2
	 * "/d/s1_R2.fastq", "/d/s2_R2.fastq", the suffixes are "_R1" and "_R2", so the libraries are
	 * "s1" and "s2"; a pair whose two prefixes differ returns PARSE_ERR_PAIR_FILE_NAME_MISMATCH.
	 */
	private int inferLibarayNamePairEnd()
	{
		
		ArrayList<String> f1rev = new ArrayList<String>();
		ArrayList<String> f2rev = new ArrayList<String>();
		ArrayList<String> allList = new ArrayList<String>();
		allList.addAll(f1);
		allList.addAll(f2);
		for(String fileName : f1)
		{
			String fileNameRev =StringUtils.reverse(FilenameUtils.getBaseName(fileName));
			f1rev.add(fileNameRev);
		}
		
		for(String fileName : f2)
		{
			String fileNameRev =StringUtils.reverse(FilenameUtils.getBaseName(fileName));
			f2rev.add(fileNameRev);
		}
		
		
		//find longest common prefix
		//find longest common postfix		
		//generate Libarary name 
		int commonPrefixLCI = longestCommonStr(allList);
		// Common suffixes are found as the common prefix of the reversed base names; the prefix
		// over full paths above is only printed.
		int commonPostfixF1LCI = longestCommonStr(f1rev);
		int commonPostfixF2LCI = longestCommonStr(f2rev);


		System.out.println("Common prefix is  " + allList.get(0).substring(0, commonPrefixLCI+1));
		System.out.println("Common prefix is  " + f1rev.get(0).substring(0, commonPostfixF1LCI+1));		
		System.out.println("Common prefix is  " + f2rev.get(0).substring(0, commonPostfixF2LCI+1));
		
		// With a single pair the whole base name is the common suffix, so the library name comes
		// out empty for both files and they still match.
		String f1_postfix =StringUtils.reverse( f1rev.get(0).substring(0, commonPostfixF1LCI+1));
		String f2_postfix =StringUtils.reverse( f2rev.get(0).substring(0, commonPostfixF2LCI+1));
		
		for(int i=0;i<f1.size();i++)
		{
			String f1Name = FilenameUtils.getBaseName(f1.get(i)) ;
			String f2Name = FilenameUtils.getBaseName(f2.get(i)) ;

			// indexOf takes the first occurrence of the suffix, so a suffix also found earlier in
			// a name cuts the name at that earlier point.
			String f1preFixName = f1Name.substring(0, f1Name.indexOf(f1_postfix));
			
			String f2preFixName = f2Name.substring(0, f2Name.indexOf(f2_postfix));

			if(f1preFixName.equals(f2preFixName))
			{
				library.add(f1preFixName);
			}
			else
			{
				customErrMsg = " Pair file name dose not match its libray name ( "+ f1Name +","+ f2Name +" ) ";
				return PARSE_ERR_PAIR_FILE_NAME_MISMATCH;
			}
		}
		
		return PARSE_SUCCESS;
	}
	/**
	 * Same suffix removal as the pair-end case on f1 alone, with nothing to cross-check;
	 * "a_R1.fq", "b_R1.fq" give libraries "a" and "b".
	 */
	private int inferLibarayNameSingleEnd()
	{
		
		ArrayList<String> f1rev = new ArrayList<String>();
		 
		for(String fileName : f1)
		{
			String fileNameRev =StringUtils.reverse(FilenameUtils.getBaseName(fileName));
			f1rev.add(fileNameRev);
		}
		
		
		//find longest common postfix		
		//generate Libarary name 
		int commonPostfixF1LCI = longestCommonStr(f1rev);


		System.out.println("Common postfix is  " + f1rev.get(0).substring(0, commonPostfixF1LCI+1));		
		
		String f1_postfix =StringUtils.reverse( f1rev.get(0).substring(0, commonPostfixF1LCI+1));
		
	    
		for(int i=0;i<f1.size();i++)
		{
			String f1Name = FilenameUtils.getBaseName(f1.get(i)) ;

			String f1preFixName = f1Name.substring(0, f1Name.indexOf(f1_postfix));
			library.add(f1preFixName);
		}
		return PARSE_SUCCESS;
	}
	
	/**
	 * Returns the suffix shared by the base names of all given paths; an empty list makes get(0)
	 * throw.
	 */
	protected String getPostfix(ArrayList<String> f1)
	{
		ArrayList<String> f1rev = new ArrayList<String>();
		 
		for(String fileName : f1)
		{
			String fileNameRev =StringUtils.reverse(FilenameUtils.getBaseName(fileName));
			f1rev.add(fileNameRev);
		}
		int commonPostfixF1LCI = longestCommonStr(f1rev);
		String f1_postfix =StringUtils.reverse( f1rev.get(0).substring(0, commonPostfixF1LCI+1));
		return f1_postfix;
	}
	
	/**
	 * Returns the index of the only entry starting with key, -1 when none does and -2 when more
	 * than one does; key "s1" against "s1_R1", "s10_R1" gives -2.
	 */
	protected static int findMap (String key , ArrayList<String> list)
	{
		int index = -1;
		for(int i=0;i< list.size();i++)
		{
			if(list.get(i).startsWith(key))
			{
				if(index!=-1)
				{
					return -2;
				}
				else
				{
				index=i;
				}
			}
		}
		return index;
	}


	/**
	 * Returns the index of the last character in the prefix common to every string, so the prefix
	 * length minus one. For "abc", "abd" indexes 0 and 1 match and 2 differs, giving 1; strings
	 * differing at the first character, or an empty string, give -1, and an empty list throws.
	 */
	private int longestCommonStr(ArrayList<String> strList)
	{
		int lcIndex = 0;
		
		String firstStr = strList.get(0);
		boolean currentRound = true;

		while(true)
		{
			currentRound = true;
			for(String str :strList)
			{
				if(lcIndex >= str.length() || lcIndex >= firstStr.length())
				{
					currentRound = false;
				}
				else if(str.charAt(lcIndex) != firstStr.charAt(lcIndex))
				{
					currentRound = false;
				}
			}
			if(currentRound)
			{
				lcIndex++;
			}
			else
			{
			break;
			}
		}
		
		return lcIndex-1;
	}
	
	/**
	 * A file name containing '=' splits into more than two parts and yields "", which pair-end
	 * parsing rejects but single-end parsing adds as is.
	 */
	private String getFileNameFromLine(String line) {
		String[] lineTokens = getTokens(line, "=");
		if(lineTokens.length==2)
		{
			return lineTokens[1];
		}
		else
		{
			return "";
		}
	}

	/**
	 * Parallel lists filled in file order: library.get(i) names the library of f1.get(i) and, for
	 * pair-end input, f2.get(i).
	 */
	protected ArrayList<String> library = new ArrayList<String>();
	protected ArrayList<String> f1 = new ArrayList<String>() ;
	protected ArrayList<String> f2 = new ArrayList<String>() ;
	
	public class Block
	{
		/**
		 * Maps a line's position in lines to its 1-based line number in the file, so errors inside
		 * a block can report the original line.
		 */
		public HashMap<Integer,Integer> linesIndex = new HashMap<Integer, Integer>();
		public ArrayList<String> lines = new ArrayList<String>();
		String blockName;
		
		public void addLine(int lineIndex, String currentInputLine)
		{
			lines.add(currentInputLine);
			linesIndex.put(lines.size()-1, lineIndex);
		}
		
		public int getNumberOflines()
		{
			return lines.size();
		}
	}
	
	/**
	 * Called on comment-stripped, trimmed text, so only a leading '#' marks a section header.
	 */
	boolean isSwitchLine(String inputSwitchLine)
	{
		
		if(inputSwitchLine.startsWith("#"))
		{
			return true;
		}
		else
		{
				return false;
		}
	}
	
	/**
	 * The tokenizer is a regular expression and String.split drops trailing empty parts, so "a="
	 * gives one token.
	 */
	protected static String[] getTokens(String inputLine, String tokenizer)
	{
		String[] lineTokens = inputLine.split(tokenizer);
		for(int i =0;i<lineTokens.length;i++)
		{
			lineTokens[i] = lineTokens[i].trim();
		}
		return lineTokens;
	}
	
	/**
	 * Normalises both strings as getSwitchKeyWord does and compares the results, so "# The Filter
	 * Rules" matches "filterrules".
	 */
	boolean matchSwitch (String switchLine, String inputLine)
	{
		switchLine = switchLine.toLowerCase();

		inputLine = inputLine.toLowerCase();

		// Splits on whitespace runs, '#', and bracketed or parenthesised spans; the '.*' is
		// greedy, so "[a] x [b]" is removed from the first '[' to the last ']'.
		String spliters = "(\\s+)|(#)|(\\[.*\\])|(\\(.*\\))";
		String []switchLineTokens = switchLine.split(spliters);
		String switchLineCons = "";
		for(String token :switchLineTokens)
		{
			token = token.trim();
			if(!token.equalsIgnoreCase("a") &&
			   !token.equalsIgnoreCase("the"))
			{
				switchLineCons +=token;
			}
		}
		String []inputLineTokens = inputLine.split(spliters);
		String inputLineCons ="";
		for(String token : inputLineTokens)
		{
			token = token.trim();
			if(!token.equalsIgnoreCase("a") &&
			   !token.equalsIgnoreCase("the"))
			{
				inputLineCons +=token;
			}
		}
		
		
		if(inputLineCons.equalsIgnoreCase(switchLineCons))
		{
			return true;
		}else
		{
			return false;
		}
	}


	/**
	 * Builds the block key by lowercasing, dropping '#', whitespace, bracketed text and the words
	 * "a" and "the", and joining what remains: "# Input Files [paired]" becomes "inputfiles".
	 */
	protected String getSwitchKeyWord(String switchLine)
	{
		switchLine = switchLine.toLowerCase();
		String spliters = "(\\s+)|(#)|(\\[.*\\])|(\\(.*\\))";
		String []switchLineTokens = switchLine.split(spliters);
		String switchLineCons = "";
		for(String token :switchLineTokens)
		{
			token = token.trim();
			if(!token.equalsIgnoreCase("a") &&
			   !token.equalsIgnoreCase("the"))
			{
				switchLineCons +=token;
			}
		}
		return switchLineCons;
	}
	
	/**
	 * Advances lineIndex past empty lines and returns the first non-empty index, or -1 with
	 * lineIndex at the end when none remains.
	 */
	int skipEmptyLines()
	{
		of:while(lineIndex<numberOfLines)
		{
			if(lines[lineIndex].isEmpty())
			{
				lineIndex++;
				continue of;
			}
			else
			{
				return lineIndex;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the length of the longest common contiguous substring of s and t using a
	 * dynamic-programming table kept as two rolling rows; "abcde" and "xbcdy" give 3, and an empty
	 * input gives 0.
	 */
	public static int longestCommonSubstr(String s, String t)
	{
	    if(s.isEmpty() || t.isEmpty())
	    	return 0;
	    int m = s.length();
	    int n = t.length();
	    int cost = 0;
	    int maxLen = 0;
	    // p holds the previous row of match lengths, d the current one
	    int[] p = new int[n];
	    int[] d = new int[n];
	    for (int i=0; i<m; i++)
	    {
	      for (int j=0; j<n; j++)
	      {
	        // A match extends the run ending at the previous characters of both strings by one; a
	        // match in the first row or column starts a run of 1.
	        if (s.charAt(i) != t.charAt(j))
	          cost = 0;
	        else if (i != 0 && j != 0)
	          cost = p[j-1] + 1;
	        else
	          cost = 1;
	        d[j] = cost;
	        if (cost > maxLen)
	          maxLen = cost;
	      }
	      // Swapping the rows avoids allocating a new row per character of s; d still holds stale
	      // values but every entry is rewritten before it is read.
	      int[] swap = p;
	      p = d;
	      d = swap;
	    }
	    return maxLen;
	  }
}
