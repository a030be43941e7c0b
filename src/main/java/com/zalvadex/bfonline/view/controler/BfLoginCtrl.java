/*
 * Runs the login dialog and keeps the typed credentials in the shared configuration. show() builds
 * the BFLogin window, which every other method uses, so it must run first. It chooses the server
 * host, fills the fields from the stored username and password, and applies a proxy when one is
 * configured. login() asks URLTools to sign in; on success it saves the credentials if "remember"
 * is checked, records the user name in AppConfig.startupFile and hides the dialog, and on failure
 * it turns the status label red. close() and cancel() write the whole configuration to
 * config.properties, and isLoggedIn() reports the result of the last attempt.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.AppUtils;
import com.zalvadex.common.tools.Log;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

import netbeans.sirius.dialog.BFLogin;

/**
 * Slouzici k nastaveni prihlasovacich udaju uzivatele.
 */
public class BfLoginCtrl {

    /** Okno  s dialogem. */
    private BFLogin loginDialog;

    /** Instance tridy zabezpecni komunikaci se serverem. */
    private URLTools urlTools;

    /** Default barva labelu pro zobrazovani chyboveho hlaseni. */
    private java.awt.Color defaultBackground;

    /**
     * Result of the most recent login() call; stays false until the first attempt and after any
     * failed one.
     */
    private boolean loggedIn;

    /**
     * Konstruktor tridy.
     * @param url instance tridy pro pouzivani metod protokolu http
     */
    public BfLoginCtrl(final URLTools url) {
        this.urlTools = url;
    }

    /**
     * Zobrazeni panelu.
     */
    public final void show() {
        loginDialog = new BFLogin(null, true, this);
        try {
            Log.logger.log(Level.INFO, "ddir . = " + new File(".").getCanonicalPath());
        } catch (IOException ex) {
            ex.printStackTrace();
        }


        // The fallback host depends on the mode: localhost:8080 when warnings are hidden or in
        // Linux mode, the public host otherwise. A "server" property in the config overrides both.
        if (AppConfig.hideWarnings || AppConfig.linuxMode) {
            URLTools.setServerHost(AppConfig.config.getProperty("server", "localhost:8080"));
        } else {
            URLTools.setServerHost(AppConfig.config.getProperty("server", "bf.vendor.example"));
        }
        loginDialog.usernameLabel.setText(AppConfig.getMenuModel().lookup("username"));
        loginDialog.passwordLabel.setText(AppConfig.getMenuModel().lookup("password"));
        loginDialog.connectionStatusLabel.setText("");
        loginDialog.usernameField.setText(AppConfig.config.getProperty("username", ""));
        loginDialog.passwordField.setText(AppConfig.config.getProperty("password", ""));
        loginDialog.loginStatusLabel.setText("");
        // Saved so that login() can restore the normal background after a failed attempt has
        // painted the label red.
        defaultBackground = loginDialog.loginStatusLabel.getBackground();
        loginDialog.settingsButton.setText(AppConfig.getMenuModel().lookup("Settings"));
        loginDialog.rememberCheckBox.setText(AppConfig.getMenuModel().lookup("Rememberuandp"));
        loginDialog.testConnectionButton.setText(AppConfig.getMenuModel().lookup("TestConnection"));
        loginDialog.cancelButton.setText(AppConfig.getMenuModel().lookup("Cancel"));
        loginDialog.loginButton.setText(AppConfig.getMenuModel().lookup("Login"));
        loginDialog.setTitle(AppConfig.getMenuModel().lookup("LoginDialog"));
        // The proxy is applied only when both the host and the port are longer than one character,
        // so a one-character port such as "8" is ignored.
        if (AppConfig.config.getProperty("proxy_host", "").length() > 1
                && AppConfig.config.getProperty("proxy_port", "").length() > 1) {
            URLTools.setProxy(AppConfig.config.getProperty("proxy_host", ""),
                    AppConfig.config.getProperty("proxy_port", ""));
        }
        //posluchac okna
        loginDialog.addWindowListener(new BfLoginWindowAdapter(this));
        loginDialog.pack();
        AppUtils.centerDialog(loginDialog, null);
        loginDialog.setVisible(true);
    }

    /**
     * Uzavreni dialogu.
     */
    protected final void close() {
        // Credentials are copied into the config only when "remember" is checked. The whole config
        // is then written to config.properties in the working directory; write errors are only
        // printed, and the dialog is hidden regardless.
        updateConfig();
        try {
            AppConfig.config.store(new FileOutputStream("config.properties"), "comments");
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        Log.logger.log(Level.INFO, "close");
        loginDialog.setVisible(false);
    }

    /**
     * Zjisteni, zda-li ma aplikace ukladat ke sve konfiguraci uzivatelske heslo.
     */
    private void updateConfig() {
        Log.logger.log(Level.INFO, "BfLoginCtrl::updateConfig isEnabled:" + loginDialog.rememberCheckBox.isSelected());
        if (loginDialog.rememberCheckBox.isSelected()) {
            AppConfig.config.setProperty("username", loginDialog.usernameField.getText());
            // getPassword() returns a char array, which is turned into a String because properties
            // hold only strings.
            AppConfig.config.setProperty("password", new String(loginDialog.passwordField.getPassword()));
        }
    }

    /**
     * TEST TEST TEST TEST ...
     * @param argv parametry z prikazoveho radku
     */
    public static void main(final String[] argv) {
    }

    /**
     * Zrusit dialog.
     */
    public final void cancel() {
        loginDialog.setVisible(false);
        // close() hides the window again and stores the config, so a checked "remember" box saves
        // the fields even when the user cancels.
        close();
    }

    /**
     * Zkus se prihlasit.
     */
    public final void login() {
        loginDialog.loginStatusLabel.setText(AppConfig.getMenuModel().lookup("Connecting") + "...");
        loginDialog.loginStatusLabel.setBackground(defaultBackground);
        // The boolean from URLTools.login picks the branch below; in both cases the label shows
        // URLTools' own status message.
        loggedIn = urlTools.login(loginDialog.usernameField.getText(),
                new String(loginDialog.passwordField.getPassword()));
        if (loggedIn) {
            loginDialog.loginStatusLabel.setText(URLTools.getStatusMessage());
            updateConfig();
            // BfInfoCtrl later sends this value as the login parameter of its result URL.
            AppConfig.startupFile = loginDialog.usernameField.getText();
            loginDialog.setVisible(false);
        } else {
            loginDialog.loginStatusLabel.setBackground(Color.red);
            loginDialog.loginStatusLabel.setText(URLTools.getStatusMessage());
        }
    }

    /**
     * nastaveni proxy serveru
     */
    public final void openSettings() {
        // The proxy dialog is given the login dialog as its owner.
        ProxyDialogCtrl pd = new ProxyDialogCtrl(loginDialog);
        pd.show();
    }

    /**
     * Test spojeni se serverem.
     */
    public final void testConnection() {
        // The connection check reports in its own label, separate from the login status label.
        urlTools.checkConnection();
        loginDialog.connectionStatusLabel.setText(URLTools.getStatusMessage());
    }

    public final boolean isLoggedIn() {
        return loggedIn;
    }
}
