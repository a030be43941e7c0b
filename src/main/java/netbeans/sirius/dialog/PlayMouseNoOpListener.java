/*
 * Mouse listener that keeps a Play reference; clicks do nothing, and other mouse events keep
 * MouseAdapter's empty defaults.
 */
package netbeans.sirius.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PlayMouseNoOpListener extends MouseAdapter {
    private Play play;

    PlayMouseNoOpListener(Play play) {
        super();
        this.play = play;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
    }
}
