/*
 * Runnable that opens a modal DialogRGBChoice on a new JFrame owner, with a MainExitAdapter
 * attached before it is shown.
 */
package com.zalvadex.avsstudio.view.dialog;

import javax.swing.JFrame;

final class RGBChoiceDialogLauncher implements Runnable {
    public final void run() {
        final DialogRGBChoice choice = new DialogRGBChoice(new JFrame(), true);
        choice.addWindowListener(new MainExitAdapter(this));
        choice.setVisible(true);
    }
}
