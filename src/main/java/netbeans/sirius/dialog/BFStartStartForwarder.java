package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to BFStart.jButtonStartActionPerformed with the BFStart it was built for.
 */
final class BFStartStartForwarder implements ActionListener 
{
	private BFStart start;
	BFStartStartForwarder(BFStart start){
		this.start = start;
	}
	public final void actionPerformed(ActionEvent event) 
	{
		{
			start.jButtonStartActionPerformed(event);
		}
	}
}
