/*
 * Passes each change event to the static Play.caRadioButtonStateChanged, together with the Play
 * given at construction.
 */
package netbeans.sirius.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class PlayCaRadioRelay implements ChangeListener {
    private Play play;

    PlayCaRadioRelay(Play play) {
        this.play = play;
    }

    public final void stateChanged(ChangeEvent event) {
        Play.caRadioButtonStateChanged(play, event);
    }
}
