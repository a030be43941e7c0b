/*
 * Asks for a session time and a maximum fr value through a two-by-two grid of labels and text
 * fields, with a red warning label above and OK and Cancel below. OK parses both fields: an fr
 * that is unreadable or outside 1 to 40 silently becomes 12. A time that is unreadable or outside
 * 1 to 1000 shows a warning and keeps the dialog open. After the dialog hides, the caller checks
 * isOK or isTime, then reads getTime and getFr.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.logging.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class DialogTime extends javax.swing.JDialog {

    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanelBottom;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JLabel jLabelLength;
    private javax.swing.JTextField jTextFieldTime;
    private javax.swing.JLabel jLabelWarning;
    private javax.swing.JPanel jPanelLabelLength;
    private javax.swing.JTextField jTextFieldMaxFr;
    private javax.swing.JLabel jLabelMaxFr;
    private javax.swing.JButton jButtonOK;
    /**
     * Defaults are 10 and 20, while the text fields start at 10 and 12. setTime and setFr change
     * only these fields, not the text shown.
     */
    public int time=10;
    public int fr=20;

    public boolean isOK;

    private static final int MIN_TIME=1;

    private static final int MAX_TIME=1000;

    private static final int MIN_FR=1;

    private static final int MAX_FR=40;

    public boolean isTime(){
        return isOK;
    }

    public static void main(String[] args) {
        JFrame frame = new JFrame();
        try {
        	Config.setConfig(new Properties());
        } catch (Exception ex) {
        	Log.logger.log(Level.INFO, "new Config");
        	Config.setConfig(new Properties());
        }
        DialogTime inst = new DialogTime(frame);
        inst.setVisible(true);
    }

    public DialogTime(JFrame frame) {
        super(frame);
        initGUI();
    }

    private void initGUI() {
        try {
        	{
        		jPanel1 = new JPanel();
        		// The grid fills row by row, so the adds below must keep the order label, time
        		// field, fr label, fr field to pair each label with its field.
        		GridLayout jPanel1Layout = new GridLayout(2,2);
        		jPanel1Layout.setHgap(5);
        		jPanel1Layout.setVgap(5);
        		jPanel1Layout.setColumns(2);
        		jPanel1Layout.setRows(2);
        		jPanel1.setLayout(jPanel1Layout);
        		getContentPane().add(jPanel1, BorderLayout.CENTER);
        		jPanel1.setLayout(jPanel1Layout);
        		jPanel1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        		jPanel1.setPreferredSize(new java.awt.Dimension(392, 123));
        		{
        			jPanelLabelLength = new JPanel();
        			jPanel1.add(jPanelLabelLength);
        			BorderLayout jPanelLabelLengthLayout = new BorderLayout();
        			jPanelLabelLength.setLayout(jPanelLabelLengthLayout);

        			{
        				jLabelLength = new JLabel();
        				jPanelLabelLength.add(jLabelLength, BorderLayout.CENTER);
        				jLabelLength.setText(Config.getSrb().getString("insertTimeOfSession")+":");
        				jLabelLength.setPreferredSize(new java.awt.Dimension(126, 23));
        				jLabelLength.setHorizontalAlignment(SwingConstants.RIGHT);
        			}
        		}
        		{
        			// Placed in the content pane's north rather than in the grid, so it does not
        			// shift the grid cells. It stays empty until OK rejects the time.
        			jLabelWarning = new JLabel();
        			jLabelWarning.setPreferredSize(new Dimension(100,23));
        			jLabelWarning.setForeground(new java.awt.Color(255, 0, 0));
        			getContentPane().add(jLabelWarning, BorderLayout.NORTH);
        		}
        		{
        			jTextFieldTime = new JTextField();
        			jPanel1.add(jTextFieldTime);
        			jTextFieldTime.setText("10");
        			jTextFieldTime.setSize(100, 30);
        			jTextFieldTime.setPreferredSize(new java.awt.Dimension(106, 30));
        		}
        		{
        			jLabelMaxFr = new JLabel();
        			jPanel1.add(jLabelMaxFr);
        			jLabelMaxFr.setText(Config.getSrb().getString("maxFrOfSession")+":");
        			jLabelMaxFr.setHorizontalAlignment(SwingConstants.RIGHT);
        		}
        		{
        			jTextFieldMaxFr = new JTextField();
        			jPanel1.add(jTextFieldMaxFr);
        			jTextFieldMaxFr.setText("12");
        		}
        	}
    		{
    			jPanelBottom = new JPanel();
    			getContentPane().add(jPanelBottom, BorderLayout.SOUTH);
        		jPanelBottom.setEnabled(false);
    			{
    				jButtonOK = new JButton();
    				jPanelBottom.add(jButtonOK);
    				jButtonOK.setText(Config.getSrb().getString("OK"));
    				jButtonOK.addActionListener(new ActionListener() {
    					public void actionPerformed(ActionEvent evt) {
    						jButtonOKActionPerformed(evt);
    					}
    				});
    			}
    			{
    				jButtonCancel = new JButton();
    				jPanelBottom.add(jButtonCancel);
    				jButtonCancel.setText(Config.getSrb().getString("Cancel"));
    				jButtonCancel.addActionListener(new ActionListener() {
    					public void actionPerformed(ActionEvent evt) {
    						jButtonCancelActionPerformed(evt);
    					}
    				});
    			}
    		}
			// The size is set explicitly and pack is never called, so the preferred sizes above
			// only guide the inner layouts.
			setSize(665, 152);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        try{
            // Integer.decode also accepts a 0x or # prefix and reads a leading 0 as octal, so 010
            // gives 8, while 08 fails and falls back to 12. fr is updated even when the time below
            // is then rejected.
            fr = Integer.decode(jTextFieldMaxFr.getText()).intValue();
            if (fr<MIN_FR) fr=12;
            else if (fr>MAX_FR) fr=12;
        }catch (NumberFormatException nfe){
            fr=12;
        }
        try {
            // time is assigned before the range check, so after a rejected press such as 5000,
            // getTime returns 5000 until a later OK succeeds. Only a value from 1 to 1000 sets
            // isOK and hides the dialog.
            time = Integer.decode(jTextFieldTime.getText()).intValue();
            if (time<MIN_TIME) jLabelWarning.setText(Config.getSrb().getString("TimeIsLesserThanWarning")+" "+MIN_TIME+"!");
            else if (time>MAX_TIME) jLabelWarning.setText(Config.getSrb().getString("TimeIsGreaterThanWarning")+" "+MAX_TIME+"!");
            else{
                isOK=true;
                setVisible(false);
            }
        }catch (NumberFormatException nfe){
            jLabelWarning
                    .setText(Config.getSrb().getString("badTimeFormatWarning"));
        }
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
    		// Leaves time and fr as they are, including values written by an earlier rejected OK.
    		isOK=false;
    		setVisible(false);
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getFr() {
        return fr;
    }

    public void setFr(int fr) {
        this.fr = fr;
    }

}
