package netbeans.sirius.dialog;

import javax.swing.JFrame;

/**
 * Opens a modal SoundMarket without a controller over a new frame; closing it ends the program.
 */
final class SoundMarketLauncher implements Runnable {
	public final void run() {
		SoundMarket market = new SoundMarket(new JFrame(), true, null);
		// Modal: returns when the dialog is closed.
		market.setVisible(true);
		// Reached only after the modal dialog closes; ends the whole program with status 0.
		System.exit(0);
	}
}
