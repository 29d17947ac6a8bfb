package com.calvetro.servercommons;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {

    public Perspective() {
        super();
    }

    @Override
    public void createInitialLayout(IPageLayout layout) {
    }
}
