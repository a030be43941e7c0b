/*
 * Forwards the proxy dialog's close request to ProxyDialogCtrl.onClose, which hides the dialog
 * without saving anything.
 */
package com.zalvadex.bfonline.view.controler;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ProxyDialogWindowAdapter extends WindowAdapter {

	private ProxyDialogCtrl proxyDialogCtrl;

	ProxyDialogWindowAdapter(ProxyDialogCtrl proxyDialogCtrl) {
		this.proxyDialogCtrl = proxyDialogCtrl;
	}

	public final void windowClosing(WindowEvent e) {
		proxyDialogCtrl.onClose();
	}
}
