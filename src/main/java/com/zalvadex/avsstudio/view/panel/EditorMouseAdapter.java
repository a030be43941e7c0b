/*
 * Mouse handler for the session editor that calls removeSession on every click, whatever the
 * button or click count.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class EditorMouseAdapter extends MouseAdapter {
    private SessionEditorPanel adaptee;

    EditorMouseAdapter(SessionEditorPanel adaptee) {
      this.adaptee = adaptee;
    }

    public final void mouseClicked(MouseEvent e) {
      adaptee.removeSession();
    }
  }
