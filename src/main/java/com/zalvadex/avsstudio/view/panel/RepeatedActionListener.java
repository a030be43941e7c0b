/*
 * Handles the playlist panel's repeated check box; checking it clears the suit-session box, so the
 * two are never both selected.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.app.AppConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RepeatedActionListener implements ActionListener {
    private PanelAvsList adaptee;

    RepeatedActionListener(PanelAvsList adaptee) {
      this.adaptee = adaptee;
    }

    public final void actionPerformed(ActionEvent e) {
      if (adaptee.repeatedCheckBox.isSelected()) {
        // Unchecking the repeated box leaves the other box as it was.
        adaptee.suitSessionCheckBox.setSelected(false);
      }
      // The repeat of the background music follows the repeated check box state.
      AppConfig.logEnabled = adaptee.repeatedCheckBox.isSelected();
    }
  }
