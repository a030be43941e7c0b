/*
 * Holds the wizard's ordered pages and tracks the current one by index, keeping index, currentPage
 * and currPageView in step. next and preview walk the list past pages whose model reports isSkip,
 * initialising each view they pass. The controller reads isValid, isFirsPage and isLastPage to
 * enable its buttons. An optional finish page sits outside the list and is selected only through
 * activateFinishPanel.
 */
package com.zalvadex.avswizard;

import com.zalvadex.common.tools.Log;

import java.util.List;
import java.util.logging.Level;

import javax.swing.JPanel;

public class WizardAVSSetupParams implements IStartWizardModel {

	private int index;
	private List<Page> listPages;
	private IWizardControler controler;
	private boolean wasCanceled = false;
	private Page finishPage;
	private IPageView currPageView;
	private Page currentPage;

	public WizardAVSSetupParams(List<Page> listPages,
			Page finishPage) {
		super();
		this.listPages = listPages;
		this.finishPage = finishPage;
	}

	@Override
	public void setCurrentPage(int i) {
		// Unlike next and preview, this does not call repaintModel on the chosen page's view; an
		// index outside the list throws.
		index = i;
		currPageView = listPages.get(index).getPageView();
		currentPage = listPages.get(index);
	}

	@Override
	public JPanel getCurrentPanel() {
		JPanel panel = currentPage.getPanel();
		return panel;
	}

	@Override
	public boolean isValid() {
		boolean isValid = currentPage.getPageModel().isValid();
		return isValid;
	}

	@Override
	public boolean isLastPage() {
		if (listPages.size() == index + 1) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isFirsPage() {
		if (index == 0) {
			return true;
		}
		return false;
	}

	@Override
	public void preview() {
		boolean nextDone = false;
		// step back until a page that is not skipped is reached
		while (true) {
			// Going back never calls evaluate on the page being left; at index 0 nothing moves and
			// only the warning is logged.
			if (index <= 0) {
				break;
			}
			nextDone = true;
			index--;
			currPageView = listPages.get(index).getPageView();
			currentPage = listPages.get(index);
			repaintModel();
			if (!listPages.get(index).getPageModel().isSkip()) {
				break;
			}
		}
		if (!nextDone) {
			Log.logger.log(Level.WARNING,
					"tlacitko preview nespravne povolene! index = " + index
							+ " list.size = " + listPages.size());
		}
	}
	
	@Override
	public void repaintModel(){
		Log.logger.log(Level.INFO, "init: " + currPageView.getClass().getName());
		currPageView.init();
		currPageView.repaintModel();
	}

	@Override
	public void next() {
		// The page being left is evaluated before moving, so its choice takes effect even when the
		// move stops at the end of the list.
		currentPage.getPageModel().evaluate();
		boolean nextDone = false;
		// step forward until a page that is not skipped is reached
		while (true) {
			// The walk always stops at the last index, even when that page is itself skipped.
			// Example: four pages, at index 0, page 1 skipped: page 1 is initialised and passed,
			// and page 2 is initialised and becomes current.
			if (index >= listPages.size() - 1) {
				break;
			}
			nextDone = true;
			index++;
			currPageView = listPages.get(index).getPageView();
			currentPage = listPages.get(index);
			repaintModel();
			if (!listPages.get(index).getPageModel().isSkip()) {
				break;
			}
		}
		if (!nextDone) {
			Log.logger.log(Level.WARNING,
					"tlacitko next nespravne povolene! index = " + index
							+ " list.size = " + listPages.size());
		}
	}

	@Override
	public void setControler(IWizardControler wizardAVSSetup) {
		this.controler = wizardAVSSetup;
		// Every page model, and the finish page if there is one, receives the controller so that
		// it can report changes through modelChanged.
		for (int i = 0; i < listPages.size(); i++) {
			listPages.get(i).getPageModel().setControler(controler);
		}
		if (finishPage != null){
			finishPage.getPageModel().setControler(controler);
		}
	}

	@Override
	public void setWasCanceled(boolean canceled) {
		this.wasCanceled = canceled;
	}

	@Override
	public boolean getWasCanceled() {
		return this.wasCanceled;
	}

	@Override
	public List<Page> getPages() {
		// The list held by this model is returned itself, so changes made by the caller affect
		// navigation.
		return this.listPages;
	}

	@Override
	public boolean existsFinishPage() {
		if (finishPage != null){
			return true;
		}
		return false;
	}

	@Override
	public JPanel getFinishPanel() {
		if (finishPage == null){
			return null;
		}
		return finishPage.getPanel();
	}

	@Override
	public void activateFinishPanel() {
		// Requires a finish page. index is left unchanged, so isFirsPage and isLastPage still
		// describe the page at the current index.
		currPageView = finishPage.getPageView();
		currentPage = finishPage;
	}

}
