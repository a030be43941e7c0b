package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button listener that asks the owner's studio to move this panel's slot one place up; ignored
 * while no studio is set.
 */
final class MoveUpAction implements ActionListener
{
	private ChannelSlotPanel owner;
	
	MoveUpAction( ChannelSlotPanel owner )
	{
		this.owner = owner;
	}
	
	public final void actionPerformed( ActionEvent ae )
	{
		if ( owner.studio != null )
		{
			owner.studio.selectChannel( owner.slotId );
		}
	}

}
