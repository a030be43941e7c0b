/*
 * Shows a proxy dialog prefilled from the proxy_host and proxy_port entries in Config. On OK, the
 * entered host and port are written to Config whether or not the port is valid. The port's integer
 * parse decides whether the proxy is set on a URLTools session or cleared with null values. Config
 * is only changed in memory here; it reaches disk through the login controller's closing.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.bfonline.app.BFLogin;
import com.zalvadex.bfonline.app.BFProxyDialog;
import com.zalvadex.bfonline.app.InterfaceBFProxy;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.urltools.URLTools;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

public class BfProxyCtrl implements InterfaceBFProxy {

   
    private BFLogin bflogin;
    private BFProxyDialog bfproxy;

    /**
     * Keeps the login dialog that opened this controller.
     */
    public BfProxyCtrl(BFLogin bflogin) {
        this.bflogin = bflogin;
    }

    public void start() {
        
        // Created with no owner and centered with no parent dialog.
        bfproxy =    new BFProxyDialog(null, true,this);
        Tools.centerDialog(bfproxy, null);
            
            // Empty fields when no proxy has been stored yet.
            bfproxy.jTextFieldAddress.setText(Config.config.getProperty("proxy_host",""));
            bfproxy.jTextFieldPort.setText(Config.config.getProperty("proxy_port",""));
        
       
        bflogin.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(final WindowEvent evt) {

                closing(evt);

            }

        });

        bfproxy.setVisible(true);

        
        
    }

    /**
     * Only hides the dialog; nothing is saved on close.
     */
    protected void closing(WindowEvent evt) {

      
        Log.logger.log(Level.INFO, "proxy closing");
        bfproxy.setVisible(false);
    }

    /**
     * Discards any edits, because Config and the session are not touched.
     */
    @Override
    public void cancel(ActionEvent arg0) {
        Log.logger.log(Level.INFO, "proxy cancel");
       
            bfproxy.setVisible(false);
       

    }

    @Override
    public void ok(ActionEvent arg0) {
        try{
            // validates the port number; an invalid one disables the proxy
            Integer.parseInt(bfproxy.jTextFieldPort.getText());
            // Reached only when the port parses as an integer, for example "3128".
            URLTools.createSession().setProxyAddress(bfproxy.jTextFieldAddress.getText(), bfproxy.jTextFieldPort.getText());
            Config.config.setProperty("proxy_host", bfproxy.jTextFieldAddress.getText());
            Config.config.setProperty("proxy_port", bfproxy.jTextFieldPort.getText());
            Log.logger.log(Level.INFO, "proxy saved");
        }catch(NumberFormatException nfe){
            // A port such as "abc" or "" clears the proxy, but the raw text is still stored, so
            // the next start shows it again.
            URLTools.createSession().setProxyAddress(null, null);
            Config.config.setProperty("proxy_host", bfproxy.jTextFieldAddress.getText());
            Config.config.setProperty("proxy_port", bfproxy.jTextFieldPort.getText());
            Log.logger.log(Level.INFO, "proxy wrong number:"+bfproxy.jTextFieldPort.getText()+"<");
        }
        
        
        
         // Runs after both branches, so OK always hides the dialog.
         bfproxy.setVisible(false);

    }
    

}
