/*
 * Job variable for an on/off option. It emits a bash assignment only when the value is set and not
 * "false", and when the variable is enabled and exactly "true" it appends the option's
 * command-line flag to the program's option array.
 */
package com.calvetro.pipelinestools.workflow.variables;

import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;

public class CheckedJobVariable extends JobVariable {

    protected CheckedJobVariable(WorkflowJob containerJob, VariableDesc varDesc) {
        super(containerJob, varDesc);
    }

    @Override
    protected String onGetBashVarDecleration() {

        // Any non-empty value other than "false" is declared, so "true" gives NAME="true" followed
        // by a blank line.
        if (
                this.desc.getVarType() == VariableDesc.VariableType.Checked
                && this.getValue().isEmpty() == false && (this.getValue().equals("false") == false)) {
            return this.getBashVarName() +"=\"" + this.value + "\" \n\n";
        }

        return "";
    }

    @Override
    public String getCMDParamaterKeyValueDeclaration() {

        String cmdParamterValue = "";
        // Needs isEnabled, the exact string "true" (so "True" adds nothing) and a non-empty
        // command parameter. It writes a comment line and then the flag plus its separator into
        // the option array.
        if (this.isEnabled && this.value.equals("true") && this.desc.getCommandParamater().isEmpty() == false) {

            cmdParamterValue = "# " + this.desc.getCommandParamater() + " \n";
            String varArrayValue = this.optionArray_cmd();
            // Sub-program options go into that sub-program's array instead of the default one.
            if (this.desc.isSubProg()){
                varArrayValue = optionArray_cmd(this.desc.getSubProgName());
            }
            cmdParamterValue += varArrayValue + "=\"" + this.desc.getCommandParamater() + this.desc.getCommandParamaterSep() + "\"\n";
        }
        return cmdParamterValue;

    }

    @Override
    protected String get_cmdValue() {
        // A checked option contributes no value of its own, so this returns a single space.
        return " ";
    }

}
