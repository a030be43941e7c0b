package netbeans.sirius.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards change events to a second Play handler, separate from PlayStateRelay's target.
 */
final class PlayStateRelay2 implements ChangeListener {
    private Play play;

    PlayStateRelay2(Play play) {
        this.play = play;
    }

    public final void stateChanged(ChangeEvent event) {
        Play.ccRadioButtonStateChanged(play, event);
    }
}
