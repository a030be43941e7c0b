/*
 * Asks the owner's studio to restore the owner's channel slot, then refreshes the owner's buttons
 * for the changed state; does nothing while no studio is set.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RestoreChannelAction implements ActionListener
{

	private ChannelSlotPanel owner;
	
	RestoreChannelAction( ChannelSlotPanel owner )
	{
		this.owner = owner;
	}
	
	public final void actionPerformed( ActionEvent ae )
	{
		if ( owner.studio != null )
		{
			owner.studio.restoreChannel( owner.slotId );
			owner.updateButtons();
		}
	}
}
