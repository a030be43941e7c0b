/*
 * Drives the login dialog and answers its callbacks through InterfaceBFLogin. start points the
 * given URLTools at the configured server and proxy, pre-fills the saved credentials and the
 * localized labels, then shows the dialog. login asks URLTools to authenticate. On success it
 * saves the credentials if Remember is checked, sets Config.login and hides the dialog; on failure
 * it turns the status label red. test checks the connection, proxy opens the proxy editor, and
 * both cancel and a window close store Config.config to config.properties through closing.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

import netbeans.sirius.dialog.BFLogin;
import netbeans.sirius.dialog.InterfaceBFLogin;

public class BfLoginCtrl implements InterfaceBFLogin {

    /**
     * Server used outside sim and debug runs when config.properties has no "server" entry.
     */
    private static final String DEFAULT_SERVER = "bf.vendor.example";

    private BFLogin bflogin;
    public boolean isSuccess = false;
    private Color originColor;
    /**
     * Result of the most recent login attempt; it stays false until a login succeeds.
     */
    private boolean isOK;


    /**
     * network controler class
     */
    private URLTools urlTools;

    public BfLoginCtrl(URLTools urlTools) {
        super();

        this.urlTools = urlTools;

    }

    public void start() {
        bflogin = new BFLogin(null, true, this);
        try {
            Log.logger.log(Level.INFO, "ddir . = " + new File(".").getCanonicalPath());
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Sim and debug runs fall back to localhost:8080, other runs to DEFAULT_SERVER; a saved
        // "server" property overrides both.
        if (Config.isSim || Config.isDebug)
            urlTools.setServer(Config.config.getProperty("server", "localhost:8080"));
        else
            urlTools.setServer(Config.config.getProperty("server", DEFAULT_SERVER));

        bflogin.jLabelLogin.setText(Config.getSrb().getString("username"));
        bflogin.jLabelPassword.setText(Config.getSrb().getString("password"));
        bflogin.jLabelConnectionInfo.setText("");

        bflogin.jTextFieldLogin.setText(Config.config.getProperty("username", ""));
        bflogin.jPasswordField.setText(Config.config.getProperty("password", ""));

        bflogin.jLabelConnecting.setText("");
        // Kept so that login can restore the label colour after a failed attempt has painted it
        // red.
        originColor = bflogin.jLabelConnecting.getBackground();

        bflogin.jLabelSettingsName.setText(Config.getSrb().getString("Settings"));
        bflogin.jCheckBoxRemember.setText(Config.getSrb().getString("Rememberuandp"));
        bflogin.jButtonTest.setText(Config.getSrb().getString("TestConnection"));
        bflogin.jButtonCancel.setText(Config.getSrb().getString("Cancel"));
        bflogin.jButtonLogin.setText(Config.getSrb().getString("Login"));
        bflogin.setTitle(Config.getSrb().getString("LoginDialog"));

        // The proxy is applied only when both saved values are longer than one character. For
        // example, port "8" is ignored, while "80" with host "ab" is passed to URLTools.
        if ((Config.config.getProperty("proxy_host", "").length() > 1)
                && (Config.config.getProperty("proxy_port", "").length() > 1)) {
            urlTools.setProxyAddress(Config.config.getProperty("proxy_host", ""),
                    Config.config.getProperty("proxy_port", ""));
        }

        bflogin.addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                closing(e);
            }
        });

        // pack runs before centerDialog so the centering uses the dialog's final size.
        bflogin.pack();
        Tools.centerDialog(bflogin, null);

        bflogin.setVisible(true);
    }

    /**
     * updateConfig runs before the store, so remembered credentials reach config.properties in the
     * same write.
     */
    protected void closing(WindowEvent e) {

        updateConfig();
        try {
            Config.config.store(new FileOutputStream("config.properties"), "comments");
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        Log.logger.log(Level.INFO, "close");

        // close
        bflogin.setVisible(false);
    }

    /**
     * Copies the typed username and password into Config.config only when Remember is checked;
     * unchecked leaves any earlier saved values untouched.
     */
    private void updateConfig() {
        Log.logger.log(Level.INFO, "BfLoginCtrl::updateConfig isEnabled:" + bflogin.jCheckBoxRemember.isSelected());
        if (bflogin.jCheckBoxRemember.isSelected()) {
            Config.config.setProperty("username", bflogin.jTextFieldLogin.getText());
            Config.config.setProperty("password", new String(bflogin.jPasswordField.getPassword()));
        }

    }

    public static void main(String[] args) {
    }

    @Override
    public void cancel(ActionEvent e) {
        // cancel goes through closing, so a checked Remember box still saves the typed credentials
        // to the file.
        isSuccess = true;
        bflogin.setVisible(false);
        closing(null);
    }

    @Override
    public void login(ActionEvent evt) {
        bflogin.jLabelConnecting.setText(Config.getSrb().getString("Connecting") + "...");
        // Clears the red colour a previous failed attempt left on the label.
        bflogin.jLabelConnecting.setBackground(originColor);

        setOK(urlTools.login(bflogin.jTextFieldLogin.getText(), new String(bflogin.jPasswordField.getPassword())));
        if (isOK()) {
            bflogin.jLabelConnecting.setText(urlTools.getConnectionStatus());

            // Only a successful login updates the saved credentials and Config.login, which
            // BfInfoCtrl later puts into its result URL. Nothing is written to the file here; only
            // closing stores config.properties.
            updateConfig();
            Config.login = bflogin.jTextFieldLogin.getText();

            bflogin.setVisible(false);
        } else {
            bflogin.jLabelConnecting.setBackground(Color.red);
            bflogin.jLabelConnecting.setText(urlTools.getConnectionStatus());
        }
    }

    @Override
    public void proxy(ActionEvent e) {
        // The proxy controller gets the login dialog so it can attach its close listener there.
        new BfProxyCtrl(bflogin).start();
    }

    @Override
    public void test(ActionEvent e) {
        // The status label is read only after test returns, so it shows the outcome of this check.
        urlTools.test();
        bflogin.jLabelConnectionInfo.setText(urlTools.getConnectionStatus());
    }

    public void setOK(boolean isOK) {
        this.isOK = isOK;
    }

    public boolean isOK() {
        return isOK;
    }
}
