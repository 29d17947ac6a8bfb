/*
 * Builds the starting layout of the workbench perspective around the editor area: a left column
 * holding the file explorer view, split in half with a second explorer below it, a bottom folder
 * stacking two job views, and a top folder with a pipeline selector and a placeholder for a job
 * view.
 */
package com.calvetro.servercommons;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {

    public Perspective() {
        super();
    }

    @Override
    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        // Per IPageLayout, a LEFT split gives the new folder 0.25 of the editor area's width, and
        // the editor keeps the rest.
        IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, 0.25f, editorArea);
        left.addView("com.calvetro.servercommons.views.FileExplorer");
        // This folder is positioned against the "left" folder by its id, so it must be created
        // after that folder. The 0.5 ratio splits the left column in half.
        IFolderLayout leftBottom = layout.createFolder("leftBottom", IPageLayout.BOTTOM, 0.5f, "left");
        leftBottom.addView("com.calvetro.servercommons.views.FTPExplorer2");
        IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.65f, editorArea);
        bottom.addView("com.calvetro.pipelinestools.workflow.ext.SubmissionHistoryView");
        bottom.addView("com.calvetro.pipelinestools.utils.ProcessQueryView");
        // In a TOP split the upper part gets the ratio, so this folder takes 0.85 of the space
        // left to the editor area after the bottom folder took 0.35.
        IFolderLayout top = layout.createFolder("top", IPageLayout.TOP, 0.85f, editorArea);
        top.addView("com.calvetro.rnapipelines.views.PipelinesSelectorView");
        top.addPlaceholder("com.calvetro.pipelinestools.workflow.views.JobMainView");
    }
}
