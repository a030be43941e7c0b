/*
 * Action listener that hides the config dialog given at construction when fired; it only calls
 * setVisible(false), so the same dialog object can be shown again later.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfigCloseListener implements ActionListener {

    private DialogConfig configDialog;

    ConfigCloseListener(final DialogConfig dialog)
    {
        configDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event)
    {
        DialogConfig dialog = configDialog;

        // close the dialog
        dialog.setVisible(false);
    }
}
