package netbeans.sirius.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards change events to Play's CC radio button handler.
 */
final class PlayCcRadioRelay implements ChangeListener {
    /**
     * Set once in the constructor; every event goes to this same Play.
     */
    private Play play;

    PlayCcRadioRelay(Play play) {
        this.play = play;
    }

    public final void stateChanged(ChangeEvent event) {
        Play.ccRadioButtonStateChanged(play, event);
    }
}
