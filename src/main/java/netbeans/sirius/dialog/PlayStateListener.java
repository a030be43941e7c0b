/*
 * Change listener that asks the Play's playControl to update its stereo mode on each change,
 * skipping the call while playControl is still null.
 */
package netbeans.sirius.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class PlayStateListener implements ChangeListener {
    private Play play;

    PlayStateListener(Play play) {
        this.play = play;
    }

    public final void stateChanged(ChangeEvent event) {
        if (play.playControl != null) {
            play.playControl.updateStereoMode();
        }
    }
}
