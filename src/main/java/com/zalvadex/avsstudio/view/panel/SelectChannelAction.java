package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Play button listener: asks the owner's studio to select this panel's channel, which shows its
 * session and opens it in the player; ignored while no studio is set.
 */
final class SelectChannelAction implements ActionListener
{
	private ChannelSlotPanel owner;
	
	SelectChannelAction( ChannelSlotPanel owner )
	{
		this.owner = owner;
	}
	
	public final void actionPerformed( ActionEvent ae )
	{
		if ( owner.studio != null )
		{
			// slotId is read on each click, so it follows any later change to the owner's slot.
			owner.studio.selectChannel( owner.slotId );
		}
	}

}
