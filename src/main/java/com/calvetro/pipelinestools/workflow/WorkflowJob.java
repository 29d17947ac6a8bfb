/*
 * Defines the base for one workflow step: it builds typed JobVariables from a job description,
 * links its input variables to other jobs' output variables, validates them and turns them into a
 * bash script. addVariable fills several views of the same variables: by key, by insertion order,
 * by command switch, by group and by sub-program, and later code reads whichever view it needs.
 * getJobCommand copies mapped upstream values, validates, then emits declarations and option
 * arrays and calls the subclass hooks generateCommandInit, generateCommandSetup, generateCommand
 * and generateCommandWrapUp in that order, followed by output checks and a tracked end status.
 * runJob wraps that script with environment setup, submission tracking, log capture, report
 * creation and optional email, and passes it to PipelineExecutor.runCommandWithHTTP. Dependencies
 * live in preJobs and postJobs maps that addVariableMap and removeVariableMap keep in step with
 * variable mappings.
 */
package com.calvetro.pipelinestools.workflow;

import com.calvetro.commons.model.UserManager;
import com.calvetro.pipelinestools.utils.PipelineExecutor;
import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.pipelinestools.workflow.Tracking.TrackCheckLevels;
import com.calvetro.pipelinestools.workflow.Tracking.TrackCheckType;
import com.calvetro.pipelinestools.workflow.Tracking.TrackEndStatus;
import com.calvetro.pipelinestools.workflow.Tracking.TrackEventType;
import com.calvetro.pipelinestools.workflow.Tracking.TrackInfoType;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableRole;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableType;
import com.calvetro.pipelinestools.workflow.variables.FileVariable;
import com.calvetro.pipelinestools.workflow.variables.FolderVariable;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.utils.Constants;
import com.calvetro.utils.PreferenceManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Subclasses supply the tool's own command by overriding generateCommand and the other generate
 * hooks; this class supplies variable bookkeeping and the script frame around that command.
 */
public abstract class WorkflowJob extends ITaskBindable

{
    public final static String DOUBLE_QUATE = "\"";
    public final static String OPTION_AUTO = "auto";

    protected final static String outputFolder = "outputFolder" ; 
    public final static String NO_CMD_PROG = "_NO_CMD_";
    /**
     * Each constant aliases the WorkflowConstants value of the same name.
     */
    public final static String JOB_OUTPUT_FOLDER = WorkflowConstants.JOB_OUTPUT_FOLDER, INPUT_OUTPUT_FOLDER = WorkflowConstants.INPUT_OUTPUT_FOLDER,
            INPUT_FILES = WorkflowConstants.INPUT_FILES, OUTPUT_FILES = WorkflowConstants.OUTPUT_FILES;

    protected Workflow workflow = null;
    protected WorkflowJobDesc jobDesc = null;

    protected String jobName; // Friendly Name
    protected String jobId; 
    /**
     * Main lookup by variable key; the object is a LinkedHashMap, so isValid walks keys in
     * insertion order even though the field is typed HashMap.
     */
    private HashMap<String, JobVariable> variables = new LinkedHashMap<String, JobVariable>();
    /**
     * Keyed by the varCount value at insertion, so values() yields variables in the order they
     * were added; getAllVariables and every role filter depend on this order for the emitted
     * script.
     */
    private HashMap<Integer, JobVariable> orderedVariables = new LinkedHashMap<Integer, JobVariable>();

    /**
     * Holds both the primary and the alternate command-line switch of a variable; a later variable
     * with the same switch replaces the earlier entry.
     */
    private HashMap<String, JobVariable> paramSwitchToVariables = new HashMap<String, JobVariable>();

    /**
     * Keeps only the last variable added for each group name; groupsName holds the full list of
     * distinct group names in first-seen order.
     */
    private HashMap<String, JobVariable> groupsToVariables = new LinkedHashMap<String, JobVariable>();
    /**
     * Same scheme as the group map, but per sub-program; subProgsName drives the extra option
     * arrays declared in getJobCommand.
     */
    private HashMap<String, JobVariable> subProgToVariables = new HashMap<String,JobVariable>();

    private ArrayList<String> groupsName = new ArrayList<String>();
    private ArrayList<String> subProgsName = new ArrayList<String>();

    /**
     * Leaves jobDesc null and creates no variables; getJobDescID then falls back to jobId.
     */
    protected  WorkflowJob(){};

    public WorkflowJob(WorkflowJobDesc jobDesc)
    {
        // jobDesc must be stored before initialisation because addVariable calls jobDesc.hasVar.
        this.jobDesc = jobDesc; 
        // Runs inside the constructor, so a subclass override of initJobFromDesc executes before
        // that subclass's own field initializers and constructor body.
        initJobFromDesc(jobDesc);


    }

    protected void initJobFromDesc(WorkflowJobDesc jobDesc){

        jobId = jobDesc.jobId; 
        // Email and output-folder variables are always requested here; the parallel option follows
        // isParallelJob.
        initJobFromDesc(jobDesc, true, true , isParallelJob);
    }

    /**
     * Next slot in orderedVariables; both addVariable and setValue for an unknown key advance it,
     * so slots stay contiguous.
     */
    private int varCount = 0;
    /**
     * Create all job variables from VariableDescs in jobDesc
     * @param jobDesc
     */
    protected void initJobFromDesc(WorkflowJobDesc  jobDesc, boolean createEmailVar, boolean createOutputFolderVar , boolean createParallelOption )
    {
        jobId = jobDesc.jobId; 

        // These descriptions are appended to jobDesc before the loop below, so they become
        // JobVariables together with the description's own variables.
        if(createOutputFolderVar){
            VariableDesc outputfolderVar = createInputOutputFolderVar();
            jobDesc.addVariable(outputfolderVar);   


            VariableDesc outputfolderNameVar = createCustomOutputFolderNameVar();
            // Appends the job id to the help text, e.g. job id "align" turns the message into "...
            // Default align".
            outputfolderNameVar.setHelpMsg(
                    outputfolderNameVar.getHelpMsg() + " Default "+jobId);

            jobDesc.addVariable(outputfolderNameVar);
        }   


        if(createEmailVar){
            VariableDesc emailNotification =createNotificatinEmailVar(); 
            jobDesc.addVariable(emailNotification);   
        }

        if(createParallelOption){
            jobDesc.addVariable(createUserMaxNumSpawnProcessesVar());    
        }
        
        // addVariable returns early for keys already present, so if the description holds a key
        // twice only the first description is used.
        for( VariableDesc  varDesc : jobDesc.getAllVariables() )
        {
            addVariable(varDesc);
        } 
        
        if(createOutputFolderVar){
            // Presets the custom job name to the description id; runJob and getJobCommand use it
            // as the output folder name unless it is cleared.
            getVariable("INPUT_CUSTOM_JOB_NAME").setValue(getJobDescID());
        }
        
    }
    private  void enforceRules(){
        for( JobVariable var :  getAllVariables())
            {
                var.enforceRules();
            }
    }

