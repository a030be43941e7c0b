/*
 * Shows a questionnaire dialog whose labels are localized from Config and whose result link is
 * built from the current login and locale. Closing the window and both buttons run the same
 * closing routine, which writes Config to config.properties in the home path and hides the dialog.
 * The send button first submits the text area and the send-log checkbox as feedback through a
 * URLTools session. closing reads bfstart, so start must have run before any closing call.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.bfonline.app.BFQuestionareDialog;
import com.zalvadex.common.logging.Log;
import com.zalvadex.urltools.URLTools;

import zenbevo.URLLabel;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

public class BfInfoCtrl {

    private BFQuestionareDialog bfstart;

    public boolean isSuccess = false;

    private Color originColor;

    private RealTimeControl rtc;

    private MyComboBoxModel aModel;
    
    private boolean checkErrorReport = false;
    private Frame parent;

    /**
     * checkErrorReport sets the initial state of the send-log checkbox when start runs.
     */
    public BfInfoCtrl(boolean checkErrorReport, Frame parent) {
        this.checkErrorReport = checkErrorReport;
        this.parent = parent;
    }

    public BfInfoCtrl(Frame parent) {
        this.parent = parent;
    }

    /**
     * Starts the dialog with no result identifier in the result link.
     */
    public void start() {
        start(null);
    }

    /**
     * The link base depends on Config.isDebug; the path then carries result, Config.login and
     * Config.locale as the file, login and lang query parameters.
     */
    public void start(String result) {

        String url = "http://bf.vendor.example";
        if(Config.isDebug) {
            url = "http://localhost:8080";
        }
        bfstart = new BFQuestionareDialog(getParent(), true,
                "-> " + Config.getSrb().getString("forResultClickHere") + " <-", 
                url + "/AVS_BF2/result.jsp?file="+result+"&login="+Config.login+"&lang="+Config.locale
                );
        
        // The URLLabel is stored in the dialog's public jLabelResult field after the dialog has
        // already been constructed.
        URLLabel jLabelURL = new URLLabel(Config.getSrb().getString("forResultClickHere")
                + ":", "http://www.vendor.example");
        bfstart.jLabelResult = jLabelURL;

        bfstart.jCheckBoxSendLog.setText(Config.getSrb().getString("ErrorReport"));
        bfstart.jLabelInfo.setText(Config.getSrb().getString("TextQuestionare"));


        bfstart.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(final WindowEvent evt) {

                closing(evt);

            }

        });

        // Feedback is sent before closing, so it goes out before Config is stored and the dialog
        // is hidden.
        bfstart.jButtonSend.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                jButtonSendAction(evt);
                closing(null);
            }
        });

        // This button closes without sending any feedback.
        bfstart.jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                closing(null);
            }
        });

        // Preset before setVisible so the dialog opens with the checkbox already in the requested
        // state.
        bfstart.jCheckBoxSendLog.setSelected(checkErrorReport);
        bfstart.setVisible(true);

    }

    

    /**
     * Sends the free text and whether the user ticked the log checkbox.
     */
    protected void jButtonSendAction(ActionEvent evt) {
        URLTools.createSession().sendFeedback(bfstart.jTextArea1.getText(),bfstart.jCheckBoxSendLog.isSelected());
        
    }

    /**
     * Exceptions from storing are only printed, so the log entry and hiding the dialog still
     * happen when the file cannot be written.
     */
    protected void closing(WindowEvent evt) {

        
            try {
                updateConfig();
                Config.config.store(new FileOutputStream(Config.getHomePath()
                        + "config.properties"), "comments");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
       
        Log.logger.log(Level.INFO, "close");
        bfstart.setVisible(false);
    }

    /**
     * Has an empty body, so closing stores Config exactly as it already is.
     */
    private void updateConfig() {
    }

    /**
     * Runs the dialog with no parent frame and the default unchecked error-report box.
     */
    public static void main(String[] args) {

        BfInfoCtrl bsStartCtrl = new BfInfoCtrl(null);
        bsStartCtrl.start();

    }

    public Frame getParent() {
        return parent;
    }

    public void setParent(Frame parent) {
        this.parent = parent;
    }

}
