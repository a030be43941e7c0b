/*
 * Down button handler that moves the selected playlist entry one place down, keeps it selected and
 * then refreshes the length label.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DownActionListener implements ActionListener {
    private PanelAvsList adaptee;

    DownActionListener(PanelAvsList adaptee) {
      this.adaptee = adaptee;
    }

    public final void actionPerformed(ActionEvent e) {
      int index = 0;

      if ((index = adaptee.itemList.getSelectedIndex()) >= 0) {
        // The last entry cannot move down: with 4 entries, index 3 gives 3 + 1 = 4, which is not
        // below size 4.
        if (index + 1 < adaptee.playlistModel.getSize()) {
          adaptee.playlistModel.moveDown(index);
          adaptee.itemList.setSelectedIndex(index + 1);
          adaptee.refreshLength();
        }
      }
    }
  }