    public WorkflowJobDesc getJobDesc(){ 
        return jobDesc; 
    }
    /**
     * Return the variable value that is set.
     * @param varKey
     */

    public  String notifyVarValueChanging(String varKey,
            String newValue){
        return newValue;
    };

    public  boolean notifyVarValueChanged(String varKey,
            String value){
        // Default hook: always reports the change as accepted.
        return true;
    };

    public void setValue(String key , String value )
    {
        // A known key only updates the existing variable.
        if( variables.containsKey(key) )
        {
            JobVariable var = variables.get(key);
            var.setValue(value);

        }
        else 
        {
            //TODO check var description exist in job setting 
            JobVariable  var = JobVariable.createVariable(this,key);  
            var.setValue(value);
            variables.put(var.getKey(),var);
            orderedVariables.put(varCount, var);
            varCount ++ ; 
        }
    } 

    public void setValueByCMDSwitch(String cmdSwith, String value)
    {
        // An unknown switch is ignored without error.
        if( paramSwitchToVariables.containsKey(cmdSwith) )
        {
            JobVariable var = paramSwitchToVariables.get(cmdSwith);
            var.setValue(value);
        }
    }
    public JobVariable getVariableByCMDSwitch(String cmdSwith)
    {
        if(paramSwitchToVariables.containsKey(cmdSwith) )
        {
            JobVariable var = paramSwitchToVariables.get(cmdSwith);
            return var ; 
        }

        // Returns null for a switch that no variable declared.
        return null; 
    }

    public void setValue(String key , boolean value )
    {
        // Stores booleans as the strings "true" or "false".
        setValue(key,  (value == true? "true": "false"));
    }

    protected void addVariable(VariableDesc varDesc)
    {

        // The first description for a key wins; later ones with the same key are dropped entirely.
        if(hasVar(varDesc.getKey()))return ; 

        JobVariable var = JobVariable.createVariable(this,varDesc); 
        variables.put(var.getKey(),var);
        // When variables are built from jobDesc itself the description is already there; only
        // descriptions coming from elsewhere are appended, keeping job and description in sync.
        if(!jobDesc.hasVar(var.getKey()))
        {
            jobDesc.addVariable(varDesc);
        }
        // Uses the current varCount, which is only incremented at the end of this method.
        orderedVariables.put(varCount, var);
        //TODO vars duplication 
        if( ! var.getDescCommandParamater().isEmpty())
        {
            paramSwitchToVariables.put(var.getDescCommandParamater(),var);

        }
        if( ! var.getDescCommandParamaterAlt().isEmpty())
            paramSwitchToVariables.put(var.getDescCommandParamaterAlt(),var);

        // Registers the sub-program name once, so getJobCommand declares one option array per
        // distinct sub-program.
        if(varDesc.isSubProg())
        {
            subProgToVariables.put(varDesc.getSubProgName(), var);
            if(!subProgsName.contains(varDesc.getSubProgName()))
            {
                subProgsName.add(varDesc.getSubProgName());
            }
        }
        // Group names are recorded once each, in first-seen order.
        if(varDesc.hasGroup())
        {
            groupsToVariables.put(varDesc.getVarGroup(), var);
            if(!groupsName.contains(varDesc.getVarGroup()))
            {
                groupsName.add(varDesc.getVarGroup());
            }   
        }
        varCount ++ ;

    }


    public String  getValue(String key)
    {
        // Returns null for an unknown key; callers that call trim or isEmpty on the result, such
        // as validateEqualNumberOfFiles, need the key to exist.
        if( variables.containsKey(key)  )
        {
            return variables.get(key).getValue();   
        }
        return null;
    }

    public boolean runJob()
    {
        // Null credentials select the runCommandWithHTTP overload without user name and password.
        return runJob(null,null);
    }

