/*
 * Focus handler that ignores its editor argument and does nothing when focus is lost.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class EmptyFocusAdapter extends FocusAdapter {
    EmptyFocusAdapter(SessionEditorPanel adaptee) {
    }

    public final void focusLost(FocusEvent e) {
    }
  }
