/*
 * Builds Bash script text as Java strings: test conditions, if blocks, loops, assignments and
 * batch loops that run a command over each entry of a file variable. The methods only concatenate
 * and return strings, and they nest one another's output: IF, forIndex and the Batcher family take
 * script fragments as bodies and re-indent them with addIndenet. The tracked batch variants wrap
 * each command in the Tracking snippets for processing, processed and failed. The parallel
 * variants run each command in a background block gated by s_wait_p and s_signal_v on a semaphore,
 * then print its captured log under a flock mutex. The generated code expects bash variables named
 * by the static fields, and loop bodies share fixed names such as _i, _inputFile and
 * back_commandID.
 */
package com.calvetro.pipelinestools.workflow;

import com.calvetro.commons.model.UserManager;
import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.pipelinestools.workflow.variables.FileListVariable;
import com.calvetro.pipelinestools.workflow.variables.FilesVariable;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;

import java.util.regex.Pattern;

/**
 * Stateless helpers; every method is static and returns a script fragment the caller places into a
 * larger script, so nothing runs until that script is executed by bash.
 */
public class BashHelper {

    /**
     * Holds the name, not the value, of the bash variable passed to s_wait_p and s_signal_v; the
     * generated code expands ${semaphoreVar}, so the running script has to define that variable.
     */
    public static String semaphoreVar = "semaphoreVar";
    /**
     * Name of the bash variable that holds the file descriptor number used by mutex for the screen
     * log lock.
     */
    public static String SCREEN_LOG_LOCK_HANDLER = "SCREEN_LOG_LOCK_HANDLER";
    /**
     * Name of the bash variable that holds the lock file path that mutex opens on the descriptor
     * above.
     */
    public static String SCREEN_LOG_LOCK_FILENAME = "SCREEN_LOG_LOCK_FILENAME";
    /**
     * Bash variable name only; nothing in this class builds code that reads it.
     */
    public static String USER_MAX_NUM_PROCESS_VAR = "max_num_process";




    public static class Path {

        /**
         * Plain concatenation with no normalisation, so path("out/", "a.txt") gives "out//a.txt"
         * and an empty dir gives "/a.txt".
         */
        public static String path(String dir, String name) {
            return dir + "/" + name;
        }
    }


    public static class Conditions {

        /**
         * Both sides are wrapped in double quotes so values with spaces or empty values still give
         * a well-formed single-bracket test.
         */
        public static String Equal(String lhsStr, String rhsStr) {
            return "[ \"" + lhsStr + "\" = \"" + rhsStr + "\" ]";
        }
        public static String notEqual(String lhsStr, String rhsStr) {
            return "[ ! \"" + lhsStr + "\" = \"" + rhsStr + "\" ]";
        }
        /**
         * A Checked variable is compared as a boolean: rhsStr must be non-null, and any value
         * other than exactly "true", such as "TRUE" or "yes", falls to False.
         */
        public static String Equal(JobVariable lhSVariable , String rhsStr) {
            if (lhSVariable.getDescVarType() == VariableDesc.VariableType.Checked) {
                if (rhsStr.equals("true")) //rhs to must be string true or false
                    return True(lhSVariable);
                else
                    return False(lhSVariable);
            }
            else
                return "[ \"" + lhSVariable.$() + "\" = \"" + rhsStr + "\" ]";
        }

        public static String True(JobVariable lhSVariable) {
            return "[ \"" + lhSVariable.$() + "\" = \"" + "true" + "\" ]";
        }

        public static String False(JobVariable lhSVariable) {
            // Tests for inequality with "true" rather than equality with "false", so an empty or
            // unset variable also counts as false.
            return "[ \"" + lhSVariable.$() + "\" != \"" + "true" + "\" ]";
        }

        public static String notEmptyStr(JobVariable jobVariable) {
            return "[ -n \"" + jobVariable.$() + "\" ]";
        }
        /**
         * The argument is inserted as is, so the caller must pass an expansion such as "${x}";
         * passing a bare name tests the literal name and is always true.
         */
        public static String notEmptyStr(String varName) {
            return "[ -n \"" + varName + "\" ]";
        }

        public static String emptyStr(JobVariable jobVariable) {
            return "[ -z \"" + jobVariable.$() + "\" ]";
        }
        public static String emptyStr(String varName) {
            return "[ -z \"" + varName + "\" ]";
        }

        /**
         * Produces the same test as emptyStr, so it is true only when the expansion returned by
         * variable.$() is the empty string.
         */
        public static String emptyList(JobVariable variable) {
            return "[ -z \"" + variable.$() + "\" ]" ;
        }


        public static String fileExist(String varFileName) {
            return "[ -f \"" + varFileName + "\" ]";
        }

        public static String fileNotExist(String varFileName) {
            return "[ ! -f \"" + varFileName + "\" ]";
        }

        public static String fileNotExist(JobVariable variable) {
            return "[ ! -f \"" + variable.$() + "\" ]";
        }

