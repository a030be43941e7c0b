/*
 * On click, asks the studio to select its slot's channel, which updates and shows that track's
 * model; if no studio is set, nothing happens.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditActionListener implements ActionListener
{
	private SlotPanel slotPanel;

	EditActionListener(SlotPanel slotPanel)
	{
		this.slotPanel = slotPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if(this.slotPanel.studio != null)
		{
			this.slotPanel.studio.selectSession(this.slotPanel.slotIndex);
		}
	}
}
