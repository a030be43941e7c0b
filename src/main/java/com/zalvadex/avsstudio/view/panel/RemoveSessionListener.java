/*
 * Button handler that makes the session editor select a session and then save the session name, in
 * that order.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoveSessionListener implements ActionListener {
    private SessionEditorPanel adaptee;

    RemoveSessionListener(SessionEditorPanel adaptee) {
      this.adaptee = adaptee;
    }

    public final void actionPerformed(ActionEvent e) {
      adaptee.selectSession();
      adaptee.saveSessionName();
    }
  }
