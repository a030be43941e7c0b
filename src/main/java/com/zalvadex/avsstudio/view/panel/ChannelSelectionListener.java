/*
 * Reacts to selection changes in the session editor's session list by attaching the chosen song to
 * the editor's current slot, then redisplaying that slot, updating its buttons and saving the
 * session name.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ChannelSelectionListener implements ListSelectionListener {
    private SessionEditorPanel adaptee;

    ChannelSelectionListener(SessionEditorPanel adaptee) {
      this.adaptee = adaptee;
    }

    public final void valueChanged(ListSelectionEvent e) {
      // Logs on every change, including when the selection is cleared.
      Log.logger.log(Level.INFO,"selected now - "+adaptee.sessionList.getSelectedIndex()+" max size = "+adaptee.sessionList.getLastVisibleIndex());
      // getSelectedIndex returns -1 when nothing is selected, and then nothing is attached.
      if (adaptee.sessionList.getSelectedIndex() > -1) {
        // The list index is used directly as the song position passed to getSongAt.
        adaptee.slot.attachSession(adaptee.channels.getFile().getSongAt(adaptee.sessionList.getSelectedIndex()));
        adaptee.setSlot(adaptee.slot);
        adaptee.updateButtons();
        adaptee.saveSessionName();
      }
    }
  }
