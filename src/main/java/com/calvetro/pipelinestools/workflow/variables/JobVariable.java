/*
 * Defines the abstract base for a workflow job's variables, and the factory that picks the
 * concrete subclass from the descriptor's VariableType. Each variable holds a trimmed string value
 * next to its VariableDesc and the job that owns it. setValue lets the job rewrite a new value,
 * then runs rules, pushes the value to linked variables, validates and fires notifications. A
 * variable mapped to a source takes its value, bash names and validity from that source. The rest
 * builds bash script text: a shell variable per job and key, plus entries in the job's options
 * associative array keyed by the descriptor key.
 */
package com.calvetro.pipelinestools.workflow.variables;

import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.pipelinestools.workflow.BashHelper;
import com.calvetro.pipelinestools.workflow.IBindable;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableRole;
import com.calvetro.pipelinestools.workflow.VariableDesc.VariableType;
import com.calvetro.pipelinestools.workflow.VariablesRule;
import com.calvetro.pipelinestools.workflow.VariablesRule.Action;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.utils.StringUtils;

import java.util.ArrayList;

public abstract class JobVariable extends IBindable {
    public static final String PAIRED_FILE_SEP = ",";
    /**
     * String forms of a Checked variable's state; setValue(boolean) writes them, and the
     * command-line builders emit the flag only when the value equals "true".
     */
    public static final String FALSE_VALUE = "false";
    public static final String TRUE_VALUE = "true";

    /**
     * Starts empty and is never set to null by setValue, which turns null into "" before storing.
     */
    protected String value = "";

    protected VariableDesc desc;
    protected WorkflowJob containerJob;

    /**
     * Suffix added after the friendly name when a required variable is empty; setRequired(false)
     * restores this default text.
     */
    String requiredErrorMsg = "field is required.";
    /**
     * Cached result of the last validate call; isValid returns it without checking again.
     */
    protected boolean _isValid = true;
    protected String errorMsg;
    /**
     * A disabled variable always passes validation, skips its rules and emits no command-line
     * parameter.
     */
    protected boolean isEnabled = true;

    private boolean isRequired = false;
    private String warning = "";
    private boolean hasWarnning = false;

    /**
     * Variables mapped to this one; each real value change here is pushed to every entry through
     * setValue.
     */
    ArrayList<JobVariable> linkedVars = new ArrayList<>();
    /**
     * Source variable when this one is mapped; getValue, the bash name methods and validate defer
     * to it.
     */
    JobVariable mappedToVar = null;
    /**
     * Set by setRelativeTo; when non-null, getValue treats the value as a path under the parent's
     * value.
     */
    JobVariable parentVar = null;

    /**
     * With accepted types "a" and "b" on a Files variable this yields "{ key=k,  Type=Files,
     * Role=Input  InputFormat=|a|b| }".
     */
    public String toString() {
        String varAsString = "{ key=" + getKey() + ",  Type=" + getVarDesc().getVarType() + ", Role=" + getVarDesc().getVarRole() + " ";
        if (getVarDesc().getVarType() == VariableType.Files) {
            if (this.desc.getAcceptedFileTypes() != null) {
                varAsString += " InputFormat=|";
                for (String fileFormat : this.desc.getAcceptedFileTypes()) {
                    varAsString += fileFormat + "|";
                }
            }
        }
        varAsString += " }";
        return varAsString;
    }

    /**
     * Builds a variable from a bare name, always as a NoneTypeJobVariable.
     */
    public static JobVariable createVariable(WorkflowJob containerJob, String name) {
        return new NoneTypeJobVariable(containerJob, name);
    }

    /**
     * Range, String, Int and Double all share SimpleVariable, and Folders gets a FileVariable. Any
     * type without a case falls to NoneTypeJobVariable.
     */
    public static JobVariable createVariable(WorkflowJob containerJob, VariableDesc varDesc) {
        switch (varDesc.getVarType()) {
        case File:
            return new FileVariable(containerJob, varDesc);
        case Folder:
            return new FolderVariable(containerJob, varDesc);
        case Files:
            return new FilesVariable(containerJob, varDesc);
        case FileList:
            return new FileListVariable(containerJob, varDesc);
        case Folders:
            return new FileVariable(containerJob, varDesc);
        case Range:
        	return new SimpleVariable(containerJob, varDesc);
        case List:
            return new ListJobVariable(containerJob, varDesc);
        case MultiList:
            return new MultiListJobVariable(containerJob, varDesc);
        case Checked:
            return new CheckedJobVariable(containerJob, varDesc);
        case String:
            return new SimpleVariable(containerJob, varDesc);
        case Int:
            return new SimpleVariable(containerJob, varDesc);
        case Strings:
            return new StringsJobVariable(containerJob, varDesc);
        case Double:
            return new SimpleVariable(containerJob, varDesc);
        default:
            return new NoneTypeJobVariable(containerJob, varDesc);
        }
    }

