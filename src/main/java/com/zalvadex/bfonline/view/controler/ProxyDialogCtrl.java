/*
 * Drives the proxy settings dialog. show builds a BFProxy, fills its host and port fields from the
 * AppConfig keys proxy_host and proxy_port, and makes it visible. Cancel and the window close
 * button both just hide it. Save hands the typed values to URLTools and writes them back to
 * AppConfig.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.AppUtils;
import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

import netbeans.sirius.dialog.BFLogin;
import netbeans.sirius.dialog.BFProxy;

public final class ProxyDialogCtrl {

	/**
	 * Dialog passed in at construction; nothing in this class reads it again.
	 */
	private BFLogin loginDialog;

	private BFProxy proxyDialog;

	public ProxyDialogCtrl(BFLogin jFrame) {
		this.loginDialog = jFrame;
	}

	public final void show() {

		// A fresh dialog is built on every show, so no field content carries over except what is
		// reloaded from AppConfig.
		proxyDialog = new BFProxy(null, true, this);
		AppUtils.centerDialog(proxyDialog, null);

		// Missing keys fall back to an empty string, so the fields start blank on first use.
		proxyDialog.hostField.setText(AppConfig.config.getProperty("proxy_host", ""));
		proxyDialog.portField.setText(AppConfig.config.getProperty("proxy_port", ""));

		// Routes the title bar close button to onClose instead of leaving it to the dialog's
		// default handling.
		proxyDialog.addWindowListener(new ProxyDialogWindowAdapter(this));
		proxyDialog.setVisible(true);
	}

	/**
	 * Hides the dialog without touching the proxy or the configuration, the same as onCancel apart
	 * from the log text.
	 */
	protected final void onClose() {
		Log.logger.log(Level.INFO, "proxy closing");
		proxyDialog.setVisible(false);
	}

	public final void onCancel() {
		Log.logger.log(Level.INFO, "proxy cancel");
		proxyDialog.setVisible(false);
	}

	public final void onSave() {

		try {
			proxyDialog.portField.getText();
			int serverPort = 0;
			// URLTools.setProxy parses the port with Integer.parseInt; an empty or non-numeric
			// port such as "" or "80a" throws NumberFormatException, so control jumps to the catch
			// block.
			URLTools.getInstance().setProxy(proxyDialog.hostField.getText(), proxyDialog.portField.getText());
			AppConfig.config
					.setProperty("proxy_host", proxyDialog.hostField.getText());
			AppConfig.config
					.setProperty("proxy_port", proxyDialog.portField.getText());
			Log.logger
					.log(Level.INFO, "proxy saved");
		} catch (NumberFormatException ex) {
			// On a bad port the proxy is cleared, so later requests connect directly, yet the
			// typed text is still stored and will be shown on the next show.
			URLTools.getInstance().setProxy(null, null);
			AppConfig.config
					.setProperty("proxy_host", proxyDialog.hostField.getText());
			AppConfig.config
					.setProperty("proxy_port", proxyDialog.portField.getText());
			Log.logger.log(Level.INFO, "proxy wrong number:"
					+ proxyDialog.portField.getText() + "<");
		}

		// Reached after both the success and the bad-port path, so Save always closes the dialog.
		proxyDialog.setVisible(false);
	}

}
