/*
 * Mouse listener created for a DialogSelectListSounds, whose reference it stores.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SelectListSoundsMouseAdapter extends MouseAdapter {
    /**
     * Set once by the constructor and never reassigned.
     */
    private DialogSelectListSounds sounds;

    SelectListSoundsMouseAdapter(final DialogSelectListSounds sounds) {
        this.sounds = sounds;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
    }
}
