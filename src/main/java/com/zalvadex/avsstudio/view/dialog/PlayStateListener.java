package com.zalvadex.avsstudio.view.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class PlayStateListener implements ChangeListener {
    private DialogPlay playDialog;

    PlayStateListener(final DialogPlay arg0) {
    	this.playDialog = arg0;
    }

    public final void stateChanged(final ChangeEvent arg0) {
        // control may still be null while the dialog is being set up, so updates are skipped until
        // it exists.
        if(playDialog.control != null)
        {
        	playDialog.control.updateStereoMode();
        }
    }
}
