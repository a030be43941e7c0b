/*
 * Button handler that makes the session editor add a session and then save the session name, in
 * that order.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddSessionListener implements ActionListener {
    private SessionEditorPanel adaptee;

    AddSessionListener(SessionEditorPanel adaptee) {
      this.adaptee = adaptee;
    }

    public final void actionPerformed(ActionEvent e) {
      adaptee.addSession();
      adaptee.saveSessionName();
    }
  }
