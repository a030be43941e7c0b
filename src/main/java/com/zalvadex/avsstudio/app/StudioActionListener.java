/*
 * Action that calls showConfig on the AVSStudio it was built with each time it fires, taking
 * nothing from the event.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StudioActionListener implements ActionListener
{
    private AVSStudio studio;

    StudioActionListener( final AVSStudio studio )
    {
        this.studio = studio;
    }

    public final void actionPerformed( final ActionEvent e )
    {
        studio.showConfig();
    }
}
