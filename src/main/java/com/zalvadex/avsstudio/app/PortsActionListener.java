/*
 * On each action, shows a message dialog over the editor with a "ports:" heading line followed by
 * the serial port names from SerialTerminal.listPortNames.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.serial.SerialTerminal;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class PortsActionListener implements ActionListener {

    private JChartAVSEdit edit;
    
    PortsActionListener(JChartAVSEdit edit) {
        this.edit = edit;
    }
    
    public final void actionPerformed(ActionEvent event) {
        JOptionPane.showMessageDialog(edit, "ports: \n" + SerialTerminal.listPortNames());
    }
}
