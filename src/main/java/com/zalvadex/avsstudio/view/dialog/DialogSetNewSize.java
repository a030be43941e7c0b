/*
 * Asks for a session time as a whole number in a small dialog. The text field is in the middle, a
 * red warning line above it, and OK and Cancel below. OK parses the field and accepts only values
 * from 1 to 1000, storing the result in sessionTime and setting confirmed before hiding.
 * Out-of-range or unparsable input leaves the dialog open with a warning, and Cancel clears
 * confirmed and hides.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class DialogSetNewSize extends JDialog
{
    private JPanel inputPanel;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JLabel timeLabel;
    JTextField timeField;
    JLabel warningLabel;
    private JPanel labelPanel;
    private JButton okButton;
    /**
     * Starts at 10, matching the field's initial text; OK overwrites it with the parsed value even
     * when that value is then rejected as out of range.
     */
    public int sessionTime=10;
    public boolean confirmed;

    public static void main(String[] args)
    {
        JFrame frame = new JFrame();
        DialogSetNewSize dialog;
        try {
            // An empty Properties set is installed before the dialog is built, since every label
            // is looked up through AppConfig; if that throws, it logs and tries once more with
            // another empty set.
            AppConfig.setConfig(new Properties());
        }
        catch (Exception ioe) {
            Log.logger.log(Level.INFO, "new Config");
            AppConfig.setConfig(new Properties());
        }

        dialog = new DialogSetNewSize(frame);
        dialog.setVisible(true);
    }

    public DialogSetNewSize(JFrame frame)
    {
        // super(frame) with no modality argument creates a modeless dialog, so showing it does not
        // block the caller.
        super(frame);
        try {

            inputPanel = new JPanel();
            // One row with two cells: the label panel on the left and the text field on the right,
            // 5 pixels apart.
            GridLayout layout = new GridLayout(1,2);
            layout.setHgap(5);
            layout.setVgap(5);
            layout.setColumns(2);
            inputPanel.setLayout(layout);
            getContentPane().add(inputPanel, BorderLayout.CENTER);       
            inputPanel.setLayout(layout);
            inputPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            inputPanel.setPreferredSize(new java.awt.Dimension(657, 38));

            labelPanel = new JPanel();        
            inputPanel.add(labelPanel);
            BorderLayout labelPanelLayout = new BorderLayout();
            labelPanel.setLayout(labelPanelLayout);  

            timeLabel = new JLabel();
            labelPanel.add(timeLabel, BorderLayout.CENTER);
            timeLabel.setText(AppConfig.getMenuModel().lookup("insertTimeOfSession") + ":");
            timeLabel.setPreferredSize(new java.awt.Dimension(224, 33));
            timeLabel.setHorizontalAlignment(SwingConstants.RIGHT);

            warningLabel = new JLabel();
            warningLabel.setPreferredSize(new java.awt.Dimension(100, 23));
            warningLabel.setForeground(new Color(255,0,0));
            // The content pane uses BorderLayout, so the warning line sits at the top, the input
            // row in the centre and the buttons at the bottom.
            getContentPane().add(warningLabel, BorderLayout.NORTH);

            timeField = new JTextField();            
            timeField.setText("10");
            timeField.setSize(100, 30);
            timeField.setPreferredSize(new java.awt.Dimension(100, 37));
            inputPanel.add(timeField);

            buttonPanel = new JPanel();
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            buttonPanel.setEnabled(false);

            okButton = new JButton();
            buttonPanel.add(okButton);
            okButton.setText(AppConfig.getMenuModel().lookup("OK"));
            okButton.addActionListener(new SetNewSizeOkForwarder(this));

            cancelButton = new JButton();
            buttonPanel.add(cancelButton);
            cancelButton.setText(AppConfig.getMenuModel().lookup("Cancel"));
            cancelButton.addActionListener(new SetNewSizeCancelForwarder(this));
            // The window size is set directly and pack is never called, so these fixed dimensions
            // decide the dialog's size.
            setSize(665, 122);
        }
        catch(Exception e)
        {
            // Any exception while building is printed and construction carries on, leaving the
            // dialog with only the components added before it.
            e.printStackTrace();
        }
    }


    void cancelButtonActionPerformed(ActionEvent evt)
    {
        confirmed=false;
        setVisible(false);
    }

    void okButtonActionPerformed(ActionEvent evt)
    {
        try
        {
            // Integer.decode also accepts hex written with 0x or # and octal with a leading 0, so
            // "010" gives 8 and "0x1F" gives 31; a sign is allowed, but surrounding spaces throw
            // NumberFormatException.
            sessionTime=Integer.decode(timeField.getText());

            // Both bounds are inclusive: 1 and 1000 pass, while 0 and 1001 show a warning and
            // return without hiding.
            if(sessionTime<1){
                warningLabel.setText(AppConfig.getMenuModel().lookup("TimeIsLesserThanWarning") + " " + 1 + "!");
                return;
            }
            if(sessionTime>1000){
                warningLabel.setText(AppConfig.getMenuModel().lookup("TimeIsGreaterThanWarning") + " " + 1000 + "!");
                return;
            }
            confirmed=true;
            setVisible(false);
        }
        catch(NumberFormatException e)
        {
            // Unparsable text leaves sessionTime at its previous value and keeps the dialog open.
            warningLabel.setText(AppConfig.getMenuModel().lookup("badTimeFormatWarning"));
        }
    }

}