        /* Combines two conditions with ||, turning their square brackets into parentheses */
        public static String or(String cond1, String cond2) {
            // Every bracket in the operands is swapped, not only the outer pair, because
            // replaceAll hits each occurrence; for example, or("[ -f \"a\" ]", "[ -z \"b\" ]")
            // gives "[ ( -f \"a\" ) || ( -z \"b\" ) ]", which IF then turns into a double-bracket
            // test.
            cond1 = cond1.replaceAll(Pattern.quote("["), "(");
            cond2 = cond2.replaceAll(Pattern.quote("["), "(");
            cond1 = cond1.replaceAll(Pattern.quote("]"), ")");
            cond2 = cond2.replaceAll(Pattern.quote("]"), ")");
            return "[ " + cond1 + " || "  + cond2 + " ]";
        }
    }

    /**
     * Wraps the condition in an IFObject for chained building, instead of returning finished text
     * like IF does.
     */
    public static IFObject If(String cond) {
            return new IFObject(cond);
    }


       /**
        * Puts the condition inside one more pair of brackets; cond must be non-empty or charAt(0)
        * throws. When cond already starts with '[' the separator is dropped, so "[ -n \"$x\" ]"
        * becomes "if [[ -n \"$x\" ]]", while "-n \"$x\"" becomes "if [ -n \"$x\" ]".
        */
       public static String IF(String cond, String then) {
        // Each body line gets a leading tab; an empty body becomes a single tab line, which bash
        // rejects as an empty then branch, so callers pass at least ":".
        then = addIndenet(then);
        cond = cond.trim();
        String sperator = " ";
        if (cond.charAt(0)=='[')
            sperator = "";
        String cmd = "\nif [" + sperator + cond + sperator + "]; \n"
                + "then\n" +
                then + " \n" +
                "fi\n";
        return cmd;
    }

    /**
     * Same bracket rule as the two-argument IF; both branches are indented, and either one being
     * empty gives a branch with no command.
     */
    public static String IF(String cond, String then, String elseBody) {
        then = addIndenet(then);
        elseBody = addIndenet(elseBody);
        cond = cond.trim();
        String sperator = " ";
        if (cond.charAt(0)=='[')
            sperator = "";
        String cmd = "\nif [" + sperator + cond + sperator + "]; \n"
                + "then\n" +
                then +
                "\nelse\n" +
                elseBody +" \n" +
                "fi\n";
        return cmd;
    }

    /**
     * bashVarName is inserted unquoted after "in", so the caller passes the full list expression,
     * for example "${arr[@]}", and bash word-splits it.
     */
    public static String forEachValue(String iterVar, String bashVarName, String forBody)
    {
        String cmd = "\n\n"
                + "for " +iterVar+ " in "+bashVarName+"; do \n"
                + addIndenet(forBody) +"\n"
                + "done\n\n" ;
        return cmd;
    }

    /**
     * Iterates the indices of the array named by bashVarName through ${!name[@]}, so sparse arrays
     * yield only the indices that are set.
     */
    public static String forEachIndex(String iterVar, String bashVarName, String forBody)
    {
        String cmd = "\n\n"
                + "for " +iterVar+ " in \"${!"+bashVarName+"[@]}\"; do \n"
                 + addIndenet(forBody) +"\n"
                 + "done\n\n" ;
        return cmd;
    }

    /**
     * C-style arithmetic loop from 0 up to but not including bashCountVar; step is a full
     * expression such as "_i++", and a count of 0 skips the body.
     */
    public static String forIndex(String iterVar, String bashCountVar, String step, String forBody)
    {
        String cmd = "\n\n";
        cmd+="for ((" + iterVar+ "=0;" +iterVar+"<"+bashCountVar+";"+step+ ")) do \n";
        cmd+=addIndenet(forBody) +"\n";
        cmd+="done\n\n";
        return cmd;
    }

    /**
     * Same loop with a caller-chosen start, e.g. initValue "1" and count "n" run 1 to n-1.
     */
    public static String forIndex(String iterVar,String initValue, String bashCountVar, String step, String forBody)
    {
        String cmd = "\n\n";
        cmd+="for ((" + iterVar+ "="+initValue+";" +iterVar+"<"+bashCountVar+";"+step+ ")) do \n";
        cmd+=addIndenet(forBody) +"\n";
        cmd+="done\n\n";
        return cmd;
    }


    /**
     * Joins an array into one string: items a and b with sep "," build ",a,b" in the loop, then
     * ${res:1} removes the first character to give "a,b". With an empty sep that trim is skipped
     * and the items are simply concatenated.
     */
    public static String BLOCK_groupArray(String arrayVarName, String resVarName, String sep) {
        String res = resVarName+"=\"\"\n";
        res += forEachValue("_oneItemName","${"+arrayVarName+"[@]}",resVarName+"=\"${"+resVarName+"}"+sep+"${_oneItemName}\"");
        if (! sep.isEmpty())
            res += resVarName+"=\"${"+resVarName+":1}\"\n\n\n";
        return res;
    }


