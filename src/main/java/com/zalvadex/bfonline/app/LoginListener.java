/*
 * Sends login button clicks to BfOnline.login, which runs the login dialog and then the start
 * screen.
 */
package com.zalvadex.bfonline.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LoginListener implements ActionListener {
    private BfOnline bfOnline;

    LoginListener(BfOnline online) {
	 this.bfOnline = online;
    }
    
    @Override
    public final void actionPerformed(ActionEvent event) {
	 this.bfOnline.login();
    }
}
