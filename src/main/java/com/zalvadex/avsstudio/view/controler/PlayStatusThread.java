/*
 * Background poller for PlayControl. Once a stream exists, about every 500 ms it writes the
 * stream's description plus the GSR info from SerialState into the dialog's info area. The
 * synchronized running and paused flags let PlayControl pause and resume it without ending it. The
 * loop ends only when a sleep is interrupted, after which it clears control.statusThread so show
 * creates a new thread.
 */
package com.zalvadex.avsstudio.view.controler;

import com.zalvadex.serial.SerialState;
import com.zalvadex.sound.stream.Describable;

final class PlayStatusThread extends Thread {

    private boolean running = false;
    private boolean paused = false;
    private PlayControl control;

    PlayStatusThread(PlayControl control) {
        super();
        this.control = control;
    }

    public synchronized  boolean isRunning() {
        return running;
    }

    /**
     * Sets the running flag.
     */
    private synchronized void markRunning(boolean running) {
        this.running = running;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized void resume(boolean paused) {
        this.paused = false;
    }

    @Override
    public void run() {

        markRunning(true);

        while(isRunning()) {
            // While paused it only sleeps; an interrupt here stops the thread.
            while(isPaused()) {
                try {
                    sleep(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    markRunning(false);
                    break;
                }
            }
            try {
                sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                markRunning(false);
            }
            // The stream must implement Describable; startPlayback stores a WaveStream here.
            if ((control.playDialog != null) && (control.stream != null) ) {
                String info = ((Describable)control.stream).describe();
                info += SerialState.getGsrInfo();
                control.playDialog.infoTextArea.setText(info);
            }
        }
        control.statusThread = null;
    }

    public synchronized void pause() {
        this.paused = true;
    }
}
