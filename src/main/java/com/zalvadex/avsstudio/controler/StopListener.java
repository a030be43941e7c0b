package com.zalvadex.avsstudio.controler;

import com.zalvadex.common.tools.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

final class StopListener implements ActionListener {

    private Mp3Encoder encoder;

    /**
     * Create - new StopListener
     * @param encoder encoder thread to stop
     */
    StopListener(Mp3Encoder encoder) {
        this.encoder = encoder;
    }

    /**
     * Hides the progress dialog and stops the encoder.
     */
    public final void actionPerformed(ActionEvent arg0) {
        // Each action hides the shared static progress dialog first, then stops the encoder that
        // was given at construction.
        GenerateMp3Stream.progress.setVisible(false);
        encoder.stop();
        Log.logger.log(Level.INFO, "interrupt");
    }
}
