/*
 * Mouse motion listener added to the bottom panel; mouseMoved has an empty body, so moving the
 * mouse there changes nothing.
 */
package com.zalvadex.sirius.app;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class PanelMouseMotionAdapter extends MouseMotionAdapter {

    private SiriusJFrame frame;

    PanelMouseMotionAdapter(SiriusJFrame frame) {
        this.frame = frame;    
    }

    @Override
    public final void mouseMoved(MouseEvent evt) {
    }
}