    public static String getBaseName(String varName) {
        // ${var%.*} strips the shortest trailing ".suffix" before basename removes directories, so
        // "/data/s1.fq.gz" becomes "s1.fq", not "s1".
        return "$(basename ${"+varName+"%.*}  )";
    }
    public static String getBaseName(String varName,String ext) {
        // Uses basename's suffix argument, so getBaseName("f", ".txt") on "/a/b.txt" gives "b";
        // the suffix is removed only when it matches the end exactly.
        return "$(basename ${"+varName+"}  " + ext +" )";
    }

    public static String getExt(String varName) {
        // Reverses the name, takes the text before the first dot, and reverses it back, so
        // "s1.fq.gz" gives "gz"; a name with no dot gives the whole name. The returned text ends
        // with ";\n".
        return "$(rev <<< \"${"+varName+"}\" | cut -d. -f1 | rev);\n";
    }

    public static String getBaseName(JobVariable var) {
        return "$(basename ${"+var.getBashVarName()+"%.*} )";
    }

    public static String getBaseName(JobVariable var,String index) {
        return "$(basename ${"+var.getBashVarName(index)+"%.*} )";
    }


    public static String moveWithWarning(String oldFileName, String newFileName) {
        // The warning runs both when the old file is missing and when mv itself fails, because it
        // follows the && chain with ||.
        return  "\n[ -f \"" + oldFileName + "\" ] && mv  \"" + oldFileName +"\"  \"" + newFileName +"\"  || { "
                + Tracking.trackLogWarning(oldFileName+"   Does not Exist") + " \n}\n";
    }


    /**
     * The loop runs _i over the count variable of filesVariable. For each file it sets _inputFile
     * and inputFileBaseName, runs customTemplateStart, marks processing, and runs
     * customTemplateCommand in a brace group. The processed or failed snippet is chosen by the
     * group's exit status, and customTemplateEnd runs last in each iteration.
     */
    public static String Batcher(FilesVariable filesVariable, String customTemplateStart, String customTemplateCommand, String customTemplateEnd) {
        String inVar = "_inputFile";
        String inVarBaseName = "inputFileBaseName";
        String template = BashHelper.forIndex("_i", filesVariable.getCountAsBashVarName() ,"_i++",
                inVar + "=\"" + filesVariable.$("$_i") + "\"\n"
                + inVarBaseName + "=" + BashHelper.getBaseName(inVar) + "\n"
                +customTemplateStart+"\n"
                + Tracking.trackProcessing("${_inputFile}")
                + "echo \"Processing : ${_inputFile}\" \n"
                + "{\n"
                + customTemplateCommand +"\n"
                +"} && ( "+ Tracking.trackProcessed("${_inputFile}") +" ) || ( " + Tracking.trackProcessedFail("${_inputFile}") + " ) \n"
                + customTemplateEnd);
        return template;
    }

    /**
     * Same loop and variable setup as Batcher but with no tracking and no brace group; silent only
     * removes the echo.
     */
    public static String Batcher_noLog(FilesVariable filesVariable, String customTemplateCommand,boolean silent) {
        String inVar = "_inputFile";
        String inVarBaseName = "inputFileBaseName";
        String echoMsg = "";
        if (!silent)
            echoMsg ="echo \"Processing : ${_inputFile}\" \n";
        String template = BashHelper.forIndex("_i", filesVariable.getCountAsBashVarName() ,"_i++",
                inVar + "=\"" + filesVariable.$("$_i") + "\"\n"
                + inVarBaseName + "=" + BashHelper.getBaseName(inVar) + "\n"
                + echoMsg
                + customTemplateCommand);
        return template;
    }


    /**
     * Handles two parallel entries per index, taken with index strings "0,$_i" and "1,$_i". When
     * the second entry is non-empty, customTemplate2 runs tracked against "file1 , file2" in
     * __tempInFile. Otherwise customTemplate1 runs tracked against the first file alone.
     * customTemplateStart and customTemplateEnd run for every index.
     */
    public static String Batcher(FileListVariable filesVariable, String customTemplateStart, String customTemplate1,String customTemplate2, String customTemplateEnd) {

            String inVar1 = "_inputFile1";
            String inVar2 = "_inputFile2";
            String inVar1BaseName = "inputFile1BaseName";
            String inVar2BaseName = "inputFile2BaseName";

            // An empty template would leave an empty brace group, which bash rejects, so ":" (the
            // no-op command) is substituted.
            if (customTemplate1 == null || customTemplate1.isEmpty())
                customTemplate1 = ":\n";
            if (customTemplate2 == null || customTemplate2.isEmpty())
                customTemplate2 = ":\n";

            String template = BashHelper.forIndex("_i", filesVariable.getCountAsBashVarName(), "_i++",
                    inVar1 + "=\"" + filesVariable.$("0,$_i") + "\"\n"
                      + inVar2 + "=\"" + filesVariable.$("1,$_i") + "\"\n"
                      + inVar1BaseName + "=" + BashHelper.getBaseName(inVar1) + "\n"
                      + "__tempInFile=\"${_inputFile1}\"\n"
                      + customTemplateStart + "\n"
                      + BashHelper.IF("-n \"${" + inVar2 + "}\"",//2nd Insert is not empty
                            inVar2BaseName + "=" + BashHelper.getBaseName(inVar2) + "\n"
                          + "__tempInFile=\"${__tempInFile} , ${_inputFile2}\"\n"
                          + Tracking.trackProcessing("${__tempInFile}")
                          + "echo \"Processing : ${__tempInFile}\" \n"
                          + "{\n"
                          + customTemplate2 + "\n"
                          + "\n} && ( " + Tracking.trackProcessed("${__tempInFile}") + " ) || ( " + Tracking.trackProcessedFail("${__tempInFile}") + " ) "
                          ,//1st Insert OneFileProcessing
                            Tracking.trackProcessing("${__tempInFile}")
                          +  "echo \"Processing : ${__tempInFile}\" \n"
                          + "{\n"
                          + customTemplate1 + "\n"
                          + "\n} && ( " + Tracking.trackProcessed("${__tempInFile}") + " ) || ( " + Tracking.trackProcessedFail("${__tempInFile}") + " ) "
                    )
                    + customTemplateEnd + "\n"
            );
            return template;
    }

