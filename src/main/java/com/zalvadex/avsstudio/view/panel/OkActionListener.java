/*
 * OK button handler for the playlist panel; it only hides the panel, since the other listeners
 * apply edits to the model as they are made.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkActionListener implements ActionListener {
    private PanelAvsList adaptee;

    OkActionListener(PanelAvsList adaptee) {
      this.adaptee = adaptee;
    }

    public final void actionPerformed(ActionEvent e) {
      adaptee.setVisible(false);
    }
  }
