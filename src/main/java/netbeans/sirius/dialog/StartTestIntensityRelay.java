/*
 * Action listener that forwards each action event to the jButtonTestIntesityActionPerformed
 * handler of the BFStart given at construction.
 */
package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartTestIntensityRelay implements ActionListener {
    private BFStart start;

    StartTestIntensityRelay(BFStart start) {
        this.start = start;
    }

    public final void actionPerformed(ActionEvent event) {
        start.jButtonTestIntesityActionPerformed(event);
    }
}