    /**
     * Runs two passes over the same indices. The first pass runs the foreground template for each
     * index and then launches the matching background template with back_commandID "${_i}_${script
     * id}". After wait, the second pass runs customTemplateStart, the foreground template again
     * and customTemplateEnd in order, so end-of-item work sees every background result.
     */
    public static String BatcherParallel(FileListVariable filesVariable, String customTemplateStart, String customTemplate1, String backgroundCustomTemplate1,String customTemplate2,String backgroundCustomTemplate2, String customTemplateEnd) {

        String inVar1 = "_inputFile1";
        String inVar2 = "_inputFile2";
        String inVar1BaseName = "inputFile1BaseName";
        String inVar2BaseName = "inputFile2BaseName";

        // ":" placeholders keep every brace group and if branch non-empty, in both passes and in
        // the background blocks.
        if (customTemplate1 == null || customTemplate1.isEmpty())
            customTemplate1 = ":\n";
        if (customTemplate2 == null || customTemplate2.isEmpty())
            customTemplate2 = ":\n";
        if (backgroundCustomTemplate1 == null || backgroundCustomTemplate1.isEmpty())
            backgroundCustomTemplate1 = ":\n";
        if (backgroundCustomTemplate2 == null || backgroundCustomTemplate2.isEmpty())
            backgroundCustomTemplate2 = ":\n";


        String template = BashHelper.forIndex("_i", filesVariable.getCountAsBashVarName(), "_i++",
                inVar1 + "=\"" + filesVariable.$("0,$_i") + "\"\n"
                  + inVar2 + "=\"" + filesVariable.$("1,$_i") + "\"\n"
                  + inVar1BaseName + "=" + BashHelper.getBaseName(inVar1) + "\n"
                  + "__tempInFile=\"${_inputFile1}\"\n"
                  + customTemplateStart + "\n"
                  + "back_commandID=\"${_i}_${" +Tracking.SCRIPT_ID_VAR+"}\"\n"
                  + BashHelper.IF("-n \"${" + inVar2 + "}\"",//2nd Insert is not empty
                            inVar2BaseName + "=" + BashHelper.getBaseName(inVar2) + "\n"
                          + "__tempInFile=\"${__tempInFile} , ${_inputFile2}\"\n"
                          + customTemplate2 + "\n"
                          + BashHelper.command_background_withTrack("${__tempInFile}",backgroundCustomTemplate2,"back_commandID")
                          ,//1st Insert OneFileProcessing
                            customTemplate1 + "\n"
                          + BashHelper.command_background_withTrack("${__tempInFile}",backgroundCustomTemplate1,"back_commandID")
                    )
        );
        // Blocks until every background block from the first pass has exited before the second
        // pass starts.
        template += "wait \n";
        template += BashHelper.forIndex("_i", filesVariable.getCountAsBashVarName(), "_i++",
                inVar1 + "=\"" + filesVariable.$("0,$_i") + "\"\n"
                      + inVar2 + "=\"" + filesVariable.$("1,$_i") + "\"\n"
                      + inVar1BaseName + "=" + BashHelper.getBaseName(inVar1) + "\n"
                      + "__tempInFile=\"${_inputFile1}\"\n"
                      + customTemplateStart + "\n"
                      + BashHelper.IF("-n \"${" + inVar2 + "}\"",//2nd Insert is not empty
                        inVar2BaseName + "=" + BashHelper.getBaseName(inVar2) + "\n"
                      + "__tempInFile=\"${__tempInFile} , ${_inputFile2}\"\n"
                      + customTemplate2
                      ,//1st Insert OneFileProcessing
                        customTemplate1)
                + customTemplateEnd + "\n"
    );

        return template;
    }


