/*
 * Sends exit button clicks to BfOnline.close, which saves the configuration and ends the process.
 */
package com.zalvadex.bfonline.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitListener implements ActionListener {
    private BfOnline bfOnline;

    ExitListener(BfOnline online) {
	 this.bfOnline = online;
    }
    
    @Override
    public final void actionPerformed(ActionEvent event) {
	 this.bfOnline.close();
    }
}
