/*
 * Serves as the wizard's view inside an applet: the current page panel sits in the centre, above a
 * right-aligned bar of Preview, Next, Finish and Cancel buttons. The constructor builds the
 * layout, then passes itself to WizardAVSUploader.initApplet and calls init on the controller that
 * call returns. Each button forwards to the controller stored by setControler and does nothing
 * while none is set. The controller drives the view through setPagePanel and the enable, hide and
 * done methods.
 */
package com.zalvadex.avswizard.uploader;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avswizard.DialogStartWizard;
import com.zalvadex.avswizard.IStartWizardModel;
import com.zalvadex.avswizard.IStartWizardView;
import com.zalvadex.avswizard.IWizardControler;
import com.zalvadex.common.tools.Log;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class AppletAVSUploader extends JApplet implements IStartWizardView {

	private static final long serialVersionUID = -2491567787908435255L;
	private JPanel contentPanel = new JPanel();
	private IWizardControler wizardControler = null;
	private JButton btnNext;
	private JButton btnFinnish;
	private JButton btnPrev;
	private IStartWizardModel iSWModel;
	private JButton cancelButton;

	public static void main(String[] args) {
		try {
			// Opens a DialogStartWizard, not this applet.
			DialogStartWizard dialog = new DialogStartWizard();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void repaint() {
		// Validating first lays out a newly swapped page panel before it is painted.
		this.validate();
		super.repaint();
	}

	/**
	 * Create the applet.
	 */
	public AppletAVSUploader() {
		setBounds(0, 0, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// This placeholder keeps a 432 by 223 minimum area until the first page panel replaces it.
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
				// btnNext is created above but added after btnPrev, so the bar reads Preview,
				// Next, Finish, Cancel.
				buttonPane.add(btnPrev);
			}
			{

				btnNext.setActionCommand("Next");
				buttonPane.add(btnNext);
				// Enter in the applet triggers Next.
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
		// Comes last: the enable, hide and done methods of this class dereference the button
		// fields, and all of them are assigned by this point.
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
		// Removing first takes the previous page out of the content pane, so it does not remain
		// behind the new centre component.
		getContentPane().remove(contentPanel);
		contentPanel = currentPage;
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setEnabled(false);
		contentPanel.setEnabled(true);
		// pack is overridden below to do nothing, so the applet keeps its size; the new panel gets
		// its layout from repaint, which validates first.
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
		// This view has no dialog, so a controller asked for one through getDialog gets null.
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
		// Cancel stays visible and is then the only way out.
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
		// Only the label changes; pressing the button still calls cancel on the controller.
		cancelButton.setText("OK");
		this.repaint();

	}

}
