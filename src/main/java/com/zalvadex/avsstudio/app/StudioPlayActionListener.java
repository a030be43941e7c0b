package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.model.ChannelEntry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Studio toolbar play button: asks the studio to show the play dialog with no channel entry.
 */
final class StudioPlayActionListener implements ActionListener {
    
    private AVSStudio studio;
    
    /**
     * The studio reference is the only state, so one instance can serve several buttons without
     * interfering.
     */
    StudioPlayActionListener(AVSStudio studio) {
        this.studio = studio;
    }

    public final void actionPerformed(ActionEvent event) {
        // The cast selects the ChannelEntry overload of showSong for the null argument.
        studio.showSong((ChannelEntry)null);
    }
}
