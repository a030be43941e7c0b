/*
 * Action listener that keeps the config dialog passed at construction and, on every action it
 * receives, delegates to that dialog's data path browse method.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfigBrowseListener implements ActionListener {

    private DialogConfig configDialog;

    ConfigBrowseListener(final DialogConfig dialog) {
        configDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
        // Opens the data path browser.
        configDialog.browseDataPath();
    }
}
