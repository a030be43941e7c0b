/*
 * Action listener that, on each action, asks the generate dialog it was built with to update its
 * choice panel.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GenerateRunListener implements ActionListener {

    private DialogGenerate generateDialog;

    GenerateRunListener(final DialogGenerate dialog) {
        generateDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
        generateDialog.updateChoicePanel();

    }
}
