/*
 * Shows a modal message, owned by the given dialog, that a firmware upload is running, plus a
 * second public label that the holder can update. The constructor builds nothing, so
 * initComponents must be called before showing it.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.Config;

/** Finestra di dialogo che indica l'upload del firmware in corso. */
public class DialogUploadFirmware extends javax.swing.JDialog {

	private static final long serialVersionUID = -613995923866959296L;
	
	private javax.swing.JLabel jLabelInfo;
    public javax.swing.JLabel jLabelInfo2;

    public DialogUploadFirmware(java.awt.Dialog dialog) {
        super(dialog, true);
    }
    
    public static void main(String[] args){
        // Stand-alone run with no owner. Because the dialog is modal, setVisible(true) returns
        // only after it is closed.
        DialogUploadFirmware uf=new DialogUploadFirmware(null);
        uf.initComponents();
        uf.pack();
        uf.setVisible(true);
        com.zalvadex.common.Tools.centerDialog(uf, null);
    }

    public void initComponents() {
    	jLabelInfo = new javax.swing.JLabel();
    	jLabelInfo2 = new javax.swing.JLabel();
    	
    	jLabelInfo.setText(Config.getSrb().getString("uploadingFirmware"));
    	jLabelInfo2.setText("--------------------------");
        getContentPane().setLayout(new java.awt.BorderLayout());
        getContentPane().add(jLabelInfo, java.awt.BorderLayout.CENTER);
        getContentPane().setName("Uploading firmware");
        getContentPane().add(jLabelInfo2, java.awt.BorderLayout.SOUTH);
        pack();
    }

}