    /**
     * For subclasses to reject a descriptor whose type differs from the one the class handles;
     * throws IllegalArgumentException on a mismatch.
     */
    protected static void checkType(VariableDesc varDesc, VariableType varType) {
        if (varType != varDesc.getVarType()) {
            throw new IllegalArgumentException("Tryping to init an instance of " + varDesc.getVarType() + " variable with the wrong Class of Type " + varType);
        }
    }

    /**
     * desc has no field initializer, so it is still null here and a fresh descriptor is built from
     * the name; value stays "".
     */
    protected JobVariable(WorkflowJob containerJob, String name) {
        this.containerJob = containerJob;
        if (desc == null) {
        	desc = new VariableDesc(name);
        }
    }

    /**
     * The descriptor's default becomes the initial value, and the required flag is copied so
     * setRequired can change it later without touching the descriptor.
     */
    protected JobVariable(WorkflowJob containerJob, VariableDesc varDesc) {
        this.containerJob = containerJob;
        this.desc = varDesc;
        if (this.desc.getDefaultValue() != null) {
            this.value = this.desc.getDefaultValue();
        }

        this.isRequired = this.desc.isRequired;
        // A Checked variable with no default starts as "false", so it never starts blank.
        if (varDesc.getVarType() == VariableType.Checked) {
            if (this.value.isEmpty()) {
                this.value = FALSE_VALUE;
            }
        }
    }

    /**
     * Like the name-only constructor, but the new descriptor also carries the given type and role.
     */
    protected JobVariable(WorkflowJob containerJob, String name, VariableType varType, VariableRole varRole) {
        this.containerJob = containerJob;
        if (desc == null) {
        	desc = new VariableDesc(name, varType, varRole);
        }
    }

    public void setValue(String value) {
        // null counts as clearing the value.
        if (value == null) {
            value = "";
        }

        value = value.trim();
        // An unchanged value returns here with no rules, warnings or notifications, so setting the
        // same text twice has no side effects.
        if (this.value != null && this.value.equals(value)) { return; }

        this.warning = "";
        this.hasWarnning = false;

        // The job sees the new value before it is stored and may return a changed string; that
        // returned string is what gets stored.
        String value_modifed = containerJob.notifyVarValueChanging(getKey(), value);

        this.value = value_modifed;
        // For a List, an input that is not one of the possible values is looked up as a
        // command-parameter value and mapped back to its entry. An input that matches neither
        // stores "".
        if (this.desc.getVarType() == VariableType.List) {
            if (this.desc.getpValueIndex(value) == -1) {
                String pValue = this.desc.getpValueByCmdParamValue(value);
                if (pValue == null) {
                    this.value = "";
                } else {
                    this.value = pValue;
                }
            }
        }
        // Rules run after the store, so they see the new value.
        enforceRules();

        // Linked variables receive the trimmed input as passed in, not the value after the job's
        // rewrite or the List lookup.
        for (JobVariable var : linkedVars) {
            var.setValue(value);
        }

        // Validates without a validation event, then picks one event by binding and visibility.
        // Bound and visible gives notifyValueChanged; bound but hidden, or unbound and visible,
        // tells the job visibility changed; unbound and hidden fires nothing here.
        validate(false);
        if (this.isBinded()) {
            if (this.isVisable()) {
                notifyValueChanged();
            } else {
                containerJob.notifyVisablitychanged();
            }
        } else {
            if (this.isVisable()) {
                containerJob.notifyVisablitychanged();
            }
        }

        // Last, the job gets the value as finally stored.
        containerJob.notifyVarValueChanged(getKey(), this.value);

    }

    public void setValue(boolean value) {
        setValue(value ? TRUE_VALUE : FALSE_VALUE);
    }

    /**
     * Skipped when there are no rules, no job, or the variable is disabled. Each rule's action
     * variable is found by key in the same job, and the rule is applied with this variable as
     * source.
     */
    public void enforceRules() {
        if (!this.desc.hasRules() || containerJob == null || !isEnabled) { return; }
        for (VariablesRule rule : this.desc.getRules()) {
            JobVariable actionVar = containerJob.getVariable(rule.getActionVariable().getKey());
            rule.applyRule(this, actionVar);

        }
    }

