/*
 * Holds a list of strings as one newline-separated value. The bash declaration turns each
 * non-blank, trimmed line into an array element. The command-line fragment is built from the
 * mapped variable when a mapping exists, and its shape is chosen by the descriptor's merge
 * strategy.
 */
package com.calvetro.pipelinestools.workflow.variables;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.VariableDesc.CmdListMergeStrategy;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableType;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.utils.StringUtils;

public class StringsJobVariable extends JobVariable {

    protected StringsJobVariable(WorkflowJob containerJob, VariableDesc varDesc) {
        super(containerJob, varDesc);
        checkType(varDesc, VariableType.Strings);
    }

    protected String onGetBashVarDecleration() {
        String str = "";
        String bashVarName = getBashVarName();

        if (desc.getVarType() == VariableType.Strings) {
            // Lines are trimmed and blank ones skipped, so "a\n  \n b " adds the two elements "a"
            // and "b" after the header comment line.
            String[] lines = value.split("\n");
            str += "# which is an array of Strings \n";
            for (String line : lines) {
                line = line.trim();
                if (!line.isEmpty()) {
                    str += BashHelper.arrayAdd(this, line) + "\n";
                }
            }
            return str;
        }
        return "";
    }

    /**
     * The empty check reads this variable's own value even when a mapped variable is used. Indexed
     * gives null. Once gives parameter, separator and all elements joined into one switch. Any
     * other strategy repeats the switch per element through hlpCmdSwitchAppend.
     */
    protected String get_cmdValue() {
        JobVariable thisOrMapped = this;
        if (hasMapping())
            thisOrMapped = mappedToVar;
        if (value.isEmpty())
            return null;

        if (desc.getCmdListMergeStrategy() == CmdListMergeStrategy.Indexed) {
            return null;
        }
        if (desc.getCmdListMergeStrategy() == CmdListMergeStrategy.Once) {
            return desc.getCommandParamater() + desc.getCommandParamaterSep() +
                    BashHelper.hlpArrAppend(thisOrMapped, desc.getCmdListMergerSep());
        }
        return BashHelper.hlpCmdSwitchAppend(thisOrMapped, desc.getCommandParamater(),
                desc.getCommandParamaterSep(), desc.getCmdListMergerQuate());

    }

    protected String get_cmdValuePrefix() {
        return "";
    }

    /**
     * Nothing is trimmed here, so "a\n\nb" yields "a", "" and "b", although String.split drops
     * trailing empty entries.
     */
    public String[] getStringsList() {
        if (StringUtils.isEmpty(value))
            return new String[0];
        return getValue().split("\n");
    }

    /**
     * Entries are joined with a newline, so adding "b" to "a" stores "a\nb" through setValue.
     */
    public void addString(String newValue) {
        if (!StringUtils.isEmpty(value))
            newValue = value + "\n" + newValue;
        setValue(newValue);
    }

}
