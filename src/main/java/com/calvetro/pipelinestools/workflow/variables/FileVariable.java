/*
 * Models a job variable whose value is file paths, one per line, together with a chosen file
 * format, and turns it into bash declarations and command-line text. setFileFormat picks a
 * format-info object from the descriptor. The pairing setters then change flags on that object,
 * and each setter passes the same change to every linked variable before notifying listeners. When
 * a variable is mapped to another, the bash-name getters follow mappedToVar, and the declaration
 * builders emit only a comment naming the target. Paired values are lines of the form
 * "left,right", which validation and the declaration code split into two columns.
 */
package com.calvetro.pipelinestools.workflow.variables;

import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.utils.StringUtils;

public class FileVariable extends JobVariable {
    public static String IS_PAIRED_TITLE = "Pair End Files";
    /**
     * Holds the result of createCopy on the descriptor's accepted format entry. The pairing
     * setters change this object, and setFileFormat replaces it, which drops any earlier pairing
     * changes.
     */
    VariableDesc.FileFormatInfo currentFileFormat;

    public FileVariable(WorkflowJob container, VariableDesc desc) {
        super(container, desc);
        setFileFormat(desc.getDefaultFileFormat());
    }

    /**
     * The empty initializer runs before the constructor body, so the default format set in the
     * constructor is kept.
     */
    String actualFileFormat = "";

    /**
     * Stores the raw format name, looks up its accepted format info and replaces
     * currentFileFormat; if the lookup yields null, createCopy throws NullPointerException. Each
     * linked variable is cast to FileVariable before it receives the same format name, so linked
     * variables must be of that class.
     */
    public void setFileFormat(String fileFormat) {
        this.actualFileFormat = fileFormat;
        VariableDesc.FileFormatInfo selectedFileFormat = this.getAcceptedFileFormatInfo(this.actualFileFormat);
        currentFileFormat = selectedFileFormat.createCopy();
        if (hasMappedVars()) {
            for (JobVariable v : linkedVars) {
                ((FileVariable) v).setFileFormat(fileFormat);
            }
        }
        // This variable notifies only after every linked variable has been updated and has sent
        // its own notification.
        notifyValueChanged();
    }

    public String getFileFormat() {
        return actualFileFormat;
    }

    public VariableDesc.FileFormatInfo getFileFormatInfo() {
        return currentFileFormat;
    }

    protected VariableDesc.FileFormatInfo getAcceptedFileFormatInfo(String fileFormat) {
        return desc.getAcceptedFileFormatInfo(fileFormat);
    }

    /**
     * Sets isPaired on this variable's format info and tells the container job, passing the
     * current value. It then repeats the change on each linked FileVariable before this variable's
     * own notification.
     */
    public void setIsPairedFiles(boolean b) {
        this.currentFileFormat.isPaired = b;
        containerJob.notifyVarValueChanged(getKey(), value);
        if (hasMappedVars()) {
            for (JobVariable v : linkedVars) {
                ((FileVariable) v).setIsPairedFiles(b);
            }
        }
        notifyValueChanged();
    }

    public void setShowPairingOptions(boolean b) {
        this.currentFileFormat.showPairingOptions = b;
        // Hiding the pairing options also clears isPaired, so a variable never stays paired while
        // its options are hidden; showing them leaves isPaired unchanged.
        if (!b) {
            this.currentFileFormat.isPaired = b;
        }
        // Linked variables receive the flag through setShowPairingOptions, so their
        // showPairingOptions and isPaired follow this variable.
        if (hasMappedVars()) {
            for (JobVariable v : linkedVars) {
                ((FileVariable) v).setShowPairingOptions(b);
            }
        }
        notifyValueChanged();
        // Unlike setIsPairedFiles, this also sends the container job a layout notification.
        containerJob.notifyLayoutchanged();
    }

    public boolean getIsPairedFiles() {
        return currentFileFormat.isPaired;
    }

    public boolean getShowPairingOptions() {
        return this.currentFileFormat.showPairingOptions;
    }


