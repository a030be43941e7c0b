/*
 * Change listener that forwards each change event, unchanged, to jSliderVolume1StateChanged on the
 * BFStart given at construction.
 */
package netbeans.sirius.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class StartVolume1Relay implements ChangeListener {
    private BFStart start;

    StartVolume1Relay(BFStart start) {
        this.start = start;
    }

    public final void stateChanged(ChangeEvent event) {
        start.jSliderVolume1StateChanged(event);
    }
}
