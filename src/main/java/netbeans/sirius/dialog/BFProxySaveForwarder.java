package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to BFProxy.saveActionPerformed with the BFProxy it was built for.
 */
final class BFProxySaveForwarder implements ActionListener {
	
	private BFProxy proxy;
	/**
	 * proxy must not be null, since saveActionPerformed reads proxy.ctrl on the first click.
	 */
	BFProxySaveForwarder(BFProxy proxy){
		this.proxy = proxy;
	}
	
	public final void actionPerformed(ActionEvent event) {
		BFProxy.saveActionPerformed(proxy , event);
	}
}
