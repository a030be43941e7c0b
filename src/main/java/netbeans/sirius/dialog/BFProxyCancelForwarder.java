package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to BFProxy.cancelActionPerformed with the BFProxy it was built for.
 */
final class BFProxyCancelForwarder implements ActionListener {
	
	/**the instance to call*/
	private BFProxy proxy;
	
	/**
	 * proxy must not be null, since cancelActionPerformed reads proxy.ctrl on the first click.
	 */
	BFProxyCancelForwarder(BFProxy proxy){
		this.proxy = proxy;
	}
	
	public final void actionPerformed(ActionEvent event) {
		BFProxy.cancelActionPerformed(proxy , event);
		 
	}
}
