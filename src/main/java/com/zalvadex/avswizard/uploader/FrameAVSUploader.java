/*
 * Runs the upload wizard in its own window. main reads flags from the arguments and opens the
 * frame. The constructor builds a centre page area over a bar of Preview, Next, Finish and Cancel
 * buttons, then hands itself to WizardAVSUploader.initApplet and calls init on the returned
 * controller. The buttons forward to whatever controller setControler stored and do nothing until
 * then. Because pack does nothing, the size set in the constructor is kept across page changes.
 */
package com.zalvadex.avswizard.uploader;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avswizard.IStartWizardModel;
import com.zalvadex.avswizard.IStartWizardView;
import com.zalvadex.avswizard.IWizardControler;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class FrameAVSUploader extends JFrame implements IStartWizardView {

	private static final long serialVersionUID = -2491567787908435255L;
	private JPanel contentPanel;
	private IWizardControler wizardControler;
	private JButton btnNext;
	private JButton btnFinnish;
	private JButton btnPrev;
	private IStartWizardModel iSWModel;
	private JButton cancelButton;

	public static void main(String[] args) {
		try {
			// Each argument is tested by substring, so a single argument such as "issim-debug"
			// sets both flags.
			for (int i = 0; i < args.length; i++) {
				if (args[i].contains("issim")) {
					Config.isSim = true;
				}
				if (args[i].contains("debug")) {
					Config.isDebug = true;
				}
			}
			// The locale is set before the frame is built, and the constructor reads its button
			// labels through Config.getSrb().
			com.zalvadex.avsstudio.app.Config.locale = "cs";
			
			FrameAVSUploader frame = new FrameAVSUploader();
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			Tools.centerFrame(frame);
			frame.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void repaint() {
		this.validate();
		super.repaint();
	}

	/**
	 * Create the frame.
	 */
	public FrameAVSUploader() {
		// The home path is set before the controller is created at the end of this constructor.
		Config.setHomePath("avseditor"); 
		contentPanel = new JPanel();
		wizardControler = null;
		
		this.setTitle("V2Wizard 1.04");
		// These bounds fix the window size, because pack is a no-op here. Example: a page panel
		// larger than 690 by 414 is not given more room.
		setBounds(0, 0, 690, 414);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(gl_contentPanel.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGap(0, 432, Short.MAX_VALUE));
		gl_contentPanel.setVerticalGroup(gl_contentPanel.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGap(0, 223, Short.MAX_VALUE));
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				btnNext = new JButton(Config.getSrb().getString("Next"));
				btnNext.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (wizardControler != null) {
							wizardControler.next();
						}
					}
				});
			}
			{
				btnPrev = new JButton(Config.getSrb().getString("Preview"));
				btnPrev.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (wizardControler != null) {
							wizardControler.preview();
						}
					}
				});
				buttonPane.add(btnPrev);
			}
			{

				btnNext.setActionCommand("Next");
				buttonPane.add(btnNext);
				// Next is made the root pane's default button, so Enter advances the wizard.
				getRootPane().setDefaultButton(btnNext);
			}
			{
				btnFinnish = new JButton(Config.getSrb().getString("Finish"));
				btnFinnish.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (wizardControler != null) {
							wizardControler.finish();
						}
					}
				});
				buttonPane.add(btnFinnish);
			}
			{
				cancelButton = new JButton(Config.getSrb().getString("Cancel"));
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (wizardControler != null) {
							wizardControler.cancel();
						}
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		// Comes last: the enable, hide and done methods dereference the button fields, and all of
		// them are assigned by this point.
		IWizardControler was = WizardAVSUploader.initApplet(
				this);
		was.init();
	}

	@Override
	public void setControler(IWizardControler iWizardAVSSetup) {
		this.wizardControler = iWizardAVSSetup;

	}

	@Override
	public void setPagePanel(JPanel currentPage) {
		Log.logger.log(Level.INFO, "change panel - "
				+ currentPage.getClass().getName());
		// Removing first takes the previous page out of the content pane instead of leaving it
		// behind the new centre component.
		getContentPane().remove(contentPanel);
		contentPanel = currentPage;
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setEnabled(false);
		contentPanel.setEnabled(true);
		this.pack();

	}

	@Override
	public void setFinishEnable(boolean enable) {
		btnFinnish.setEnabled(enable);

	}

	@Override
	public void setNextEnable(boolean enable) {
		btnNext.setEnabled(enable);
	}

	@Override
	public void setPreviewEnable(boolean enable) {
		btnPrev.setEnabled(enable);
	}

	@Override
	public Dialog getDialog() {
		// A JFrame is not a Dialog, so this view reports none.
		return null;
	}

	@Override
	public void setModel(IStartWizardModel iSWModel) {
		this.iSWModel = iSWModel;

	}

	@Override
	public void pack() {
		// no-need
		
	}

	@Override
	public void hideButtons() {
		// Cancel stays visible, so the user can still close the wizard.
		btnFinnish.setVisible(false);
		btnNext.setVisible(false);
		btnPrev.setVisible(false);		
	}

	public IStartWizardModel getiSWModel() {
		return iSWModel;
	}

	@Override
	public void setDone() {
		Log.logger.log(Level.INFO, "button set done");
		// The button still calls cancel on the controller; only its text changes.
		cancelButton.setText("OK");
		this.repaint();
		
	}
	
	@Override
	public void setVisible(boolean b){
		super.setVisible(b);
		// Finish, Cancel and OK hide the wizard; releasing the window lets the program end.
		if (!b) {
			dispose();
		}
	}

}
