package com.zalvadex.bfonline.app;

import java.awt.event.ActionEvent;

/**
 * Handler of the proxy settings dialog: its OK and Cancel buttons. Implemented by BfProxyCtrl.
 */
public interface InterfaceBFProxy {

	void ok(ActionEvent event);

	void cancel(ActionEvent event);
}