    /**
     * Mapped variables get only a comment naming the target variable and job. Among the other
     * types only FileList produces output: job J1, key reads and format fastq give
     * J1_reads_format="fastq". Every other type returns an empty string, and the header built so
     * far is discarded.
     */
    public String getFileFormatAsBashVar() {
        String var = "\n";
        var += "#     " + desc.getFriendlyName() + "  FileFormat in " + containerJob.getFriendlyName() + " \n";
        if (this.hasMapping()) {
            var += "# (" + containerJob.getJobID() + "_" + desc.getKey() + ") is mapped to " + mappedToVar.desc.getFriendlyName() + " in " + mappedToVar.getJob().getFriendlyName() + "\n";
            return var;
        }
        this.getBashVarName();
        if (desc.getVarType() == VariableDesc.VariableType.Files || desc.getVarType() == VariableDesc.VariableType.Folders) {
        } else if (desc.getVarType() == VariableDesc.VariableType.FileList) {
            var += getFormatAsBashVarNameOnly() + "=\"" + getFileFormat() + "\"" + "\n";
            return var;
        } else if (desc.getVarType() == VariableDesc.VariableType.Strings) {

        } else if (desc.getVarType() == VariableDesc.VariableType.File || desc.getVarType() == VariableDesc.VariableType.Folder) {
        } else if (desc.getVarType() == VariableDesc.VariableType.String) {
        }

        return "";

    }

    /**
     * Works like getFileFormatAsBashVar, except that for FileList the assigned value is
     * formatSourceVar's format reference, e.g. J1_reads_format="${J0_in_format}", which bash
     * expands when the line runs. formatSourceVar must be a FileVariable.
     */
    public String getFileFormatAsBashVar(JobVariable formatSourceVar) {
        String var = "\n";
        var += "#     " + desc.getFriendlyName() + "  Properties in " + containerJob.getFriendlyName() + " \n";
        if (this.hasMapping()) {
            var += "# (" + containerJob.getJobID() + "_" + desc.getKey() + ") is mapped to " + mappedToVar.desc.getFriendlyName() + " in " + mappedToVar.getJob().getFriendlyName() + "\n";
            return var;
        }
        if (desc.getVarType() == VariableDesc.VariableType.Files || desc.getVarType() == VariableDesc.VariableType.Folders) {
        } else if (desc.getVarType() == VariableDesc.VariableType.FileList) {
            var += getFormatAsBashVarNameOnly() + "=\"" + ((FileVariable) formatSourceVar).getFormatAsBashVarName() + "\"" + "\n";
            return var;
        } else if (desc.getVarType() == VariableDesc.VariableType.Strings) {

        } else if (desc.getVarType() == VariableDesc.VariableType.File || desc.getVarType() == VariableDesc.VariableType.Folder) {
        } else if (desc.getVarType() == VariableDesc.VariableType.String) {
        }

        return "";

    }

    /**
     * Follows mappings to the final target, then wraps its array name in bash's ${#...} length
     * expansion to get the element count.
     */
    public String getCountAsBashVarName() {
        if (hasMapping()) {
            return ((FileVariable) mappedToVar).getCountAsBashVarName();
        }
        return "${#" + getBashVarName("@") + "}";
    }


    /**
     * Builds a bash reference to the format variable, resolved through any chain of mappings; job
     * J1 and key reads give ${J1_reads_format}.
     */
    public String getFormatAsBashVarName() {
        if (hasMapping()) {
            return ((FileVariable) mappedToVar).getFormatAsBashVarName();
        }
        return "${" + containerJob.getJobID() + "_" + desc.getKey() + "_format}";
    }

    /**
     * Splits the value into two newline-terminated columns. A line with exactly two comma fields
     * sends each non-empty field to its side: "a,b" adds a and b, while ",b" adds b to the second
     * column only. Any other line adds only its first field, to the second column if the line
     * starts with a comma and to the first otherwise; "a," adds a to the first column. Blank lines
     * are skipped.
     */
    public String[] getPairedFileListsAsStrings() {
        String[] pairedLists = new String[]{"", ""};
        String[] files = getValue().split("\n");
        for (String line : files) {
            if (line.isEmpty()) {
                continue;
            }
            String[] cols = line.split(",");

            if (cols.length == 2) {
                if (!cols[0].isEmpty()) {
                    pairedLists[0] += cols[0] + "\n";
                }
                if (!cols[1].isEmpty()) {
                    pairedLists[1] += cols[1] + "\n";
                }
            } else {
                if (line.startsWith(",")) {
                    pairedLists[1] += cols[0] + "\n";
                } else {
                    pairedLists[0] += cols[0] + "\n";
                }
            }
        }
        return pairedLists;
    }

    public String[] getFilesList() {
        // An empty value gives an empty array; otherwise String.split keeps interior blank lines
        // as empty entries and drops trailing ones.
        if (StringUtils.isEmpty(value)) {
            return new String[0];
        }
        return getValue().split("\n");
    }

    @Override
    public void onValidate() {
        // A paired variable is invalid when the two columns have different line counts; "a,b" plus
        // "c," gives two left and one right. The base onValidate runs afterwards in every case.
        if (this.getIsPairedFiles()) {
            String[] pair = this.getPairedFileListsAsStrings();
            if (this.numberOfLines(pair[0]) != this.numberOfLines(pair[1])) {
                this._isValid = false;
                this.errorMsg = desc.getFriendlyName() + " Number of files does not match.";
            }
        }
        super.onValidate();
    }

