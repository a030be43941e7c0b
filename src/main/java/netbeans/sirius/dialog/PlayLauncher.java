/*
 * Runnable that builds a Play over a new JFrame, adds a PlayWindowListener made from this
 * launcher, then shows the Play.
 */
package netbeans.sirius.dialog;

import javax.swing.JFrame;

final class PlayLauncher implements Runnable {
    public final void run() {
        Play play = new Play(new JFrame(), true, null);
        play.addWindowListener(new PlayWindowListener(this));
        play.setVisible(true);
    }
}
