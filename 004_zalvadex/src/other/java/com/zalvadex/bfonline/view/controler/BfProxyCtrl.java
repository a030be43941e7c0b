/*
 * Controls the proxy settings dialog opened from the login dialog. start fills address and port
 * from Config.config and shows the dialog. ok checks that the port parses as an integer and either
 * applies the proxy to URLTools.createSession() or clears it there. In both cases it writes the
 * typed host and port to Config.config and hides the dialog. Nothing here writes
 * config.properties; the values reach the file only when another controller stores Config.config.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

import netbeans.sirius.dialog.BFLogin;
import netbeans.sirius.dialog.BFProxy;
import netbeans.sirius.dialog.InterfaceBFProxy;

public class BfProxyCtrl implements InterfaceBFProxy {

    private BFLogin bflogin;
    private BFProxy bfproxy;

    public BfProxyCtrl(BFLogin bflogin) {

        this.bflogin = bflogin;
    }

    public void start() {
        bfproxy = new BFProxy(null, true, this);
        Tools.centerDialog(bfproxy, null);
        bfproxy.jTextFieldAddress.setText(Config.config.getProperty("proxy_host", ""));
        bfproxy.jTextFieldPort.setText(Config.config.getProperty("proxy_port", ""));

        // The listener is added to the login dialog, not the proxy dialog, so closing the login
        // window calls closing here and hides the proxy dialog.
        bflogin.addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                closing(e);
            }

        });
        bfproxy.setVisible(true);
    }

    protected void closing(WindowEvent e) {
        Log.logger.log(Level.INFO, "proxy closing");

        bfproxy.setVisible(false);
    }

    @Override
    public void cancel(ActionEvent evt) {
        Log.logger.log(Level.INFO, "proxy cancel");
        bfproxy.setVisible(false);
    }

    @Override
    public void ok(ActionEvent evt) {
        try {
            // The parsed value is discarded and only serves as a check: "8080" continues, while
            // "80a" or an empty field jumps to the catch.
            Integer.parseInt(bfproxy.jTextFieldPort.getText());
            //success
            URLTools.createSession().setProxyAddress(bfproxy.jTextFieldAddress.getText(), bfproxy.jTextFieldPort.getText());
            Config.config.setProperty("proxy_host", bfproxy.jTextFieldAddress.getText());
            Config.config.setProperty("proxy_port", bfproxy.jTextFieldPort.getText());
            Log.logger.log(Level.INFO, "proxy saved");
        } catch (NumberFormatException e) {
            // An invalid port clears the session proxy, but the typed text is still saved. The
            // next BfLoginCtrl.start re-reads it and applies it if both values are longer than one
            // character.
            URLTools.createSession().setProxyAddress(null, null);
            Config.config.setProperty("proxy_host", bfproxy.jTextFieldAddress.getText());
            Config.config.setProperty("proxy_port", bfproxy.jTextFieldPort.getText());
            Log.logger.log(Level.INFO, "proxy wrong number:" + bfproxy.jTextFieldPort.getText() + "<");
        }

        bfproxy.setVisible(false);
    }
}
