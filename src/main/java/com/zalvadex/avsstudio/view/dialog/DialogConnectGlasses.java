/*
 * Shows a small dialog whose centre label reads the "SearchingDevice" text, with OK and Cancel
 * buttons below it. Each button gets its own listener built with this dialog.
 * okButtonActionPerformed and cancelButtonActionPerformed both just hide the dialog. The
 * constructor is private, so only code in this class creates instances; main does so for a
 * standalone run over an unshown dummy frame.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.AppUtils;
import com.zalvadex.common.tools.Log;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DialogConnectGlasses extends JDialog implements ActionListener {
	private JLabel statusLabel;
	private JButton okButton;
	private JButton cancelButton;
	private JPanel buttonPanel;
	
    /** Creates new Connect glasses */
    private DialogConnectGlasses(JFrame aFrame) {
        // The given frame becomes the dialog's owner, and main centres the dialog relative to it.
        super(aFrame);
        this.buttonPanel = new JPanel();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        this.statusLabel = new JLabel();
        this.setLayout(new BorderLayout());
        this.statusLabel.setText(AppConfig.getMenuModel().lookup("SearchingDevice"));
        this.statusLabel.setVerticalAlignment(SwingConstants.CENTER);
        this.statusLabel.setVerticalTextPosition(SwingConstants.CENTER);
        this.add(statusLabel, BorderLayout.CENTER);
        this.setName("Connect glasses");
        this.okButton.setText(AppConfig.getMenuModel().lookup("OK"));
        this.okButton.addActionListener(new GlassesOkListener(this));
        buttonPanel.add(this.okButton);
        this.cancelButton.setText(AppConfig.getMenuModel().lookup("Cancel"));
        this.cancelButton.addActionListener(new GlassesCancelListener(this));
        buttonPanel.add(this.cancelButton);
        this.add(buttonPanel, BorderLayout.SOUTH);
        // pack is called last, so the size is computed from the preferred sizes of the label and
        // the button panel added above.
        this.pack();
    }
    
	public static void main(String[] args) {
	    JFrame dummyFrame = new JFrame();
		try {
			// A config is installed before the dialog is built, because the constructor reads all
			// its texts through AppConfig lookups.
			AppConfig.setConfig(new Properties());
		}
		catch (Exception e) { 
			// If the first setConfig throws, the failure is logged at INFO and the same call is
			// made once more; an exception from that second call leaves main.
			Log.logger.log(Level.INFO, "new Config");
			AppConfig.setConfig(new Properties());
		}
	    final DialogConnectGlasses glassesDialog = new DialogConnectGlasses(dummyFrame);

	    // The frame is centred first, because centerDialog positions the dialog relative to the
	    // frame.
	    AppUtils.centerFrame(dummyFrame);
	    AppUtils.centerDialog(glassesDialog, dummyFrame);
	    glassesDialog.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Hides the dialog without disposing it; the Cancel handler below does the same.
	 */
	void okButtonActionPerformed(ActionEvent event) {
		setVisible(false);
	}

	void cancelButtonActionPerformed(ActionEvent event) {
		setVisible(false);
	}

}
