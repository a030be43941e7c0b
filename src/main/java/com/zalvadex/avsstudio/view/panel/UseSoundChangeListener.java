/*
 * Keeps the slot's bid in step with the use-sound check box: checked shows the sound panel and
 * takes the selected sound's id, unchecked hides it and sets -1.
 */
package com.zalvadex.avsstudio.view.panel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class UseSoundChangeListener implements ChangeListener {
  private SessionEditorPanel adaptee;

  UseSoundChangeListener(SessionEditorPanel adaptee) {
    this.adaptee = adaptee;
  }

  public final void stateChanged(ChangeEvent e) {
    int snd = -1;
    if (adaptee.useSoundCheck.isSelected()) {
      adaptee.soundPanel.setVisible(true);
      // No selection leaves the bid unchanged.
      if ((snd=adaptee.soundPanel.soundList.getSelectedIndex()) > -1) {
        adaptee.slot.setBid(Integer.parseInt(adaptee.avsModel.getSink().getId(snd)));
      }
    }
    else {
      adaptee.soundPanel.setVisible(false);
      adaptee.slot.setBid(-1);
    }

    adaptee.saveSessionName();
  }
}
