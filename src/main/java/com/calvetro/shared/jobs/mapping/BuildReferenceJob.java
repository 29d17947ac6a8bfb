/*
 * Defines a reference step whose inputs let the user either point at an existing aligner index or
 * give a Fasta file, a prefix and an optional GTF file to build a new one. The constructor
 * declares the variables and the checkbox-driven enable rules. notifyVarValueChanging looks at the
 * extension of a chosen index file, stores the detected mapper in an internal variable and
 * rewrites the path to the index base. notifyVarValueChanged then copies each final value into
 * fields that callers read through the getters. Choosing an existing index clears the Fasta file
 * and prefix fields and sets buildNew to false.
 */
package com.calvetro.shared.jobs.mapping;

import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.VariablesRule;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.WorkflowJobDesc;
import com.calvetro.utils.FilenameUtils;

public class BuildReferenceJob extends WorkflowJob {

    public static final String INPUT_INDEX_CHOICE = "INPUT_INDEX_CHOICE";
    public static final String INPUT_INDEX_FILE = "INPUT_INDEX_FILE";
    public static final String INPUT_INDEX_FASTA_FILE = "INDEX_FASTA_FILE";
    public static final String INPUT_INDEX_PREFIX = "INPUT_INDEX_PREFIX";
    public static final String INPUT_GTF_FILE = "INPUT_GTF_FILE";
    public static final String INPUT_INDEX_MAPPER = "INPUT_INDEX_MAPPER";
    private String refIndexFastaFile;
    /**
     * True when a new index should be built: set from the checkbox, set to true when a Fasta file
     * arrives, and set to false when an existing index is chosen.
     */
    private boolean buildNew;
    private String refIndex;
    private String refPrefix;
    private String refGTF;
    /**
     * Holds the detected index family (Bowtie, Hisat2 or BWA), or empty when the index file's
     * extension is not recognised.
     */
    private String indexType = "";

