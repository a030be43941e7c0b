/*
 * On click, starts an upload for its slot's channel through the studio, which marks the track and
 * refreshes the list; if no studio is set, nothing happens.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UploadActionListener implements ActionListener
{
	private SlotPanel slotPanel;

	UploadActionListener(SlotPanel slotPanel)
	{
		this.slotPanel = slotPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if(this.slotPanel.studio != null)
		{
			this.slotPanel.studio.uploadSession(this.slotPanel.slotIndex);
		}
	}
}
