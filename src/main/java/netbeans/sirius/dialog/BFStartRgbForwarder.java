package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to BFStart.jRadioButtonRGBActionPerformed with the BFStart it was built for.
 */
final class BFStartRgbForwarder implements ActionListener {
	private BFStart start;
	BFStartRgbForwarder(BFStart start){
		this.start = start;
	}
	public final void actionPerformed(ActionEvent event) {
		{
			start.jRadioButtonRGBActionPerformed(event);
		}
			 
	}
}
