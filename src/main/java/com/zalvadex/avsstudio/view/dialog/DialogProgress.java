/*
 * Shows a small dialog with a progress bar running from 0 to 100, a message line and a Cancel
 * button, tied to an upload thread handed in through setUploadThread. Callers push progress with
 * setProgress and text with setMessage or showMessage; reaching exactly 100 marks the work
 * finished. Whether the dialog may be hidden depends on two flags: with autoClose set, hideDialog
 * always hides it, otherwise only once finished is true, and the close box then does nothing by
 * default.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.controler.ThreadUpload2V2;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;

public class DialogProgress extends JDialog {


    /**
     * Null until setUploadThread is called; this class only stores it.
     */
    ThreadUpload2V2 uploadThread;

    /**
     * Becomes true when setProgress receives exactly 100 or setFinished(true) is called; only
     * setFinished(false) turns it back.
     */
    boolean finished = false;
    boolean autoClose = false;

    /**
     * Manual test entry point: opens the dialog with autoClose true over an empty, never-shown
     * frame.
     */
    public static void main(String[] args) {
        JFrame testFrame = new JFrame();
        DialogProgress dp;
        dp = new DialogProgress(testFrame, true);
        dp.setVisible(true);
    }

    public DialogProgress(JFrame mainFrame, boolean autoClose) {
        super(mainFrame);
        this.autoClose = autoClose;
        // Without autoClose the close box does not hide the dialog; the handler below hides it
        // once the work is finished.
        if (!autoClose) {
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        }
            // Add a WindowListener for the close box
            addWindowListener(new ProgressWindowCloseHandler(this));
            // Components are created only here, so the getters and setMessage meet null fields if
            // this step fails.
            initComponents();

    }

    /**
     * Any exception, for example from the title lookup, is printed and swallowed, leaving the bar,
     * button and label unset from that point on.
     */
    private void initComponents() {
        DialogProgress thisJDialog = this;
        try {
            thisJDialog.setTitle(AppConfig.getMenuModel().lookup("Progress"));

            progressBar = new JProgressBar();
            // The 0..100 range matches the check in setProgress, where 100 means done.
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
            cancelButton = new JButton();
            // The listener is given the dialog itself, not the button.
            cancelButton.addActionListener(new ProgressCancelListener(thisJDialog));

            cancelButton.setText("Cancel");
            messageLabel=new JLabel("");

            GroupLayout thisJDialogLyt = new GroupLayout(this.getContentPane());
            // One column holds the label over the bar (label stretches, bar fixed at 288 px), with
            // the Cancel button to its right and a 20 px trailing gap.
            thisJDialogLyt.setHorizontalGroup(thisJDialogLyt.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(thisJDialogLyt.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(thisJDialogLyt.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(messageLabel, GroupLayout.DEFAULT_SIZE, 148, Short.MAX_VALUE)
                            .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 288, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(cancelButton)
                            .addGap(20))
            );
            // Vertically the button sits beside the bar-and-label column, both starting after the
            // top container gap.
            thisJDialogLyt.setVerticalGroup(thisJDialogLyt.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(thisJDialogLyt.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(thisJDialogLyt.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(cancelButton)
                            .addGroup(thisJDialogLyt.createSequentialGroup()
                            .addComponent(progressBar,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(messageLabel)))
                            .addContainerGap(22, Short.MAX_VALUE)
            ));
            thisJDialog.getContentPane().setLayout(thisJDialogLyt);
            // A fixed size is used instead of pack, so a long message does not widen the dialog.
            setSize(431, 87);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final JProgressBar getProgressBar() {
        return progressBar;
    }

    public final JButton getCancelButton() {
        return cancelButton;
    }



    public final void setMessage(String message) {
        messageLabel.setText(message);
    }

    /**
     * Same as setMessage but also requests a repaint of the whole dialog.
     */
    public final void showMessage(String message) {
        messageLabel.setText(message);
        this.repaint();
    }

    public final void setUploadThread(ThreadUpload2V2 uploadThread) {
        this.uploadThread = uploadThread;
    }

    /**
     * With neither flag set the call does nothing, so a caller must first reach progress 100 or
     * call setFinished(true).
     */
    public final void hideDialog() {
        if (autoClose || finished) {
            this.setVisible(false);
            this.setVisible(false);
        }
    }

    /**
     * Only the exact value 100 sets finished: 99 or 101 leave it unchanged, and a later lower
     * value does not clear it.
     */
    public final void setProgress(int prg) {
        progressBar.setValue(prg);
        if (prg == 100) {
            finished = true;
        }
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    private JProgressBar progressBar;
    private JButton cancelButton;
    private JLabel messageLabel;


}
