package netbeans.sirius.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Only clicks are forwarded to BFStart's red bar handler; other mouse events are ignored.
 */
final class StartRedBarRelay extends MouseAdapter {
    private BFStart start;

    StartRedBarRelay(BFStart start) {
        super();
        this.start = start;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        // Calls the BFStart instance method directly and passes the event on unchanged, including
        // its click count.
        start.jProgressBarRedMouseClicked(event);
    }
}
