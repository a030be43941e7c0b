/*
 * Swing dialog that asks for a session time and a maximum frame count, then leaves the parsed
 * values in public fields for the caller to read. The constructor builds a two-by-two grid of
 * labels and text fields, puts a red warning label above it and OK and Cancel buttons below it,
 * and looks up every label text in the AppConfig menu model. The OK handler parses both fields: a
 * bad frame count silently falls back to 12, while a bad session time shows a warning and keeps
 * the dialog open. After the dialog hides, the caller reads confirmed to tell OK from Cancel.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.border.BevelBorder;

public class DialogTime extends JDialog {
    private JPanel gridPanel;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JLabel insertTimeLabel;
    JTextField timeField;
    JLabel warningLabel;
    private JPanel timePanel;
    JTextField maxFramesField;
    private JLabel maxFramesLabel;
    private JButton okButton;
    /**
     * These defaults only last until OK runs; the text fields start at 10 and 12, so pressing OK
     * without edits gives sessionTime 10 and maxFrames 12, not 20.
     */
    public int sessionTime = 10;
    public int maxFrames = 20;
    /**
     * Set to true only by an OK that passes the time checks and to false by Cancel; hiding the
     * window any other way leaves the previous value.
     */
    public boolean confirmed;  

    /**
     * Standalone launcher that installs an empty Properties config before building the dialog,
     * repeating the same call once if the first attempt throws, then shows the dialog over a new
     * frame.
     */
    public static void main(String[] args) {
        JFrame parm1 = new JFrame();
        try {
            AppConfig.setConfig(new Properties());
        } catch(Exception e) {
            Log.logger.log(Level.INFO, "new Config");
            AppConfig.setConfig(new Properties());
        };
        final DialogTime o = new DialogTime(parm1);
        o.setVisible(true);
    }
   
    public DialogTime(final JFrame parent)    {
        super(parent);
        final DialogTime time = this;
        try {
            this.gridPanel = new JPanel();
            // Two rows by two columns, filled in add order: the time label and time field, then
            // the frame label and frame field.
            final GridLayout thisLayout = new GridLayout(2, 2);       //rows, columns
            thisLayout.setHgap(5);
            thisLayout.setVgap(5);
            thisLayout.setColumns(2);
            thisLayout.setRows(2);    
            this.gridPanel.setLayout(thisLayout);
            // add gridPanel
            this.getContentPane().add(this.gridPanel, BorderLayout.CENTER);            
            this.gridPanel.setLayout(thisLayout);
            this.gridPanel.setBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED));
            this.gridPanel.setPreferredSize(new java.awt.Dimension(392, 123));

            // The time label sits in its own BorderLayout panel, and that panel takes the first
            // grid cell.
            this.timePanel = new JPanel();
            this.gridPanel.add(this.timePanel);
            final BorderLayout timePanelLayout = new BorderLayout();
            this.timePanel.setLayout(timePanelLayout);
            {
                this.insertTimeLabel = new JLabel();
                this.timePanel.add(this.insertTimeLabel, BorderLayout.CENTER);
                this.insertTimeLabel.setText((AppConfig.getMenuModel().lookup("insertTimeOfSession")) + ":");
                this.insertTimeLabel.setPreferredSize(new java.awt.Dimension(126, 23));
                this.insertTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            {
                // Stays empty until OK rejects the session time; it is placed in the NORTH of the
                // content pane, above the grid.
                this.warningLabel = new JLabel();
                this.warningLabel.setPreferredSize(new java.awt.Dimension(100, 23));
                this.warningLabel.setForeground(new java.awt.Color(255,0,0));
                this.getContentPane().add(this.warningLabel, BorderLayout.NORTH);
            }
            {
                this.timeField = new JTextField();
                this.gridPanel.add(this.timeField);
                this.timeField.setText("10");
                this.timeField.setSize(100, 30);
                this.timeField.setPreferredSize(new java.awt.Dimension(106, 30));
            }
            {
                this.maxFramesLabel = new JLabel();
                this.gridPanel.add(this.maxFramesLabel);
                this.maxFramesLabel.setText((AppConfig.getMenuModel().lookup("maxFrOfSession")) + ":" );
                this.maxFramesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            {
                this.maxFramesField = new JTextField();
                this.gridPanel.add(this.maxFramesField);
                this.maxFramesField.setText("12");
            }
            {
                this.buttonPanel = new JPanel();
                this.getContentPane().add(this.buttonPanel, BorderLayout.SOUTH);
                this.buttonPanel.setEnabled(false);
                {
                    this.okButton = new JButton();
                    this.buttonPanel.add(this.okButton);
                    this.okButton.setText(AppConfig.getMenuModel().lookup("OK"));
                    this.okButton.addActionListener(new ActionListener() {
                        public void actionPerformed(final ActionEvent evt) {
                            try {
                                // Integer.decode also accepts hex and octal prefixes, so "0x10"
                                // gives 16 and "010" gives 8. Any value outside 1..40, and any
                                // text that does not parse, becomes 12 with no warning. For
                                // example, both 0 and 41 end up as 12.
                                time.maxFrames = Integer.decode(time.maxFramesField.getText()).intValue();
                                if(time.maxFrames < 1) {
                                    time.maxFrames = 12;
                                } else if(time.maxFrames > 40) {
                                    time.maxFrames = 12;                                
                                }
                            } catch(NumberFormatException e) {
                                time.maxFrames = 12;
                            }
                            try {
                                // The session time must lie in 1..1000. For example, -5 shows the
                                // lesser-than warning, 1500 shows the greater-than warning and
                                // "abc" shows the format warning. Each of these returns with the
                                // dialog still visible and confirmed unchanged, although
                                // sessionTime already holds the rejected number.
                                time.sessionTime = Integer.decode(time.timeField.getText()).intValue();
                                if(time.sessionTime < 1) {
                                    time.warningLabel.setText( AppConfig.getMenuModel().lookup("TimeIsLesserThanWarning") + " " + 1 + "!");
                                    return;
                                } else if(time.sessionTime > 1000) {
                                    time.warningLabel.setText( AppConfig.getMenuModel().lookup("TimeIsGreaterThanWarning") + " " + 1000 + "!");
                                    return;                                
                                }
                                // This is reached only for a time in range. Hiding rather than
                                // disposing keeps the fields readable by the caller.
                                time.confirmed = true;
                                time.setVisible(false);
                            } catch(NumberFormatException e) {
                                time.warningLabel.setText(AppConfig.getMenuModel().lookup("badTimeFormatWarning"));
                                return;
                            }            
                        }
                    });                
                }
                {
                    this.cancelButton = new JButton();
                    this.buttonPanel.add(this.cancelButton);
                    this.cancelButton.setText(AppConfig.getMenuModel().lookup("Cancel"));
                    this.cancelButton.addActionListener(new ActionListener() {
                        public void actionPerformed(final ActionEvent evt) {
                            {
                                // Cancel does not reset sessionTime or maxFrames, so they keep
                                // whatever an earlier OK attempt stored.
                                time.confirmed = false;
                                time.setVisible(false);
                            }
                        }
                    });
                }
            }
            this.setSize(665, 152);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
