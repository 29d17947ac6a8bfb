/*
 * Turns a single folder path into a bash assignment and a command-line value.
 */
package com.calvetro.pipelinestools.workflow.variables;

import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;

public class FolderVariable extends JobVariable {

    public FolderVariable(WorkflowJob container, VariableDesc desc) {
        super(container, desc);
    }

    @Override
    protected String onGetBashVarDecleration() {
        String var = "";

        String varName = getBashVarName();

        // Only the Folder type is declared. Under a parent variable the path is the parent's $()
        // value, a slash and the value, unsanitized; otherwise a non-empty value goes through
        // sanitizeFilePathWithTelda. Other types return an empty string.
        if (desc.getVarType() == VariableDesc.VariableType.Folder) {
            String file = "";
            if (parentVar != null) {
                file = parentVar.$() + "/" + value;
            } else {
                if (value.isEmpty()) {
                    file = "";
                } else {
                    file = PipelineUtils.sanitizeFilePathWithTelda(value);
                }

            }
            var += varName + "=\"" + file + "\" \n\n";
        } else {
            return "";
        }

        return var;
    }


    @Override
    protected String get_cmdValue() {
        // Unlike FileVariable, the $() value is used whatever the descriptor type.
        return $();
    }
}
