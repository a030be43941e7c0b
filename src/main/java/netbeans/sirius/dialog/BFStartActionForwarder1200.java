package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to BFStart.jRadioButtonCCActionPerformed with the BFStart it was built for.
 */
final class BFStartActionForwarder1200 implements ActionListener {
	private BFStart start;
	BFStartActionForwarder1200(BFStart start){
		this.start = start;
	}
	public final void actionPerformed(ActionEvent event) {
		{
			this.start.jRadioButtonCCActionPerformed(event);
		}
	}
}
