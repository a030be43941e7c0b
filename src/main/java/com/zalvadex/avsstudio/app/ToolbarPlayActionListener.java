package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.model.ChannelEntry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Toolbar play button: shows the play dialog for the current chart (no channel entry).
 */
final class ToolbarPlayActionListener implements ActionListener {
    
    private JChartAVSEdit edit;
    
    /**
     * Same action as the studio's play button, but it goes through this chart editor instead of
     * the studio.
     */
    ToolbarPlayActionListener(JChartAVSEdit edit) {
        this.edit = edit;
    }

    public final void actionPerformed(ActionEvent event) {
        // The cast selects the ChannelEntry overload of showSong for the null argument.
        edit.showSong((ChannelEntry)null);
    }
}
