/*
 * Refresh stores the editor text into the current entry's lines, then redraws the chart from those
 * lines.
 */
package com.zalvadex.sirius.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshButtonListener implements ActionListener{

    private SiriusJFrame frame;

    RefreshButtonListener(SiriusJFrame frame){
        this.frame = frame;
    }
    
    @Override
    public final void actionPerformed(ActionEvent evt) {
        frame.applyTextEdits();
        frame.drawChart();
    }
}
