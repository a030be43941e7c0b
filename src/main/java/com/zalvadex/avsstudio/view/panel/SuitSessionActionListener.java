/*
 * Handles the suit-session check box; checking it unchecks the repeated box and sets
 * AppConfig.logEnabled to false, while unchecking changes nothing.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.app.AppConfig;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SuitSessionActionListener implements ActionListener {
    private PanelAvsList adaptee;

    SuitSessionActionListener(PanelAvsList adaptee) {
      this.adaptee = adaptee;
    }

    public final void actionPerformed(ActionEvent e) {
      if (adaptee.suitSessionCheckBox.isSelected()) {
        adaptee.repeatedCheckBox.setSelected(false);
        AppConfig.logEnabled = false;
      }
    }
  }
