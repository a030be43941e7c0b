package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * When studio is null the press is ignored entirely, and the buttons are not refreshed either.
 */
final class ActivateChannelAction implements ActionListener
{

	private ChannelSlotPanel owner;
	
	ActivateChannelAction( ChannelSlotPanel owner )
	{
		this.owner = owner;
	}
	
	public final void actionPerformed( ActionEvent ae )
	{
		// Generate: the studio activates the channel, generating its program MP3 with its background
		// sound; the buttons are refreshed afterwards because the slot's state has changed.
		if ( owner.studio != null )
		{
			owner.studio.activateChannel( owner.slotId );
			
			owner.updateButtons();
		}
	}

}
