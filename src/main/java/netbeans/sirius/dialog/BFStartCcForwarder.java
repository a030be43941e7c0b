package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to BFStart.jRadioButtonCCActionPerformed with the BFStart it was built for.
 */
final class BFStartCcForwarder implements ActionListener {
	private BFStart start;
	BFStartCcForwarder(BFStart start){
		this.start = start;
	}
	public final void actionPerformed(ActionEvent event) {
		{
			this.start.jRadioButtonCCActionPerformed(event);
		}
	}
}