    /**
     * Launches one background block per file and waits for all of them at the end. The id also
     * includes the base name, e.g. index 2 of "/d/x.bam" gives "2_x_${script id}".
     * customProcessStr, when non-empty, is handed to the tracker as a sub program name.
     */
    public static String BatcherParallelSingleton(FilesVariable filesVariable, String customTemplateStart, String customTemplateCommand, String customProcessStr) {
        String inVar = "_inputFile";
        String inVarBaseName = "inputFileBaseName";
        String template = BashHelper.forIndex("_i", filesVariable.getCountAsBashVarName() ,"_i++",
                inVar + "=\"" + filesVariable.$("$_i") + "\"\n"
                + inVarBaseName + "=" + BashHelper.getBaseName(inVar) + "\n"
                + "back_commandID=\"${_i}_${inputFileBaseName}_${"+Tracking.SCRIPT_ID_VAR+"}\"\n"
                + customTemplateStart + "\n"
                + BashHelper.command_background_withTrack("${_inputFile}",customTemplateCommand,"back_commandID",customProcessStr)
                         );
        template += "wait \n";
        return template;
    }

    public static String BatcherParallelSingleton(FilesVariable filesVariable, String customTemplateStart, String customTemplateCommand) {
        // Passes a null sub program, which selects the plain processing tracker.
        return BatcherParallelSingleton(filesVariable, customTemplateStart,customTemplateCommand,null);
    }



    /**
     * Background-only form of the paired batch: no foreground templates and no end template. Each
     * index launches one tracked background block, over both files when the second entry is
     * non-empty and over the first file otherwise, then everything is awaited.
     */
    public static String BatcherParallelSingleton(FileListVariable filesVariable, String customTemplateStart, String backgroundCustomTemplate1, String backgroundCustomTemplate2) {
        String inVar1 = "_inputFile1";
        String inVar2 = "_inputFile2";
        String inVar1BaseName = "inputFile1BaseName";
        String inVar2BaseName = "inputFile2BaseName";

        if (backgroundCustomTemplate1 == null || backgroundCustomTemplate1.isEmpty())
            backgroundCustomTemplate1 = ":\n";
        if (backgroundCustomTemplate2 == null || backgroundCustomTemplate2.isEmpty())
            backgroundCustomTemplate2 = ":\n";


        String template = BashHelper.forIndex("_i", filesVariable.getCountAsBashVarName(), "_i++",
                inVar1 + "=\"" + filesVariable.$("0,$_i") + "\"\n"
                      + inVar2 + "=\"" + filesVariable.$("1,$_i") + "\"\n"
                      + inVar1BaseName + "=" + BashHelper.getBaseName(inVar1) + "\n"
                      + "__tempInFile=\"${_inputFile1}\"\n"
                      + customTemplateStart + "\n"
                      + "back_commandID=\"${_i}_${" +Tracking.SCRIPT_ID_VAR+"}\"\n"
                      + BashHelper.IF("-n \"${" + inVar2 + "}\"",//2nd Insert is not empty
                        inVar2BaseName + "=" + BashHelper.getBaseName(inVar2) + "\n"
                      + "__tempInFile=\"${__tempInFile} , ${_inputFile2}\"\n"
                      + BashHelper.command_background_withTrack("${__tempInFile}",backgroundCustomTemplate2,"back_commandID")
                      ,//1st Insert OneFileProcessing
                        BashHelper.command_background_withTrack("${__tempInFile}",backgroundCustomTemplate1,"back_commandID")
                )
        );
        template += "wait \n";

        return template;
    }




    /**
     * Runs the same template once per entry rather than once per pair: first with _p="0" on entry
     * 0, then, if entry 1 is non-empty, with _p="1" on entry 1. Each run is tracked separately, so
     * the template can read _p to tell which side it is handling.
     */
    public static String Batcher(FileListVariable filesVariable, String customTemplate) {
        String inVar = "_inputFile";
        String inVarBaseName = "inputFileBaseName";
        String template = BashHelper.forIndex("_i", filesVariable.getCountAsBashVarName() ,"_i++",
                inVar + "=\"" + filesVariable.$("0,$_i") + "\"\n"
                + "_p=\"0\"\n"
                + inVarBaseName + "=" + BashHelper.getBaseName(inVar) + "\n"
                + Tracking.trackProcessing("${_inputFile}")
                + "echo \"Processing : ${_inputFile}\" \n"
                + "{\n"
                + customTemplate
                + "\n} && ( "+ Tracking.trackProcessed("${_inputFile}") + " ) || ( " + Tracking.trackProcessedFail("${_inputFile}") + " ) \n"
                + "echo \"--------------------------------------------------\" \n"

                + IF("-n \"" + filesVariable.$("1,$_i") + "\"",//2nd Insert is not empty
                    inVar + "=\"" + filesVariable.$("1,$_i") + "\"\n"
                          + "_p=\"1\"\n"
                          + inVarBaseName + "=" + BashHelper.getBaseName(inVar) + "\n"
                          + Tracking.trackProcessing("${_inputFile}")
                          + "echo \"Processing : ${_inputFile}\" \n"
                          + "{\n"
                          + customTemplate
                          + "\n} && ( " + Tracking.trackProcessed("${_inputFile}") + " ) || ( " + Tracking.trackProcessedFail("${_inputFile}") + " ) \n"
                          + "echo \"--------------------------------------------------\" \n"
                ));
        return template;
    }


