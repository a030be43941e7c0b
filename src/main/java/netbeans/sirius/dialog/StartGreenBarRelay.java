package netbeans.sirius.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Only clicks are forwarded to BFStart's green bar handler; other mouse events are ignored.
 */
final class StartGreenBarRelay extends MouseAdapter {
    private BFStart start;

    StartGreenBarRelay(BFStart start) {
        super();
        this.start = start;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        // Calls the BFStart instance method directly and passes the event on unchanged, including
        // its click count.
        start.jProgressBarGreenMouseClicked(event);
    }
}
