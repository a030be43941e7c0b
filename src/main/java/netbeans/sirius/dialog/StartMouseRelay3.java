package netbeans.sirius.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Only clicks are forwarded to a third BFStart handler; other mouse events are ignored.
 */
final class StartMouseRelay3 extends MouseAdapter {
    private BFStart start;

    StartMouseRelay3(BFStart start) {
        super();
        this.start = start;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        start.jProgressBarGreenMouseClicked(event);
    }
}