    public boolean runJob(String userName, String password)
    {
        // Nothing is written or submitted when any variable fails validation.
        if(!isValid())return false;         

        // Jobs with JOB_OUTPUT_FOLDER must also have INPUT_CUSTOM_JOB_NAME, since its variable is
        // read without a null check.
        if(hasVariable("JOB_OUTPUT_FOLDER"))
        {
            String outputFolder = getJobID();
            // Links the job folder to INPUT_OUTPUT_FOLDER through setRelativeTo before its value
            // is set.
            getVariable("JOB_OUTPUT_FOLDER").setRelativeTo(getVariable("INPUT_OUTPUT_FOLDER"));

            String folderName = getVariable("INPUT_CUSTOM_JOB_NAME").getValue();
            // A non-empty custom name becomes the folder name; otherwise the job id is used and
            // written back, e.g. job id "j12" with an empty custom name gives folder "j12" and
            // custom name "j12", while custom name "run1" gives folder "run1".
            if (!folderName.isEmpty())
            {
                outputFolder = folderName;
            }
            else
            {
                setValue("INPUT_CUSTOM_JOB_NAME",outputFolder);
            }

            setValue("JOB_OUTPUT_FOLDER", outputFolder);
        }

        // getJobCommand copies mapped upstream values and validates again before building the
        // inner script.
        String command = getJobCommand();

        String jobFolder = getValue("JOB_OUTPUT_FOLDER");
        // Fallback job folder when the job has no JOB_OUTPUT_FOLDER variable.
        if(jobFolder==null)jobFolder="/.gpro/jobs"; 
        
        if(!jobFolder.isEmpty())
        {
            // tracking service called from inside command 
        }
        
        StringBuilder commandBuilder = new StringBuilder();
        // File names use the description id, e.g. folder "~/out/run1" and id "bwa" give
        // "~/out/run1/.bwa_command" and "~/out/run1/bwa_log"; the command file is hidden by its
        // leading dot.
        String commandFile =      PipelineUtils.sanitizeFilePathWithTelda(jobFolder+"/" +"."+getJobDescID()+"_command");
        String logFile     =      PipelineUtils.sanitizeFilePathWithTelda(jobFolder+"/" + getJobDescID()+"_log");
        String errFile     =      PipelineUtils.sanitizeFilePathWithTelda(jobFolder+"/" + getJobDescID()+"_error");

        // Start of the separate "before" part: it exports USER_HOME, declares the folder variables
        // and creates the job folder; it is passed to the executor apart from the main script.
        commandBuilder.append("export USER_HOME=$HOME\n");
        commandBuilder.append(getVariable("INPUT_OUTPUT_FOLDER").getBashVarDecleration()+"\n");
        if(hasVariable("JOB_OUTPUT_FOLDER"))
        {
            commandBuilder.append(getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration()+"\n");
            commandBuilder.append("mkdir "+getVariable("JOB_OUTPUT_FOLDER").$()+"\n");
        }
        String before = commandBuilder.toString();

        // A fresh builder collects the main script, so the "before" part is not repeated in it.
        commandBuilder = new StringBuilder();

        //----------------------SubmissionCommand minimal----------------------
        if(hasVariable("USER_MAX_NUM_SPAWN_PROCESSES")){
            String maxNumOfJobs = getValue("USER_MAX_NUM_SPAWN_PROCESSES");
            // The user's value is single-quoted so quotes or spaces in it cannot split the bash
            // assignment.
            commandBuilder.append(BashHelper.USER_MAX_NUM_PROCESS_VAR+"="+bashSingleQuote(maxNumOfJobs)+"\n");
        }

        // Appending the pipeline base path to PATH lets the following source lines find helper.sh
        // and the other scripts, because bash source searches PATH for names without a slash.
        commandBuilder.append("export PATH=$PATH:"+Constants.PIPELINE_BASE_PATH+""+";\n");
        commandBuilder.append("source helper.sh\n");        
        commandBuilder.append("source trackHelper.sh\n");
        commandBuilder.append("source execPaths.sh\n");
        // job_subject is read later by the mail command as the email subject.
        commandBuilder.append("job_subject=\""+getJobDescID()+" Job"+"\" ; \n");

        // JOB_OUTPUT_FOLDER is read here with the same hasVariable guard used above.
        commandBuilder.append(getVariable("INPUT_OUTPUT_FOLDER").getBashVarDecleration()+"\n");
        if(hasVariable("JOB_OUTPUT_FOLDER"))
            commandBuilder.append(getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration()+"\n");
        // Inside the script the job folder is referred to through its bash variable when one
        // exists; otherwise the literal path is used.
        String jobFolderRef = hasVariable("JOB_OUTPUT_FOLDER") ? getVariable("JOB_OUTPUT_FOLDER").$() : jobFolder;

        // Email lines are emitted only when EMAIL_VAR is non-empty; the address is single-quoted.
        if(!getValue("EMAIL_VAR").isEmpty()){
            commandBuilder.append("user_email="+bashSingleQuote(getValue("EMAIL_VAR")) +" ; \n ");
        }

        commandBuilder.append("##    submission history and tracking   \n");
        commandBuilder.append(Tracking.submitEntry(commandFile, 
                jobFolderRef, "j", 
                getValue("INPUT_CUSTOM_JOB_NAME"), UserManager.getModuleId(), getJobDescID()));

        // Tracking starts with the job id, which can differ from the description id used for file
        // names.
        commandBuilder.append(Tracking.trackStart(getJobID()));

        // The whole job command runs in a subshell whose stdout and stderr both go to the log
        // file.
        commandBuilder.append("# Start of Main Command\n( "  + command+" \n) &> "+logFile );



        if(!getValue("EMAIL_VAR").isEmpty()){
            // The subshell's exit status picks the email body: success writes the finished text,
            // failure the failed text.
            commandBuilder.append(" && ( echo \" Job Finished attached log file \") > .emailbody.txt || ( echo -e \" Job Failed \\n attached log file \") > .emailbody.txt \n");
        }
        else
        {
            commandBuilder.append("\n");
        }

        // Track log cache
        commandBuilder.append(Tracking.cacheLog(logFile, getValue("INPUT_CUSTOM_JOB_NAME"))+"\n");
        // createReport gets the job folder, the job id and the tracking log file held in the
        // tracking bash variable.
        commandBuilder.append(st("createReport --jobOutputFolder "+jobFolderRef+ " --jobId "+this.jobId+" --jobTrackFile "+BashHelper.$(Tracking.TRACK_LOG_FILE_NAME_VAR)));
        if(!getValue("EMAIL_VAR").isEmpty()){
            // Mails the log file as an attachment with the body written above.
            commandBuilder.append("mail -a "+logFile+" -s \"$job_subject\" $user_email < .emailbody.txt  ");
        }        

        String commandItself = commandBuilder.toString();


        File  userPath;
        userPath = new File(System.getProperty("user.home"));

        try { 
            Writer writer = null;
            writer	= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(userPath+"/test_command.sh"), "utf-8"));

            writer.write("commandItself:\n");
            writer.write(commandItself.toString());
            writer.write("\n");

