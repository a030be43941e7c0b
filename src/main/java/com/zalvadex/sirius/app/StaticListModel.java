package com.zalvadex.sirius.app;

import javax.swing.AbstractListModel;

/**
 * Fixed five-row placeholder model that the program list shows until a file is loaded; loading
 * replaces it with a ProgramFileModel.
 */
final class StaticListModel extends AbstractListModel {

    private String items[] = {"", "", "", "ghjghj", "ghjghj"};

    StaticListModel(SiriusJFrame frame) {

    }

    @Override
    public final int getSize() {
        return items.length;
    }

    @Override
    public final Object getElementAt(int i) {
        return items[i];
    }
}
