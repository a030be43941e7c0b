/*
 * Coordinates a step-by-step wizard. The constructor links one model and one view and registers
 * itself with both, so the view's buttons call back into next, preview, finish and cancel. Each
 * navigation step moves the model first, then hands the model's current panel to the view, and
 * then refresh recomputes which buttons are enabled. init must run before the wizard is shown
 * because it selects page 0. main opens a test window whose button starts a one-page wizard.
 */
package com.zalvadex.avswizard;

import com.zalvadex.avsstudio.app.Config;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;

public class WizardAVSSetup implements IWizardControler {

	private IStartWizardModel iSWModel;
	private IStartWizardView iSWView;

	public WizardAVSSetup(IStartWizardModel iSWModel, IStartWizardView iSWView) {
		super();
		init(iSWModel, iSWView);
	}

	private void init(IStartWizardModel iSWModel, IStartWizardView iSWView) {
		this.iSWModel = iSWModel;
		this.iSWView = iSWView;
		this.iSWView.setControler(this);
		// The model passes this controller on to every page model, so a page can call modelChanged
		// when its input changes.
		this.iSWModel.setControler(this);
	}

	public static void main(String[] args) {
		Config.setHomePath("avseditor");

		JFrame frame = new JFrame("DragSelectDropReordering");
		frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);

		List<Page> listPages = new ArrayList<Page>();
		PageModelSelectV2Version pageModelV2 = new PageModelSelectV2Version();
		Page page = new Page(new PageViewWizardSelectV2Version(pageModelV2), pageModelV2);
		listPages.add(page);

		// With no finish page, the wizard ends on the last page of the list.
		final IStartWizardModel iSWM = new WizardAVSSetupParams(listPages, null);
		final IStartWizardView iSWV = new DialogStartWizard();

		final IWizardControler was = new WizardAVSSetup(iSWM, iSWV);
		JButton btnUseSelected = new JButton("use selected");
		btnUseSelected.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each click calls init again, so the wizard restarts at page 0 every time it is
				// opened.
				was.init();
				was.setVisible(true);
			}
		});
		frame.getContentPane().add(btnUseSelected);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		}

	@Override
	public void setVisible(boolean visible) {
		iSWView.setVisible(visible);
	}

	@Override
	public void init() {
		// Must come before getCurrentPanel, which reads the page chosen here; an empty page list
		// fails at this call.
		iSWModel.setCurrentPage(0);
		iSWView.setPagePanel(iSWModel.getCurrentPanel());
		refresh();
	}

	private void refresh() {
		// Example: with a single page, index 0 is both first and last, so Finish follows the
		// page's validity while Next and Preview stay disabled.
		iSWView.setFinishEnable(iSWModel.isValid() && iSWModel.isLastPage());
		iSWView.setNextEnable(iSWModel.isValid() && !iSWModel.isLastPage());
		iSWView.setPreviewEnable(!iSWModel.isFirsPage());
		iSWView.repaint();
	}

	@Override
	public void finish() {
		iSWView.setVisible(false);
	}

	@Override
	public void preview() {
		iSWModel.preview();
		iSWView.setPagePanel(iSWModel.getCurrentPanel());
		// The buttons follow the page now shown: its validity and whether it is the first or
		// last page.
		refresh();
	}

	@Override
	public void next() {
		iSWModel.next();
		iSWView.setPagePanel(iSWModel.getCurrentPanel());
		refresh();
	}

	@Override
	public void cancel() {
		// The flag lets code holding the model tell a cancelled run from one closed by finish,
		// which only hides the view.
		iSWModel.setWasCanceled(true);
		iSWView.setVisible(false);
	}

	@Override
	public void modelChanged() {
		// Page models call this after a change in their input, so the buttons follow the page's
		// new validity without any page switch.
		refresh();
	}

	@Override
	public Dialog getDialog() {
		return this.iSWView.getDialog();
	}

	@Override
	public void setDone() {
		iSWView.setDone();
	}

}