    public BuildReferenceJob() {
        super();
        this.jobName = "Reference Options";
        jobDesc = new WorkflowJobDesc("Ref");

        // Create new index from a Fasta File
        VariableDesc varIndexChioce = new VariableDesc(INPUT_INDEX_CHOICE, VariableDesc.VariableType.Checked,
                VariableDesc.VariableRole.Input);
        varIndexChioce.isRequired = true;
        varIndexChioce.setVarName("Create new index from a Fasta File");
        varIndexChioce.setHelpMsg("Create new Index from a Fasta File or Use an exisiting index.");
        // The checkbox starts unchecked, so the form opens in existing-index mode.
        varIndexChioce.setDefaultValue("false");
        jobDesc.addVariable(varIndexChioce);

        // Index File
        VariableDesc varUsedIndexFile = new VariableDesc(INPUT_INDEX_FILE, VariableDesc.VariableType.File, VariableDesc.VariableRole.Input);
        varUsedIndexFile.isRequired = true;
        varUsedIndexFile.setVarName("Index File");
        varUsedIndexFile.setShortHelpMsg("Drag an Existing index file.");
        varUsedIndexFile.setHelpMsg("Make sure that the index is in the same format used by the mapper that is selected in the protocol.");
        jobDesc.addVariable(varUsedIndexFile);

        // Index Fasta File
        VariableDesc varIndexFile = new VariableDesc(INPUT_INDEX_FASTA_FILE, VariableDesc.VariableType.File, VariableDesc.VariableRole.Input);
        varIndexFile.isRequired = true;
        varIndexFile.setVarName("Input Reference Fasta File");
        varIndexFile.setHelpMsg("Reference Fasta file to build a new index.");
        varIndexFile.setShortHelpMsg("Drag a Fasta file to build a new index.");
        jobDesc.addVariable(varIndexFile);

        // Index Prefix
        VariableDesc varIndexFilePrefix = new VariableDesc(INPUT_INDEX_PREFIX, VariableDesc.VariableType.String, VariableDesc.VariableRole.Input);
        varIndexFilePrefix.setVarName("Prefix");
        varIndexFilePrefix.setIsFileName(true);
        varIndexFilePrefix.setHelpMsg("A prefix name for the output index file. Defualt value is the same as the prefix of the input Fasta File Name.");
        jobDesc.addVariable(varIndexFilePrefix);

        // Internal variable that notifyVarValueChanging fills with the detected mapper name; the
        // user does not type it.
        VariableDesc varIndexMapper = new VariableDesc(INPUT_INDEX_MAPPER, VariableDesc.VariableType.String, VariableDesc.VariableRole.Internal);
        varIndexMapper.setVarName("Mapper Type");
        jobDesc.addVariable(varIndexMapper);
        
        VariableDesc varGTFFile = new VariableDesc(INPUT_GTF_FILE, VariableDesc.VariableType.File, VariableDesc.VariableRole.Input);
        varGTFFile.setVarName("GTF-guide file");
        varGTFFile.setHelpMsg("Reference genome GTF guide file");
        jobDesc.addVariable(varGTFFile);
        
        initJobFromDesc(jobDesc,false, false,false);

        // With the checkbox false only the index file is enabled; with it true the Fasta file and
        // prefix are enabled instead. The GTF and mapper variables get no rule.
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FILE), VariablesRule.Condition.False, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FASTA_FILE), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_PREFIX), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
    }

    @Override
    public String notifyVarValueChanging(String varKey, String value) {
        try{
        // Only the existing-index variable is inspected and rewritten; every other key passes
        // through unchanged.
        if (!varKey.equals(INPUT_INDEX_FILE)) {
            return value;
        }

        String refIndex = value;
        String ext = FilenameUtils.getExtension(refIndex);

        System.out.println(value);
        // Extensions are compared with their leading dot. The basename is stripped twice, and a
        // third time for reverse files, so a name like "genome.rev.1.bt2" ends as "genome".
        if (ext != null && (ext.equals(".bt2") || ext.equals(".bt") || ext.equals(".bt2l"))) {
            String raw = FilenameUtils.getBasename(refIndex, true);
            raw = FilenameUtils.getBasename(raw, true);
            String ext2 = FilenameUtils.getExtension(raw, true);
            // Reverse index files, e.g. "genome.rev.1.bt2", also need ".rev" stripped.
            if (ext2 != null && ext2.equals(".rev")) {
                raw = FilenameUtils.getBasename(raw, true);
            }
            // Apache Commons getPath drops the leading prefix, so "/data/idx/genome.1.bt2" gives
            // "data/idx/"; the return adds "/" back, giving "/data/idx/genome".
            String path = org.apache.commons.io.FilenameUtils.getPath(refIndex);
            System.out.println(path);
            getVariable(INPUT_INDEX_FILE).setWarning("Bowtie Index detected.");
            indexType = "Bowtie";
            // Mapper names differ in case from branch to branch: "Bowtie2", "hisat2" and "bwa".
            setValue(INPUT_INDEX_MAPPER, "Bowtie2");

            return "/" + path + raw;
        } else if (ext != null && (ext.equals(".ht2") || ext.equals(".ht"))) {
            String raw = FilenameUtils.getBasename(refIndex, true);
            raw = FilenameUtils.getBasename(raw, true);
            String ext2 = FilenameUtils.getExtension(raw, true);
            if (ext2 != null && ext2.equals(".rev")) {
                raw = FilenameUtils.getBasename(raw, true);
            }
            String path = org.apache.commons.io.FilenameUtils.getPath(refIndex);
            getVariable(INPUT_INDEX_FILE).setWarning("Hisat2 Index detected.");
            indexType = "Hisat2";
            setValue(INPUT_INDEX_MAPPER, "hisat2");
            return "/" + path + raw;
        } else if (ext != null && (ext.equals(".amb") || ext.equals(".ann") || ext.equals(".bwt") || ext.equals(".pac") || ext.equals(".sa"))) {
            // Unlike the branches above, only one basename strip is applied to BWA files.
            String raw = FilenameUtils.getBasename(refIndex, true);
            String path = org.apache.commons.io.FilenameUtils.getPath(refIndex);
            getVariable(INPUT_INDEX_FILE).setWarning("BWA Index detected.");
            indexType = "BWA";
            setValue(INPUT_INDEX_MAPPER, "bwa");
            return "/" + path + raw;
        }

        // With a missing or unknown extension, the mapper and index type are cleared, a warning
        // goes on the field and the value is kept as given.
        indexType = "";
        setValue(INPUT_INDEX_MAPPER, "");
        getVariable(INPUT_INDEX_FILE).setWarning("Unable to detect the index type.");
        return value;
        } catch (Exception ex){
            System.out.println("notifyVarValueChanging Error in "+varKey+"  "+getJobDescID());
        }
        return value;
    }

    @Override
    public boolean notifyVarValueChanged(String varKey, String value) {
        // The keys are distinct constants, so at most one branch runs per call; the method always
        // returns true.
        if (varKey.equals(INPUT_INDEX_FASTA_FILE)) {
            // A newly supplied Fasta file turns on build mode whatever the checkbox says.
            this.setReferenceIndexFastaFile(value, true);
        }
        if (varKey.equals(INPUT_INDEX_PREFIX)) {
            this.setReferenecePrefix(value);
        }
        if (varKey.equals(INPUT_INDEX_FILE)) {
            // Choosing an existing index clears the Fasta file and prefix fields and turns build
            // mode off.
            this.setReferenceIndex(value);
        }
        if (varKey.equals(INPUT_GTF_FILE)) {
            this.setRefereneceGTF(value);
        }
        if (varKey.equals(INPUT_INDEX_CHOICE)) {
            // parseBoolean gives true only for "true" in any case; null or any other text gives
            // false.
            this.buildNew = Boolean.parseBoolean(value);
        }
        return true;
    }

    /**
     * The one-argument form turns build mode off.
     */
    public void setReferenceIndexFastaFile(String refIndexFastaFile) {
        setReferenceIndexFastaFile(refIndexFastaFile, false);
    }

    public void setReferenceIndexFastaFile(String refIndexFastaFile, boolean buildNew) {
        this.refIndexFastaFile = refIndexFastaFile;
        this.buildNew = buildNew;
    }

    public String getReferenceIndexFastaFile() {
        return refIndexFastaFile;
    }

    public void setReferenceIndex(String refIndex) {
        this.buildNew = false;
        this.refIndex = refIndex;
        this.refIndexFastaFile = "";
        this.refPrefix = "";
    }

    public boolean getReferenceBuildNew() {
        return buildNew;
    }

    public String getReferenceIndex() {
        return refIndex;
    }

    public void setReferenecePrefix(String prefix) {
        this.refPrefix = prefix;
    }

    public String getReferenecePrefix() {
        return refPrefix;
    }

    public void setRefereneceGTF(String gtfFile) {
        this.refGTF = gtfFile;
    }

    public String getRefereneceGTF() {
        return refGTF;
    }
}
