/*
 * Button handler that asks the studio panel to show the chart of the editor's current slot, then
 * saves the session name.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowChannelChartListener implements ActionListener {
  private SessionEditorPanel adaptee;

  ShowChannelChartListener(SessionEditorPanel adaptee) {
    this.adaptee = adaptee;
  }

  public final void actionPerformed(ActionEvent e) {
    adaptee.studio.showChannelChart(adaptee.slot);
    adaptee.saveSessionName();
  }
}
