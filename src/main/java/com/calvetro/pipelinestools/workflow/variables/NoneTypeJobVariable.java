/*
 * Emits a null bash declaration and an empty command value. The String constructor builds its
 * descriptor from that string.
 */
package com.calvetro.pipelinestools.workflow.variables;

import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;

public class NoneTypeJobVariable extends JobVariable {

    protected NoneTypeJobVariable(WorkflowJob containerJob, VariableDesc desc) {
        super(containerJob, desc);
    }

    public NoneTypeJobVariable(WorkflowJob workflowJob, String str) {
        super(workflowJob, new VariableDesc(str));
    }

    @Override
    protected String onGetBashVarDecleration() {

        return null;
    }


    @Override
    protected String get_cmdValue() {
        return "";
    }
}