            writer.write("before:\n");
            writer.write(before+"\n");
            writer.close();

        } catch (IOException ex) {
            System.out.println(ex.getStackTrace());
        }

        if(userName==null)
        {
            // The main script, the "before" part and the command file path go to the executor
            // together.
            return  PipelineExecutor.runCommandWithHTTP(commandItself,before, "", commandFile);
        }
        else

            return  PipelineExecutor.runCommandWithHTTP(commandItself,before, "", commandFile,
                    userName,password);
    }

    /**
     * Builds the bash command of this job.
     * @return the command, or null if any variable is invalid
     */    

    public String getJobCommand()
    {
        // Auto connect Inputs
        autoConnentData(); 

        // check vars are ok 
        if(!isValid())
        {            
            // Returns null when validation fails after mapped values have been copied in.
            return null;

        }   

        //TODO verify output folder exist ...etc
        generateCommandInit();

        // Both folder variables are cast directly, so a job must declare them as folder variables;
        // a missing JOB_OUTPUT_FOLDER yields null and skips the block below.
        FolderVariable jobOutputFolder = ((FolderVariable)getVariable("JOB_OUTPUT_FOLDER"));
        FolderVariable jobInputOutputFolder = ((FolderVariable) getVariable("INPUT_OUTPUT_FOLDER"));

        if( jobOutputFolder != null )
        {

            String outputFolder = jobOutputFolder.getValue() ; 

            jobOutputFolder.setRelativeTo(jobInputOutputFolder);


            // Unlike runJob, a job folder value that is already set is kept; only an empty one is
            // filled from the custom name or the job id.
            if( outputFolder.isEmpty()  ) 
            {
                outputFolder = getJobID();

                String folderName = getVariable("INPUT_CUSTOM_JOB_NAME").getValue();
                if(! folderName.isEmpty() )
                {
                    outputFolder = folderName;
                }
                else
                {
                    setValue("INPUT_CUSTOM_JOB_NAME",outputFolder);
                }

                jobOutputFolder.setValue(outputFolder);
            }


        }

        StringBuilder builder = new StringBuilder();

        builder.append("########################### Job Track Variables ################################## \n"); 
        // Script-level status flags start at Finished and Pass; the check commands and the filter
        // hook can change them, and the end of the script reads them.
        builder.append(BashHelper.assign("_g_job_exec_status", TrackEndStatus.Finished.toString())+"\n");
        builder.append(BashHelper.assign("_g_filter_status", TrackCheckLevels.Pass.toString())+"\n");
        // The Started event is logged only when the job belongs to a workflow.
        if(getParent()!=null)
        builder.append(Tracking.trackLog(TrackEventType.Started,getJobID()));
        
        builder.append("############################################################################# \n");
        builder.append("##                             Input Variables\n");
        for( JobVariable var :  getInputVariables())
        {
            String declaration = (var.getBashVarDecleration());
            builder.append(declaration);

            // Input info is tracked only for variables that have a value and produced a
            // declaration.
            if(!var.getValue().isEmpty() && !declaration.isEmpty() )
            {
                builder.append( Tracking.TrackInfo(TrackInfoType.Input, var) );
            }
        }
        
        builder.append("############################################################################# \n");
        builder.append("##                             Output/Internal Variables\n");
        for( JobVariable var :  getOutputVariables())
        {
            builder.append(var.getBashVarDecleration());
        }
        for( JobVariable var :  getInternalVariables())
        {
            builder.append(var.getBashVarDecleration());
        }

        builder.append("############################################################################# \n");
        builder.append("##                            Options Variables\n");
        for( JobVariable var :  getOptionVariables())
        {
            String declaration = (var.getBashVarDecleration());
            // Option variables with an empty declaration are skipped along with their tracking
            // line.
            if(!declaration.isEmpty())
            {
                builder.append(declaration);
                builder.append( Tracking.TrackInfo(TrackInfoType.Parameter, var) );
            }
        }

        builder.append("############################################################################# \n");
        builder.append("##                            CMD-Options Parameters\n" );

        // Declares an associative array "<jobId>_oa" and one "<jobId>_oa_<subProg>" per
        // sub-program, e.g. job id "j3" and sub-program "sort" give j3_oa and j3_oa_sort; each
        // variable's key-value declaration then fills them.
        builder.append("declare -A " + getOptionsBashVarName() +"\n");
        for ( String subProg : subProgsName)
        {
            builder.append("declare -A "+getOptionsBashVarName(subProg)+"\n");
        }
        

        for( JobVariable var :  getAllVariables())
        {
            builder.append(var.getCMDParamaterKeyValueDeclaration());
        }

        // Writes the concatenated parameter values as a bash comment line in the script.
        builder.append("\n## "+getOptionParamaters() +"\n");
        

        // Flattens the main option array into "<name>_all" so commands can use it as one string.
        builder.append(optionalParametersBuilder(getOptionsBashVarName()));

        builder.append( Tracking.TrackInfo(TrackInfoType.Parameter,
                                           getOptionsBashVarName(),
                                           getOptionsBashVarName()+"[@]") );
        
        
        for ( String subProg : subProgsName)
        {
            builder.append(optionalParametersBuilder(getOptionsBashVarName(subProg)));

            builder.append( Tracking.TrackInfo(TrackInfoType.Parameter,
                    getOptionsBashVarName(subProg),
                    getOptionsBashVarName(subProg)+"[@]") );

        }
        
        builder.append("################################### CMD START ################################# \n");

        // The setup hook runs after all declarations and before the job folder and log redirection
        // are set up.
        generateCommandSetup(builder);
        
        String jobLogFile = "";
        if( hasVariable("JOB_OUTPUT_FOLDER") )
        {
            // Log path inside the job folder, e.g. "${folder}/j3_log", where the folder is
            // referenced through its bash variable.
            jobLogFile =  getVariable("JOB_OUTPUT_FOLDER").$()+"/" + getJobID()+"_log"; 
            builder.append("outputFolder=\""+getVariable("JOB_OUTPUT_FOLDER").$()+"\"\n");
        }


        // When the job is in a workflow and has a log file, everything from the main command to
        // the end status is grouped in braces and redirected to that log; the closing brace is
        // added at the end.
        if(getParent()!=null && !jobLogFile.isEmpty())
        {
            builder.append("\n{\n");
        }
        generateCommand(builder);

        builder.append("############################################################################# \n");
        builder.append("##                             Output Variables\n");
        // File outputs first expose their file format as bash variables, then every output is
        // tracked.
        for( JobVariable var :  getOutputVariables())
        {
            if(var instanceof FileVariable)
                builder.append(((FileVariable) var).getFileFormatAsBashVar());
        }

        for( JobVariable var :  getOutputVariables())
        {
            builder.append( Tracking.TrackInfo(TrackInfoType.Output, var) );
        }

        generateCommandWrapUp(builder);


        // Output and filter checks are left out only when the DEMO_MODE preference equals
        // DEMO_MODE_TRUE.
        if(!PreferenceManager.getInstance().get("DEMO_MODE",Constants.DEMO_MODE_FALSE).equals(Constants.DEMO_MODE_TRUE))
        {
        builder.append(getCheckCommand());
        builder.append( getFilterCheckCommand());
        }

        // A Failed execution status ends tracking as failed and the next line exits with status 1,
        // before the filter status is looked at.
        builder.append("["+BashHelper.Conditions.Equal("$_g_job_exec_status", TrackEndStatus.Failed.toString())+"] && "+
                      Tracking.trackEnd(getJobID(), TrackEndStatus.Failed, "Job Execution Failed .... See Log Errors") + "\n");

        builder.append("["+BashHelper.Conditions.Equal("$_g_job_exec_status", TrackEndStatus.Failed.toString())+"] && exit 1 \n");

        // Filter Fail ends tracking as failed and exits 1, Warning ends it with a warning, and
        // anything else ends it as Finished with no message.
        builder.append( BashHelper.IF(BashHelper.Conditions.Equal("$_g_filter_status",TrackCheckLevels.Fail.toString()) , 
                                    Tracking.trackEnd(getJobID(), TrackEndStatus.Failed, "Job Failed to pass one or more of the defined filters.")+"exit 1",
                      BashHelper.IF(BashHelper.Conditions.Equal("$_g_filter_status",TrackCheckLevels.Warning.toString()),
                                    Tracking.trackEnd(getJobID(),TrackEndStatus.Warning, "Job Failed to pass some of the defined filters."),
                                    Tracking.trackEnd(getJobID(),TrackEndStatus.Finished, "")))

                        );

        if(getParent()!=null && !jobLogFile.isEmpty())
        {
        builder.append("\n} &> "+jobLogFile+"\n");
        }
        return  builder.toString();
    }

    private static String bashSingleQuote(String value)
    {
        // Each single quote becomes '\'' (close, escaped quote, reopen), e.g. it's gives
        // 'it'\''s'; a null value becomes the text 'null' through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * For oa "j3_oa" this emits j3_oa_all="" then a loop appending each array value after three
     * spaces, then an echo of the result; values come in the order bash returns them from the
     * associative array.
     */
    private String optionalParametersBuilder(String oa)
    {
        String oaAll = oa+"_all";
        String res = oaAll+"=\"\"\n"; 
        res += BashHelper.forEachValue("_key_v", "${"+oa+"[@]}", oaAll+"=\"${"+oaAll+"}   ${_key_v}\"");
        
        res += "echo  \"  "+oa+"  ${"+oaAll+"}\" \n";
        
        return res;
    }

    /**
     * Add your job command here
     * @param builder
     */
    protected void generateCommand(StringBuilder builder)
    {
    }
    /**
     * Default emits only blank lines; an override can emit bash that sets _g_filter_status to Fail
     * or Warning, which the end of getJobCommand reads.
     */
    protected String getFilterCheckCommand(){
        return "\n\n";
    }
    



    /**
     * Called after validation and before anything is written to the builder.
     */
    protected void generateCommandInit(){
    };

    /**
     * Called after all variable and option declarations, before the main command.
     */
    protected void generateCommandSetup(StringBuilder builder){
    };

    /**
     * Called after output variables are tracked and before output and filter checks.
     */
    protected void generateCommandWrapUp(StringBuilder builder){
    };

    /**
     * Concatenates each variable's command parameter value in insertion order; getJobCommand
     * writes the result only as a bash comment.
     */
    protected String getOptionParamaters()
    {

        StringBuilder builder = new StringBuilder();
        for( JobVariable var :  getAllVariables())
        {
            builder.append(var.getCMDParamaterValue());
        }

        return builder.toString();
    }


    /**
     * The description id names the generated files, while jobId names bash variables and tracking
     * entries; the two differ after setJobId.
     */
    public String getJobDescID()
    {
        if(jobDesc!=null){
            return jobDesc.jobId;
        }
        return jobId; 
    }

    public  String getJobID()
    {
        return jobId;
    }
    public Collection<JobVariable> getAllVariables()
    {
        // Returns the live values view of orderedVariables, not a copy.
        return orderedVariables.values();
    }

    public JobVariable getVariable (String varKey)
    {
        if(variables.containsKey(varKey)){
            return variables.get(varKey);   
        }

        return null; 
    }

    public boolean hasVariable (String varKey)
    {
        return  (variables.containsKey(varKey)); 
    }

    public String getFriendlyName() {      
        return  (jobName); 

    }
    public void setFriendlyName(String name) {      
        jobName = name ;  

    }

    public boolean hasVar(String key) {
        if( variables.containsKey(key) )
        {
            return true;
        }
        return false;
    }

    public void unLink(Workflow workflow)
    {

    }

    /**
     * Upstream jobs this job depends on through variable mappings.
     */
    public WorkflowJob[] getPreJobs(){
        return preJobs.values().toArray(new WorkflowJob [preJobs.values().size()]);
    }

    public WorkflowJob[] getPostJobs(){
        return postJobs.values().toArray(new WorkflowJob [postJobs.values().size()]);
    }


    /**
     * Maps an input variable key of this job to the upstream output variable that feeds it.
     */
    private HashMap<String, JobVariable> variablesMap = new HashMap<String,JobVariable>();

    public HashMap<String, JobVariable> getVariablesMap(){
        return variablesMap;
    }

    /**
     * 
     * @param inputVar Input var name
     * @param outputVarPerJobName Output Var from  outputJobName
     */
    public void addVariableMap(String inputVar, JobVariable outputVarPerJobName)
    {
        // Both checks throw NullPointerException with a message naming this job.
        if(outputVarPerJobName==null)
            throw new NullPointerException("outputVarPerJobName can not be null : in " +  this.getJobID() +":"+ this.getFriendlyName()); 


        if(! hasVariable(inputVar))
            throw new NullPointerException("Input Job " +  this.getJobID() +":"+ this.getFriendlyName() + " does not have variable with key:"  + inputVar );



        // A mapping is recorded in three places: here, on the upstream variable through addVarMap,
        // and as a dependency on the upstream job.
        variablesMap.put(inputVar,outputVarPerJobName);
        outputVarPerJobName.addVarMap(getVariable(inputVar));
        WorkflowJob varjob = outputVarPerJobName.getJob();

        addDependency(varjob);
    }


    /**
     * An unmapped key is a no-op; otherwise the input goes back to its default value and the
     * upstream link and dependency are dropped.
     */
    public void removeVariableMap(String inputVar) {
        if(variablesMap.containsKey(inputVar))
        {
            JobVariable outputVarPerJobName = variablesMap.get(inputVar);
            variablesMap.remove(inputVar);
            variables.get(inputVar).setDefualt();

            outputVarPerJobName.removeVarMap(getVariable(inputVar));
            WorkflowJob varjob = outputVarPerJobName.getJob();
            removeDependency(varjob);

        }   
    }
    /**
     * Keyed by the other job's friendly name, so jobs that share a name share one entry.
     */
    protected HashMap<String, WorkflowJob> preJobs = new HashMap<String, WorkflowJob>();
    protected HashMap<String, WorkflowJob> postJobs = new HashMap<String, WorkflowJob>();

    protected void addDependency(WorkflowJob preJob)
    {
        // Mapping a job's input to its own output adds no self-dependency.
        if(preJob ==this) {
            return; 
        }

        preJobs.put(preJob.jobName, preJob);
        // Both sides are updated so each job can list its pre and post jobs.
        preJob.postJobs.put(this.jobName,this);
    }


    protected void removeDependency(WorkflowJob preJob)
    {
        preJobs.remove(preJob.jobName);
        preJob.postJobs.remove(this.jobName);
    }
    /**
     * Remove all mapping to the preJob
     * @param preJob
     */

    public void removeMappingTo(WorkflowJob preJob)
    {

        // Keys are collected first because removeVariableMap removes entries from variablesMap,
        // and removing while iterating its keySet would throw ConcurrentModificationException.
        ArrayList<String> mappingList = new ArrayList<String>();
        for(String key : variablesMap.keySet())
        {
            if (variablesMap.get(key).getJob() == preJob){
                mappingList.add(key);
            }
        }

        for(String key : mappingList){
            removeVariableMap(key);
        } 

        // The dependency is dropped even when no variable mapping pointed to that job.
        preJobs.remove(preJob.jobName);
        preJob.postJobs.remove(this.jobName);
    }



    protected void autoConnentData()
    {
        //TODO call it when new job added, or new variableMap added

        for (String varInput :	variablesMap.keySet() )
        {
            // Copies each upstream output value into the mapped input through setValue, so inputs
            // reflect current upstream values when the command is built.
            setValue(varInput,variablesMap.get(varInput).getValue());
        }
    }

    protected  ArrayList<String> allErrorsMsg = new ArrayList<String>();


    public boolean isValid()
    {
        return isValid(false);
    }

    /**
     * Clears earlier errors, validates each variable and collects each failure message; the result
     * is false when any variable fails.
     */
    public boolean isValid(boolean ignoreMapping)
    {
        boolean isValid = true;
        allErrorsMsg.clear();
        for( String varKey :  variables.keySet() )
        {
            // With ignoreMapping set, mapped inputs are skipped since their values come from
            // upstream jobs only when autoConnentData runs.
            if(ignoreMapping &&  variablesMap.containsKey(varKey) ){
                continue;
            }

            JobVariable var = variables.get(varKey);
            var.validate();
            if(! var.isValid())
            {
                String varError = var.getErrorMsg();
                allErrorsMsg.add(varError);
                isValid = false;
            }
        }

        return isValid;
    }
    public String getFirstErrorMsg()
    {
        if(allErrorsMsg.size()>0)
        {
            return allErrorsMsg.get(0);
        }
        return null;
    }
    public ArrayList<String> getAllErrorMsgs()
    {
        return allErrorsMsg;
    }

    protected boolean validateEqualNumberOfFiles(String firstVarKey, String secondVarKey )
    {
        // A minimum of zero means any non-empty second list must match the first in size.
        return validateEqualNumberOfFiles(firstVarKey, secondVarKey,0);
    }

    protected boolean validateEqualNumberOfFiles(String firstVarKey, String secondVarKey , int minNumberForMatching )
    {

        boolean valid = true;

        String inputFile1sString = "";
        String inputFiles2String = "";
        inputFile1sString     = getValue(firstVarKey).trim();   
        inputFiles2String     = getValue(secondVarKey).trim();

        // An empty second list is always accepted.
        if( !inputFiles2String.isEmpty() ) 
        {
            ArrayList<String> acceptedInput = getListOfStrings(inputFile1sString);
            ArrayList<String> acceptedInput_OptionalInput = getListOfStrings(inputFiles2String);
            // E.g. first "a\nb" and second "x" give sizes 2 and 1, and 1 > 0 marks it invalid;
            // with a minimum of 1 the single item is accepted.
            if(  acceptedInput.size() != acceptedInput_OptionalInput.size() && acceptedInput_OptionalInput.size() > minNumberForMatching )  
            {
                valid = false;

                getVariable(secondVarKey).setExternalErrMsg( getVariable(secondVarKey).getDescFriendlyName() +" : Number of items does not match "+ 
                        getVariable(firstVarKey).getDescFriendlyName());

                // The message is appended to allErrorsMsg, which isValid clears, so it survives
                // only if this runs after isValid.
                allErrorsMsg.add(getVariable(secondVarKey).getDescFriendlyName() +" : Number of items does not match "+ 
                        getVariable(firstVarKey).getDescFriendlyName());
            }
        }


        return valid ; 
    }

    public void assginBaseName(String sourceVar, String targetVar)
    {
        String inputFilesString     = "";
        String basenameFilesString ="";

        inputFilesString     = getValue(sourceVar).trim();
        // An empty source leaves the target variable unchanged.
        if(inputFilesString.isEmpty())
        {
            return ;
        }

        ArrayList<String> fileList = getListOfStrings(inputFilesString);


        for( String fileName : fileList )
        {
            // E.g. "/d/a.fq\n/d/b.fastq.gz" gives "a\nb.fastq\n", since getBaseName drops the path
            // and only the last extension.
            basenameFilesString += FilenameUtils.getBaseName(fileName) + "\n";
        }

        this.setValue(targetVar, basenameFilesString);

    }


    @Override
    public Object getParent() {
        // Null when the job is not in a workflow, which turns off the Started event and log
        // grouping in getJobCommand.
        return (workflow);
    }

    final boolean  __DEBUG__ = true; 


    protected void dumpVar(VariableRole  role) 
    {
        // Prints the key and value of each variable with the given role to standard output.
        System.out.println(role   +" vars for " +  getJobDescID()+"\n");
        for(JobVariable var :  getAllVariables())
        {
            if(var.getDescVarRole() == role )
            {
                System.out.println(var.getKey() +":" +"\n" + var.getValue() + "\n====\n");
            }
        }

        System.out.println("\n********************************\n"); 

    }

    // --------------------common jobs variables
    public static VariableDesc createInputOutputFolderVar()
    {
        VariableDesc var = new VariableDesc("INPUT_OUTPUT_FOLDER",
                VariableType.Folder,VariableRole.Input);    
        var.setVarName("Output Folder");
        // Required, so validation fails until an output folder is given.
        var.isRequired = true;
        var.setVarGroup("Output");

        var.setShortHelpMsg("Drag here the output folder from your user account.");
        var.setHelpMsg("After launching the job; a folder with the Custom Folder Name or default name provided will be created inside the selected Folder here.");
        return var; 
    }
    public static VariableDesc createCustomOutputFolderNameVar()
    {
        VariableDesc var = new VariableDesc("INPUT_CUSTOM_JOB_NAME",
                VariableType.String,VariableRole.Input);    
        var.setVarName("Job/Folder Name");
        // Marked as a file name because it becomes the job folder name.
        var.setIsFileName(true);
        var.setVarGroup("Output");
        var.setHelpMsg("Custom Job Name. Will be used to rename the Output folder of jobs.");
        return var; 
    }
    public static  ArrayList<String> getListOfStrings(String inputFilesString)
    {
        return  getListOfStrings(inputFilesString,"\n"); 
    }
    public static ArrayList<String> getListOfStrings(String inputFilesString , String del)
    {
        // del is a regular expression for String.split; empty pieces are dropped, e.g. "a\n\nb\n"
        // gives [a, b] and an empty input gives an empty list.
        String[] inputList = inputFilesString.split(del);

        ArrayList<String> acceptedInput = new ArrayList<String>();
        for (int i = 0 ; i < inputList.length ; i++ )
        {
            if( !inputList[i].isEmpty() )
            {
                acceptedInput.add(inputList[i]);
            }   
        }
        return acceptedInput;
    }
    public static VariableDesc  createJobOutputFolderVar()
    {
        // Not created by initJobFromDesc; jobs that want a job folder add it themselves, and
        // runJob and getJobCommand test for it by key.
        VariableDesc varOutputFolder = new VariableDesc("JOB_OUTPUT_FOLDER",VariableType.Folder,VariableRole.Output);
        varOutputFolder.setVarName("Job Output Folder");
        return varOutputFolder; 
    }
    public static VariableDesc createNotificatinEmailVar()
    {
        VariableDesc emailNotification  = new VariableDesc ("EMAIL_VAR", VariableType.String, VariableRole.Input); ;
        // Defaults to the "email" preference, or empty when unset, and an empty value disables the
        // email lines in runJob.
        String emailAddress =PreferenceManager.getInstance().get("email","");
        emailNotification.setDefaultValue(emailAddress);
        emailNotification.setVarGroup("Output");
        emailNotification.setVarName("Email");
        emailNotification.setHelpMsg("You can close your PC after launching the job. Enter Your Email address here to receive email notification after finishing the job.");  
        return emailNotification;
    }
    //TODO: Parallel job if supported can add it from here
    protected boolean isParallelJob = true ;    

    public static VariableDesc createUserMaxNumSpawnProcessesVar()
    {
        VariableDesc userMaxNumSpawnProcessesVar  = new VariableDesc ("USER_MAX_NUM_SPAWN_PROCESSES", VariableType.Range, VariableRole.Input); ;
        String maxValue =PreferenceManager.getInstance().get("MAX_PROCESSES","32");
        String defaultValue =PreferenceManager.getInstance().get("DEFAULT_NUMBER_PROCESSES","4");
        // Range 1 to MAX_PROCESSES (32 if unset) with default DEFAULT_NUMBER_PROCESSES (4 if
        // unset); a non-numeric maximum makes parseDouble throw NumberFormatException.
        userMaxNumSpawnProcessesVar.setMaxValue(Double.parseDouble(maxValue));
        userMaxNumSpawnProcessesVar.setMinValue(1.0);
        userMaxNumSpawnProcessesVar.setDefaultValue( defaultValue);

        userMaxNumSpawnProcessesVar.setVarGroup("Output");
        userMaxNumSpawnProcessesVar.setVarName("Number of simultaneous Tasks/Processes");
        userMaxNumSpawnProcessesVar.setHelpMsg("Number of sub-processes/tasks this job can run simultaneously. Please note that this will be subject to the avialabilty of the server processing resources and user configuration imposed by the system administrator");

        return userMaxNumSpawnProcessesVar;
    }

    public void setJobId(String newId) 
    {
        // Changes bash variable names and tracking ids, but not the file names, which use the
        // description id.
        jobId = newId;
    }
    public Collection<JobVariable> getInputVariables()
    {   
        // Each role filter returns a new list in insertion order.
        ArrayList<JobVariable> selectedVars = new ArrayList<JobVariable>();

        Collection<JobVariable> vars = getAllVariables();

        for(JobVariable var : vars)
        {
            if(var.getDescVarRole()== VariableRole.Input)
            {
                selectedVars.add(var);
            }
        }
        return selectedVars;
    }

    public Collection<JobVariable> getOutputVariables()
    {   
        ArrayList<JobVariable> selectedVars = new ArrayList<JobVariable>();

        Collection<JobVariable> vars = getAllVariables();

        for(JobVariable var : vars)
        {
            if(var.getDescVarRole()== VariableRole.Output)
            {
                selectedVars.add(var);
            }
        }
        return selectedVars;
    }
    
    public Collection<JobVariable> getInternalVariables() 
    {   
        ArrayList<JobVariable> selectedVars = new ArrayList<JobVariable>();

        Collection<JobVariable> vars = getAllVariables();

        for(JobVariable var : vars)
        {
            if(var.getDescVarRole()== VariableRole.Internal)
            {
                selectedVars.add(var);
            }
        }
        return selectedVars;
    }

    public Collection<JobVariable> getOptionVariables()
    {   
        ArrayList<JobVariable> selectedVars = new ArrayList<JobVariable>();

        Collection<JobVariable> vars = getAllVariables();

        for(JobVariable var : vars)
        {
            if(var.getDescVarRole()== VariableRole.Option)
            {
                selectedVars.add(var);
            }
        }
        return selectedVars;
    }

    public Collection<JobVariable> getAllRequiredInputVariables()
    {   
        ArrayList<JobVariable> selectedVars = new ArrayList<JobVariable>();

        Collection<JobVariable> vars = getAllVariables();

        for(JobVariable var : vars)
        {
            // Counts only visible inputs whose descriptions have no enable actions.
            if(var.getDescVarRole()== VariableRole.Input &&
                    !var.descHasEnableActions() &&
                    var.isVisable()

              
                    )
            {
                selectedVars.add(var);
            }
        }
        return selectedVars;
    }

    public String getOptionsBashVarName()
    {
        // E.g. job id "j3" gives "j3_oa", the array filled by each variable's key-value
        // declaration.
        return jobId + "_oa";
    }
    public String getOptionsBashVarName(String subProg)
    {
        return jobId + "_oa_" +subProg;
    }

    
    protected String getOptionParamatersStrAs$()
    {
        // References the "_all" string that optionalParametersBuilder produces, so a command can
        // insert all options at once.
        return " ${"+jobId+"_oa_all} ";        
    };

    protected String getOptionParamatersStrAs$(String subProg)
    {
        return " ${"+jobId+"_oa_"+subProg+"_all} ";        
    };
    
    
    /**
     * first removing tmp data 
     * @return
     */
    public String getCleanCommand()
    {
        // For required file outputs, existing files of size zero are deleted, since [ -s ] is
        // false for an empty file.
        String cmdCheck = "\n" ; 
        for( JobVariable var :  getOutputVariables() )
        {
            if(var.getDescIsRequired() && var.getDescVarType()==VariableType.File )
            {
                cmdCheck += BashHelper.IF(" -f   \""+var.$()+"\"", "[ -s  \""+ var.$() +"\" ] || rm \"" + var.$() + "\""  );
                
            }
            
            if(var.getDescIsRequired() 
                    && (var.getDescVarType()==VariableType.FileList
                    ||var.getDescVarType()==VariableType.Files))
            {
               
                // List outputs get the same test for each element of the bash array.
                cmdCheck +=BashHelper.forEachValue("_File", var.$("@"), 
                        BashHelper.IF(" -f   \"${_File}\"", "[ -s  \"${_File}\" ] || rm \"${_File}\""));
                
            }
            

        }
        
        return cmdCheck + "\n"; 

    }
    
    public String getCheckCommand()
    {
        // Cleanup runs first, so empty required files are then reported as missing.
        String cmdCheck = getCleanCommand(); 

        String statusVar = "_g_output_fail_";
        cmdCheck += "\n" + statusVar +"=false\n" ; 

        for( JobVariable var :  getOutputVariables() )
        {
            // Variables that ask to skip the check get no existence test.
            if(var.skipOutputCkeck())continue; 

            if(var.getDescVarType()==VariableType.File )
            {
                cmdCheck += BashHelper.IF(" -f   \""+var.$()+"\"", 
                         Tracking.trackLogCheck(var.$() , "Exist", TrackCheckType.Output, TrackCheckLevels.Pass, "Ok"),
                        
                         Tracking.trackLogCheck(var.$() , "Exist", TrackCheckType.Output, TrackCheckLevels.Fail, "Missing")+statusVar+"=true\n");    
            }
            if(var.getDescVarType()==VariableType.FileList
                    ||var.getDescVarType()==VariableType.Files)
            {
                   cmdCheck +=BashHelper.forEachValue("_File", var.$("@"), 
                           BashHelper.IF(" -f   \"${_File}\"", 
                                   Tracking.trackLogCheck("${_File}" , "Exist", TrackCheckType.Output, TrackCheckLevels.Pass, "Ok"),
                                   
                                   Tracking.trackLogCheck("${_File}" , "Exist", TrackCheckType.Output, TrackCheckLevels.Fail, "Missing")+statusVar+"=true\n"
                                   ));
                
            }
            
        }

        // Any missing output sets the job execution status to Failed, which the end of
        // getJobCommand turns into a failed end and exit 1.
        cmdCheck += BashHelper.IF("${"+statusVar+"} = true",
                BashHelper.assign("_g_job_exec_status", TrackEndStatus.Failed.toString()+""))  ;
        
        
        return cmdCheck; 
    }

    public ArrayList<JobVariable > selectVariables( 
            VariableRole[] varRoles,
            VariableType[] variableTypes
            )
    {

        ArrayList<JobVariable> selectedVars = new ArrayList<JobVariable>();
            // TODO set caching system for output var and input var
        
        for( JobVariable var :  getAllVariables())
        {
            // A variable is kept when it matches any given role and any given type; an empty array
            // selects nothing.
            if(varSatisyAny(var, varRoles) && 
                    varSatisfyAny( var, variableTypes))
                {
                    selectedVars.add(var);
                }    
        }
        
        return selectedVars; 
    }
    public ArrayList<JobVariable> selectVariables( 
            VariableRole varRole,
            VariableType[] variableTypes
            )
    {
        return selectVariables( new VariableRole[] {varRole}, variableTypes); 
    }
     public ArrayList<JobVariable> selectVariables( 
            VariableRole varRole,
            VariableType variableType
            )
    {
        return selectVariables( new VariableRole[] {varRole}, new VariableType[]{variableType}); 

    }

    private static boolean varSatisfyAny(JobVariable var,
            VariableType[] variableTypes) {
        
        for(VariableType type :  variableTypes ){
            if(var.getDescVarType()== type )
            {
                return true; 
            }
        }
        return false; 
    }

    private static boolean varSatisyAny(JobVariable var, VariableRole[] varRoles) {
        for(VariableRole role :  varRoles ){
            if(var.getDescVarRole()== role )
            {
                return true; 
            }
        }
        return false; 
     }  

    public String getFullKey(){
        if(workflow != null)
        {
            // E.g. workflow key "wf1" and job id "j3" give "wf1.j3".
            return workflow.getFullKey()+"." + getJobID();
        }
         return getJobID(); 
    }

    public String getMappingSummary(String jobId) {

        String summary = "Mapping : \n";
        for(String key :  variablesMap.keySet())
        {
            String varInInfo = getVariable(key).getDescFriendlyName();
            String varOutInfo = variablesMap.get(key).getDescFriendlyName();

            // Only mappings from the job whose description id equals the argument are listed; the
            // parameter shadows the jobId field.
            if(jobId.equals(variablesMap.get(key).getJob().getJobDescID()))
            {
                summary+= varInInfo+" <- " + varOutInfo +".\n";
            }
        }
        return summary;             
    }
    public  String getJobTags(){

        return "";
    }
    public  String getJobChars(){

        return "";
    }
    public void addExternalErrMsg(String errorMsg) {
        allErrorsMsg.add(errorMsg);
    }

    protected List<String> loadJobResource(String jobname,String res_name)
    {
        String resourceFolder = "job_resources" ;



        ClassLoader classLoader = getClass().getClassLoader();
        // Resources are looked up as "job_resources/<jobname>/<res_name>" on this class's loader.
        String resourceName =  resourceFolder+"/"+jobname+"/"+res_name;


        InputStream file = classLoader.getResourceAsStream(resourceName);


        List<String> fileText = null ;
        try {
            // readLines without a charset uses the platform default encoding; an IOException is
            // printed and null is returned.
            fileText = IOUtils.readLines(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileText; 

    }
    
    /**
     * Same lookup with a caller-supplied class loader, usable without an instance.
     */
    public static List<String> loadJobResource(String jobname,String res_name, ClassLoader classLoader )
    {
        String resourceFolder = "job_resources" ;
        String resourceName =  resourceFolder+"/"+jobname+"/"+res_name;


        InputStream file = classLoader.getResourceAsStream(resourceName);


        List<String> fileText = null ;
        try {
            fileText = IOUtils.readLines(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileText; 

    }
    
    public  static String st(String statment)
    {
        // Appends a newline so each statement ends its own script line.
        return statment+"\n";
    }
    
    public static String qt(String text)
    {
        // Wraps text in double quotes without escaping quotes inside it.
        return   "\"" + text +"\"";
    }
    
    public String getGeneratedBashScriptFileName()
    {
        // Same name that runJob gives the command file inside the job folder.
        return "." + getJobDescID() +"_command";
        
    }
}
