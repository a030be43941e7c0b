/*
 * A wizard dialog that forwards its Preview, Next, Finish and Cancel buttons to the controller
 * given through setControler. Each button's listener checks for a missing controller, so clicks
 * before setControler do nothing. The controller drives the dialog in return: setPagePanel swaps
 * the page shown in the centre, the enable setters and hideButtons adjust the buttons, and setDone
 * relabels Cancel. main opens the dialog on its own with no controller, so none of its buttons
 * act.
 */
package com.zalvadex.avswizard;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.tools.Log;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class DialogStartWizard extends JDialog implements IStartWizardView  {
	
	private static final long serialVersionUID = -2491567787908435255L;
	/**
	 * Holds a blank placeholder until the first setPagePanel call replaces it.
	 */
	private JPanel contentPanel = new JPanel();
	private IWizardControler wizardControler = null;
	private JButton btnNext; 
	private JButton btnFinnish;
	private JButton btnPrev;
	private IStartWizardModel iSWModel;
	private JButton cancelButton;
	
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			DialogStartWizard dialog = new DialogStartWizard();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public DialogStartWizard() {
		// Initial bounds only; pack() in setPagePanel later sizes the dialog to each page.
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 432, Short.MAX_VALUE)
		);
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 223, Short.MAX_VALUE)
		);
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{

				// Button labels are looked up by key through Config.getSrb().
				btnNext = new JButton(Config.getSrb().getString("Next"));

				btnNext.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (wizardControler != null) {
							wizardControler.next();
						}
					}
				});
				
				// The "Preview" key labels the button that calls the controller's preview().
				btnPrev = new JButton(Config.getSrb().getString("Preview"));
				btnPrev.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (wizardControler != null) {
							wizardControler.preview();
						}
					}
				});
				buttonPane.add(btnPrev);
				btnNext.setActionCommand("Next");
				buttonPane.add(btnNext);
				// Pressing Enter in the dialog triggers Next.
				getRootPane().setDefaultButton(btnNext);

			}
			{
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

	}
	
	
	@Override
	public void setControler(IWizardControler iWizardAVSSetup) {
		this.wizardControler = iWizardAVSSetup;
	}
	
	@Override
	public void setPagePanel(JPanel currentPage) {	
		// currentPage must not be null, since getClass() is called on it here.
		Log.logger.log(Level.INFO, "change panel - "+currentPage.getClass().getName());
		// The old page is removed before the new one is added to CENTER, and pack() then resizes
		// the dialog to the new page's preferred size.
		getContentPane().remove(contentPanel);
		contentPanel = currentPage; 
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		pack();
	}

	@Override
	public void setFinishEnable(boolean b) {
		btnFinnish.setEnabled(b);
		
	}

	@Override
	public void setNextEnable(boolean b) {
		btnNext.setEnabled(b);		
	}

	@Override
	public void setPreviewEnable(boolean b) {
		btnPrev.setEnabled(b);		
	}
	
	@Override
	public Dialog getDialog() {
		return this;
	}
	@Override
	public void setModel(IStartWizardModel iSWModel) {
		this.iSWModel = iSWModel;
	}

	@Override
	public void hideButtons() {
		// Cancel stays visible, so the user can still close the dialog.
		btnFinnish.setVisible(false);
		btnNext.setVisible(false);
		btnPrev.setVisible(false);
	}

	public IStartWizardModel getiSWModel() {
		return iSWModel;
	}

	@Override
	public void setDone() {
		// Only the label changes; clicking the button still calls the controller's cancel().
		this.cancelButton.setText(Config.getSrb().getString("OK"));
	}
}
