/*
 * Sorts a workflow job's input and option variables into display groups and builds the "classic"
 * SWT widgets for the options. setupVariables fills the inherited lists and group maps
 * (inputVarBasicGroup, inputVarGroups, optionalVarBasicGroup, optionalVarGroups).
 * createOptionsGroup then reads only the option collections, so it shows what setupVariables put
 * there. Ungrouped options that have a command parameter are gathered under one shared key and
 * drawn in an untitled box, while each declared option group gets its own bold-titled box.
 * varsCommandParamaterMaxStrLen scans the same option group map.
 */
package com.calvetro.pipelinestools.workflow.views;

import com.calvetro.pipelinestools.workflow.VariableDesc;
import com.calvetro.pipelinestools.workflow.WorkflowJob;
import com.calvetro.pipelinestools.workflow.variables.JobVariable;
import com.calvetro.pipelinestools.workflow.variables.ext.CMDOptionControls;
import com.calvetro.pipelinestools.workflow.variables.ext.VariableComposite;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class WorkflowJobClassicComposite extends WorkflowJobBasicComposite {

    public WorkflowJobClassicComposite(WorkflowJob job, Composite parent, int style) {
        super(job, parent, style);
    }

    /**
     * Map key in optionalVarGroups for ungrouped options that have a command parameter;
     * createOptionsGroup draws this entry as an untitled Group and skips it when drawing titled
     * groups, so the text never appears on screen.
     */
    private static String generalGroup = "Uncatogerized";

    @Override
    protected void setupVariables() {
        Collection<JobVariable> vars = workflowJob.getAllVariables();

        for (JobVariable var : vars) {
            // Only visible, ungrouped inputs without enable actions go to the basic list; grouped
            // inputs are collected by the next loop.
            if (var.getDescVarRole() == VariableDesc.VariableRole.Input &&
                    !var.descHasEnableActions() &&
                    !var.descHasGroup() &&
                    var.isVisable())
                inputVarBasicGroup.add(var);
        }

        // Each declared input group that shouldRenderGroup accepts keeps only its visible members
        // without enable actions.
        for (String group : workflowJob.getJobDesc().getVarGroups()) {
            if (workflowJob.getJobDesc().groupType(group) != VariableDesc.VariableRole.Input) continue;
            if (!shouldRenderGroup(workflowJob, group)) continue;
            Collection<JobVariable> newInputVarGroup = new ArrayList<>();
            for (VariableDesc var : workflowJob.getJobDesc().getGroupVars(group)) {
                JobVariable jobVar = workflowJob.getVariable(var.getKey());
                if (var.hasEnableActions() || !jobVar.isVisable()) continue;

                newInputVarGroup.add(jobVar);
            }
            // A group whose members were all filtered out gets no map entry, so no empty box is
            // drawn for it.
            if (newInputVarGroup.size() > 0) inputVarGroups.put(group, newInputVarGroup);
        }


        for (JobVariable var : vars) {
            // Unlike the input loop, visibility is not checked for ungrouped options.
            if (var.getDescVarRole() == VariableDesc.VariableRole.Option &&
                    !var.descHasEnableActions() &&
                    !var.descHasGroup()) {
                // options without a command parameter, and string lists, are shown in the basic group
                if ((var.getDescCommandParamater().isEmpty() &&
                        var.getDescCommandParamaterAlt().isEmpty()) ||
                        var.getDescVarType() == VariableDesc.VariableType.Strings) {
                    optionalVarBasicGroup.add(var);
                }
                else {
                    // The shared list is created on first use, so the key exists only when at
                    // least one such option exists; createOptionsGroup relies on containsKey for
                    // this.
                    if (!optionalVarGroups.containsKey(generalGroup)) optionalVarGroups.put(generalGroup, new ArrayList<>());
                    optionalVarGroups.get(generalGroup).add(var);
                }
            }
        }

        for (String group : workflowJob.getJobDesc().getVarGroups()) {
            // Members of option groups are excluded only for enable actions, so hidden ones are
            // kept here.
            if (workflowJob.getJobDesc().groupType(group) != VariableDesc.VariableRole.Option) continue;
            if (!shouldRenderGroup(workflowJob, group)) continue;
            Collection<JobVariable> newOptionsVarGroup = new ArrayList<>();
            for (VariableDesc var : workflowJob.getJobDesc().getGroupVars(group)) {
                JobVariable jobVar = workflowJob.getVariable(var.getKey());
                if (var.hasEnableActions()) continue;

                newOptionsVarGroup.add(workflowJob.getVariable(var.getKey()));
            }
            if (newOptionsVarGroup.size() > 0) optionalVarGroups.put(group, newOptionsVarGroup);
        }
    }

    @Override
    protected void createOptionsGroup(PGroup optionsGroup) {
        // Disposing the previous body lets this method be called again to rebuild; without it each
        // call would add another body beneath optionsGroup.
        if (optionsCompositeBody != null) {
            optionsCompositeBody.dispose();
            redraw();
        }

        optionsCompositeBody = new Composite(optionsGroup, style);
        GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
        optionsCompositeBody.setLayoutData(layoutData);
        optionsCompositeBody.setLayout(new GridLayout(1, false));


        // The index carries on from the basic options into the shared group, e.g. three basic
        // options take colors 0, 1 and 2, and the first shared-group composite gets 3.
        int colorIndex = 0;
        for (JobVariable var : optionalVarBasicGroup) {

            VariableComposite varComposite = VariableComposite.createJobVariableComposite(optionsCompositeBody, this, var, style);
            layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
            varComposite.setLayoutData(layoutData);
            varComposite.setColor(colorIndex++);
        }

        if (optionalVarGroups.containsKey(generalGroup)) {
            Group basicGroup = new Group(optionsCompositeBody, style);
            layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
            basicGroup.setLayoutData(layoutData);
            // Full composites span all five columns (so each fills its own row), and the
            // CMDOptionControls are added to the same grid afterwards.
            basicGroup.setLayout(new GridLayout(5, false));

            for (JobVariable var : optionalVarGroups.get(generalGroup)) {
                // The skip condition is the exact opposite of the one in the next loop, so each
                // variable is drawn once, either as a full composite here or as CMDOptionControls
                // below.
                if (!var.descHasRules() && var.hasCommandParameter()) continue;

                VariableComposite varComposite = VariableComposite.createJobVariableComposite(basicGroup, this, workflowJob.getVariable(var.getKey()), style);
                layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 5, 1);
                varComposite.setLayoutData(layoutData);
                varComposite.setColor(colorIndex++);
            }

            // plain command-line options are laid out after the full variable composites
            for (JobVariable var : optionalVarGroups.get(generalGroup)) {
                if (!var.descHasRules() && var.hasCommandParameter())
                    new CMDOptionControls(basicGroup, this, var, style);
            }

        }

        for (String group : optionalVarGroups.keySet()) {
            if (group.equals(generalGroup)) continue;

            Group varGroup = new Group(optionsCompositeBody, style);

            // Copies the first FontData of the group's current font and bolds it, so the title
            // keeps the default face and size.
            FontData fontdata = varGroup.getFont().getFontData()[0];
            fontdata.setStyle(SWT.BOLD);
            Font font = new Font(this.getDisplay(), fontdata);
            varGroup.setFont(font);
            // The Font is an OS resource created for this group alone, so it is released when the
            // group is disposed, including on each rebuild.
            varGroup.addDisposeListener(e -> font.dispose());

            varGroup.setText(group);
            layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
            varGroup.setLayoutData(layoutData);
            varGroup.setLayout(new GridLayout(5, false));

            // Colors restart at 1 for every titled group rather than continuing the shared
            // sequence.
            colorIndex = 1;
            for (JobVariable var : optionalVarGroups.get(group)) {
                if (!var.descHasRules() && var.hasCommandParameter()) continue;

                VariableComposite varComposite = VariableComposite.createJobVariableComposite(varGroup, this, workflowJob.getVariable(var.getKey()), style);
                layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 5, 1);
                varComposite.setLayoutData(layoutData);
                varComposite.setColor(colorIndex++);
            }

            for (JobVariable var : optionalVarGroups.get(group)) {
                if (!var.descHasRules() && var.hasCommandParameter())
                    new CMDOptionControls(varGroup, this, var, style);
            }
        }

    }


    @Override
    public int varsCommandParamaterMaxStrLen() {
        // Starting at 5 makes 5 the minimum result, even with no option groups or only short
        // parameters; e.g. parameters "-o" and "--threads" give 9.
        int len = 5;
        // Only the grouped options are scanned, including the shared key; optionalVarBasicGroup is
        // not.
        for (String group : optionalVarGroups.keySet()) {
            for (JobVariable var : optionalVarGroups.get(group)) {
                String cmdParm = var.getDescCommandParamater();
                if (cmdParm.length() > len)
                    len = cmdParm.length();
            }
        }
        return len;
    }
}
