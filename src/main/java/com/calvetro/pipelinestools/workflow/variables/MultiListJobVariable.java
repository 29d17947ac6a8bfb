/*
 * Holds several selected options, one per line, declares them as a bash array and builds command
 * text by the descriptor's list-merge strategy.
 */
package com.calvetro.pipelinestools.workflow.variables;

import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;

public class MultiListJobVariable extends ListJobVariable {


    protected MultiListJobVariable(WorkflowJob containerJob, VariableDesc desc) {
        super(containerJob, desc);
    }

    @Override
    protected String onGetBashVarDecleration() {
        String var = "";
        this.getBashVarName();
        if (desc.getVarType() == VariableDesc.VariableType.MultiList) {
            var += "## Possible values are :- \n";
            for (String pValue : desc.getpValues()) {
                var += "## " + desc.getpValueCmdParamValue(pValue) + "\n";
            }
            // Each line is translated to its command form; lines that translate to null or empty
            // are skipped, and the rest are appended through BashHelper.arrayAdd.
            String[] lines = value.split("\n");
            for (String line : lines) {
                line = desc.getpValueCmdParamValue(line);
                if (line == null || line.isEmpty()) {
                    continue;
                }
                var += BashHelper.arrayAdd(this, line) + "\n";
            }

        }
        return var;
    }


    @Override
    protected String get_cmdValue() {
        // Uses the same strategy dispatch as FilesVariable: null for an empty value or Indexed,
        // one parameter for Once, a repeated switch for Repeat, and otherwise the whole value
        // translated.
        if (value.isEmpty()) {
            return null;
        } else {
            if (desc.getCmdListMergeStrategy() == VariableDesc.CmdListMergeStrategy.Indexed) {
                return null;
            } else if (desc.getCmdListMergeStrategy() == VariableDesc.CmdListMergeStrategy.Once) {
                return desc.getCommandParamater() + desc.getCommandParamaterSep() + BashHelper.hlpArrAppend(this, desc.getCmdListMergerSep());
            } else if (desc.getCmdListMergeStrategy() == VariableDesc.CmdListMergeStrategy.Repeat) {
                return BashHelper.hlpCmdSwitchAppend(this, desc.getCommandParamater(), desc.getCommandParamaterSep());
            } else {
                return desc.getpValueCmdParamValue(value);
            }
        }

    }

    @Override
    protected String get_cmdValuePrefix() {
        // No space goes before the command value, unlike FilesVariable.
        return "";
    }

    public void setValue(Object[] checkedItems) {
        String value = "";
        // Adds a newline after each item, so ["a","b"] becomes "a\nb\n". Items are converted by
        // string concatenation, so a null item becomes "null".
        for (Object item : checkedItems) {
            value += item + "\n";
        }
        setValue(value);
    }
}
