package com.zalvadex.avswizard;

import java.awt.Dialog;

import javax.swing.JPanel;

/**
 * Window of a wizard: shows the current page above the Previous, Next, Finish and Cancel buttons.
 */
public interface IStartWizardView {

	void setControler(IWizardControler iWizardAVSSetup);

	void setModel(IStartWizardModel iSWModel);

	void setPagePanel(JPanel currentPage);

	void setFinishEnable(boolean enable);

	void setNextEnable(boolean enable);

	void setPreviewEnable(boolean enable);

	void hideButtons();

	Dialog getDialog();

	void setDone();

	/**
	 * These match Component and Window methods, so a JDialog view gets them without extra code.
	 */
	void setVisible(boolean visible);

	void pack();

	void repaint();
}
