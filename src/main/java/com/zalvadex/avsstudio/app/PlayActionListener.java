/*
 * Menu action that opens the editor's play dialog by calling showSong with no channel each time it
 * fires.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PlayActionListener implements ActionListener
{
    private JChartAVSEdit editor;

    PlayActionListener( final JChartAVSEdit edit )
    {
        editor = edit;
    }

    public final void actionPerformed( final ActionEvent e )
    {
        editor.showSong( null );
    }
}