    /**
     * Untracked version of the per-entry loop; customTemplate is appended directly, so it should
     * end with a newline before the following if.
     */
    public static String Batcher_noLog(FileListVariable filesVariable,String customTemplate, boolean silent) {
        String inVar = "_inputFile";
        String inVarBaseName = "inputFileBaseName";
        String echoMsg ="echo \"Processing : ${_inputFile}\" \n";
        if (silent)
            echoMsg="";
        String template = BashHelper.forIndex("_i", filesVariable.getCountAsBashVarName() ,"_i++",
                inVar + "=\"" + filesVariable.$("0,$_i") + "\"\n"
                        + "_p=\"0\"\n"
                        + inVarBaseName + "=" + BashHelper.getBaseName(inVar) + "\n"
                        + echoMsg
                        + customTemplate
                        + IF("-n \"" + filesVariable.$("1,$_i") + "\"",//2nd Insert is not empty
                        inVar + "=\"" + filesVariable.$("1,$_i") + "\"\n"
                                + "_p=\"1\"\n"
                                + inVarBaseName + "=" + BashHelper.getBaseName(inVar) + "\n"
                                + echoMsg
                                + customTemplate));


        return template;
    }

    /**
     * Launches up to two background blocks per index with ids "${_i}_0_…" and "${_i}_1_…". Each
     * background block runs in a subshell that copies _inputFile when it starts, so reassigning
     * _inputFile for entry 1 does not change the job already started for entry 0. _p is set inside
     * each block for the same reason.
     */
    public static String BatcherParallel(FileListVariable filesVariable, String customTemplate) {
        String inVarBaseName = "inputFileBaseName";
        String template = BashHelper.forIndex("_i", filesVariable.getCountAsBashVarName() ,"_i++",
                "_inputFile=\"" + filesVariable.$("0,$_i") + "\"\n"
                + inVarBaseName + "=" + BashHelper.getBaseName("_inputFile") + "\n"
                + "back_commandID=\"${_i}_0_${"+Tracking.SCRIPT_ID_VAR+"}\"\n"
                + BashHelper.command_background_withTrack("${_inputFile}","_p=\"0\"\necho \"Processing : ${_inputFile}\" \n"+customTemplate,"back_commandID")
                + BashHelper.IF("-n \"" + filesVariable.$("1,$_i") + "\"",//2nd Insert is not empty
                        "_inputFile=\"" + filesVariable.$("1,$_i") + "\"\n"
                                + inVarBaseName + "=" + BashHelper.getBaseName("_inputFile") + "\n"
                                + "back_commandID=\"${_i}_1_${"+Tracking.SCRIPT_ID_VAR+"}\"\n"
                         + BashHelper.command_background_withTrack("${_inputFile}","_p=\"1\"\necho \"Processing : ${_inputFile}\" \n"+customTemplate,"back_commandID")
                ));
        template += "wait \n";
        return template;
    }



    /**
     * Untracked paired loop: __tempInFile holds "file1 , file2" when the second entry is present.
     * The "Working With" echo is shared by both branches and removed when silent.
     */
    public static String Batcher_noLog(FileListVariable filesVariable, String customTemplateStart, String customTemplate1,String customTemplate2, String customTemplateEnd,boolean silent) {
        String inVar1 = "_inputFile1";
        String inVar2 = "_inputFile2";
        String inVar1BaseName = "inputFile1BaseName";
        String inVar2BaseName = "inputFile2BaseName";

        String processingMsg="Working With ";
        processingMsg = "echo \"" + processingMsg + " : ${__tempInFile}\" \n";
        if (silent)
            processingMsg ="";

        if (customTemplate2 == null || customTemplate2.isEmpty())
            customTemplate2 = ":\n";
        if (customTemplate1 == null || customTemplate1.isEmpty())
            customTemplate1 = ":\n";

        String template = BashHelper.forIndex("_i", filesVariable.getCountAsBashVarName(), "_i++",
                inVar1 + "=\"" + filesVariable.$("0,$_i") + "\"\n"
                        + inVar2 + "=\"" + filesVariable.$("1,$_i") + "\"\n"
                        + inVar1BaseName + "=" + BashHelper.getBaseName(inVar1) + "\n"
                        + "__tempInFile=\"${_inputFile1}\"\n"
                        + customTemplateStart + "\n"
                        + BashHelper.IF("-n \"${" + inVar2 + "}\"",//2nd Insert is not empty
                        inVar2BaseName + "=" + BashHelper.getBaseName(inVar2) + "\n"
                                + "__tempInFile=\"${__tempInFile} , ${_inputFile2}\"\n"
                                + processingMsg
                                + customTemplate2
                        ,//1st Insert OneFileProcessing
                        processingMsg + customTemplate1
                )
                        + customTemplateEnd + "\n"
        );


        return template;
    }





    /**
     * Non-silent shortcut for the six-argument form.
     */
    public static String Batcher_noLog(FileListVariable filesVariable, String customTemplateStart, String customTemplate1,String customTemplate2, String customTemplateEnd) {
        return Batcher_noLog(filesVariable, customTemplateStart, customTemplate1, customTemplate2, customTemplateEnd,false);
    }

