/*
 * Mouse listener set on the playlist list; its click handler is empty, so clicks cause no action
 * here.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ListMouseAdapter extends MouseAdapter {
    private PanelAvsList adaptee;

    ListMouseAdapter(PanelAvsList adaptee) {
      this.adaptee = adaptee;
    }

    public final void mouseClicked(MouseEvent e) {
    }
  }
