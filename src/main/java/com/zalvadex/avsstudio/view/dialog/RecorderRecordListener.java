/*
 * Toggles recording in the recorder dialog: RECORD starts recording and the seconds timer, and any
 * other command stops both, then enables the OK and PLAY buttons.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RecorderRecordListener implements ActionListener {
    private DialogRecorder recorderDialog;

    RecorderRecordListener(final DialogRecorder dialog) {
        recorderDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
        // As in the play toggle, the STOP label becomes the next action command when none is set
        // explicitly, which sends the second press to the stop branch.
        if(event.getActionCommand().equals("RECORD")) {
            recorderDialog.recordButton.setText("STOP");
            recorderDialog.startRecording();
            recorderDialog.timerRunning = true;
            // Resetting seconds before the timer starts makes each recording's count begin at
            // zero.
            recorderDialog.seconds = 0;
            recorderDialog.timer.start();        
        } else {
            recorderDialog.stopRecording();
            recorderDialog.okButton.setEnabled(true);
            recorderDialog.recordButton.setText("RECORD");
            recorderDialog.timerRunning = false;
            recorderDialog.timer.stop();
            recorderDialog.playButton.setEnabled(true);
        }
    }
}
