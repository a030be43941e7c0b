/*
 * Relays each action event from the generate control to the DialogGenerate instance it was built
 * with, passing the event object through unchanged.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GenerateButtonListener implements ActionListener {

	/**
	 * Set once by the constructor and never reassigned.
	 */
	private DialogGenerate generateDialog;

    GenerateButtonListener(final DialogGenerate dialog) {
        generateDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
        // Forwards the action to the dialog's generate handler.
        generateDialog.generateButtonActionPerformed(event);
    }
}