    /**
     * Builds the full declaration: a header comment, per-type bash assignments and a closing
     * footer. An Option whose value and command parameter value are both empty produces nothing.
     */
    @Override
    public String getBashVarDecleration_oldVersion() {
        String var = "\n";
        var += "#     " + desc.getFriendlyName() + "  Value in " + containerJob.getFriendlyName() + " \n";
        if (this.hasMapping()) {
            var += "# (" + containerJob.getJobID() + "_" + desc.getKey() + ") is mapped to " + mappedToVar.desc.getFriendlyName() + " in " + mappedToVar.getJob().getFriendlyName() + "\n";
            return var;
        }

        if (this.getValue().isEmpty() && this.getCMDParamaterValue().isEmpty()) {
            if (desc.getVarRole() == VariableDesc.VariableRole.Option) {
                return "";
            }
        }

        String varName = this.getBashVarName();
        if (desc.getVarType() == VariableDesc.VariableType.Files || desc.getVarType() == VariableDesc.VariableType.Folders) {
            String[] lines = value.split("\n");
            int i = 0;
            var += "# which is an array of Files/Folders \n";
            // Blank lines are skipped without using an index, so the indices stay contiguous:
            // "a\n\nb" yields [0]=a and [1]=b.
            for (String line : lines) {
                if (line.isEmpty()) {
                    continue;
                }
                var += varName + "[" + (i++) + "]=\"" + PipelineUtils.sanitizeFilePathWithTelda(line) + "\" \n";
            }
            var += "# ******* " + desc.getFriendlyName() + " *******\n\n";
            return var;
        } else if (desc.getVarType() == VariableDesc.VariableType.FileList) {
            String[] lines = value.split("\n");

            int i = 0;
            var += "# which is an array of Files/Folders \n";
            // FileList becomes a bash associative array keyed "column,row", so line "a,b" at row 0
            // sets [0,0] and [1,0]. A one-field line fills only column 0, but the row counter
            // still advances.
            var += "declare -A " + getBashVarName() + " \n";
            for (String line : lines) {
                if (line.isEmpty()) {
                    continue;
                }
                String[] pairedFiles = line.split(",");
                if (pairedFiles.length > 0) {
                    var += varName + "[0," + (i) + "]=\"" + PipelineUtils.sanitizeFilePathWithTelda(pairedFiles[0]) + "\" \n";
                }
                if (pairedFiles.length > 1) {
                    var += varName + "[1," + (i) + "]=\"" + PipelineUtils.sanitizeFilePathWithTelda(pairedFiles[1]) + "\" \n";
                }
                i++;
            }
            var += getFormatAsBashVarNameOnly() + "=\"" + getFileFormat() + "\"" + "\n";
            var += "# ******* " + desc.getFriendlyName() + " *******\n\n";
            return var;
        } else if (desc.getVarType() == VariableDesc.VariableType.File || desc.getVarType() == VariableDesc.VariableType.Folder) {
            String file = "";
            // Under a parent variable the path is the parent's $() value joined with a slash and
            // is not passed through sanitizeFilePathWithTelda; a standalone empty value stays
            // empty.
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
            return var;
        }

        return "";
    }


    /**
     * Emits no header or footer. Only File and Folder produce an assignment here; Files and
     * Folders return an empty string, and FilesVariable overrides this method to declare them as
     * an indexed array.
     */
    @Override
    protected String onGetBashVarDecleration() {
        String var = "";

        String varName = this.getBashVarName();

        if (desc.getVarType() == VariableDesc.VariableType.Files || desc.getVarType() == VariableDesc.VariableType.Folders) {
            return "";
        } else if (desc.getVarType() == VariableDesc.VariableType.FileList) {
        } else if (desc.getVarType() == VariableDesc.VariableType.Strings) {

        } else if (desc.getVarType() == VariableDesc.VariableType.File || desc.getVarType() == VariableDesc.VariableType.Folder) {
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
        } else if (desc.getVarType() == VariableDesc.VariableType.String) {
        }

        return var;
    }

    public String getFormatAsBashVarNameOnly() {
        if (hasMapping()) {
            return ((FileVariable) mappedToVar).getFormatAsBashVarNameOnly();
        }
        return containerJob.getJobID() + "_" + desc.getKey() + "_format";
    }

    /**
     * Only the File type contributes its $() value to the command line; every other type gives an
     * empty string.
     */
    @Override
    protected String get_cmdValue() {

        if (desc.getVarType() == VariableDesc.VariableType.File) {
            return $();
        } else {
            return "";
        }
    }
}
