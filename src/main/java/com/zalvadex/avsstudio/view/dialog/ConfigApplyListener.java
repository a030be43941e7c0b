/*
 * Forwards an action event, such as an apply button press, to the config dialog given at
 * construction so that dialog saves its paths.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfigApplyListener implements ActionListener {
    private DialogConfig configDialog;

    ConfigApplyListener(final DialogConfig dialog) {
        configDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
        configDialog.savePaths();
    }
}
