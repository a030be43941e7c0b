package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.model.ChannelEntry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Editor menu listener that clears the shown song by passing null.
 */
final class EditClearActionListener implements ActionListener {
    
    private JChartAVSEdit edit;
    
    EditClearActionListener(JChartAVSEdit edit) {
        this.edit = edit;
    }

    public final void actionPerformed(ActionEvent event) {
        // The cast selects the ChannelEntry overload of showSong for the null argument.
        edit.showSong((ChannelEntry)null);
    }
}
