/*
 * Each action event reaches jButtonErrorActionPerformed unchanged, on the BFStart given at
 * construction; the relay adds no logic of its own.
 */
package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to BFStart's error button handler.
 */
final class StartErrorRelay implements ActionListener {
    private BFStart start;

    StartErrorRelay(BFStart start) {
        this.start = start;
    }

    public final void actionPerformed(ActionEvent event) {
        start.jButtonErrorActionPerformed(event);
    }
}
