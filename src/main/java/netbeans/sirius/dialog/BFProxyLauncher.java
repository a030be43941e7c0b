/*
 * Opens a modal BFProxy dialog on a new frame; closing its window ends the process.
 */
package netbeans.sirius.dialog;

import javax.swing.JFrame;

final class BFProxyLauncher implements Runnable {
	public final void run() {
		BFProxy proxy=new BFProxy(new JFrame(), true,null);
	    proxy.addWindowListener(new ProxyWindowExitAdapter(this));
	    proxy.setVisible(true);
	}
}
