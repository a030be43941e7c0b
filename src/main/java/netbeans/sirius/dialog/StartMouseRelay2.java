package netbeans.sirius.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Only clicks are forwarded to a BFStart handler distinct from StartMouseRelay's; other mouse
 * events are ignored.
 */
final class StartMouseRelay2 extends MouseAdapter {
    private BFStart start;

    StartMouseRelay2(BFStart start) {
        super();
        this.start = start;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        start.jProgressBarRedMouseClicked(event);
    }
}
