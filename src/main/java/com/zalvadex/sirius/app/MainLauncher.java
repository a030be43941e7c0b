/*
 * Queued by main on the event thread to create and show the window.
 */
package com.zalvadex.sirius.app;

final class MainLauncher implements Runnable{
    public final void run() {
        SiriusJFrame siriusform = new SiriusJFrame();
        siriusform.setVisible(true);
    }
}
