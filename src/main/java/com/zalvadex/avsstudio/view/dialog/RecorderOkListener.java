/*
 * Action listener for the recorder dialog's OK button: it sets the dialog's closed flag and then
 * hides the dialog.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RecorderOkListener implements ActionListener {
    private DialogRecorder recorderDialog;

    RecorderOkListener(final DialogRecorder dialog) {
        recorderDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
        // Any other action command is ignored, so the button's command must be exactly "OK".
        if(event.getActionCommand().equals("OK")) {
            // close the dialog
            recorderDialog.closed = true;
            recorderDialog.setVisible(false);
        }
    }
}
