package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.AppUtils;
import com.zalvadex.common.tools.Log;

import zenbevo.URLLabel;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

import netbeans.sirius.dialog.BFQuestionare;

public class BfInfoCtrl {

    private BFQuestionare resultDialog;
    private boolean sendingEnabled = false;

    /**
     * Zobrazeni informaci po konci vysilani
     * @param file soubor s programem vysilani
     */
    public final void showResult(final String file) {
        // The result page of the server the session ran on (config "server", set at login).
        String serverUrl = URLTools.getServerUrl();
        // The result link carries the session file, the login name that BfLoginCtrl.login stores
        // in AppConfig.startupFile, and the locale.
        resultDialog = new BFQuestionare(
                null, true,
                "-> " + AppConfig.getMenuModel().lookup("forResultClickHere") + " <-",
                serverUrl + "result.jsp?file=" + file + "&login=" + AppConfig.startupFile + "&lang=" + AppConfig.locale);
        URLLabel l = new URLLabel(
                AppConfig.getMenuModel().lookup("forResultClickHere") + ":", "http://www.vendor.example");
        resultDialog.resultLink = l;
        resultDialog.errorReportCheckBox.setText(AppConfig.getMenuModel().lookup("ErrorReport"));
        resultDialog.questionLabel.setText(AppConfig.getMenuModel().lookup("TextQuestionare"));
        //pridani posluchace okna
        resultDialog.addWindowListener(new BfInfoWindowAdapter(this));
        //potvrzeni zavreni okna tlacitkem OK
        resultDialog.okButton.addActionListener(new BfInfoOkListener(this));
        //potvrzeni odesilani hlaseni
        resultDialog.sendButton.addActionListener(new BfInfoActionListener(this));
        AppUtils.centerDialog(resultDialog, null);
        // Preselected only for an instance made with the boolean constructor; the no-argument one
        // leaves it unchecked.
        resultDialog.errorReportCheckBox.setSelected(sendingEnabled);
        resultDialog.setVisible(true);
    }

    /**
     * Uzavreni dialogu.
     */
    protected final void closeDialog() {
        try {
            // Writes the shared configuration, with anything other dialogs set in it, to
            // config.properties in the working directory before hiding.
            AppConfig.config.store(new FileOutputStream("config.properties"), "comments");
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        Log.logger.log(Level.INFO, "close");
        resultDialog.setVisible(false);
    }

    /**
     * Konstruktor pro BF rezim.
     * @param sendReport
     */
    public BfInfoCtrl(final boolean sendReport) {
        this.sendingEnabled = true;
    }

    /**
     * Constructor.
     */
    public BfInfoCtrl() {
    }

    /**
     * TEST TEST TEST TEST ...
     * @param argv parametry z prikazoveho radku
     */
    public static void main(String[] argv) {
        BfInfoCtrl bfi = new BfInfoCtrl();
        bfi.showResult(null);
    }

    /**
     * Poslani chyby na server formou textu.
     */
    protected final void sendReport() {
        // Sends the typed text together with the checkbox state, so the server gets the flag even
        // when it is unchecked.
        URLTools.getInstance().sendFeedback(resultDialog.reportTextArea.getText(), resultDialog.errorReportCheckBox.isSelected());

    }
}
