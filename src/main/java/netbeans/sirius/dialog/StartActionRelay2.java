package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to a second BFStart handler, separate from StartActionRelay's target.
 */
final class StartActionRelay2 implements ActionListener {
    private BFStart start;

    StartActionRelay2(BFStart start) {
        this.start = start;
    }

    public final void actionPerformed(ActionEvent event) {
        start.jButtonErrorActionPerformed(event);
    }
}
