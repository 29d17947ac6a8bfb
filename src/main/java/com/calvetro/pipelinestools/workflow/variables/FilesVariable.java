/*
 * Extends FileVariable so that Files and Folders values, one path per line, are declared as an
 * indexed bash array and passed to the command according to the descriptor's list-merge strategy.
 * FileList yields no declaration here.
 */
package com.calvetro.pipelinestools.workflow.variables;

import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;

public class FilesVariable extends FileVariable {

    public FilesVariable(WorkflowJob container, VariableDesc desc) {
        super(container, desc);
    }

    @Override
    protected String onGetBashVarDecleration() {
        String var = "";

        String varName = this.getBashVarName();

        // Each non-empty line becomes varName[i]="path", where i counts only emitted lines; File,
        // Folder and the string types fall through to an empty string.
        if (desc.getVarType() == VariableDesc.VariableType.Files || desc.getVarType() == VariableDesc.VariableType.Folders) {
            String[] lines = value.split("\n");
            int i = 0;
            var += "# which is an array of Files/Folders \n";
            for (String line : lines) {
                if (line.isEmpty()) {
                    continue;
                }
                var += varName + "[" + (i++) + "]=\"" + PipelineUtils.sanitizeFilePathWithTelda(line) + "\" \n";
            }
        } else if (desc.getVarType() == VariableDesc.VariableType.FileList) {
            return "";
        } else if (desc.getVarType() == VariableDesc.VariableType.Strings) {

        } else if (desc.getVarType() == VariableDesc.VariableType.File || desc.getVarType() == VariableDesc.VariableType.Folder) {
        } else if (desc.getVarType() == VariableDesc.VariableType.String) {
        }

        return var;
    }

    /**
     * Files put one space before their command value, while MultiListJobVariable puts none.
     */
    @Override
    protected String get_cmdValuePrefix() {
        return " ";
    }

    @Override
    protected String get_cmdValue() {
        // An empty value returns null, and so does the Indexed strategy. Once puts the parameter
        // and its separator before hlpArrAppend's output for the merge separator. Repeat delegates
        // to hlpCmdSwitchAppend with the parameter and separator, and any other strategy maps the
        // whole value through getpValueCmdParamValue.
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
}
