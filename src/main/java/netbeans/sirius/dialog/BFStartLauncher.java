/*
 * Opens a modal BFStart dialog on a new frame with null arguments; closing it ends the process.
 */
package netbeans.sirius.dialog;

import javax.swing.JFrame;

final class BFStartLauncher implements Runnable {
	public final void run() {
		BFStart start=new BFStart(new JFrame(), true,null,null );
	    start.addWindowListener(new StartWindowExitAdapter(this));
	    start.setVisible(true);
		
	}
}
