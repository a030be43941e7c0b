/*
 * Up button handler that moves the selected playlist entry one place up, keeps it selected and
 * then refreshes the length label.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpActionListener implements ActionListener {
    private PanelAvsList adaptee;

    UpActionListener(PanelAvsList adaptee) {
      this.adaptee = adaptee;
    }

    public final void actionPerformed(ActionEvent e) {
      int index = 0;

      // The test is > 0 because the first entry cannot move up and -1 means no selection.
      if ((index = adaptee.itemList.getSelectedIndex()) > 0) {
        adaptee.playlistModel.moveUp(index);
        adaptee.itemList.setSelectedIndex(index - 1);
        adaptee.refreshLength();
      }
    }
  }
