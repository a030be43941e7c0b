/*
 * Action listener built with a BFProxy, but its actionPerformed does nothing, so clicks reaching
 * it have no effect.
 */
package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BFProxyNoOpActionListener implements ActionListener {
	
	private BFProxy proxy;
	
	BFProxyNoOpActionListener(BFProxy proxy){
		this.proxy = proxy;
	}
	public final void actionPerformed(ActionEvent event) {}
}
