/*
 * Toggles playback in the recorder dialog according to the action command: PLAY starts playback
 * and disables recording, and any other command stops playback and restores the buttons.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RecorderPlayListener implements ActionListener {
    private DialogRecorder recorderDialog;

    RecorderPlayListener(final DialogRecorder dialog) {
        recorderDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
        // This works as a toggle because a button without an explicit action command reports its
        // label text, so setting the label to STOP sends the next press to the else branch.
        if(event.getActionCommand().equals("PLAY")) {
            recorderDialog.playButton.setText("STOP");
            recorderDialog.recordButton.setEnabled(false);
            recorderDialog.playRecording();
        } else {

            DialogRecorder.stopPlayback();
            recorderDialog.recordButton.setEnabled(true);
            recorderDialog.recordButton.setEnabled(true);
            recorderDialog.playButton.setText("PLAY");
            DialogRecorder.stopPlayback();
        }
    }
}
