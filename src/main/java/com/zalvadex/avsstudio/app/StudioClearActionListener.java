package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.model.ChannelEntry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Studio menu listener that clears the shown song by passing null.
 */
final class StudioClearActionListener implements ActionListener {
    
    private AVSStudio studio;
    
    StudioClearActionListener(AVSStudio studio) {
        this.studio = studio;
    }

    public final void actionPerformed(ActionEvent event) {
        // The cast selects the ChannelEntry overload of showSong for the null argument.
        studio.showSong((ChannelEntry)null);
    }
}
