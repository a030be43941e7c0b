/*
 * Window listener that calls the static Play.formWindowClosing with its Play once the window has
 * been closed, using the windowClosed callback.
 */
package netbeans.sirius.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PlayWindowCloseListener extends WindowAdapter {
    private Play play;

    PlayWindowCloseListener(Play play) {
        super();
        this.play = play;
    }

    @Override
    public final void windowClosed(WindowEvent event) {
        Play.formWindowClosing(play, event);
    }
}
