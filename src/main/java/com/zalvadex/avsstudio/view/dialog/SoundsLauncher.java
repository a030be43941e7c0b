/*
 * Runnable that builds the sound list selection dialog over a new frame, passing the recent files
 * list, attaches an exit window listener and then shows it.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.AppConfig;

import javax.swing.JFrame;

final class SoundsLauncher implements Runnable {

    public final void run() {
        final DialogSelectListSounds soundsDialog = new DialogSelectListSounds(new JFrame(), true, AppConfig.recentFiles);
        soundsDialog.addWindowListener(new SelectListSoundsWindowExitAdapter(this));
        soundsDialog.setVisible(true);
    }
}