    /**
     * Non-silent shortcut for the five-argument per-entry form below.
     */
    public static String Batcher_noLog(FileListVariable filesVariable, String customTemplateStart, String customTemplate,String customTemplateEnd) {
        return Batcher_noLog(filesVariable, customTemplateStart, customTemplate, customTemplateEnd,false);
    }

    /**
     * Runs customTemplate on entry 0, then assigns entry 1 to _inputFile before the test so the if
     * can check it. customTemplateStart runs after the message but before the first run.
     * customTemplateEnd runs after the if, when _inputFile holds entry 1, which may be empty.
     */
    public static String Batcher_noLog(FileListVariable filesVariable, String customTemplateStart, String customTemplate,String customTemplateEnd,boolean silent) {
        String inVarBaseName = "inputFileBaseName";
        String processingMsg="Working With ";
        processingMsg = "echo \"" + processingMsg + " : ${_inputFile}\" \n";
        if (silent)
            processingMsg="";
        String template = BashHelper.forIndex("_i", filesVariable.getCountAsBashVarName() ,"_i++",
                "_inputFile=\"" + filesVariable.$("0,$_i") + "\"\n"
                + inVarBaseName + "=" + BashHelper.getBaseName("_inputFile") + "\n"
                + "_p=\"0\"\n"
                + processingMsg
                + customTemplateStart + "\n"
                + customTemplate +"\n"
                + "_inputFile=\"" + filesVariable.$("1,$_i") + "\"\n"
                        + BashHelper.IF("-n \"${_inputFile}\"",//2nd Insert is not empty
                        inVarBaseName + "=" + BashHelper.getBaseName("_inputFile") + "\n"
                                + "_p=\"1\"\n"
                                + processingMsg
                                + customTemplate +"\n"
                ) + customTemplateEnd + "\n");
        return template;
    }



    /**
     * Wraps a command between the processing snippet and either the processed or the failed
     * snippet. The choice follows the brace group's exit status, since && binds before ||.
     */
    public static String command_withTrack(String filesToTrack, String commandToTrack) {
        String cmd = Tracking.trackProcessing(filesToTrack) + " \n";
        cmd += "{\n"
                + addIndenet(commandToTrack) + " \n"
                + "} && ( "+ Tracking.trackProcessed(filesToTrack) + ")"
                +" || ( " + Tracking.trackProcessedFail(filesToTrack) + ") \n "
                ;

        return cmd;
    }

    public static String command_background_withTrack(String filesToTrack, String commandToTrack,String commandId) {
        return command_background_withTrack(filesToTrack, commandToTrack,commandId, null);
    }
    /*
    customProcessMsg: optional sub program name passed on to the processing tracker
    */
    public static String command_background_withTrack(String filesToTrack, String commandToTrack,String commandId,String customProcessMsg) {

        // Every background block logs into this remote temporary folder, so log names depend only
        // on the commandId expansion.
        String tmpFolder = PipelineUtils.sanitizeFilePathWithTelda(UserManager.getRemoteTmpFolder());

        // Names the log after the expanded id, so each concurrently running block must get a
        // distinct id or two blocks would write to one file.
        String tmpLog = tmpFolder + "log_${" + commandId + "}";
        // s_wait_p is called on the semaphore before the work and s_signal_v after the log is
        // printed. All output of the tracked command goes to the log file, and the whole block is
        // sent to the background with &.
        String cmd =
                "{ # Background Process\n"
                + " s_wait_p ${" + semaphoreVar + "} \n"
                + " {\n"
                + addIndenet(command_withTrack(filesToTrack, commandToTrack,customProcessMsg))
                + " } &> " + tmpLog + " \n"
                // print the collected log exclusively so parallel outputs do not interleave
                + addIndenet(mutex("cat " + tmpLog + " && rm " + tmpLog + " ", SCREEN_LOG_LOCK_HANDLER, SCREEN_LOG_LOCK_FILENAME));
         // The signal comes after the mutex section, so a slot is released only once the block's
         // log has been printed and removed.
         cmd += " s_signal_v ${" + semaphoreVar + "} \n"
         +"} & \n";
        return cmd;
    }


    /* Uses the sub program variant of the processing tracker when subProg is given */
    public static String command_withTrack(String filesToTrack, String commandToTrack,String subProg) {
        // Built first and then replaced when subProg is null or empty, so the sub program variant
        // is used only for a non-empty name.
        String startProcessing = Tracking.trackProcessing(filesToTrack,subProg);
        if (subProg == null || subProg.isEmpty())
            startProcessing = Tracking.trackProcessing(filesToTrack);
        String cmd = startProcessing + " \n";
        cmd += "{\n"
                + addIndenet(commandToTrack) + " \n"
                + "} && ( "+ Tracking.trackProcessed(filesToTrack) + ")"
                +" || ( " + Tracking.trackProcessedFail(filesToTrack) + ") \n "
        ;

        return cmd;
    }

