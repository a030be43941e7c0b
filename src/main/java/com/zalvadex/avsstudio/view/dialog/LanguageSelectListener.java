/*
 * Action listener for a language combo box: each selection logs the box's selected index and hands
 * that index to AppConfig as the locale index.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;

final class LanguageSelectListener implements ActionListener {
  private JComboBox languageBox;

  LanguageSelectListener(final DialogConfig dialog, JComboBox box)
  {
    this.languageBox = box;
  }

  public final void actionPerformed(final ActionEvent event)
  {
    Log.logger.log(Level.INFO, "language idx = " + languageBox.getSelectedIndex());
    // With no selection, getSelectedIndex returns -1, and that value is passed on unchanged.
    AppConfig.setLocaleIndex(languageBox.getSelectedIndex());
  }
}
