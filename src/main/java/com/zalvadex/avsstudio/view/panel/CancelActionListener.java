/*
 * Cancel button handler for the playlist panel; it hides the panel and does nothing else, so it
 * acts the same as the OK handler.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener {
    private PanelAvsList adaptee;

    CancelActionListener(PanelAvsList adaptee) {
      this.adaptee = adaptee;
    }

    public final void actionPerformed(ActionEvent e) {
      adaptee.setVisible(false);
    }
  }
