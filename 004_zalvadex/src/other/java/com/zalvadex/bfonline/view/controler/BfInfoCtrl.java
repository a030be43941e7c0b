/*
 * Shows a feedback dialog where the user types text and can attach a log, together with a link to
 * a result page built from the session file, the current login and the locale. start builds the
 * dialog, fills its texts from the Config resource bundle, wires its listeners and then shows it.
 * The send button, the second button and the window close all end in closing, which stores
 * Config.config to config.properties and hides the dialog. The send button posts the feedback
 * first and then closes.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;

import zenbevo.URLLabel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

import netbeans.sirius.dialog.BFQuestionare;

public class BfInfoCtrl {

    private BFQuestionare bfstart;
    public boolean isSuccess = false;
    private Color originColor;
    private RealTimeControl rtc;
    private MyComboBoxModel aModel;

    private boolean checkErrorReport = false;


    /**
     * checkErrorReport only sets the initial state of the send-log checkbox when start shows the
     * dialog; the no-argument constructor leaves it false.
     */
    public BfInfoCtrl(boolean checkErrorReport) {
        this.checkErrorReport = checkErrorReport;
    }

    public BfInfoCtrl() {
    }


    public void start() {
        start(null);
    }

    /**
     * file, Config.login and Config.locale are concatenated directly into the result query string;
     * start() passes null here, which becomes the text "null" in that query.
     */
    public void start(String file) {
        String server = "http://bf.vendor.example";
        // Debug runs point the result link at a local server on port 8080 instead of the default
        // server.
        if (Config.isDebug) {
            server = "http://localhost:8080";
        }
        bfstart = new BFQuestionare(null, true, "-> " + Config.getSrb().getString("forResultClickHere") + " <-",
                server + "/AVS_BF2/result.jsp?file=" + file + "&login=" + Config.login + "&lang=" + Config.locale);
        URLLabel l = new URLLabel(Config.getSrb().getString("forResultClickHere") + ":", "http://www.vendor.example");
        bfstart.jLabelResult = l;
        bfstart.jCheckBoxSendLog.setText(Config.getSrb().getString("ErrorReport"));
        bfstart.jLabelInfo.setText(Config.getSrb().getString("TextQuestionare"));
        bfstart.addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                closing(e);
            }

        });
        bfstart.jButtonSend.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Feedback is sent first, so the config store and the hide in closing happen only
                // after sendFeedback returns.
                jButtonSendAction(evt);
                closing(null);
            }

        });
        bfstart.jButton2.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                closing(null);
            }
        });

        Tools.centerDialog(bfstart, null);
        // The checkbox is set after wiring and just before showing, so the dialog opens with the
        // value given to the constructor.
        bfstart.jCheckBoxSendLog.setSelected(checkErrorReport);
        bfstart.setVisible(true);
    }

    protected void jButtonSendAction(ActionEvent evt) {
        URLTools.createSession().sendFeedback(bfstart.jTextArea1.getText(), bfstart.jCheckBoxSendLog.isSelected());
    }

    /**
     * Shared by every close path; e is null when a button calls it. Store failures are only
     * printed, and the dialog is hidden either way.
     */
    protected void closing(WindowEvent e) {
        try {
            updateConfig();

            // Writes the whole shared Config.config to config.properties in the working directory,
            // replacing that file's contents.
            Config.config.store(new FileOutputStream("config.properties"), "comments");


        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        Log.logger.log(Level.INFO, "close");

        // close
        bfstart.setVisible(false);

    }

    private void updateConfig() {


    }

    public static void main(String[] args) {
        new BfInfoCtrl().start();
    }

}
