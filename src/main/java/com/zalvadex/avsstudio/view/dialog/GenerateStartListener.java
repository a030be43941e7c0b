/*
 * Action listener that, on each action, calls updateChoicePanel on the generate dialog passed to
 * its constructor.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GenerateStartListener implements ActionListener {
    private DialogGenerate generateDialog;

    GenerateStartListener(final DialogGenerate dialog) {
        generateDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
        generateDialog.updateChoicePanel();

    }
}
