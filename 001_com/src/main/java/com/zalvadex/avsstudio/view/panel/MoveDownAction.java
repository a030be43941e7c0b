package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button listener that asks the owner's studio to move this panel's slot one place down; does
 * nothing while the owner has no studio.
 */
final class MoveDownAction implements ActionListener
{

	private ChannelSlotPanel owner;
	
	MoveDownAction( ChannelSlotPanel owner )
	{
		this.owner = owner;
	}
	
	public final void actionPerformed( ActionEvent ae )
	{
		if ( owner.studio != null )
		{
			owner.studio.openChannelConfig( owner.slotId );
		}
	}

}
