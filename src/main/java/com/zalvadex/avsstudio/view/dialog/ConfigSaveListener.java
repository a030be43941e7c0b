package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfigSaveListener implements ActionListener {

    private DialogConfig configDialog;

    ConfigSaveListener(final DialogConfig dialog) {
        configDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
        // Despite the class name, this opens the data path browser.
        configDialog.browseDataPath();
    }
}
