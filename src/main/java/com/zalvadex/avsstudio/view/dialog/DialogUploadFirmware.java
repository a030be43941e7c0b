/*
 * Shows a small status dialog with a localized uploading firmware message above a dashed divider
 * line. Its labels exist only after initComponents runs, and that method also packs the dialog.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.AppUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class DialogUploadFirmware  extends JDialog{
  private JLabel statusLabel;
  private JLabel dividerLabel;

  public DialogUploadFirmware(Dialog parent) {
    // The parent argument is not passed on: the dialog is created modal and without an owner.
    super((Dialog)null, true);
  }

  public static void main(String []args) {
    // Because the dialog is modal, setVisible blocks until it closes, so the centering call runs
    // only after that.
    DialogUploadFirmware dialog = new DialogUploadFirmware(null);
    dialog.initComponents();
    dialog.pack();
    dialog.setVisible(true);
    AppUtils.centerDialog(dialog, null);
  }

  public final void initComponents() {
    statusLabel = new JLabel();
    dividerLabel = new JLabel();
    statusLabel.setText(AppConfig.getMenuModel().lookup("uploadingFirmware"));
    dividerLabel.setText("--------------------------");

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(statusLabel, BorderLayout.CENTER);
    getContentPane().setName("Uploading firmware");
    getContentPane().add(dividerLabel, BorderLayout.SOUTH);
    pack();
  }
}
