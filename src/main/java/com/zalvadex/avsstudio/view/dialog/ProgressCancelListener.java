/*
 * Handles a progress dialog's cancel action by cancelling its upload thread or warning that
 * exiting is too early, depending on the dialog's finished and autoClose state.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JOptionPane;

final class ProgressCancelListener implements ActionListener {
    private DialogProgress progressDialog;

    ProgressCancelListener(final DialogProgress dialog) {
        progressDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
        Log.logger.log(Level.INFO, "cancel isDone = " + progressDialog.isFinished() + " ,cancelAllowed = " + progressDialog.autoClose);
        // Cancellation needs an existing thread and either finished work or autoClose. With
        // autoClose false, the too-early message appears whenever cancellation is not taken, even
        // if no thread exists. With autoClose true and no thread, nothing happens.
        if(progressDialog.uploadThread != null && (progressDialog.isFinished() || progressDialog.autoClose)) {
            progressDialog.uploadThread.cancel();
        } else if(!(progressDialog.autoClose)) {
            JOptionPane.showMessageDialog(AppConfig.dialogParent, AppConfig.getMenuModel().lookup("ToEarlyExit"));
        }
    }
}
