/*
 * Creates a new Tone window and makes it visible when run.
 */
package com.zalvadex.avsstudio.controler;

final class ToneLauncher implements Runnable {
    public final void run() {
        Tone tone = new Tone ();
        tone.setVisible(true);
    }
}