    /**
     * Without a parent, a mapping wins over the local value. With a parent, the mapping is ignored
     * and the value is joined as a path. For example, parent "/data" and a Files value "a\nb" give
     * "/data/a\n/data/b".
     */
    public String getValue() {
        if (parentVar == null) {
            if (hasMapping()) {
                return mappedToVar.getValue();
            }
            return value;
        } else {
            if (this.desc.getVarType() == VariableType.Files || this.desc.getVarType() == VariableType.Folders) {
                String newValue = value.replaceAll("\n", "\n" + parentVar.getValue() + "/");
                return parentVar.getValue() + "/" + newValue;
            }
            return parentVar.getValue() + "/" + value;
        }
    }

    public String getKey() {
        return desc.getKey();
    }

    protected VariableDesc getVarDesc() {
        return desc;
    }

    public WorkflowJob getJob() {
        return containerJob;
    }

    /**
     * Goes through setValue, so a null default clears the value and all the usual notifications
     * fire.
     */
    public void setDefualt() {
        setValue(this.desc.getDefaultValue());

    }

    /**
     * This will be overridden to provide type specific validation
     */
    protected void onValidate() {

    }

    /**
     * Validates and fires validation-change events.
     */
    public final void validate() {
        validate(true);
    }

    /**
     * Recomputes _isValid and errorMsg; when asked, fires an event on a change of validity, or on
     * a changed message while still invalid.
     */
    public final void validate(boolean fireValidationChange) {
        boolean wasValid = _isValid;
        String preErrorMsg = errorMsg;
        _isValid = true;
        // Disabled and Output-role variables are always valid, and this early return fires no
        // event even if they were invalid before.
        if(! isEnabled || desc.getVarRole() == VariableRole.Output) {
            _isValid = true;
            errorMsg ="" ;
            return;
        }
        // A mapped variable copies the source's cached validity instead of checking again, and its
        // own required and onValidate checks are skipped.
        if (hasMapping()) {
            boolean mappingValid = mappedToVar.isValid();
            if (! mappingValid) {
                errorMsg = desc.getFriendlyName() + " Mapping is not Valid";
                _isValid = false;
                return;
            } else {
                errorMsg = "";
                _isValid = mappingValid;
                return;
            }
        }

        // A required variable with an empty value fails with the friendly name plus
        // requiredErrorMsg.
        if (isRequired) {
            if (value == null) {
                errorMsg = desc.getFriendlyName() + " " + requiredErrorMsg;
                _isValid = false;
            }

            if (value.isEmpty()) {
                errorMsg = desc.getFriendlyName() + " " + requiredErrorMsg;
                _isValid = false;
            }
        }

        // Runs after the required check, so a subclass can add errors to it but cannot clear them,
        // because _isValid was only reset at the start.
        onValidate();

        if (_isValid) {
            errorMsg = "";
        }

        // Events fire only when requested and at most one observer is registered. Two events can
        // fire in one call: one for a validity flip, and one when the result is invalid and the
        // message differs from a non-null previous one.
        if (fireValidationChange && countObservers() <= 1) {
            if (wasValid != _isValid) {
                notifyValidationChanged();
            }
            if (!_isValid && preErrorMsg != null && (!preErrorMsg.equals(errorMsg))) {
                notifyValidationChanged();
            }

        }
    }

    public boolean isValid() {
        return _isValid;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Forces the variable invalid with the given message, records it on the job and always
     * notifies; the next validate overwrites it.
     */
    public void setExternalErrMsg(String errMsg) {
        errorMsg = errMsg;
        _isValid = false;
        containerJob.addExternalErrMsg(errorMsg);
        notifyValidationChanged();
    }

    public boolean hasWarning() {
        return hasWarnning;
    }

    public String getWarning() {
        return warning;
    }

    /**
     * An empty string clears the warning flag; observers are notified either way.
     */
    public void setWarning(String warning) {
        this.warning = warning;
        this.hasWarnning = true;
        if (warning.isEmpty()) {
            this.hasWarnning = false;
        }
        notifyValidationChanged();
    }

    /**
     * setDefualt already validates and notifies; the state is then forced valid with no error or
     * warning, and no further event fires.
     */
    public void reset() {
        setDefualt();
        this._isValid = true;
        errorMsg = "";
        warning = "";
    }

    /**
     * The change spreads through Enable rules, recursively. Enabling enables only the targets
     * whose rule holds for this variable, while disabling disables every Enable target.
     */
    public void setEnable(boolean isEnabled) {
        this.isEnabled = isEnabled;

        if (this.desc.hasRules()) {
            for (VariablesRule rule : this.getVarDesc().getRules()) {
                if (rule.getAction() == Action.Enable) {
                    JobVariable actionVar = this.getJob().getVariable(rule.getActionVariable().getKey());
                    if (isEnabled) {
                        if (rule.isTrue(this)) {
                            actionVar.setEnable(isEnabled);
                        }
                    } else {
                        actionVar.setEnable(isEnabled);
                    }
                }
            }
        }
    }

    /**
     * Does not revalidate; it only fires a value-changed event. Turning the requirement off resets
     * the message to the default text.
     */
    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
        if (!isRequired) {
            this.requiredErrorMsg = "field is required.";
        }
        notifyValueChanged();
    }

