/*
 * Resets the editor's slot to its defaults, redisplays the slot and saves the session name, then
 * turns gc off on the slot as the last step.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetToDefaultListener implements ActionListener {
    private SessionEditorPanel adaptee;

    ResetToDefaultListener(SessionEditorPanel adaptee) {
      this.adaptee = adaptee;
    }

    public final void actionPerformed(ActionEvent e) {
      adaptee.resetToDefault();
      adaptee.setSlot(adaptee.slot);
      adaptee.saveSessionName();
      adaptee.slot.setGcEnabled(false);
    }
  }
