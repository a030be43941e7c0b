/*
 * Change listener that, on each state change, asks the play dialog's control object to update its
 * stereo mode, and skips the call while control is null.
 */
package com.zalvadex.avsstudio.view.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class PlayStateListener implements ChangeListener {
    private DialogPlay playDialog;

    PlayStateListener(final DialogPlay dialog) {
    	this.playDialog = dialog;
    }

    public final void stateChanged(final ChangeEvent event) {
        if(playDialog.control != null)
        {
        	playDialog.control.updateStereoMode();
        }
    }
}
