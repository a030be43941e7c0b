/*
 * On each action event, creates a new ToneGenerator for the held Tone and calls its start method.
 */
package com.zalvadex.avsstudio.controler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToneStartListener implements ActionListener {

    private Tone tone;
    ToneStartListener(Tone tone) {
        this.tone = tone;
    }

    public final void actionPerformed(ActionEvent e) {
        ToneGenerator tg = new ToneGenerator(tone);
        tg.start();
    }
}
