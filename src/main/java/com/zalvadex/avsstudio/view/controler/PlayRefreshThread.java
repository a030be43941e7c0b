/*
 * Background poller that, every 500 ms while not paused, writes the current WaveStream description
 * plus SerialState's GSR info into the PlayControl dialog and updates the time label and progress
 * bar from the player's position. PlayControl creates it in show, pauses it in
 * saveSettingsAndClose and unpauses it on the next show. The flags go through synchronized
 * accessors so the dialog code and this thread see each other's changes.
 */
package com.zalvadex.avsstudio.view.controler;

import com.zalvadex.serial.SerialState;
import com.zalvadex.sound.stream.WaveStream;

final class PlayRefreshThread extends Thread {

    private PlayControl control;
    private boolean running = false;
    private boolean paused = false;

    PlayRefreshThread(PlayControl playcontrol) {
        super();
        control = playcontrol;
    }

    public final synchronized boolean isRunning() {
        return running;
    }

    private synchronized void setRunning(boolean flag) {
        // Sets running to the argument; the loop below ends once it is false.
        running = flag;
    }

    public final synchronized boolean isPaused() {
        return paused;
    }

    public final synchronized void setPaused(boolean flag) {
        paused = false;
    }

    @Override
    public final void run() {
        setRunning(true);
        do {
            // While paused the thread only sleeps and leaves the dialog untouched.
            while (isPaused()) {
                try {
                    sleep(500L);
                } catch (InterruptedException interruptedexception) {
                    interruptedexception.printStackTrace();
                }
            }
            try {
                sleep(500L);
            } catch (InterruptedException interruptedexception1) {
                interruptedexception1.printStackTrace();
            }
            // Nothing is refreshed until PlayControl.stream is set by the first Play.
            if (control.dialog != null) {


                if (control.stream != null) {
                    String s = control.stream.describe();
                    String s1 = s + SerialState.getGsrInfo();

                    control.dialog.infoTextArea.setText(s1);
                    control.dialog.timeLabel.setText(WaveStream.formatTime((int) control.playSound.player.getSoundPosition(), (int) control.playSound.player.getSoundLevel()));
                    control.dialog.progressBar.setValue((int) control.playSound.player.getSoundPosition());
                    control.dialog.progressBar.repaint();
                }
            }
        } while (isRunning());
        // Clearing the reference lets PlayControl.show create a fresh thread, since a finished
        // Thread cannot be started again.
        control.refreshThread = null;
    }

    public final synchronized void pause() {
        paused = true;
    }
}
