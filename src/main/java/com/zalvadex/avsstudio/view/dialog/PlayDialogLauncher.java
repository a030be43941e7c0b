/*
 * Runnable that shows a modal DialogPlay owned by a new, never-shown JFrame, with a window
 * listener attached before showing.
 */
package com.zalvadex.avsstudio.view.dialog;

import javax.swing.JFrame;

final class PlayDialogLauncher implements Runnable {
    public final void run() {
        final DialogPlay play = new DialogPlay(new JFrame(), true, null);
        play.addWindowListener(new WindowExitAdapter(this));
        play.setVisible(true);
    }
}
