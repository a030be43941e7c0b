/*
 * Action listener that hides the generate dialog given at construction when fired; it uses
 * setVisible(false) only, so the dialog object stays reusable.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GenerateCloseListener implements ActionListener {

    private DialogGenerate generateDialog;

    GenerateCloseListener(final DialogGenerate dialog) {
        generateDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
        DialogGenerate dialog = generateDialog;

        // close the dialog
        dialog.setVisible(false);
    }
}
