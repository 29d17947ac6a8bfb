/*
 * Validates a variable's text value by the descriptor's type and writes it out as a bash
 * assignment. Int and Double values are parsed and checked against the optional min and max
 * bounds. String values flagged as file names are checked for forbidden characters, and their
 * spaces are rewritten to underscores. Each failure records its message in the shared errorMsg and
 * _isValid fields before the base validation runs. The declaration wraps the value in double
 * quotes after escaping the characters bash still expands there.
 */
package com.calvetro.pipelinestools.workflow.variables;

import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableType;
import com.calvetro.pipelinestools.workflow.WorkflowJob;

public class SimpleVariable extends JobVariable {
    protected SimpleVariable(WorkflowJob containerJob, VariableDesc varDesc) {
        super(containerJob, varDesc);
    }

    /**
     * Checks do not stop at the first failure, so a later failure overwrites the earlier errorMsg.
     * Null or empty Int and Double values skip their checks. For example, with min 1 and max 10,
     * "12" fails the max test, while "abc" or "3.5" for an Int makes parseInt throw and gives the
     * "not a valid Integer Value" message.
     */
    protected void onValidate() {

        if (desc.getVarType() == VariableType.Int && value != null && !value.isEmpty()) { // Int
            try {
                int val = Integer.parseInt(value);
                if (desc.isMaxValueSet && val > desc.getMaxValue()) {
                    errorMsg = desc.getFriendlyName()
                            + "Should be <=(" + desc.getMaxValue() + ") and >=(" + desc.getMinValue() + ").";
                    _isValid = false;
                }
                if (desc.isMinValueSet && val < desc.getMinValue()) {
                    errorMsg = desc.getFriendlyName()
                            + "Should be <=(" + desc.getMaxValue() + ") and >=(" + desc.getMinValue() + ").";
                    _isValid = false;
                }

            } catch (Exception ex) {
                errorMsg = desc.getFriendlyName() + " is not a valid Integer Value.";
                _isValid = false;
            }
        }
        if (desc.getVarType() == VariableType.String && desc.isFileName()) { // File name
            if (value.contains("/") || value.contains("\\")
                    || value.contains("`")
                    || value.contains("\"") || value.contains("\'")) {
                errorMsg = "Not valid File Name";
                _isValid = false;
            }
            // A space is only a warning, not an error, but value itself is rewritten here, so "my
            // run" becomes "my_run" for everything that reads value afterwards.
            if (value.contains(" ")) {
                setWarning("Avoid using Space for the prefix name. Underscore(_) is used instead.");
                value = value.replace(" ", "_");
            }
        }
        if (desc.getVarType() == VariableType.Double && value != null && !value.isEmpty()) { // Double
            try {
                double val = Double.parseDouble(value);
                if (desc.isMaxValueSet && val > desc.getMaxValue()) {
                    errorMsg = desc.getFriendlyName()
                            + "Should be <=(" + desc.getMaxValue() + ") and >=(" + desc.getMinValue() + ").";
                    _isValid = false;
                }
                if (desc.isMinValueSet && val < desc.getMinValue()) {
                    errorMsg = desc.getFriendlyName()
                            + "Should be <=(" + desc.getMaxValue() + ") and >=(" + desc.getMinValue() + ").";
                    _isValid = false;
                }

            } catch (Exception ex) {
                errorMsg = desc.getFriendlyName() + " is not a valid Double Value.";
                _isValid = false;
            }
        }

        // The base class check runs only after the type-specific checks and their rewrites.
        super.onValidate();
    }

    /**
     * Only the String, Int, Range and Double types produce output, and every other type gives an
     * empty string. For example, a value of a"b becomes NAME="a\"b" followed by a blank line.
     */
    protected String onGetBashVarDecleration() {
        if (desc.getVarType() == VariableType.String
                || desc.getVarType() == VariableType.Int
                || desc.getVarType() == VariableType.Range
                || desc.getVarType() == VariableType.Double)
            return "" + getBashVarName() + "=\"" + escapeForDoubleQuotes(value) + "\" \n\n";
        return "";
    }

    /**
     * Inside bash double quotes, only backslash, double quote, dollar and backtick stay special,
     * so each gets a backslash, and "$HOME" becomes \$HOME. A null value yields an empty string,
     * which makes the declaration NAME="".
     */
    private static String escapeForDoubleQuotes(String s) {
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '"' || c == '$' || c == '`')
                sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * The descriptor bounds exposed here only take effect when the matching isMinValueSet or
     * isMaxValueSet flag is true.
     */
    public double getDescMinValue() {
        return desc.getMinValue();
    }

    public double getDescMaxValue() {
        return desc.getMaxValue();
    }

    public boolean getDescIsMaxValueSet() {
        return desc.getIsMaxValueSet();
    }

    public boolean getDescIsMinValueSet() {
        return desc.getIsMinValueSet();
    }

    /**
     * This returns value after any space-to-underscore rewrite made by an earlier onValidate.
     */
    protected String get_cmdValue() {
        return value;
    }

}
