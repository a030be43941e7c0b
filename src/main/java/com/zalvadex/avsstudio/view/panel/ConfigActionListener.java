/*
 * On click, opens the session config tab for its slot's channel index; if the slot has no studio
 * set, the click does nothing.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfigActionListener implements ActionListener
{
	private SlotPanel slotPanel;

	ConfigActionListener(SlotPanel slotPanel)
	{
		this.slotPanel = slotPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if(this.slotPanel.studio != null)
		{
			this.slotPanel.studio.openSessionConfig(this.slotPanel.slotIndex);
		}
	}
}
