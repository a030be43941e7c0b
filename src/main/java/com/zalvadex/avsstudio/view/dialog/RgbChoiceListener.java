/*
 * Action listener built with a DialogRGBChoice that it does not keep; the events it receives
 * change nothing.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RgbChoiceListener implements ActionListener {

   RgbChoiceListener(DialogRGBChoice rgbChoice) {
   }

   public final void actionPerformed(ActionEvent event) {
   }
}
