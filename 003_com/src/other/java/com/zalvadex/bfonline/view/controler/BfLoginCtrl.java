/*
 * Drives a login dialog and implements the InterfaceBFLogin callbacks (cancel, login, proxy, test)
 * that the dialog calls. start picks the server, applies an optional proxy from Config, fills the
 * fields with stored credentials and shows the dialog. A successful login sets Config.login, keeps
 * the credentials in Config when "remember" is ticked, and hides the dialog. Config is written to
 * config.properties only in closing. automaticLogin repeats the server and proxy setup without a
 * dialog and logs in with the stored credentials.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.bfonline.app.BFLogin;
import com.zalvadex.bfonline.app.InterfaceBFLogin;
import com.zalvadex.common.Tools;
import com.zalvadex.common.logging.Log;
import com.zalvadex.urltools.URLTools;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

public class BfLoginCtrl implements InterfaceBFLogin {

    /**
     * Host used outside sim and debug mode when Config has no "server" property.
     */
    public static final String DEFAULT_SERVER = "bf.vendor.example";

    private BFLogin bflogin;

    public boolean isSuccess = false;

    private Color originColor;

    /**
     * Holds the outcome of the most recent urlTools.login call, whether made from the dialog or
     * from automaticLogin.
     */
    private boolean isOK;

    private URLTools urlTools;

    /**
     * Set by login, isKnowUserAndPassword and automaticLogin; getUserName returns whichever ran
     * last.
     */
    private String username = null;

    private Frame parent;
    private boolean showRegister;

    /**
     * showRegister is passed straight to the BFLogin constructor; frame is used only to center the
     * dialog.
     */
    public BfLoginCtrl(URLTools urlTools, Frame frame, boolean showRegister) {
        this.urlTools = urlTools;
        this.parent = frame;
        this.showRegister =  showRegister;
    }

    public void start() {

        bflogin = new BFLogin(null, true, this, showRegister);
        try {
            // Logs the canonical working directory; a failure is only printed and does not stop
            // start.
            Log.logger.log(Level.INFO,
                    "ddir . = " + new File(".").getCanonicalPath());
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // For example, with isDebug true and no "server" property the server becomes
        // "localhost:8080". A stored "server" property wins in both branches.
        if (Config.isSim || Config.isDebug) {
            urlTools.setServer(Config.config.getProperty("server",
                    "localhost:8080"));
        } else {
            urlTools.setServer(Config.config.getProperty("server",
                    DEFAULT_SERVER));
        }
        bflogin.jLabelLogin.setText(Config.getSrb().getString("username"));
        bflogin.jLabelPassword.setText(Config.getSrb().getString("password"));
        bflogin.jLabelConnectionInfo.setText("");
        // Prefilled from stored credentials, or left empty when none were remembered.
        bflogin.jTextFieldLogin.setText(Config.config.getProperty("username",
                ""));
        bflogin.jPasswordField.setText(Config.config
                .getProperty("password", ""));
        bflogin.jLabelConnecting.setText(".");
        // Captured so login can restore the background after a failed attempt has turned it red.
        originColor = bflogin.jLabelConnecting.getBackground();

        bflogin.jLabelSettingsName.setText(Config.getSrb()
                .getString("Settings"));
        bflogin.jCheckBoxRemember.setText(Config.getSrb().getString(
                "Rememberuandp"));
        bflogin.jButtonTest
                .setText(Config.getSrb().getString("TestConnection"));
        bflogin.jButtonCancel.setText(Config.getSrb().getString("Cancel"));
        bflogin.jButtonLogin.setText(Config.getSrb().getString("Login"));
        bflogin.setTitle(Config.getSrb().getString("LoginDialog"));
        
        // setting proxy
        if (Config.config.getProperty("proxy_host", "").length() > 1
                && Config.config.getProperty("proxy_port", "").length() > 1) {
            // A proxy is set only when both host and port are longer than one character. For
            // example, port "80" is applied, but "8" or an empty value leaves the proxy unset.
            urlTools.setProxyAddress(Config.config
                    .getProperty("proxy_host", ""), Config.config
                    .getProperty("proxy_port", ""));
        }

        bflogin.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(final WindowEvent evt) {

                closing(evt);

            }

        });

        // Packing before centering gives the dialog its final size, so the centering uses that
        // size.
        bflogin.pack();
        Tools.centerDialog(bflogin,parent);
        bflogin.setVisible(true);

    }

    /**
     * Credentials are copied into Config before it is written, and the dialog is hidden even when
     * writing fails.
     */
    protected void closing(WindowEvent evt) {

        updateConfig();
        try {
            Config.config.store(new FileOutputStream(Config.getHomePath()
                    + "config.properties"), "comments");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.logger.log(Level.INFO, "close");
        bflogin.setVisible(false);
    }

    /**
     * Stores the entered credentials in the configuration if "remember" is checked.
     */
    private void updateConfig() {
        Log.logger.log(Level.INFO,
                "BfLoginCtrl::updateConfig isEnabled:"
                        + bflogin.jCheckBoxRemember.isSelected());
        // When "remember" is unchecked, previously stored username and password are left as they
        // were, not cleared.
        if (bflogin.jCheckBoxRemember.isSelected()) {
            Config.config.setProperty("username", bflogin.jTextFieldLogin
                    .getText());
            Config.config.setProperty("password", new String(
                    bflogin.jPasswordField.getPassword()));
        }
        
    }

    public static void main(String[] args) {

    }

    /**
     * Closes the login dialog without logging in.
     */
    @Override
    public void cancel(ActionEvent arg0) {
        isSuccess = true;
        bflogin.setVisible(false);

        // Runs closing after hiding, so Config, including any remembered credentials, is still
        // written on cancel.
        closing(null);
    }

    /**
     * Logs in with the entered fields and reports the server's connection status in the connecting
     * label.
     */
    @Override
    public void login(ActionEvent arg0) {

        username = bflogin.jTextFieldLogin.getText();
        bflogin.jLabelConnecting.setText(Config.getSrb().getString(
                "Connecting")
                + "...");
        // Resets any red background left by an earlier failed attempt before the new try.
        bflogin.jLabelConnecting.setBackground(originColor);
        setOK(urlTools.login(
                bflogin.jTextFieldLogin.getText(),
                new String(bflogin.jPasswordField.getPassword())));
        // On success, Config is updated in memory but not written to disk here; that happens only
        // through closing.
        if (isOK()) {

            bflogin.jLabelConnecting.setText(urlTools.getConnectionStatus());
            updateConfig();
            Config.login = bflogin.jTextFieldLogin.getText();
            bflogin.setVisible(false);
        } else {
            // On failure the dialog stays open with a red status so the user can retry.
            bflogin.jLabelConnecting.setBackground(Color.red);
            bflogin.jLabelConnecting.setText(urlTools.getConnectionStatus());
        }

    }

    /**
     * Opens the proxy dialog, which stores its values into the same Config that start and
     * automaticLogin read.
     */
    @Override
    public void proxy(ActionEvent arg0) {
        BfProxyCtrl bfproxy = new BfProxyCtrl(bflogin);
        bfproxy.start();

    }

    @Override
    public void test(ActionEvent arg0) {
        urlTools.test();
        bflogin.jLabelConnectionInfo.setText(urlTools.getConnectionStatus());
    }

    public void setOK(boolean isOK) {
        this.isOK = isOK;
    }

    public boolean isOK() {
        return isOK;
    }

    /**
     * @return true if both user name and password are stored in the configuration
     */
    public boolean isKnowUserAndPassword() {
        // Besides checking, this overwrites the username field with the stored value, or with ""
        // when none is stored.
        username    = Config.config.getProperty("username", "");
        String password = Config.config.getProperty("password", "");
        if (username.length() > 0 && password.length() > 0) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * @return true if the stored credentials led to a successful login
     */
    public boolean automaticLogin() {
        
        // Needs no dialog, so it can run without start; it also overwrites username with the
        // stored value.
        username = Config.config.getProperty("username", "");
        String password = Config.config.getProperty("password", "");
        if (username.length() > 0 && password.length() > 0) {
            // Same server and proxy selection as start, so both paths reach the same server for
            // the same Config.
            if (Config.isSim || Config.isDebug) {
                urlTools.setServer(Config.config.getProperty("server",
                        "localhost:8080"));
            } else {
                urlTools.setServer(Config.config.getProperty("server",
                        DEFAULT_SERVER));
            }
            if (Config.config.getProperty("proxy_host", "").length() > 1
                    && Config.config.getProperty("proxy_port", "").length() > 1) {
                urlTools.setProxyAddress(Config.config.getProperty(
                        "proxy_host", ""), Config.config.getProperty(
                        "proxy_port", ""));
            }
            // The result is also kept in isOK, so isOK() reflects this attempt afterwards.
            isOK = urlTools.login(username, password);
            return isOK;
        }
        return false;
    }

    public String getUserName() {
        return username;
    }

}
