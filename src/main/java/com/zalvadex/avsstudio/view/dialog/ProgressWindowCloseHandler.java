/*
 * Window listener that cancels a DialogProgress's upload thread when its window is closing, but
 * only in the states the dialog's flags allow.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ProgressWindowCloseHandler extends WindowAdapter {

    private DialogProgress progress;

    /**
     * Creates a new WindowClose handler.
     *
     * @param progress the progress dialog to monitor.
     */
    ProgressWindowCloseHandler(final DialogProgress progress) {
        this.progress = progress;
    }

    @Override
    public final void windowClosing(final WindowEvent evt) {
        // When uploadThread is null, nothing is cancelled; otherwise cancel runs only if the
        // dialog is set to auto-close or has already finished.
        if (this.progress.uploadThread != null && (this.progress.autoClose || this.progress.finished)) {
            this.progress.uploadThread.cancel();
        }
    }
}