    /**
     * The custom message is set first, so passing required=false at once replaces it with the
     * default.
     */
    public void setRequired(boolean required, String errorMsgIfNot) {
        this.requiredErrorMsg = errorMsgIfNot;
        setRequired(required);
    }

    /**
     * Makes inputVar a mirror of this variable. It gets the current value at once, is detached
     * from any earlier source, then points here.
     */
    public void addVarMap(JobVariable inputVar) {
        linkedVars.add(inputVar);
        if (value != null) {
            inputVar.setValue(value);
        }
        if (inputVar.mappedToVar != null) {
            inputVar.mappedToVar.removeVarMap(inputVar);
        }
        inputVar.mappedToVar = this;
    }

    /**
     * Breaks the link both ways; later changes here no longer reach inputVar.
     */
    public void removeVarMap(JobVariable inputVar) {
        linkedVars.remove(inputVar);
        inputVar.mappedToVar = null;
    }

    public boolean hasMapping() {
        if (mappedToVar != null) {
            return true;
        }
        return false;
    }

    public boolean hasMappedVars() {
        if (linkedVars.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Hidden when mapped without rules, or for Output and Internal roles (&& binds before ||).
     * Mapped with rules: visible only if an Enable rule that holds for this targets a visible
     * variable. Otherwise visible.
     */
    public boolean isVisable() {
        if (hasMapping() && !this.desc.hasRules() || this.desc.getVarRole() == VariableRole.Output || this.desc.getVarRole() == VariableRole.Internal) { return false; }

        if (this.desc.hasRules() && hasMapping()) {
            boolean atLeastOne = false;
            for (VariablesRule rule : this.getVarDesc().getRules()) {
                if (rule.isTrue(this) && rule.getAction() == Action.Enable) {
                    JobVariable actionVar = this.getJob().getVariable(rule.getActionVariable().getKey());
                    if (actionVar.isVisable()) {
                        atLeastOne = true;
                    }
                }
            }
            return atLeastOne;
        }
        return true;
    }

    public void notifyValueChanged() {
        super.notifyValueChanged();
    }

    /**
     * Builds " param<sep>value " from the raw value field, so mappings and parents are not
     * applied. Disabled, no parameter, or an empty value gives "". Strings drop carriage returns
     * and join lines with commas, so "a\nb" becomes "a,b". Types with no branch below, such as
     * Range or Files, also give "".
     */
    public String getCMDParamaterValue() {
        String cmdParamterValue = "";
        if (isEnabled && this.desc.getCommandParamater() != null && !this.desc.getCommandParamater().isEmpty() && !value.isEmpty()
                && this.desc.getVarType() != VariableType.Checked) {
            String cmdValue = "";

            if (this.desc.getVarType() == VariableType.Double || this.desc.getVarType() == VariableType.Int || this.desc.getVarType() == VariableType.Double || this.desc.getVarType() == VariableType.String) {
                cmdValue = value;
            }
            if (this.desc.getVarType() == VariableType.Strings) {
                cmdValue = value.replaceAll("\r", "");
                cmdValue = cmdValue.replaceAll("\n", ",");
            }
            if (this.desc.getVarType() == VariableType.File || this.desc.getVarType() == VariableType.Folder) {
                cmdValue = PipelineUtils.sanitizeFilePathWithTelda(value);
            }

            if (this.desc.getVarType() == VariableType.List) {
                cmdValue = this.desc.getpValueCmdParamValue(value);
            }
            if (!cmdValue.isEmpty() || this.desc.getVarType() == VariableType.Checked) {
                cmdParamterValue = " " + this.desc.getCommandParamater() + this.desc.getCommandParamaterSep() + cmdValue + " ";
            }
        }

        // A Checked variable emits only the bare parameter, so "-v" with value "true" gives " -v
        // ".
        if (isEnabled && this.desc.getVarType() == VariableType.Checked && value.equals("true")) {
            cmdParamterValue = " " + this.desc.getCommandParamater() + " ";
        }

        return cmdParamterValue;
    }

    /**
     * Takes the value from the subclass's get_cmdValue and returns "" when disabled, or when the
     * parameter or the value is empty. With prefix P and value V it returns "#  PV \n[ -n \"V\" ]
     * && OPTS[key]=\"PV\"\n", where OPTS is the job's options array.
     */
    public String getCMDParamaterKeyValueDeclaration() {
        String cmdParamterValue = "";
        if (!isEnabled || this.desc.getCommandParamater().isEmpty()) { return cmdParamterValue; }

        String cmdValue = get_cmdValue();
        if (cmdValue == null || cmdValue.isEmpty()) { return cmdParamterValue; }

        String varArrayValue = optionArray_cmd();

        // A sub-program variable writes into the options array for that sub-program.
        if (desc.isSubProg()) {
            varArrayValue = optionArray_cmd(desc.getSubProgName());
        }

        cmdParamterValue = "#  " + get_cmdValuePrefix() + cmdValue + " \n";

        // The test runs in the shell, so a value that expands to an empty string at run time
        // leaves the array entry unset.
        String ifMappedCheck = "[ -n \"" + cmdValue + "\" ] && ";
        cmdParamterValue += ifMappedCheck + varArrayValue + "=\"" + get_cmdValuePrefix() + cmdValue + "\"\n";

        return cmdParamterValue;
    }

    /**
     * A null or empty result means no option declaration is emitted.
     */
    protected abstract String get_cmdValue();

    /**
     * The parameter followed by its separator, written straight before the value.
     */
    protected String get_cmdValuePrefix() {
        return desc.getCommandParamater() + desc.getCommandParamaterSep();
    }

    /**
     * Writes separate cmdKey and cmdValue array entries, where the value points to this variable's
     * shell expansion, or to the source's if mapped. Strings are first joined into a
     * comma-separated "_all" variable.
     */
    public String getCMDParamaterKeyValueDeclaration_oldVersion() {
        String cmdParamterValue = "";
        if (isEnabled && (this.desc.getCommandParamater() != null && !this.desc.getCommandParamater().isEmpty() && !value.isEmpty()
                && this.desc.getVarType() != VariableType.Checked
                || hasMapping() && this.desc.getCommandParamater() != null && !this.desc.getCommandParamater().isEmpty())) {

            String cmdValue = "";

            if (this.desc.getVarType() == VariableType.Double || this.desc.getVarType() == VariableType.Int || this.desc.getVarType() == VariableType.Double
                    || this.desc.getVarType() == VariableType.String) {
                cmdValue = value;
            }
            if (this.desc.getVarType() == VariableType.Strings) {
                cmdValue = "${" + getBashVarName() + "_all}";
            }

            if (this.desc.getVarType() == VariableType.File || this.desc.getVarType() == VariableType.Folder) {
                cmdValue = PipelineUtils.sanitizeFilePathWithTelda(value);
            }

            if (this.desc.getVarType() == VariableType.List) {
                cmdValue = this.desc.getpValueCmdParamValue(value);
            }
            if (!cmdValue.isEmpty() || this.desc.getVarType() == VariableType.Checked) {
                cmdParamterValue = "#  " + this.desc.getCommandParamater() + this.desc.getCommandParamaterSep() + cmdValue + " \n";
                if (this.desc.getVarType() == VariableType.Strings) {
                    cmdParamterValue += BashHelper.BLOCK_groupArray(getBashVarName(), getBashVarName() + "_all", ",");
                }

                String varArrayKey = containerJob.getOptionsBashVarName() + "[" + this.desc.getKey() + ",cmdKey]";
                String varArrayValue = containerJob.getOptionsBashVarName() + "[" + this.desc.getKey() + ",cmdValue]";

                if (desc.isSubProg()) {
                    varArrayKey = containerJob.getOptionsBashVarName(desc.getSubProgName()) + "[" + this.desc.getKey() + ",cmdKey]";
                    varArrayValue = containerJob.getOptionsBashVarName(desc.getSubProgName()) + "[" + this.desc.getKey() + ",cmdValue]";
                }

                cmdParamterValue += varArrayKey + "=\"" + this.desc.getCommandParamater() + this.desc.getCommandParamaterSep() + "\"\n";

                if (!hasMapping()) {
                    if (this.desc.getVarType() == VariableType.Strings) {
                        cmdParamterValue += varArrayValue + "=\"" + "${" + getBashVarName() + "_all}" + "\"\n";
                    } else {
                        cmdParamterValue += varArrayValue + "=\"" + $() + "\"\n";
                    }
                } else {
                    if (this.desc.getVarType() == VariableType.Strings) {
                        cmdParamterValue += varArrayValue + "=\"" + "${" + mappedToVar.getBashVarName() + "_all}" + "\"\n";
                    } else {
                        cmdParamterValue += varArrayValue + "=\"" + mappedToVar.$() + "\"\n";
                    }

                }

                // For a mapped variable, the shell removes both entries when the source expands
                // empty at run time.
                if (hasMapping() && this.desc.getVarType() != VariableType.Checked) {
                    cmdParamterValue += "\n" + "[ -n \"${" + varArrayValue + "}\" ] || {\n" + "unset  " + varArrayValue + "\n" + "unset  " + varArrayKey + "\n}\n";
                }
            }

            // A mapped variable with no local value replaces everything built above with a plain
            // key entry and a reference to the source.
            if (isEnabled && hasMapping() && value.isEmpty()) {
                String varArrayKey = containerJob.getOptionsBashVarName() + "[" + this.desc.getKey() + ",cmdKey]";
                String varArrayValue = containerJob.getOptionsBashVarName() + "[" + this.desc.getKey() + ",cmdValue]";

                if (desc.isSubProg()) {
                    varArrayKey = containerJob.getOptionsBashVarName(desc.getSubProgName()) + "[" + this.desc.getKey() + ",cmdKey]";
                    varArrayValue = containerJob.getOptionsBashVarName(desc.getSubProgName()) + "[" + this.desc.getKey() + ",cmdValue]";
                }

                cmdParamterValue = "#  " + this.desc.getCommandParamater() + this.desc.getCommandParamaterSep() + cmdValue + " \n";

                cmdParamterValue += varArrayKey + "=\"" + this.desc.getCommandParamater() + this.desc.getCommandParamaterSep() + "\"\n";
                cmdParamterValue += varArrayValue + "=\"" + mappedToVar.$() + "\"\n";

            }
        }

        // A Checked flag set to "true" replaces any earlier text: the key holds the parameter and
        // separator, and the value is a single space.
        if (isEnabled && this.desc.getVarType() == VariableType.Checked && value.equals("true")) {
            cmdParamterValue = "# " + this.desc.getCommandParamater() + " \n";
            cmdParamterValue += containerJob.getOptionsBashVarName() + "[" + this.desc.getKey() + ",cmdKey]" + "=\"" + this.desc.getCommandParamater() + this.desc.getCommandParamaterSep()
                    + "\"\n";
            cmdParamterValue += containerJob.getOptionsBashVarName() + "[" + this.desc.getKey() + ",cmdValue]" + "=\" \"\n";
        }

        return cmdParamterValue;
    }

    /**
     * The element name[key] in the job's options array; the overload below uses the array for the
     * given sub-program.
     */
    protected String optionArray_cmd() {
        return containerJob.getOptionsBashVarName() + "[" + this.desc.getKey() + "]";
    }

    protected String optionArray_cmd(String subProg) {
        return containerJob.getOptionsBashVarName(subProg) + "[" + this.desc.getKey() + "]";
    }

    /**
     * The key and value entries use the literal array keys "key,cmdKey" and "key,cmdValue"; the
     * overloads take the sub-program's array.
     */
    protected String oa_cmdKey() {
        return containerJob.getOptionsBashVarName() + "[" + this.desc.getKey() + ",cmdKey]";
    }

    protected String oa_cmdValue() {
        return containerJob.getOptionsBashVarName() + "[" + this.desc.getKey() + ",cmdValue]";
    }

    protected String oa_cmdKey(String subProg) {
        return containerJob.getOptionsBashVarName(subProg) + "[" + this.desc.getKey() + ",cmdKey]";
    }

    protected String oa_cmdValue(String subProg) {
        return containerJob.getOptionsBashVarName(subProg) + "[" + this.desc.getKey() + ",cmdValue]";
    }

    /**
     * Every emitted declaration starts with a comment naming the variable and its job. A mapped
     * variable gets only a comment, since its bash references already resolve to the source.
     */
    public final String getBashVarDecleration() {
        String declaration = "\n#     " + desc.getFriendlyName() + "  Value in " + containerJob.getFriendlyName() + " \n";

        if (hasMapping()) {
            declaration += "# (" + containerJob.getJobID() + "_" + desc.getKey() + ") is mapped to " + mappedToVar.desc.getFriendlyName() + " in " + mappedToVar.getJob().getFriendlyName() + "\n";
            return declaration;
        }
        // An Option-role variable with no value and no command parameter is left out entirely.
        if (getValue().isEmpty() && getCMDParamaterValue().isEmpty() && desc.getVarRole() == VariableRole.Option) {
            return "";//don't add it to shell script
        }
        // An empty subclass result drops the header too, so the script gets nothing for this
        // variable.
        String varDeclaration = onGetBashVarDecleration();
        if (!StringUtils.isEmpty(varDeclaration)) {
            declaration += varDeclaration;
            declaration += "\n# ******* " + desc.getFriendlyName() + " *******\n\n";

            return declaration;
        } else {
            return "";
        }
    }

    /**
     * Subclasses return the shell assignment text; null or empty suppresses the whole declaration.
     */
    protected abstract String onGetBashVarDecleration();

    /**
     * Writes a Checked variable only when true. Strings become an indexed array of trimmed
     * non-blank lines, with the counter advancing only on kept lines, so "a\n\nb" gives [0]="a"
     * and [1]="b".
     */
    public String getBashVarDecleration_oldVersion() {
        if (desc.getVarType() == VariableType.Checked && (getValue().isEmpty() || getValue().equals("false"))) { return ""; }

        String declaration = "\n#     " + desc.getFriendlyName() + "  Value in " + containerJob.getFriendlyName() + " \n";

        if (hasMapping()) {
            declaration += "# (" + containerJob.getJobID() + "_" + desc.getKey() + ") is mapped to " + mappedToVar.desc.getFriendlyName() + " in " + mappedToVar.getJob().getFriendlyName() + "\n";
            return declaration;
        }
        if (getValue().isEmpty() && getCMDParamaterValue().isEmpty() && desc.getVarRole() == VariableRole.Option) {
            return "";//don't add it to shell script
        }
        String varName = getBashVarName();
        if (desc.getVarType() == VariableType.Strings) {
            String[] lines = value.split("\n");
            int counter = 0;
            declaration += "# which is an array of Strings \n";
            for (String line : lines) {
                line = line.trim();
                if (!line.isEmpty()) {
                    declaration += varName + "[" + counter + "]=\"" + line + "\" \n";
                    counter++;
                }
            }

            declaration += "# ******* " + desc.getFriendlyName() + " *******\n\n";
            return declaration;

        } else if (this.desc.getVarType() == VariableType.List) {
            declaration += "## Possible values are :- \n";

            for (String pValue : this.desc.getpValues()) {
                declaration += "## " + this.desc.getpValueCmdParamValue(pValue) + "\n";
            }
            declaration += varName + "=\"" + this.desc.getpValueCmdParamValue(value) + "\" \n\n";
            return declaration;
        } else if (this.desc.getVarType() == VariableType.String || this.desc.getVarType() == VariableType.Int || this.desc.getVarType() == VariableType.Range || 
        		this.desc.getVarType() == VariableType.Double || this.desc.getVarType() == VariableType.Checked) {
            declaration += varName + "=\"" + value + "\" \n\n";
            return declaration;
        } else {
            return "";
        }

    }

    /**
     * Follows mappings to the end of the chain, so every mapped variable shares the source's name.
     * Job "j1" and key "in" give "j1_in".
     */
    public String getBashVarName() {
        if (hasMapping()) {
            return mappedToVar.getBashVarName();
        }
        return containerJob.getJobID() + "_" + desc.getKey();
    }

    /**
     * Same name with an array index: "j1_in[2]".
     */
    public String getBashVarName(String index) {
        if (hasMapping()) {
            return mappedToVar.getBashVarName(index);
        }
        return containerJob.getJobID() + "_" + desc.getKey() + "[" + index + "]";
    }

    /**
     * Shell expansion of the name, for example "${j1_in}"; the index form gives "${j1_in[2]}".
     */
    public String $() {
        if (hasMapping()) {
            return mappedToVar.$();
        }
        return "${" + containerJob.getJobID() + "_" + desc.getKey() + "}";
    }

    public String $(String index) {
        if (hasMapping()) {
            return mappedToVar.$(index);
        }
        return "${" + containerJob.getJobID() + "_" + desc.getKey() + "[" + index + "]}";
    }

    /**
     * Passing null restores plain and mapped values in getValue.
     */
    public void setRelativeTo(JobVariable variable) {
        parentVar = variable;
    }

    /**
     * Counts the non-empty pieces after splitting on "\n"; whitespace-only lines count. "a\n\nb"
     * gives 2 and "" gives 0.
     */
    public static int numberOfLines(String value) {
        String[] lines = value.split("\n");
        int counter = 0;
        for (String line : lines) {
            if (!line.isEmpty()) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * These accessors forward to the descriptor, so callers need not reach it through the
     * protected getVarDesc.
     */
    public VariableRole getDescVarRole() {
        return desc.getVarRole();
    }

    public String getDescFriendlyName() {
        return desc.getFriendlyName();
    }

    public boolean descHasEnableActions() {
        return desc.hasEnableActions();
    }

    public VariableType getDescVarType() {
        return desc.getVarType();
    }

    public boolean getDescGUIVisible() {
        return desc.getGUIVisible();
    }

    public String getDescHelpMsg() {
        return desc.getHelpMsg();
    }

    public boolean getDescIsRequired() {
        return desc.isRequired;
    }

    public ArrayList<String> getDescAcceptedFileTypes() {
        return desc.getAcceptedFileTypes();
    }

    public boolean descHasRules() {
        return desc.hasRules();
    }

    public ArrayList<VariablesRule> getDescRules() {
        return desc.getRules();
    }

    public boolean descHasGroup() {
        return desc.hasGroup();
    }

    public String getDescVarGroup() {
        return desc.getVarGroup();
    }

    public boolean descHasActions() {
        return desc.hasActions();
    }

    public String getDescCommandParamater() {
        return desc.getCommandParamater();
    }

    public String getDescCommandParamaterAlt() {
        return desc.getCommandParamaterAlt();
    }

    public void setDescVarName(String varName) {
        this.desc.setVarName(varName);
    }

    public void addRule(VariablesRule variablesRule) {
        this.desc.addRule(variablesRule);
    }

    public void addAction(VariablesRule variablesRule) {
        this.desc.addAction(variablesRule);
    }

    public boolean getHasSampleResources() {
        return desc.hasResources();
    }

    public ArrayList<String> getSampleResources() {
        return desc.getSampleResources();
    }

    public String getSampleResourcesName(String sample) {
        return desc.getSampleResourcesName(sample);
    }

    /**
     * The base class adds no extra bash properties.
     */
    public String getPropertiesAsBashVar() {
        return "";
    }

    /**
     * The owning job's full key, a dot, then this variable's key.
     */
    public String getFullKey() {
        return containerJob.getFullKey() + "." + getKey();
    }

    /**
     * No-op here, with getAtts returning ""; subclasses that keep attributes override both.
     */
    public void setAtts(String atts) {
        ;//to be overridden in some cases
    }

    public String getAtts() {
        return "";
    }

    public boolean getDescIsTracked() {
        return desc.getIsTracked();
    }

    /**
     * True only when mapped to an Input-role variable in the same job.
     */
    public boolean skipOutputCkeck() {
        if (hasMapping() && mappedToVar.getDescVarRole() == VariableRole.Input && mappedToVar.containerJob == this.containerJob) {
            return true;
        }
        return false;
    }

    /**
     * Reads a default out of the help text. It lowercases it, takes the text between the first and
     * second "default", deletes every "is" (also inside words) and trims. "Threads. Default is 4"
     * gives "4"; text that still has more than one word gives "".
     */
    public String getDescBlankDefaultValue() {
        if (this.getDescHelpMsg() == null) {
            return "";
        }
        String[] tokens = this.getDescHelpMsg().toLowerCase().split("default");
        if (tokens.length > 1) {
            String def = tokens[1];
            def = def.replace("is", "").trim();
            if (def.split(" ").length > 1) {
                return "";
            }
            return def;
        }

        return "";
    }

    public String getDescShortHelpMsg() {
        return desc.getShortHelpMsg();
    }
    
    /**
     * True when either the main or the alternate parameter is non-empty.
     */
    public boolean hasCommandParameter() {
    	if (getDescCommandParamater().isEmpty() && getDescCommandParamaterAlt().isEmpty()) {
        	return false;
        } else {
        	return true;
        }
    }
}
