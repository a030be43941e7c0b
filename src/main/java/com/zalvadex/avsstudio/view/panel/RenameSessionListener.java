/*
 * Button handler that renames the session through the session editor and then saves the session
 * name, in that order.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RenameSessionListener implements ActionListener {
  private SessionEditorPanel adaptee;

  RenameSessionListener(SessionEditorPanel adaptee) {
    this.adaptee = adaptee;
  }

  public final void actionPerformed(ActionEvent e) {
    adaptee.renameSession();
    adaptee.saveSessionName();
  }
}
