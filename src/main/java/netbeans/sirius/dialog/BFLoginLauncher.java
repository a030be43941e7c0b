/*
 * Opens a modal BFLogin dialog on a new frame; closing its window ends the process.
 */
package netbeans.sirius.dialog;

import javax.swing.JFrame;

final class BFLoginLauncher implements Runnable {
	public final void run() {
		BFLogin login=new BFLogin(new JFrame(), true,null);
	    login.addWindowListener(new LoginWindowExitAdapter(this));
	    login.setVisible(true);
	}
}
