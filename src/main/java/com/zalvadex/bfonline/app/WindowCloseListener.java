/*
 * Sends main window closing to BfOnline.close, so closing saves the configuration and exits, as
 * the exit button does.
 */
package com.zalvadex.bfonline.app;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {
    private BfOnline bfOnline;

    WindowCloseListener(BfOnline online) {
	 this.bfOnline = online;
    }
    
    @Override
    public final void windowClosing(WindowEvent event) {
	 this.bfOnline.close();
    }
}
