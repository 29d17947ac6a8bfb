/*
 * Represents a pick-one option whose stored value is mapped to its command form through the
 * descriptor, both for the bash declaration and for the command line. The public getters pass
 * lookups straight through to the descriptor.
 */
package com.calvetro.pipelinestools.workflow.variables;

import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;

import java.util.Collection;

public class ListJobVariable extends JobVariable {


    protected ListJobVariable(WorkflowJob containerJob, VariableDesc desc) {
        super(containerJob, desc);
    }

    @Override
    protected String onGetBashVarDecleration() {
        String var = "";
        String varName = this.getBashVarName();
        // Lists each possible value's command form as a bash comment, then assigns the command
        // form of the selected value; types other than List yield an empty string.
        if (desc.getVarType() == VariableDesc.VariableType.List) {
            var += "## Possible values are :- \n";
            for (String pValue : desc.getpValues()) {
                var += "## "+desc.getpValueCmdParamValue(pValue) + "\n";
            }
            var += varName + "=\"" + desc.getpValueCmdParamValue(value) + "\" \n\n";
        }
        return var;
    }


    @Override
    protected String get_cmdValue() {
        return desc.getpValueCmdParamValue(value);
    }

    public int getDescpValueIndex(String value) {
        return desc.getpValueIndex(value);
    }

    /**
     * @param value
     * @return the command value of the option
     */

    public String getDescpValueCmdParamValue(String value) {
        return desc.getpValueCmdParamValue(value);
    }

    public String getDescDefaultValue() {
        return desc.getDefaultValue();
    }

    public String[] getDescHelpAvlOptions() {
        return desc.getHelpAvlOptions();
    }

    public String getDescHelpAvlOption(String pValue) {
        return desc.getHelpAvlOption(pValue);
    }


    public Collection<String> getDescpValues() {
        return desc.getpValues();
    }

    public String getpValueCmdParamValue(String value) {
        return desc.getpValueCmdParamValue(value);
    }
}
