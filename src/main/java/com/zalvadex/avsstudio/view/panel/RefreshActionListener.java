/*
 * Refresh button handler for the sound background panel; all it does is call cancel on that
 * panel's model.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener implements ActionListener {
    private SoundBackgroundPanel adaptee;

    RefreshActionListener(SoundBackgroundPanel adaptee) {
      this.adaptee = adaptee;
    }

    public final void actionPerformed(ActionEvent e) {
      adaptee.model.cancel();
    }
  }
