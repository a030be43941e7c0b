package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GenerateAction000Listener implements ActionListener {

	private DialogGenerate generateDialog;

    GenerateAction000Listener(final DialogGenerate arg0) {
        generateDialog = arg0;
    }

    public final void actionPerformed(final ActionEvent event) {
        // Forwards the action to the dialog's generate handler.
        generateDialog.generateButtonActionPerformed(event);
    }
}
