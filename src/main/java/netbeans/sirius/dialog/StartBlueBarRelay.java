/*
 * Mouse listener that forwards clicks to BFStart.jProgressBarBlueMouseClicked; presses, releases
 * and other mouse events fall to MouseAdapter's empty defaults.
 */
package netbeans.sirius.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class StartBlueBarRelay extends MouseAdapter {
    private BFStart start;

    StartBlueBarRelay(BFStart start) {
        super();
        this.start = start;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        start.jProgressBarBlueMouseClicked(event);
    }
}
