/*
 * Delete button handler that removes the selected playlist entry and refreshes the total length
 * label; with no selection (index -1) it does nothing.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteActionListener implements ActionListener {
    private PanelAvsList adaptee;

    DeleteActionListener(PanelAvsList adaptee) {
      this.adaptee = adaptee;
    }

    public final void actionPerformed(ActionEvent e) {
      int index = 0;

      if ( (index = adaptee.itemList.getSelectedIndex()) >= 0) {
        adaptee.playlistModel.removeAt(index);
        adaptee.refreshLength();
      }
    }
  }
