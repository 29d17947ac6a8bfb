/*
 * File variable whose value is a newline-separated list of files or comma-joined file pairs.
 * getAtts and setAtts serialize the file format and pairing flags as a parenthesized key:value
 * string and read it back. The bash declaration writes the list into a two-row associative array
 * and sets a separate format variable.
 */
package com.calvetro.pipelinestools.workflow.variables;

import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;

public class FileListVariable extends FileVariable {

    public FileListVariable(WorkflowJob containerJob, VariableDesc varDesc) {
        super(containerJob, varDesc);
    }

    @Override
    public String getAtts() {
        String atts = "(";

        atts += "FileFormat:" + getFileFormat() + ",";
        atts += "IsPairedFiles:" + getIsPairedFiles() + ",";
        atts += "ShowPairingOptions:" + getShowPairingOptions();
        return atts + ")";
    }

    @Override
    public void setAtts(String attStr) {
        // strip the surrounding parentheses written by getAtts()
        attStr = attStr.substring(1, attStr.length() - 1);
        System.out.println(attStr);
        // Splitting on both ':' and ',' makes keys and values alternate, so
        // "FileFormat:fastq,IsPairedFiles:true" gives FileFormat, fastq, IsPairedFiles, true.
        String[] atts = attStr.split(":|,");
        for (int i = 0; i < atts.length; i++) {
            // Each matched key advances i onto its value, and the three checks run in sequence, so
            // keys in getAtts order are consumed in one iteration. Unknown keys are skipped, and
            // any value other than "true" sets a flag to false.
            if (atts[i].equals("FileFormat")) {
                i++;
                this.setFileFormat(atts[i]);
            }

            if (atts[i].equals("IsPairedFiles")) {
                i++;
                if (atts[i].equals("true"))
                    setIsPairedFiles(true);
                else
                    setIsPairedFiles(false);
            }
            if (atts[i].equals("ShowPairingOptions")) {
                i++;
                if (atts[i].equals("true"))
                    setShowPairingOptions(true);
                else
                    setShowPairingOptions(false);
            }
        }

    }

    @Override
    public String getCountAsBashVarName() {
        // A mapped variable reports the count of the variable it maps to. Otherwise the count is a
        // bash command substitution calling getaArrayCount on this array's name.
        if (hasMapping())
            return ((FileVariable) mappedToVar).getCountAsBashVarName();
        return "$(getaArrayCount " + getBashVarName() + " )";
    }

    @Override
    protected String onGetBashVarDecleration() {

        String varName = this.getBashVarName();
        String str = "";

        // Only FileList variables are declared; any other type yields an empty string.
        if (this.desc.getVarType() == VariableDesc.VariableType.FileList) {

            String lines[] = this.value.split("\n");

            int counter = 0;
            str += "# which is an array of Files/Folders \n";
            // Keys are "row,index": row 0 holds the first file of each line and row 1 its pair.
            // For example, "a.fq,b.fq\n\nc.fq" gives [0,0]=a.fq, [1,0]=b.fq and [0,1]=c.fq.
            str += "declare -A " + this.getBashVarName() + " \n";
            for (String line : lines) {

                if (line.isEmpty() == false) {

                    String pairedFiles[] = line.split(",");
                    // A line made only of commas splits into an empty array, so it adds no entries
                    // but still advances counter. Any fields after the second are ignored.
                    if (pairedFiles.length > 0)
                        str += varName + "[0," + counter + "]=\"" + PipelineUtils.sanitizeFilePathWithTelda(pairedFiles[0]) + "\" \n";

                    if (pairedFiles.length > 1)
                        str += varName + "[1," + counter + "]=\"" + PipelineUtils.sanitizeFilePathWithTelda(pairedFiles[1]) + "\" \n";
                    // counter advances only for non-empty lines, so blank lines leave no gaps in
                    // the indices.
                    counter++;
                }

            }

            // The format variable is written after the array, with the format stored unquoted
            // inside double quotes.
            str += getFormatAsBashVarNameOnly() + "=\"" + getFileFormat() + "\"\n";
            return str;

        }

        return "";

    }

}
