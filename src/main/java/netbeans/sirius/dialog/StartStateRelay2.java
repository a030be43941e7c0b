package netbeans.sirius.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards change events to a second BFStart handler, separate from StartStateRelay's target.
 */
final class StartStateRelay2 implements ChangeListener {
    private BFStart start;

    StartStateRelay2(BFStart start) {
        this.start = start;
    }

    public final void stateChanged(ChangeEvent event) {
        start.jSliderIntensityStateChanged(event);
    }
}
