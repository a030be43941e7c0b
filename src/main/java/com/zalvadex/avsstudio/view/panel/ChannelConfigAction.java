package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Edit button listener: asks the owner's studio to open this panel's channel configuration in its
 * tab; does nothing while the owner has no studio.
 */
final class ChannelConfigAction implements ActionListener
{

	private ChannelSlotPanel owner;
	
	/**
	 * Stores the panel whose studio and slotId are read on each click, not when the listener is
	 * built.
	 */
	ChannelConfigAction( ChannelSlotPanel owner )
	{
		this.owner = owner;
	}
	
	public final void actionPerformed( ActionEvent ae )
	{
		if ( owner.studio != null )
		{
			// The slot id is read at click time, so a later setSlot changes which configuration
			// opens.
			owner.studio.openChannelConfig( owner.slotId );
		}
	}

}