    /*
    exculsiveBlock: commands to run while holding the lock
    fileHandlerNum : bash variable holding the file descriptor number
    fileHandlerName : bash variable holding the lock file name

    The block is run under an exclusive flock, so only one process at a time executes it
     */
    public static String mutex(String exculsiveBlock,String fileHandlerNum, String fileHandlerName) {
        // The descriptor number comes from a variable, and bash treats an expanded number before >
        // as a command word, not as a descriptor. The exec redirection is therefore run through
        // eval. flock -e blocks until the exclusive lock is free, and flock -u releases it after
        // the block.
        String cmd = "\n\n" +
                "#==================MUTEX BLOCK================\n"
                + "eval \"exec ${"+fileHandlerNum+"}>${"+fileHandlerName+"}\"\n"
                + "flock -e ${"+fileHandlerNum+"}\n\n"
                + addIndenet(exculsiveBlock)+ "\n"
                + "flock -u ${"+fileHandlerNum+"}\n"
                + "#---------------------------------------------\n"
                + "";
        return cmd;
    }

    /**
     * split("\n") drops trailing empty strings, so a block ending in newlines gets no extra blank
     * lines. Every kept line, including blank ones inside, gets a tab and a newline, and an empty
     * input yields a single tab line.
     */
    private static String addIndenet(String block) {
        StringBuilder mBlock = new StringBuilder();
        for (String line : block.split("\n")) {
            mBlock.append("\t" + line + "\n");
        }
        return mBlock.toString();
    }

    public static String block(String blockLines) {
        // Wraps the lines in a brace group, which runs in the current shell, not a subshell.
        return "{ \n " + blockLines + " \n} ";
    }

    public static String echo(String msg) {
        return "echo \"" + msg + "\"\n";
    }

    public static String assign(JobVariable variable,String value) {
        // The value goes between double quotes unescaped, so any $ or backtick in it is still
        // expanded by bash; an embedded double quote ends the string early.
        return variable.getBashVarName() + "=\"" + value + "\"";
    }

    public static String assign(String varName,JobVariable variable) {
        return varName+ "=\"" + variable.$() + "\"";
    }


    public static String assign(JobVariable variable,String index,String value) {
        return variable.getBashVarName(index) + "=\"" + value + "\"";
    }
    public static String assign(String varName,String value) {
        return varName+ "=\"" + value + "\"";
    }
    /**
     * With noQuates the value is written bare, so it must already be a single word or a quoted
     * expression, e.g. "(a b)" or "$(cmd)".
     */
    public static String assign(String varName,String value, boolean noQuates) {
        if (!noQuates)
            return assign(varName, value);
        return varName+ "=" + value;
    }



    public static String assign(JobVariable variable,JobVariable variable2) {
        return variable.getBashVarName() + "=\"" + variable2.$() + "\"";
    }

    public static String strAppend(String lsVar,String str) {
                // Produces var="${var}str", e.g. strAppend("x", ".bam") gives x="${x}.bam".
                return BashHelper.assign(lsVar,BashHelper.$(lsVar) + str);
    }


    public static  String $(String lsVar) {
        return "${"+lsVar+"}";
    }

    public static  String arrayAdd(JobVariable  variable,String value) {
        // Appends one quoted element to a bash array with +=, creating the array if it is unset.
        return variable.getBashVarName()+ "+=(\"" + value + "\")";
    }
    public static  String arrayAdd(String variableName,String value) {
        return variableName + "+=(\"" + value + "\")";
    }

    public static  String st(String statment) {
        return  statment + "\n";
    }

    public static  String qt(String str) {
        return  "\""+str+"\"";
    }



    public static String hlpArrAppend(JobVariable filesVar) {
        // Calls the script function hlp_arrAppend with the expression from getBashVarName("@"),
        // placed unquoted, and captures its output.
        return "$(hlp_arrAppend " + filesVar.getBashVarName("@") + ")";
    }

    public static String hlpArrAppend(JobVariable filesVar, String sep) {
        // A null separator becomes an empty quoted argument, so hlp_arrAppend always receives a
        // second argument.
        if (sep == null)
            sep = "";
        return "$(hlp_arrAppend " + filesVar.getBashVarName("@") + " \"" + sep +  "\")";
    }

    public static String hlpCmdSwitchAppend(JobVariable filesVar, String cmdSwitch, String sep) {
        return "$(hlp_arrCmdAppend " + filesVar.getBashVarName("@") + " " + cmdSwitch + " " + BashHelper.bashDoubelQuate(sep) + " )";
    }
    public static String hlpCmdSwitchAppend(JobVariable filesVar, String cmdSwitch, String sep,String quate) {
        // The quote character is escaped before being double-quoted, so a quate of " is passed as
        // "\"".
        return "$(hlp_arrCmdAppend " + filesVar.getBashVarName("@") + " " + cmdSwitch + " " + BashHelper.bashDoubelQuate(sep) + " " + BashHelper.bashDoubelQuate(BashHelper.bashCharEscape(quate)) + " )";
    }


    public static String bashCharEscape(String inStr) {
        // Escapes only double quotes; $, backticks and backslashes pass through unchanged.
        String escapedStr=inStr.replace("\"","\\\"");
        return escapedStr;
    }

    public static String bashDoubelQuate(String inStr) {
        return "\"" + inStr + "\"";
    }

}
