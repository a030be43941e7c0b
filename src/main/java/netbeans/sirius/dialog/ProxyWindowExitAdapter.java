/*
 * Window listener that ends the whole JVM with status 0 once its window starts closing.
 */
package netbeans.sirius.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ProxyWindowExitAdapter extends WindowAdapter {
	ProxyWindowExitAdapter(BFProxyLauncher launcher){}

	@Override
	public final void windowClosing(WindowEvent event) {
		System.exit(0);
	}
}
