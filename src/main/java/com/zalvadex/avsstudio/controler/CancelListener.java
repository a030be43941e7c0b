/*
 * Handles a cancel action by stopping the wave stream held in GenerateMp3Stream.waveStream and
 * then setting the owning encode thread's aborted flag, logging before and after.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.common.tools.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

final class CancelListener implements ActionListener {

    private Mp3EncodeThread owner;

    CancelListener(Mp3EncodeThread owner) {
        super();
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        Log.logger.log(Level.INFO,"cancelDialog");
        GenerateMp3Stream.waveStream.stop();
        owner.aborted = true;
        Log.logger.log(Level.INFO,"interrupt");
    }
}// class CancelListener
