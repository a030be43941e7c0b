/*
 * Key listener on the editor pane whose keyTyped body is empty; edits reach an entry only through
 * applyTextEdits.
 */
package com.zalvadex.sirius.app;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class EditorKeyAdapter extends KeyAdapter{

    private SiriusJFrame frame;

    EditorKeyAdapter(SiriusJFrame frame){
        this.frame=frame;
    }

    @Override
    public final void keyTyped(KeyEvent evt) {
    }
}
