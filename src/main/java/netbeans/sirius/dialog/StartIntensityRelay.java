/*
 * Holds one BFStart from construction and hands every change event, unchanged, to its
 * jSliderIntensityStateChanged; the relay keeps no state of its own.
 */
package netbeans.sirius.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards change events to BFStart's intensity slider handler.
 */
final class StartIntensityRelay implements ChangeListener {
    private BFStart start;

    StartIntensityRelay(BFStart start) {
        this.start = start;
    }

    public final void stateChanged(ChangeEvent event) {
        start.jSliderIntensityStateChanged(event);
    }
}
